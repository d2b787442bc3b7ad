/*
 * Limits a Swing file chooser to directories and files that look like runtime libraries for the
 * current platform and COBOL system, using Globals.os and Globals.cobolSystem.
 */
package calvatix;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class LibraryFilter extends FileFilter {
        
	// Accept all directories and selected files.
        @Override
        public boolean accept(File f) {
            if (f.isDirectory())
                return true;
			// ignore case
            String fileName = f.getName().toLowerCase();
            // On Windows only the suffix "dll" counts; elsewhere the accepted name prefix depends
            // on whether cobolSystem is "extfh".
            if (Globals.os.startsWith("win")) {
                if (fileName.endsWith("dll"))
                    return true;
            }
			else {
				if (Globals.cobolSystem.equals("extfh")) {
                    if (fileName.startsWith("libcobrts"))
                        return true;
				} else {
                    // Any cobolSystem value other than "extfh" falls into this branch.
                    if (fileName.startsWith("libpsql"))
                        return true;
				}
			}	
			return false;
        }

        @Override
        public String getDescription() {
            return "Libraries";
        }
}
