/*
 * Shows the file system as a Swing tree that is filled lazily, built on FcDynamicTree. fillTree
 * adds either one node for the folder given to setPath or one node per file-system root. Each node
 * that may hold entries gets an empty placeholder child so it shows an expand handle, and the
 * expansion listener swaps that placeholder for real entries through expandDirectory the first
 * time the node is opened. refreshTree records the file names of expanded nodes, rebuilds,
 * re-expands them and reselects the previous file, and selectFile walks down from the top nodes
 * one path component at a time. setPath must be called before fillTree or selectFile, because both
 * read tempPath's length.
 */
package calvatix;

import FairCom.Helper.Classes.FcDynamicTree;
import FairCom.Helper.Classes.FcTreeNode;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;

public class FilesTree extends FcDynamicTree {

    /**
     * The code compares ordinals, so the order of these values matters. HARDDISK and CLSDIR, up to
     * CLSDIR, are the only types the listener expands. Every type after CLSDIRRED is treated as a
     * file when recoloring. SPRFILE..SPRFILEYELLOW and SINDEX..SINDEXYELLOW are used as ranges in
     * setNodeColor.
     */
    public static enum FILE_TYPE {

        HARDDISK, CLSDIR, OPNDIR, CLSDIRRED, SPRFILE, SPRFILERED, SPRFILEGREEN, SPRFILEYELLOW, FILE,
        FILERED, FILEGREEN, FILEYELLOW, SINDEX, SINDEXRED, SINDEXGREEN, SINDEXYELLOW, INDEX, INDEXRED, INDEXGREEN, INDEXYELLOW
    }
    private boolean showHiddenDirs = false;

    private boolean openWithResources = false;

    /**
     * Null means no mask, so every file passes. Otherwise it holds the patterns split from the
     * mask by setFileFilter.
     */
    private String[] filters = null;
    /**
     * File names of the nodes flagged expanded, captured by getExpandedNodes and read by
     * expandSavedNodes during refreshTree.
     */
    private final ArrayList<String> expandedNodes = new ArrayList<>();

    private MyTreeNode currentTreeNode = null;

    private String tempPath;
    
    private int pathLevel;

    /**
     * True when setFileFilter was called with include false, which makes matching files the ones
     * that are hidden.
     */
    private boolean inverted = false;

    public FilesTree() {
        // setup the folder tree listeners
        this.addTreeExpansionListener(new myTreeExpansionListener());
    }

    /**
     * The order matters. The selected name and the expanded set must be captured before fillTree
     * clears the tree, and the selection is made only after the saved nodes are re-expanded, so
     * the path to the file is already loaded.
     */
    void refreshTree() {
        MyTreeNode node = (MyTreeNode) (this.getLastSelectedPathComponent());
        String filename = null;
        if (node != null) {
            filename = node.getFilename();
        }

        getExpandedNodes();

        fillTree();
        expandSavedNodes();

        if (filename != null) {
            selectFile(filename);
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {

        MyTreeNode node = (MyTreeNode) (this.getLastSelectedPathComponent());
        if (node != null) {
            // Level-0 nodes are ignored, and so is a repeat of the same node, which leaves
            // currentTreeNode unchanged.
            if (node.getLevel() < 1) {
                return;
            }
            if (getCurrentTreeNode() == node) {
                return;
            }
            setCurrentTreeNode(node);

        }

    }

    /**
     * Lists the directory again from disk. Its old children, and any subtrees loaded under them,
     * are replaced.
     */
    void refreshNode(MyTreeNode node) {
        expandDirectory(node, new File(node.getFilename()));
    }

    public void fillTree() {

        MyTreeNode rootNode;

        clear();
        // The folder node's type is CLSDIR, so the listener will expand it like any directory.
        if (tempPath.length() > 0) {
            MyTreeNode mytreeNode = new MyTreeNode(tempPath);
            // Absolute, like the paths of the nodes below it.
            mytreeNode.setFileName(new File(tempPath).getAbsolutePath());
            mytreeNode.setFileType(FILE_TYPE.CLSDIR);
            rootNode = (MyTreeNode) addObject(mytreeNode);
            // listFiles is non-null only for a directory that could be listed. The empty-named
            // child is a placeholder that gives the node an expand handle until treeExpanded
            // replaces it.
            if (new File(tempPath).listFiles() != null) {
                addObject(rootNode, new MyTreeNode(""));
            }
        } else {
            File[] roots = File.listRoots();
            for (File root : roots) {
                String path = root.getPath();
                MyTreeNode node = new MyTreeNode(path);
                // The file name is the root path itself, for example "C:\" on Windows, trailing
                // separator included. selectFile strips that separator before comparing.
                node.setFileName(path);
                node.setFileType(FILE_TYPE.HARDDISK);
                rootNode = (MyTreeNode) addObject(node);
                if (root.listFiles() != null) {
                    addObject(rootNode, new MyTreeNode(""));
                }
            }
        }

    }

    /**
     * For example, "*.dat;*.idx" gives two patterns. The tree is not refreshed here, so the mask
     * applies from the next directory listing.
     */
    public void setFileFilter(String mask, boolean include) {
        filters = mask.split(";");
        inverted = !include;
    }

    /**
     * Compares lower-cased names, so "alpha", "Beta" and "gamma" sort in that order whatever their
     * case.
     */
    private static final Comparator<File> sortByName
            = new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
                }
            };

    /**
     * With listFilesOnly true it accepts only non-directories, and with false only directories.
     */
    public class MyFileFilter implements FileFilter {

        boolean listFiles = true;

        public MyFileFilter(boolean listFilesOnly) {
            listFiles = listFilesOnly;
        }

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory() && !listFiles) {
                return true;
            }
            if (!pathname.isDirectory() && listFiles) {
                return true;
            }
            return false;
        }
    };

    public void expandDirectory(MyTreeNode node, File dir) {

        MyTreeNode child;
        File[] filelist;

        node.removeAllChildren();
        File[] entries;

        // first pass lists directories, second pass lists files
        boolean listFilesOnly = true;
        // listFilesOnly starts true and is flipped at the top of each pass. The first pass
        // therefore lists directories, the second lists files, and the loop ends after the files
        // pass.
        do {
            listFilesOnly = !listFilesOnly;

            entries = dir.listFiles(new MyFileFilter(listFilesOnly));
            if (entries != null) {
                Arrays.sort(entries, sortByName);
                for (File entry : entries) {
                    // Hidden entries of either kind are skipped unless showHiddenDirs is set.
                    // Directories always pass isFileInFilter.
                    if ((entry.isHidden() == false || showHiddenDirs == true) && isFileInFilter(entry)) {
                        // creates a node and adds it to the tree...                    
                        child = new MyTreeNode(entry.getName());
                        child.setFileType(FILE_TYPE.CLSDIR);
                        child.setFileName(entry.getAbsolutePath());
                        if (entry.isDirectory()) {
                            // An unreadable directory gets CLSDIRRED, whose ordinal is past
                            // CLSDIR, so the listener will not try to load it.
                            if (!entry.canRead()) {
                                child.setFileType(FILE_TYPE.CLSDIRRED);
                            } else {
                                child.setFileType(FILE_TYPE.CLSDIR);
                            }
                        } else if (entry.isFile()) {
                            child.setFileType(FILE_TYPE.FILE);
                            // Replaces the plain FILE type with a colored type that depends on the
                            // name and the openWithResources flag.
                            setNodeColor(child);
                        }

                        // listFiles returns null for plain files, so only directories with at
                        // least one entry get the placeholder child.
                        filelist = entry.listFiles();
                        if (filelist != null && filelist.length > 0) {
                            addObject(child, new MyTreeNode(""));
                        }
                        addObject(node, child);
                    }
                }
            }
        } while (listFilesOnly == false);
        // Tells the model the node's subtree changed so the view redraws it.
        myTreeModel.reload(node);
    }

    /**
     * Walks the whole loaded tree depth-first. It uses the expanded flag kept by the listener, not
     * the JTree's own expansion state.
     */
    private void getExpandedNodes() {
        expandedNodes.clear();

        FcTreeNode root = (FcTreeNode) (this.getModel().getRoot());
        if (root.getChildCount() >= 0) {
            for (Enumeration e = root.children(); e.hasMoreElements();) {
                MyTreeNode n = (MyTreeNode) e.nextElement();
                if (n.isExpanded()) {
                    expandedNodes.add(n.getFilename());
                }
                _getExpandedNodes(n);
            }
        }
    }

    private void _getExpandedNodes(MyTreeNode node) {
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                MyTreeNode n = (MyTreeNode) e.nextElement();
                if (n.isExpanded()) {
                    expandedNodes.add(n.getFilename());
                }
                _getExpandedNodes(n);
            }
        }

    }

    /**
     * Matches by file name, so a folder that has vanished since the snapshot is skipped. Every top
     * node is searched, even one that was not expanded itself.
     */
    private void expandSavedNodes() {
        FcTreeNode root = (FcTreeNode) (this.getModel().getRoot());
        if (root.getChildCount() >= 0) {
            for (Enumeration e = root.children(); e.hasMoreElements();) {
                MyTreeNode n = (MyTreeNode) e.nextElement();
                if (expandedNodes.contains(n.getFilename())) {
                    expandNode(n);
                }
                _expandSavedNodes(n);
            }
        }

    }

    private void _expandSavedNodes(MyTreeNode node) {
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                MyTreeNode n = (MyTreeNode) e.nextElement();
                if (expandedNodes.contains(n.getFilename())) {
                    // Only nodes that were expanded are searched further, because a collapsed
                    // folder's children were never needed again.
                    expandNode(n);
                    _expandSavedNodes(n);
                }
            }
        }
    }

    class myTreeExpansionListener implements TreeExpansionListener {

        @Override
        public void treeExpanded(TreeExpansionEvent e) {

            TreePath treePath = e.getPath();
            int count = treePath.getPathCount();
            // A count of 1 is the model root alone, which has no file behind it.
            if (count > 1) {
                MyTreeNode node = (MyTreeNode) ((treePath.getPath())[count - 1]);

                setSelectionPath(new TreePath(node.getPath()));

                // Only HARDDISK and CLSDIR nodes are loaded. The expanded flag is set first so
                // that getExpandedNodes records this node.
                if (node.getFileType().ordinal() <= FILE_TYPE.CLSDIR.ordinal()) {
                    node.setExpanded(true);
                    // A single leaf child is normally the placeholder, so a folder is listed on
                    // its first opening and keeps its children after that. A folder whose only
                    // real child is a file also matches and is simply listed again.
                    if (node.getChildCount() == 1) {
                        if (node.getFirstChild().isLeaf()) {
                            File newfile = new File(node.getFilename());
                            expandDirectory(node, newfile);

                        }
                    }
                }
            }
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent e) {
            TreePath treePath = e.getPath();
            int count = treePath.getPathCount();
            if (count > 1) {
                MyTreeNode node = (MyTreeNode) ((treePath.getPath())[count - 1]);
                // Clears only the flag; the loaded children stay, so reopening the node does not
                // list it again.
                node.setExpanded(false);
            }

        }
    }

    /**
     * Despite the name, the flag also shows hidden files, because expandDirectory tests isHidden
     * on every entry. It takes effect at the next listing.
     */
    public void setShowHiddenDirs(boolean showAllFiles) {
        this.showHiddenDirs = showAllFiles;
    }

    void setPath(String path) {
        this.tempPath = path;
    }

    public void selectFile(String path) {
        // The path is lower-cased before searching, so matching ignores case on every platform.
        if (path != null) {
            Globals.ShowWaitCursor();
            // pathLevel is the descent depth shared across the recursive search. Each lookup starts
            // at the depth of the top nodes: 0 for the roots, else that of the folder shown.
            String top = tempPath.length() > 0 ? new File(tempPath).getAbsolutePath() : "";
            // For example, tempPath "C:\data" splits into two parts, giving level 1. On Unix
            // "/home/x" splits into "", "home" and "x", giving level 2. An empty tempPath splits
            // into one empty part, giving level 0.
            pathLevel = Math.max(0, top.split(Pattern.quote(File.separator)).length - 1);
            MyTreeNode node = selectFile((FcTreeNode) (this.getModel().getRoot()), path.toLowerCase());
            if (node != null) {
                TreePath tpath = new TreePath(node.getPath());
                setSelectionPath(tpath);
                scrollPathToVisible(tpath);
            }
            Globals.ShowNormalCursor();
        }
    }

    /**
     * Walks down one path component per level. pathNode holds the first pathLevel+1 components.
     * For example, on Windows "c:\data\a.dat" gives "c:" at level 0 and "c:\data" at level 1.
     * The separator is quoted as a regex, so it splits on one backslash or one slash.
     */
    private MyTreeNode selectFile(FcTreeNode root, String path) {
        String pathNode = "";
        
        String paths[]=path.split(Pattern.quote(File.separator));
        for (int i = 0; i <= pathLevel; i++) {
            if (i > 0) {
                pathNode = pathNode + File.separator;
            }
            // When the path has fewer components than the current level, the prefix simply stops
            // growing.
            if (i < paths.length) {
                pathNode = pathNode + paths[i].toLowerCase();
            }
        }
        if (root.getChildCount() >= 0) {
            for (Enumeration e = root.children(); e.hasMoreElements();) {
                MyTreeNode child = (MyTreeNode) e.nextElement();
                
                String childPath = child.getFilename().toLowerCase();
                // Root names such as "c:\" end in the separator. Stripping it makes them equal to
                // the level-0 prefix "c:".
                if (childPath.endsWith(File.separator)) {
                    childPath = childPath.substring(0, childPath.length() - 1);
                }
                                
                if (childPath != null) {
                    if (path.equals(childPath)) {
                        return child;
                    } else if (pathNode.equals(childPath)) {
                        pathLevel++;
                        expandNode(child);
                        if (child.getChildCount() > 0) {
                            MyTreeNode node = selectFile(child, path);
                            if (node != null) {
                                return node;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the openWithResources
     */
    public boolean isOpenWithResources() {
        return openWithResources;
    }

    /**
     * @param openWithResources the openWithResources to set
     */
    public void setOpenWithResources(boolean openWithResources) {
        this.openWithResources = openWithResources;
    }

    /**
     * @return the currentTreeNode
     */
    public MyTreeNode getCurrentTreeNode() {
        return currentTreeNode;
    }

    /**
     * @param currentTreeNode the currentTreeNode to set
     */
    public void setCurrentTreeNode(MyTreeNode currentTreeNode) {
        this.currentTreeNode = currentTreeNode;
    }

    /**
     * Stores the flag, then recolors every loaded file node and repaints so the new icons show at
     * once.
     */
    void setNodesColor(boolean openWithResources) {
        setOpenWithResources(openWithResources);
        _setNodesColor((FcTreeNode) (this.getModel().getRoot()));
        repaint();
    }

    private void _setNodesColor(FcTreeNode root) {

        if (root.getChildCount() >= 0) {
            for (Enumeration e = root.children(); e.hasMoreElements();) {
                MyTreeNode child = (MyTreeNode) e.nextElement();
                // Only types after CLSDIRRED, the file types, are recolored, and nodes with no
                // type are skipped. The recursion still visits every child.
                if (child.getFileType() != null && child.getFileType().ordinal() > FILE_TYPE.CLSDIRRED.ordinal()) {
                    setNodeColor(child);
                }
                _setNodesColor(child);
            }
        }
    }

    /**
     * The SPRFILE and SINDEX ranges map to their RED variant when the flag is set and to GREEN
     * otherwise. A name ending ".dat" gives FILEGREEN either way. ".idx" or a leading "member #"
     * gives INDEXRED or INDEXGREEN. Anything else gives FILEYELLOW. The test runs on the stored
     * file name, which for nodes made by expandDirectory is the absolute path.
     */
    private void setNodeColor(MyTreeNode node) {
        FILE_TYPE ft = node.getFileType();
        if (isOpenWithResources()) {
            if (ft.ordinal() >= FILE_TYPE.SPRFILE.ordinal() && ft.ordinal() <= FILE_TYPE.SPRFILEYELLOW.ordinal()) {
                node.setFileType(FILE_TYPE.SPRFILERED);
            } else if (ft.ordinal() >= FILE_TYPE.SINDEX.ordinal() && ft.ordinal() <= FILE_TYPE.SINDEXYELLOW.ordinal()) {
                node.setFileType(FILE_TYPE.SINDEXRED);
            } else if (node.getFilename().toLowerCase().endsWith(".dat")) {
                node.setFileType(FILE_TYPE.FILEGREEN);
            } else if (node.getFilename().toLowerCase().endsWith(".idx") || node.getFilename().toLowerCase().startsWith("member #")) {
                node.setFileType(FILE_TYPE.INDEXRED);
            } else {
                node.setFileType(FILE_TYPE.FILEYELLOW);
            }
        } else {
            if (ft.ordinal() >= FILE_TYPE.SPRFILE.ordinal() && ft.ordinal() <= FILE_TYPE.SPRFILEYELLOW.ordinal()) {
                node.setFileType(FILE_TYPE.SPRFILEGREEN);
            } else if (ft.ordinal() >= FILE_TYPE.SINDEX.ordinal() && ft.ordinal() <= FILE_TYPE.SINDEXYELLOW.ordinal()) {
                node.setFileType(FILE_TYPE.SINDEXGREEN);
            } else if (node.getFilename().toLowerCase().endsWith(".dat")) {
                node.setFileType(FILE_TYPE.FILEGREEN);
            } else if (node.getFilename().toLowerCase().endsWith(".idx") || node.getFilename().toLowerCase().startsWith("member #")) {
                node.setFileType(FILE_TYPE.INDEXGREEN);
            } else {
                node.setFileType(FILE_TYPE.FILEYELLOW);
            }
        }
    }

    /**
     * Patterns are tried in mask order, and the first match decides. If no pattern matches, the
     * result is the opposite of the include result.
     */
    private boolean isFileInFilter(File file) {
        // A file that a pattern matches passes with include; without, only the others pass.
        boolean include = !inverted;
        // Directories always pass, so a mask never hides a folder.
        if (file.isDirectory()) {
            return true;
        }
        if (filters == null) {
            return true;
        }
        String fname = file.getName();
        for (String filter : filters) {
            if (filter.equals("*")) {
                return include;
            }
            // With an include mask, "*." rejects any name that contains a dot.
            if (filter.equals("*.") && fname.indexOf('.') != -1) {
                return !include;
            }
            // converting to regex
            filter = filter.replace("?", ".");
            filter = filter.replace("*", ".*?");
            try {
                // Names are matched case-insensitively when Globals.os starts with "win", and
                // case-sensitively otherwise.
                if (Globals.os.startsWith("win")) {
                    if (fname.matches("(?i:" + filter + ")")) {
                        return include;
                    }
                } else if (fname.matches(filter)) {
                    return include;
                }
            } catch (Exception e) {
                // A mask that is not a valid regex throws here, and the file is then shown.
                return true;
            }
        }
        return !include;
    }

}
