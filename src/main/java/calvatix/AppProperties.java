/*
 * Holds the program's settings as public fields with defaults, and saves two of them, the window
 * bounds and the look-and-feel name, to ./CalvaTix.cfg in the working directory. loadProperties
 * fills the shared Properties object from the file and then copies those two keys into the fields.
 * saveProperties writes the fields back into the same object and stores all of it, so any other
 * keys read from the file are written out again. The other fields are never read from or written
 * to the file.
 */
package calvatix;

import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppProperties {

    public String lookAndFeel = "System";
    /**
     * Stays null until a "bounds" key is loaded or the field is set; saveProperties writes it only
     * when it is non-null.
     */
    public Rectangle bounds;
    public int autoRefreshRate = 0;
    public String fileFilter = "";
    public boolean showHiddenDirs;
    public boolean openWithRes = false;
    /**
     * Shared by load and save, so keys loaded earlier are kept on the next save.
     */
    Properties applicationProps = new Properties();
    public boolean useMachineLocale = true;

    public AppProperties() {
    }

    /**
     * Reads ./CalvaTix.cfg from the working directory. A missing or unreadable file leaves the
     * field defaults in place. Only bounds and lookAndFeel are read back from it.
     */
    public void loadProperties() {
        // load properties
        try (InputStream is = new FileInputStream("./CalvaTix.cfg")) {

            // load a properties file
            applicationProps.load(is);

        } catch (FileNotFoundException ex) {
        } catch (IOException ex) {
        }

        // Stays empty when the file is missing or unreadable, so both fields keep their defaults.
        if (!applicationProps.isEmpty()) {
            String value = applicationProps.getProperty("bounds");
            if (value != null) {
                // Stored as "x,y,width,height", so "10,20,800,600" gives a 800x600 rectangle at
                // (10,20). A value with fewer than four parts or a non-number part throws out of
                // this method, since nothing here catches it.
                String[] parts = value.split(",");
                bounds = new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
            }
            value = applicationProps.getProperty("lookAndFeel");
            if (value != null) {
                lookAndFeel = value;
            }
        }
    }

    /**
     * Overwrites ./CalvaTix.cfg on each call, writing every key the properties object holds along
     * with the comment header.
     */
    public void saveProperties() {
        try (FileOutputStream out = new FileOutputStream("./CalvaTix.cfg")) {

            if (bounds != null) {
                // Written in the same comma-separated order that loadProperties splits.
                applicationProps.setProperty("bounds", Integer.toString(bounds.x) + "," + Integer.toString(bounds.y) + "," + Integer.toString(bounds.width) + "," + Integer.toString(bounds.height));
            }
            if (lookAndFeel != null) {
                applicationProps.setProperty("lookAndFeel", lookAndFeel);
            }
            // store a properties file
            applicationProps.store(out, "---CalvaTix---");
        } catch (FileNotFoundException ex) {
            // Write failures are logged under the CalvaTix class logger and not rethrown, so
            // callers cannot tell whether the save worked.
            Logger.getLogger(CalvaTix.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CalvaTix.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
