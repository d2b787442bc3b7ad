/*
 * With Globals.os set to linux, the filter follows Globals.cobolSystem: under extfh it accepts
 * libcobrts64.so but not libpsqlmif.so, and under btrv the reverse. It accepts every folder, and
 * it refuses any other .so.
 */
package calvatix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void acceptsTheLibrariesOfTheInterfaceAndAllFolders() throws IOException {
        Globals.os = "linux";
        File cobol = tmp.newFile("libcobrts64.so");
        File psql = tmp.newFile("libpsqlmif.so");
        File folder = tmp.newFolder("libpsql");
        LibraryFilter filter = new LibraryFilter();

        Globals.cobolSystem = "extfh";
        assertTrue(filter.accept(cobol) && filter.accept(folder));
        assertFalse(filter.accept(psql));

        Globals.cobolSystem = "btrv";
        assertTrue(filter.accept(psql));
        assertFalse(filter.accept(cobol) || filter.accept(tmp.newFile("other.so")));
    }
}
