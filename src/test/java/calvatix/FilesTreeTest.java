/*
 * Checks FilesTree against real temp folders: listing order, folder placeholders, which nodes get
 * checkboxes, the index colour per mode, hidden files, the file mask in both modes, and that
 * refresh keeps the selected file.
 */
package calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import FairCom.Helper.Classes.FcTreeNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTreeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the labels of the direct children, in tree order.
     */
    static List<String> names(MyTreeNode node) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildAt(i).toString());
        }
        return names;
    }

    /** The tree on the temp folder, its top node listed. */
    private MyTreeNode listedTop(FilesTree tree) {
        // fillTree lists only the top folder node, and expandNode then lists its entries.
        tree.setPath(tmp.getRoot().getPath());
        tree.fillTree();
        MyTreeNode top = (MyTreeNode) ((FcTreeNode) tree.getModel().getRoot()).getChildAt(0);
        tree.expandNode(top);
        return top;
    }

    @Test
    public void expandListsFoldersFirstThenFilesIgnoringCaseAndHiddenOnlyWhenShown() throws IOException {
        tmp.newFolder("beta");
        tmp.newFolder("Alpha", "inner");
        tmp.newFile("b.dat");
        tmp.newFile("A.idx");
        tmp.newFile(".hidden");
        FilesTree tree = new FilesTree();
        MyTreeNode top = listedTop(tree);
        // Folders come before files, each sorted ignoring case, so Alpha precedes beta and A.idx
        // precedes b.dat. .hidden is left out while hidden files are off.
        assertEquals(Arrays.asList("Alpha", "beta", "A.idx", "b.dat"), names(top));

        // Alpha holds only a placeholder until it is expanded.
        MyTreeNode alpha = (MyTreeNode) top.getChildAt(0);
        assertEquals(Arrays.asList(""), names(alpha));
        // Only data files carry a checkbox; index files change colour with the mode.
        MyTreeNode index = (MyTreeNode) top.getChildAt(2);
        MyTreeNode data = (MyTreeNode) top.getChildAt(3);
        assertEquals(FilesTree.FILE_TYPE.INDEXGREEN, index.getFileType());
        tree.setNodesColor(true);
        assertEquals(FilesTree.FILE_TYPE.INDEXRED, index.getFileType());
        assertFalse(index.isShowCheckBox());
        assertEquals(FilesTree.FILE_TYPE.FILEGREEN, data.getFileType());
        assertTrue(data.isShowCheckBox());
        tree.expandNode(alpha);
        assertEquals(Arrays.asList("inner"), names(alpha));

        // The hidden setting applies only once the node is relisted.
        tree.setShowHiddenDirs(true);
        tree.refreshNode(top);
        assertEquals(Arrays.asList("Alpha", "beta", ".hidden", "A.idx", "b.dat"), names(top));
    }

    @Test
    public void fileMaskShowsOnlyOrAllButTheMatchingFiles() throws IOException {
        tmp.newFolder("sub");
        tmp.newFile("a.dat");
        tmp.newFile("b.idx");
        tmp.newFile("README");
        FilesTree tree = new FilesTree();
        MyTreeNode top = listedTop(tree);
        // Each row gives mask, include and expected children. With include off the match is
        // inverted over files only; folders such as sub always stay. "*." matches names without a
        // dot, such as README.
        Object[][] cases = {
            {"*.dat;*.idx", true, Arrays.asList("sub", "a.dat", "b.idx")},
            {"*.dat", false, Arrays.asList("sub", "b.idx", "README")},
            {"*", true, Arrays.asList("sub", "a.dat", "b.idx", "README")},
            {"*", false, Arrays.asList("sub")},
            {"*.", true, Arrays.asList("sub", "README")},
            {"*.", false, Arrays.asList("sub", "a.dat", "b.idx")}};
        for (Object[] c : cases) {
            tree.setFileFilter((String) c[0], (Boolean) c[1]);
            tree.refreshNode(top);
            assertEquals(c[0] + " include " + c[1], c[2], names(top));
        }
    }

    @Test
    public void refreshInTheRootsViewOrAFolderViewKeepsTheSelectedFile() throws IOException {
        File deep = new File(tmp.newFolder("one", "Two"), "deep.dat");
        assertTrue(deep.createNewFile());
        // "" gives the file system roots view, and the temp path a folder view. In both,
        // selectFile has to open one/Two to reach deep.dat.
        for (String path : new String[]{"", tmp.getRoot().getPath()}) {
            FilesTree tree = new FilesTree();
            tree.setPath(path);
            tree.fillTree();
            tree.selectFile(deep.getAbsolutePath());
            tree.refreshTree();
            // The path is the assertion message, so a failure names the view.
            assertEquals(path, deep.getAbsolutePath(), ((MyTreeNode) tree.getLastSelectedPathComponent()).getFilename());
        }
    }
}
