/*
 * Adds file-type icons, a per-node tag and a right-click menu to a checkbox tree node. Every new
 * node starts with a checkbox and loads twenty icons into a list whose index order must follow
 * FilesTree.FILE_TYPE ordinals. setFileType picks the collapsed and expanded icons by ordinal and
 * shows the checkbox only for FILEGREEN. The menu's action commands come back to actionPerformed,
 * which hands this node to Globals.appFrame for the tree operation.
 */
package calvatix;

import FairCom.Helper.Classes.FcTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * 
 * Extends the FcTreeNode class with file-type icons and a context menu.
 */
public class MyTreeNode extends FcTreeNode implements ActionListener {
    /**
     * Holds the node's file type, file name and expanded flag; the getters and setters below
     * delegate to it.
     */
    private final NodeTag myTag = new NodeTag();
    /**
     * Indexed by FILE_TYPE ordinal, so loadIcons must add icons in exactly the enum's order.
     */
    private final ArrayList<ImageIcon> icons = new ArrayList<>();
    
    public MyTreeNode(String userObject) {
        super(userObject);
        showCheckBox = true;
        // icons is an instance field that starts empty, so this test is true for every new node
        // and each node loads its own copy of the icons.
        if(icons.isEmpty()) {
            loadIcons();
        }
    }

    /**
     * Loads the icons from the resource directory.
     */
    private void loadIcons() {
        // The trailing numbers are list indices, and setFileType looks icons up by enum ordinal at
        // these positions.
        icons.add(Globals.getIcon("HardDisk.png"));         // 0
        icons.add(Globals.getIcon("ClsdFold.png"));         // 1
        icons.add(Globals.getIcon("OpenFold.png"));         // 2
        icons.add(Globals.getIcon("ClsdFoldRed.png"));      // 3

        icons.add(Globals.getIcon("sFile.png"));            // 4
        icons.add(Globals.getIcon("sFileRed.png"));         // 5
        icons.add(Globals.getIcon("sFileGreen.png"));       // 6
        icons.add(Globals.getIcon("sFileYellow.png"));      // 7
        
        icons.add(Globals.getIcon("file.png"));             // 8
        icons.add(Globals.getIcon("fileRed.png"));          // 9
        icons.add(Globals.getIcon("fileGreen.png"));        // 10
        icons.add(Globals.getIcon("fileYellow.png"));       // 11
        
        icons.add(Globals.getIcon("sIndex.png"));           // 12
        icons.add(Globals.getIcon("sIndexRed.png"));        // 13
        icons.add(Globals.getIcon("sIndexGreen.png"));      // 14
        icons.add(Globals.getIcon("sIndexYellow.png"));     // 15

        icons.add(Globals.getIcon("index.png"));            // 16
        icons.add(Globals.getIcon("indexRed.png"));         // 17
        icons.add(Globals.getIcon("indexGreen.png"));       // 18
        icons.add(Globals.getIcon("indexYellow.png"));      // 19
    }

    /**
     * Set the icons for this node based on it's type. There are subtypes as well as an expanded folder icon.
     * @param fileType type of file icon required.
     */
    public void setFileType(FilesTree.FILE_TYPE fileType) {
        // Every type uses the icon at its ordinal when collapsed, and showCheckBox is reset so
        // that only FILEGREEN keeps a checkbox.
        setCollapsedIcon(icons.get(fileType.ordinal()));
        showCheckBox = false;
        if(fileType == FilesTree.FILE_TYPE.CLSDIR) {
            // Only CLSDIR gets a different expanded icon, the next entry in the list, so the
            // open-folder icon must directly follow the closed-folder one.
            setExpandedIcon(icons.get(fileType.ordinal()+1));
        } else {
            setExpandedIcon(icons.get(fileType.ordinal()));
        }
        if (fileType == FilesTree.FILE_TYPE.FILEGREEN)
            showCheckBox = true;
        myTag.setFileType(fileType);
    }
    
    public FilesTree.FILE_TYPE getFileType() {
        return myTag.getFileType();
    }

    public String getFilename() {
        return myTag.getFileName();
    }
    /**
     * Show the context menu for the folder.
     * @param evt mouse event that triggered the menu
     */
    public void showContextMenu(MouseEvent evt) {
        // Leaves get no menu. Select and Deselect appear only when the tag's expanded flag is set,
        // while Refresh, Expand All and Collapse All are always offered.
        if(isLeaf() == false) {
                // The popup is created anew on each call, so menu items never accumulate across
                // right-clicks.
                JPopupMenu mnuPopup = new JPopupMenu();
				if(isExpanded()) {
					JMenuItem mniSelAll = new JMenuItem("Select All");
					mniSelAll.setIcon(Globals.getIcon("check.png"));
					mniSelAll.setActionCommand("select");
					mniSelAll.addActionListener(this);
					mnuPopup.add(mniSelAll);

					JMenuItem mniDeselAll = new JMenuItem("Deselect All");
					mniDeselAll.setIcon(Globals.getIcon("RemoveRec.png"));
					mniDeselAll.setActionCommand("unselect");
					mniDeselAll.addActionListener(this);
					mnuPopup.add(mniDeselAll);
               	}
				
				JMenuItem mniRefresh = new JMenuItem("Refresh");
				mniRefresh.setIcon(Globals.getIcon("Refresh.png"));
				mniRefresh.setActionCommand("refresh");
				mniRefresh.addActionListener(this);
				mnuPopup.add(mniRefresh);

				JMenuItem mniExpandAll = new JMenuItem("Expand All");
				mniExpandAll.setActionCommand("expand");
				mniExpandAll.addActionListener(this);
				mnuPopup.add(mniExpandAll);

				JMenuItem mniCollapseAll = new JMenuItem("Collapse All");
				mniCollapseAll.setActionCommand("collapse");
				mniCollapseAll.addActionListener(this);
				mnuPopup.add(mniCollapseAll);

                // Coordinates are relative to the component that received the click, which places
                // the menu at the pointer.
                mnuPopup.show(evt.getComponent(), evt.getX(),evt.getY());
        }
    }

    /**
     * Reads the flag kept in the tag, which changes only through setExpanded, not through the
     * tree's own expansion state.
     */
    public boolean isExpanded() {
        return myTag.isExpanded();
    }

    public void setExpanded(boolean b) {
        myTag.setExpanded(b);
    }

    public void setFileName(String name) {
        myTag.setFileName(name);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands must match the strings set in showContextMenu; each one passes this node to the
        // frame, and unknown commands are ignored.
        switch(e.getActionCommand()) {
            case "select":
                Globals.appFrame.selectAll(this);
                break;
            case "unselect":
                Globals.appFrame.clearTreeSelections(this);
                break;
            case "refresh":
                Globals.appFrame.refreshTreeNode(this);
                break;
            case "expand":
                Globals.appFrame.expandAll(this);
                break;
            case "collapse":
                Globals.appFrame.collapseAll(this);
                break;
        }
    }
}
