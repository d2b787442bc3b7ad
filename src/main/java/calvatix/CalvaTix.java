/*
 * Builds the main window: a checkbox file tree with mask and visibility options on the left, and
 * on the right the migration parameters, a per-file bar, an all-files bar and a log.
 * applyTreeOptions copies the tree controls into Globals.appProps and the FilesTree; it runs
 * before the first fill, on Refresh, and when the resources box is toggled. Ping, library choice
 * and Migrate all go through the JNIInterface made at the end of the constructor, which is handed
 * the log and both bars to report into. The interface choice is held twice, in Globals.cobolSystem
 * and in migraAPI. The package-private tree actions serve a node's context menu.
 */
package calvatix;

import FairCom.Helper.Classes.FcTreeNode;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

/**
 * Main window: the files tree with its options on the left, the migration parameters, the two
 * progress bars and the log on the right.
 */
public class CalvaTix extends JFrame {

    /**
     * Package-private because the tests read it directly.
     */
    final FilesTree filesTree = new FilesTree();
    /**
     * Starts from the saved mask; applyTreeOptions writes the edited text back to
     * Globals.appProps.
     */
    private final JTextField txtFileMask = new JTextField(Globals.appProps.fileFilter, 10);
    /**
     * Decides whether files matching the mask are the ones shown (checked) or the ones hidden
     * (cleared). Unlike the other tree options, it is not copied into Globals.appProps.
     */
    private final JCheckBox chkInclude = new JCheckBox("Include", true);
    private final JCheckBox chkShowHidden = new JCheckBox("Show hidden", Globals.appProps.showHiddenDirs);
    private final JCheckBox chkOpenWithRes = new JCheckBox("Open with resources", Globals.appProps.openWithRes);

    /**
     * Item order matters: index 0 gives migraAPI 1 and index 1 gives migraAPI 2.
     */
    private final JComboBox<String> cmbInterface = new JComboBox<>(new String[]{"btrv", "extfh"});
    private final JTextField txtServer = new JTextField(15);
    private final JTextField txtUser = new JTextField(15);
    private final JPasswordField txtPassword = new JPasswordField(15);
    private final JTextField txtLibrary = new JTextField(15);
    /**
     * migrate parses this with Long.parseLong after trimming, so text such as "abc" throws
     * NumberFormatException before any file is migrated.
     */
    private final JTextField txtKeySize = new JTextField("0");
    // Input1 to Input9
    private final JTextField[] txtInputs = new JTextField[9];
    private final JTextField txtIgncob = new JTextField();
    private final JTextField txtFilter = new JTextField();
    private final JTextField txtDropIndices = new JTextField();
    private final JCheckBox chkToExisting = new JCheckBox("toExisting");
    private final JCheckBox chkFormatOnly = new JCheckBox("formatOnly");
    private final JCheckBox chkIndexOnly = new JCheckBox("indexOnly");

    private final JTextArea txtLog = new JTextArea(12, 40);
    // MigraComplete sets the file bar to 110.
    private final JProgressBar pBar = new JProgressBar(0, 110);
    /**
     * Its maximum is set again by migrate for each run.
     */
    private final JProgressBar allPBar = new JProgressBar();

    /**
     * Stays null when the native library fails to load.
     */
    private JNIInterface jni;
    // 1 for btrv, 2 for extfh, as in JNIInterface.MigraInterface.
    private int migraAPI = 1;

    public CalvaTix() {
        super("CalvaTix");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // JFrame runs windowClosing listeners before it applies EXIT_ON_CLOSE, so the bounds are
        // saved before the program ends.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Globals.appProps.bounds = getBounds();
                Globals.appProps.saveProperties();
            }
        });

        // The first argument names the folder to show; with none the file system roots are shown.
        filesTree.setPath(Globals.args != null && Globals.args.length > 0 ? Globals.args[0] : "");
        // Runs before fillTree so that the first listing already uses the saved mask and
        // hidden-files setting.
        applyTreeOptions();
        filesTree.fillTree();
        // A right click first selects the row under the pointer and then opens that node's menu. A
        // click outside every row gives a null path and is ignored.
        filesTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = filesTree.getPathForLocation(e.getX(), e.getY());
                if (path != null && SwingUtilities.isRightMouseButton(e)) {
                    filesTree.setSelectionPath(path);
                    ((MyTreeNode) path.getLastPathComponent()).showContextMenu(e);
                }
            }
        });
        // The colour mode takes effect at once, because setNodesColor retypes the listed nodes.
        // Mask and hidden changes wait for Refresh.
        chkOpenWithRes.addActionListener(e -> applyTreeOptions());
        JButton btnRefresh = new JButton("Refresh");
        btnRefresh.addActionListener(e -> {
            applyTreeOptions();
            // refreshTree relists the tree and keeps the selected file selected, as FilesTreeTest
            // checks.
            filesTree.refreshTree();
        });
        JPanel pnlOptions = new JPanel(new GridLayout(0, 2));
        pnlOptions.add(new JLabel("File mask"));
        pnlOptions.add(txtFileMask);
        pnlOptions.add(chkInclude);
        pnlOptions.add(chkShowHidden);
        pnlOptions.add(chkOpenWithRes);
        pnlOptions.add(btnRefresh);
        JPanel pnlTree = new JPanel(new BorderLayout());
        pnlTree.add(new JScrollPane(filesTree), BorderLayout.CENTER);
        pnlTree.add(pnlOptions, BorderLayout.SOUTH);

        JPanel pnlParams = new JPanel(new GridLayout(0, 2));
        // Matches the combo's first item. The listener below fires only on a change, and
        // LibraryFilter reads this value.
        Globals.cobolSystem = "btrv";
        cmbInterface.addActionListener(e -> {
            Globals.cobolSystem = (String) cmbInterface.getSelectedItem();
            // For example, choosing "extfh" (index 1) gives migraAPI 2.
            migraAPI = cmbInterface.getSelectedIndex() + 1;
        });
        addField(pnlParams, "Interface", cmbInterface);
        addField(pnlParams, "Source server", txtServer);
        addField(pnlParams, "User", txtUser);
        addField(pnlParams, "Password", txtPassword);
        JButton btnPing = new JButton("Ping");
        btnPing.addActionListener(e -> ping());
        pnlParams.add(new JLabel());
        pnlParams.add(btnPing);
        JButton btnLibrary = new JButton("...");
        btnLibrary.addActionListener(e -> chooseLibrary());
        JPanel pnlLibrary = new JPanel(new BorderLayout());
        pnlLibrary.add(txtLibrary, BorderLayout.CENTER);
        pnlLibrary.add(btnLibrary, BorderLayout.EAST);
        addField(pnlParams, "Runtime library", pnlLibrary);
        addField(pnlParams, "Key size", txtKeySize);
        // Builds the fields labelled Input1 to Input9; their texts go to CtMigra in the same
        // order.
        for (int i = 0; i < txtInputs.length; i++) {
            txtInputs[i] = new JTextField();
            addField(pnlParams, "Input" + (i + 1), txtInputs[i]);
        }
        addField(pnlParams, "igncob", txtIgncob);
        addField(pnlParams, "filter", txtFilter);
        addField(pnlParams, "dropIndices", txtDropIndices);
        pnlParams.add(chkToExisting);
        pnlParams.add(chkFormatOnly);
        pnlParams.add(chkIndexOnly);
        JButton btnMigrate = new JButton("Migrate");
        btnMigrate.addActionListener(e -> migrate());
        pnlParams.add(btnMigrate);

        pBar.setStringPainted(true);
        allPBar.setStringPainted(true);
        // Both bars paint their percentage; JNIInterface moves them during a run.
        addField(pnlParams, "File", pBar);
        addField(pnlParams, "All files", allPBar);
        txtLog.setEditable(false);
        JPanel pnlMigra = new JPanel(new BorderLayout());
        pnlMigra.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        pnlMigra.add(pnlParams, BorderLayout.NORTH);
        pnlMigra.add(new JScrollPane(txtLog), BorderLayout.CENTER);
        getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pnlTree, pnlMigra));

        JMenu mnuLookAndFeel = new JMenu("Look & Feel");
        // One item per installed look; the chosen name is stored in appProps, so it is saved on
        // close, and it is applied to this frame at once.
        for (UIManager.LookAndFeelInfo lf : Globals.lfInfo) {
            JMenuItem mniLook = new JMenuItem(lf.getName());
            mniLook.addActionListener(e -> {
                Globals.appProps.lookAndFeel = lf.getName();
                Globals.setLookAndFeel(this);
            });
            mnuLookAndFeel.add(mniLook);
        }
        JMenuBar mnuBar = new JMenuBar();
        mnuBar.add(mnuLookAndFeel);
        setJMenuBar(mnuBar);
        pack();

        // Without the native library the window still opens; Ping and Migrate then fail.
        try {
            // Created last, so a load failure still leaves a fully built window.
            jni = new JNIInterface(txtLog, pBar, allPBar);
        } catch (UnsatisfiedLinkError ex) {
            Globals.showException(ex, "Native library not loaded");
        }
    }

    /**
     * pnlParams has two columns, so each call fills one row. A control added on its own, like
     * Ping's blank label, must be paired, or every following label shifts into the field column.
     */
    private static void addField(JPanel panel, String label, JComponent field) {
        panel.add(new JLabel(label));
        panel.add(field);
    }

    /**
     * Takes the tree options from the controls into Globals.appProps and the tree. An empty mask
     * shows every file.
     */
    private void applyTreeOptions() {
        // An empty mask is stored as empty, not as "*".
        Globals.appProps.fileFilter = txtFileMask.getText();
        Globals.appProps.showHiddenDirs = chkShowHidden.isSelected();
        Globals.appProps.openWithRes = chkOpenWithRes.isSelected();
        // "*" with include on matches every file, so the tree shows everything; the include box is
        // ignored in this case.
        if (Globals.appProps.fileFilter.isEmpty()) {
            filesTree.setFileFilter("*", true);
        } else {
            filesTree.setFileFilter(Globals.appProps.fileFilter, chkInclude.isSelected());
        }
        filesTree.setShowHiddenDirs(Globals.appProps.showHiddenDirs);
        filesTree.setNodesColor(Globals.appProps.openWithRes);
    }

    private void ping() {
        // A result of 0 means the source server answered. Any other value is a status code,
        // narrowed to int for showMessage; FilesTreeTest's neighbour JNIInterfaceTest expects 450
        // when the user is empty.
        long value = jni.Ping(migraAPI, txtServer.getText(), txtUser.getText(),
                new String(txtPassword.getPassword()));
        if (value == 0) {
            // This is set only on success and is not cleared by a later failed ping.
            Globals.connected = true;
            Globals.showInfoMessage("The source server answered.", "Ping");
        } else {
            Globals.showMessage((int) value, "Ping");
        }
    }

    private void chooseLibrary() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new LibraryFilter());
        // Cancelling leaves the library field and Globals.cobolLibrary as they were.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File library = chooser.getSelectedFile();
        txtLibrary.setText(library.getPath());
        // The path is kept even when the check below reports missing dependencies.
        Globals.cobolLibrary = library.getPath();
        // CtMissingLib returns 0 when every dependency of the library is found.
        if (jni.CtMissingLib(library.getPath()) == 0) {
            Globals.showInfoMessage("No dependency of " + library.getName() + " is missing.", "Runtime library");
        } else {
            Globals.showMessage("Dependencies of " + library.getName() + " are missing.", "Runtime library");
        }
    }

    /**
     * Migrates every checked file in a thread of its own, so the bars move while it runs.
     */
    private void migrate() {
        // Walks every listed node in preorder. Files inside folders that were never expanded are
        // not in the model yet, so they are never collected, and unchecked placeholders are
        // skipped.
        final ArrayList<MyTreeNode> files = new ArrayList<>();
        for (Enumeration e = ((FcTreeNode) filesTree.getModel().getRoot()).preorderEnumeration(); e.hasMoreElements();) {
            FcTreeNode node = (FcTreeNode) e.nextElement();
            if (node.isChecked()) {
                files.add((MyTreeNode) node);
            }
        }
        // Fields read here are fixed for the whole run. The three checkboxes and the igncob,
        // filter and dropIndices texts are read inside the loop instead, so edits made during a
        // run reach the later files.
        final String server = txtServer.getText();
        final String user = txtUser.getText();
        final String password = new String(txtPassword.getPassword());
        final long keySize = Long.parseLong(txtKeySize.getText().trim());
        // The path is split for CtMigra. For example, /opt/lib/libcobrts64.so gives the name
        // libcobrts64.so and the parent /opt/lib. An empty field gives an empty name and a null
        // parent.
        final File library = new File(txtLibrary.getText());
        final String[] inputs = new String[txtInputs.length];
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = txtInputs[i].getText();
        }
        // Each file has a 100-wide share, so 3 files give a maximum of 300. JNIInterface advances
        // the value; JNIInterfaceTest sees 100 after one file on a bar of 100.
        allPBar.setMaximum(100 * files.size());
        allPBar.setValue(0);
        // Files are migrated one after another on this single thread, in tree order. With no
        // checked file the loop does nothing.
        new Thread(() -> {
            for (MyTreeNode node : files) {
                // The file bar is reset before each file; it runs up to 110.
                pBar.setValue(0);
                jni.CtMigra(migraAPI, server, user, password, node.getFilename(), keySize,
                        library.getName(), library.getParent(),
                        inputs[0], inputs[1], inputs[2], inputs[3], inputs[4], inputs[5], inputs[6], inputs[7], inputs[8],
                        chkToExisting.isSelected(), chkFormatOnly.isSelected(), chkIndexOnly.isSelected(),
                        txtIgncob.getText(), txtFilter.getText(), txtDropIndices.getText());
            }
        }).start();
    }

    void selectAll(MyTreeNode node) {
        setChecked(node, true);
    }

    void clearTreeSelections(MyTreeNode node) {
        setChecked(node, false);
    }

    /**
     * Checks or clears every checkbox below node. The empty placeholders of folders not listed
     * yet have no file type and are left alone.
     */
    private void setChecked(MyTreeNode node, boolean checked) {
        for (Enumeration e = node.preorderEnumeration(); e.hasMoreElements();) {
            MyTreeNode n = (MyTreeNode) e.nextElement();
            // Folders and index files show no checkbox, so only data files change. A checked
            // folder would otherwise be collected by migrate.
            if (n.isShowCheckBox() && n.getFileType() != null) {
                n.setChecked(checked);
            }
        }
        // setChecked only sets a flag and fires no model event, so the tree must be repainted by
        // hand.
        filesTree.repaint();
    }

    void refreshTreeNode(MyTreeNode node) {
        filesTree.refreshNode(node);
    }

    /**
     * Expanding a folder lists it, so its sub-folders are known only after expandNode.
     */
    void expandAll(MyTreeNode node) {
        filesTree.expandNode(node);
        // The children are listed only after expandNode has filled this folder, which replaces its
        // placeholder.
        for (Object child : Collections.list(node.children())) {
            MyTreeNode n = (MyTreeNode) child;
            // Only types ordered at or before CLSDIR in FILE_TYPE are descended into. Files and
            // placeholders, whose type is null, stop the recursion.
            if (n.getFileType() != null && n.getFileType().ordinal() <= FilesTree.FILE_TYPE.CLSDIR.ordinal()) {
                expandAll(n);
            }
        }
    }

    /**
     * Collapses the deepest nodes first and the given node last, in post-order.
     */
    void collapseAll(MyTreeNode node) {
        for (Enumeration e = node.children(); e.hasMoreElements();) {
            collapseAll((MyTreeNode) e.nextElement());
        }
        filesTree.collapsePath(new TreePath(node.getPath()));
    }

    public static void main(String[] args) {
        Globals.args = args;
        // Lower-cased, for example "linux", which is the form LibraryFilterTest sets.
        Globals.os = System.getProperty("os.name").toLowerCase();
        // Properties load before the look is set, so a saved look such as Metal is applied to the
        // first window.
        Globals.appProps.loadProperties();
        Globals.setLookAndFeel(null);
        // The window is built on the event thread, after Globals are filled.
        SwingUtilities.invokeLater(() -> {
            CalvaTix frame = new CalvaTix();
            Globals.setFrame(frame);
            // showException reads the frame's title, so it is set first.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> Globals.showException(e, "Program Exception", false));
            // bounds stays null when none were saved, and then the packed size is kept.
            if (Globals.appProps.bounds != null) {
                frame.setBounds(Globals.appProps.bounds);
            }
            frame.setVisible(true);
        });
    }
}
