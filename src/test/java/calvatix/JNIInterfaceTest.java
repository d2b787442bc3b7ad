/*
 * Calls JNIInterface directly and checks what it reports. A migrate of three records logs the
 * record count and fills both bars, and a missing source file is logged. A ping without a user
 * returns 450, and callback texts depend on the interface in JNIInterface.api, the status and its
 * side argument.
 */
package calvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the native library stand-in that the build puts on java.library.path.
 */
public class JNIInterfaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final JTextArea log = new JTextArea();
    /**
     * Sized like the main window's file bar (110). The all-files bar gets 100, one file's share.
     */
    private final JProgressBar pBar = new JProgressBar(0, 110);
    private final JProgressBar allPBar = new JProgressBar(0, 100);
    private final JNIInterface jni = new JNIInterface(log, pBar, allPBar);

    private long migrate(String srcData) {
        // Interface 1 (btrv), key size 0, and empty inputs and options.
        return jni.CtMigra(1, "server", "user", "", srcData, 0, "", "",
                "", "", "", "", "", "", "", "", "", false, false, false, "", "", "");
    }

    @Test
    public void migrateLogsTheRecordsAndFillsTheBars() throws IOException {
        File data = tmp.newFile("a.dat");
        try (FileWriter w = new FileWriter(data)) {
            w.write("one\ntwo\nthree\n");
        }
        assertEquals(0, migrate(data.getPath()));
        assertTrue(log.getText().contains("Building keys for 3 records"));
        assertEquals(110, pBar.getValue());
        assertEquals(100, allPBar.getValue());

        String missing = new File(tmp.getRoot(), "none.dat").getPath();
        // Only the log line is checked here, not the return value.
        migrate(missing);
        assertTrue(log.getText().contains("Source file does not exist: " + missing));
    }

    @Test
    public void pingWithoutUserGives450() {
        assertEquals(450, jni.Ping(1, "server", "", ""));
    }

    @Test
    public void callbackExplainsErrorsByInterfaceAndSide() {
        // api is static, so setting it here picks the EXTFH wording: 9041 is printed as 9/041.
        JNIInterface.api = 2;
        JNIInterface.callback(2, 9041, 0, 0, null, null);
        assertTrue(log.getText().endsWith("EXTFH file status code: 9/041\n"));

        JNIInterface.api = 1;
        // Under btrv, status 19 names the library held in the static sfn.
        JNIInterface.sfn = "libbad.so";
        JNIInterface.callback(2, 19, 0, 0, null, null);
        assertTrue(log.getText().endsWith("The specified BTRV library is not valid: libbad.so\n\nBTRV status code: 19\n"));

        // The third argument is the record number shown in the message.
        JNIInterface.callback(2, 5, 7, 0, null, null);
        assertTrue(log.getText().endsWith("Error processing record #7: 5\n"));

        // For type 10, the third argument picks the side: 1 names the destination server and 0 the
        // source.
        JNIInterface.callback(10, 0, 1, 0, null, null);
        assertTrue(log.getText().endsWith("Destination server is not running\n"));
        JNIInterface.callback(10, 0, 0, 0, null, null);
        assertTrue(log.getText().endsWith("Source server is not running\n"));
    }
}
