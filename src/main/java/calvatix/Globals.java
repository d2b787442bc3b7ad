/*
 * Static state and Swing dialog helpers shared by the rest of the program. The fields hold the
 * settings object, the main frame, the OS name, names read elsewhere and the command-line
 * arguments. Each dialog helper beeps and uses appFrame as its parent. The Throwable form of
 * showException ends the program once its dialog is done, while the other helpers return.
 * setLookAndFeel is first called with a null frame to record the installed look-and-feels, and
 * later with the frame to apply a change to windows already on screen.
 */
package calvatix;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Globals {

    public static String execDir = "";
    /**
     * FilesTree treats a value starting with "win" as Windows and matches file masks
     * case-insensitively on it.
     */
    public static String os = "";
    public static boolean is64Bit = false;
    public static AppProperties appProps = new AppProperties();
    public static boolean connected = false;
    /**
     * Null until setFrame is called. The cursor helpers check for null, but the Throwable form of
     * showException reads its title without checking.
     */
    public static CalvaTix appFrame = null;
    public static String cobolSystem;
    public static String cobolLibrary;
    public static String cobolFunction;
    public static String args[];
    public static boolean advancedMode = false;
    public static boolean allowUpdates = false;
    /**
     * Filled only by setLookAndFeel(null). Choosing a named look-and-feel iterates over it, so
     * that call must come first.
     */
    public static UIManager.LookAndFeelInfo[] lfInfo;

    public enum EXIT_CODE {

        RETRY, ABORT, RELOAD, OK
    };

    /**
     * Up to 15 stack frames are listed, or all of them when showStack is true. Button 0 is Close,
     * 1 is Copy to Clipboard and 2 is Full StackTrace, offered only while showStack is false.
     */
    public static void showException(Throwable t, String message, boolean showStack) {

        Toolkit.getDefaultToolkit().beep();
        StackTraceElement[] elements = t.getStackTrace();

        String requestText = String.format("A %s application error occurred. Please contact ExampleVendor with the following information:\n\n", appFrame.getTitle());

        StringBuffer msg = new StringBuffer();
        msg.append(requestText);
        msg.append(t.toString()).append("\n");

        int callCtr = 15;
        if (showStack) {
            callCtr = elements.length;
        }
        // print the stackTrace
        for (int i = 0, n = elements.length; i < n && i < callCtr; i++) {
            // Each frame is printed as "File.java:42>> method()".
            msg.append(elements[i].getFileName()).append(":").append(elements[i].getLineNumber());
            msg.append(">> ").append(elements[i].getMethodName()).append("()\n");
        }

        Object[] options = null;
                
        if (showStack) {
            options = new Object[]{"Close", "Copy to Clipboard"};
        } else {
            options = new Object[]{"Close", "Copy to Clipboard", "Full StackTrace"};
        }
        int n = JOptionPane.showOptionDialog(appFrame,
                msg,
                "Program Exception",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                options,
                options[0]);

        // Full StackTrace reopens the dialog with every frame. Copy puts the text on the clipboard
        // and shows the same dialog again. Each nested call ends in its own exit.
        if (n == 2) {
            showException(t, message, true);
        } else if (n == 1) {
            StringSelection stringSelection = new StringSelection(msg.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, stringSelection);
            showException(t, message, showStack);
        }
            // Reached however the dialog ends, closing it included, so this method never returns
            // normally and the process exits with status 1.
            System.exit(1);
    }

    public static void setFrame(CalvaTix f) {
        appFrame = f;
    }

    public static void showException(Exception e, String message) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(appFrame, "\n\nError Description : " + e.getMessage(), message,
                JOptionPane.ERROR_MESSAGE);
    }

    public static void showException(Error e, String message) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(appFrame, "\n\nError Description : " + e.getMessage(), message,
                JOptionPane.ERROR_MESSAGE);
    }

    public static EXIT_CODE showAbortRetryException(Exception e, String message) {
        Toolkit.getDefaultToolkit().beep();
        /*
         * Custom button text
         */
        Object[] options = {"Retry", "Abort", "Reload"};

        int n = JOptionPane.showOptionDialog(appFrame,
                "\nError Description : " + e.getLocalizedMessage(),
                message,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                options,
                options[0]);

        // Retry is 0 and Abort is 1. Any other result, including -1 when the dialog is closed,
        // gives RELOAD.
        if (n == 0) {
            return EXIT_CODE.RETRY;
        } else if (n == 1) {
            return EXIT_CODE.ABORT;

        } else {
            return EXIT_CODE.RELOAD;
        }

    }

    public static void showMessage(int errorCode, String message) {

        String err = "";
        Toolkit.getDefaultToolkit().beep();
        // 450 and 451 share one text. 133 gives "Error : 133" followed by the server line. Any
        // unknown code, such as 7, gives just "Error : 7".
        switch (errorCode) {
            case 450:
            case 451:
                err = "Error : 450 / 451\n\nInvalid User Name or Password";
                break;
            case 133:
                err = "Error : " + errorCode + "\n\nCould not identify server or server is not active";
                break;
            case 1001:
                err = "Error : " + errorCode + "\n\nSA_LOGON: Could not logon to server";
                break;
            default:
                err = "Error : " + errorCode;
        }
        JOptionPane.showMessageDialog(appFrame, err, message,
                JOptionPane.ERROR_MESSAGE);
    }

    public static void showMessage(String error, String message) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(appFrame, error, message,
                JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfoMessage(String error, String message) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(appFrame, error, message,
                JOptionPane.INFORMATION_MESSAGE);
    }

    public static String doubleQuote(String str) {
        // Quotes inside str are not escaped, and a null str becomes "\"null\"" by string
        // concatenation.
        return "\"" + str + "\"";
    }

    public static String singleQuote(String str) {
        return "'" + str + "'";
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    public static ImageIcon getIcon(String name) {
        // Resolved relative to the calvatix package, that is calvatix/images/<name> on the
        // classpath.
        URL imgURL = CalvaTix.class.getResource("images/" + name);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: "
                    + name);
            return null;
        }
    }

    public static void ShowWaitCursor() {

        if (Globals.appFrame != null) {
            // Changes only the main frame's cursor and does nothing before setFrame is called.
            Globals.appFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void ShowNormalCursor() {

        if (Globals.appFrame != null) {
            Globals.appFrame.setCursor(Cursor.getDefaultCursor());
        }
    }

    public static void setLookAndFeel(JFrame frame) {

        String lookAndFeel = null;
        // A null frame is the startup call. Only then is the installed list recorded, and the
        // look-and-feel is set before any window is updated.
        if (frame == null) {
            lfInfo = UIManager.getInstalledLookAndFeels();
        }

        // "System" picks the platform look-and-feel. Any other name must exactly equal an
        // installed look-and-feel's display name, such as "Nimbus".
        if (!appProps.lookAndFeel.equals("System")) {
            for (UIManager.LookAndFeelInfo lf : lfInfo) {
                if (lf.getName().equals(appProps.lookAndFeel)) {
                    lookAndFeel = lf.getClassName();
                    break;
                }
            }

        } else {
            lookAndFeel = UIManager.getSystemLookAndFeelClassName();
        }

        // With no match, the user is told, and the current look-and-feel is left unchanged.
        if (lookAndFeel == null) {
            showMessage("Invalid Look & Feel", "Error");
            return;
        }

        try {
            UIManager.setLookAndFeel(
                    lookAndFeel);
            // Look-and-feels change only for components created afterward. The existing frame is
            // therefore updated and repacked to its new preferred sizes.
            if (frame != null) {
                SwingUtilities.updateComponentTreeUI(frame);
                frame.pack();
            }

        } catch (UnsupportedLookAndFeelException ex) {
            showMessage("Invalid Look & Feel", "Invalid Look & Feel");
        } catch (java.lang.ClassNotFoundException ex) {
            showMessage("Class not found : " + ex.getLocalizedMessage(), "Invalid Look & Feel");
        } catch (java.lang.InstantiationException ex) {
            showException(ex, "Invalid Look & Feel");
        } catch (java.lang.IllegalAccessException ex) {
            showException(ex, "Invalid Look & Feel");
        }

    }

}
