/*
 * Drives the main window on the event thread, with a real display. The first test starts the
 * program through main with a config file, checks that the saved size and look are applied,
 * switches the look, moves the window and closes it, then rereads the file. The second builds a
 * window on a temp folder and runs each folder menu command on the top node, checking checkboxes,
 * the relisting and the expand state.
 */
package calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import FairCom.Helper.Classes.FcTreeNode;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tests run in target/, where the program reads and writes ./CalvaTix.cfg.
 */
public class CalvaTixTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startOpensAtTheSavedBoundsAndCloseSavesBoundsAndLook() throws Exception {
        // Written before main, so loadProperties picks it up.
        try (FileWriter cfg = new FileWriter("CalvaTix.cfg")) {
            cfg.write("bounds=10,20,640,480\nlookAndFeel=Metal\n");
        }
        CalvaTix.main(new String[]{tmp.getRoot().getPath()});
        // The event queue runs jobs in order, so this waits until main's invokeLater job has set
        // Globals.appFrame. It also removes the handler main installed, so later uncaught
        // exceptions bypass Globals.showException.
        SwingUtilities.invokeAndWait(() -> Thread.setDefaultUncaughtExceptionHandler(null));
        CalvaTix frame = Globals.appFrame;
        // The X server may move the window; its size stays.
        settle(frame, new Dimension(640, 480));
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(new Dimension(640, 480), frame.getSize());
            assertEquals("Metal", UIManager.getLookAndFeel().getName());

            ((JMenuItem) frame.getJMenuBar().getMenu(0).getMenuComponent(1)).doClick();
            assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
            frame.setBounds(30, 40, 700, 500);
        });
        settle(frame, new Dimension(700, 500));
        SwingUtilities.invokeAndWait(() -> {
            // DISPOSE_ON_CLOSE lets the windowClosing listener save the properties without ending
            // the test JVM.
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        // A fresh instance reads back what the close wrote.
        AppProperties saved = new AppProperties();
        saved.loadProperties();
        assertEquals(new Rectangle(30, 40, 700, 500), saved.bounds);
        assertEquals("Nimbus", saved.lookAndFeel);
        // Removed so the next test starts without a config file.
        new File("CalvaTix.cfg").delete();
    }

    /** Waits for the X server to report a size that was set; it may report an older one first. */
    private static void settle(JFrame frame, Dimension size) throws InterruptedException {
        // Polls for at most 40 × 50 ms = 2 s, then returns whatever the size is.
        for (int i = 0; i < 40 && !size.equals(frame.getSize()); i++) {
            Thread.sleep(50);
        }
    }

    private static void menu(MyTreeNode node, String command) {
        // Sends the same command string the node's menu item would send.
        node.actionPerformed(new ActionEvent(node, ActionEvent.ACTION_PERFORMED, command));
    }

    @Test
    public void folderMenuChecksRefreshesExpandsAndCollapses() throws Exception {
        new File(tmp.newFolder("sub"), "x.dat").createNewFile();
        tmp.newFile("a.dat");
        // The constructor takes the tree path from Globals.args[0].
        Globals.args = new String[]{tmp.getRoot().getPath()};
        Globals.setLookAndFeel(null);
        SwingUtilities.invokeAndWait(() -> {
            CalvaTix frame = new CalvaTix();
            Globals.setFrame(frame);
            FilesTree tree = frame.filesTree;
            // The root is hidden; its first child is the temp folder.
            MyTreeNode top = (MyTreeNode) ((FcTreeNode) tree.getModel().getRoot()).getChildAt(0);
            // Lists the top folder so its children exist before the menu runs.
            tree.expandNode(top);

            menu(top, "expand");
            MyTreeNode sub = (MyTreeNode) top.getChildAt(0);
            assertTrue(tree.isExpanded(new TreePath(sub.getPath())));
            MyTreeNode x = (MyTreeNode) sub.getChildAt(0);
            MyTreeNode a = (MyTreeNode) top.getChildAt(1);

            menu(top, "select");
            // sub is a folder with no checkbox, so select leaves it unchecked.
            assertTrue(x.isChecked() && a.isChecked() && !sub.isChecked());
            menu(top, "unselect");
            assertFalse(x.isChecked() || a.isChecked());

            try {
                tmp.newFile("b.dat");
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            menu(top, "refresh");
            // b.dat shows only after refresh; folders still come before files.
            assertEquals(Arrays.asList("sub", "a.dat", "b.dat"), FilesTreeTest.names(top));

            menu(top, "collapse");
            assertFalse(tree.isExpanded(new TreePath(top.getPath())));
            frame.dispose();
        });
    }
}
