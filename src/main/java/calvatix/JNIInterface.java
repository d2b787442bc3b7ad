/*
 * Bridges a Swing front end to a native migration library loaded through JNI. Ping and
 * CtMissingLib forward straight to native checks. CtMigra first records the API code and the two
 * library arguments in static fields, then starts the native migration, passing "callback" as the
 * name of the static handler below. The native side reports through callback with a 1-based
 * operation code, and callback turns each report into progress-bar updates or log text. The
 * constructor must run before any callback, because it stores the text area and both bars in
 * static fields that callback reads.
 */
package calvatix;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

public class JNIInterface {
	/**
	 * Static so that callback, which has no instance, can reach these widgets; each new
	 * JNIInterface replaces the previous ones.
	 */
	protected static JTextArea logger;  // Log messages go here.
	protected static JProgressBar pBar;   // Handles file progress
	protected static JProgressBar allPBar;   // Handles all files progress

	/**
	 * Set by CtMigra and read by callback to decide how an error code in nrec is reported.
	 */
	static int api;
	/**
	 * sfn holds the COBOL library name and dfn its path, both copied from CtMigra's arguments;
	 * callback prints sfn for BTRV status 19.
	 */
	static String sfn, dfn;

	/**
	 * Order matters: callback maps native code op to values()[op-1], so inserting or reordering
	 * constants changes which message each code produces.
	 */
	enum MigraCallbackOp {
			MigraProgress,
			MigraError,
			MigraNoMemory,
			MigraNoLibrary,
			MigraNoInterface,
			MigraBadConfig,
			MigraMissingRecords,
			MigraAlreadyExists,
			MigraFileNotFound,
			MigraServerNotRunning,
			MigraInvalidUser,
			MigraInvalidServer,
			MigraLibNotFound,
			MigraInvalidLib,
			MigraBadLibrary,
			MigraNoFeature,
			MigraBadEncryption,
			MigraBadCompression,
			MigraBadTransaction,
			MigraProfile,
			MigraComplete;
	};
	
	/**
	 * callback compares api-1 with these ordinals, so API value 1 means MigraBtrv and 2 means
	 * MigraExtfh.
	 */
	enum MigraInterface {
		MigraBtrv,
		MigraExtfh;
	};
	
    public JNIInterface(JTextArea logger, JProgressBar pBar, JProgressBar allPBar) {
        JNIInterface.logger = logger;
        JNIInterface.pBar = pBar;
        JNIInterface.allPBar = allPBar;
        // sun.arch.data.model reports the JVM's bitness, so a 64-bit JVM loads "ctmigraJNI64" and
        // a 32-bit one loads "ctmigraJNI32"; loading fails with UnsatisfiedLinkError if no
        // matching library is on the library path.
        System.loadLibrary("ctmigraJNI"+System.getProperty("sun.arch.data.model"));
    }

	// Verifies connectivity with the source server
	private native long ping(int testType, String srcServerName, String srcAdminUser, String srcAdminPassword);
	/**
	 * Thin public wrapper that returns the native ping result unchanged.
	 */
	public long Ping(int testType, String srcServerName,
				String srcAdminUser, String srcAdminPassword) {
					return ping(testType, srcServerName, srcAdminUser, srcAdminPassword);
	}
	
	// Checks for RTG library dependencies missing from the system
    private native int ctMissingLib(String migraLibName);
	/**
	 * Thin public wrapper that returns the native count or code unchanged.
	 */
	public int CtMissingLib(String migraLibName) {
		return ctMissingLib(migraLibName);
	}
	
	// This function launches ctMigra with the user's migration parameters.
	private native long callCtMigra(String callbackName, int migraAPI, 
									String srcServerName,
									String srcAdminUser, String srcAdminPassword,
									String srcData, long srcKeySize,
									String migraCobolLibName, String migraCobolLibPath,
									String Input1,
									String Input2,
									String Input3,
									String Input4,
									String Input5,
									String Input6,
									String Input7,
									String Input8,
									String Input9,
									boolean toExisting,
									boolean formatOnly,
									boolean indexOnly,
									String igncob,
									String filter,
									String dropIndices
									);
	public long CtMigra(int migraAPI, String srcServerName,
					String srcAdminUser, String srcAdminPassword,
					String srcData, long srcKeySize,
					String migraCobolLibName, String migraCobolLibPath,
					String Input1, String Input2, String Input3,
					String Input4, String Input5, String Input6,
					String Input7, String Input8, String Input9,
					boolean toExisting, boolean formatOnly, boolean indexOnly,
					String igncob, String filter, String dropIndices) {
						// These statics are written before the native call starts, so that
						// callbacks fired during the migration see the current API and library
						// name.
						api = migraAPI;
						sfn = migraCobolLibName;
						dfn = migraCobolLibPath;
					// "callback" matches the name of the static method below.
					return callCtMigra("callback",
								migraAPI,
								srcServerName, srcAdminUser, srcAdminPassword,
								srcData, srcKeySize,
								migraCobolLibName, migraCobolLibPath,
								Input1, Input2, Input3, Input4,
								Input5, Input6, Input7, Input8, Input9,
								toExisting, formatOnly, indexOnly,
								igncob, filter, dropIndices);
	}
	// Handles change events (visible to JNI callback) 	
    public static void callback	(int op, int nrec, int keys, int pcnt, String source, String cobDfn) {
		// Codes are 1-based: 1 selects MigraProgress and 21 selects MigraComplete; a value below 1
		// or above 21 throws ArrayIndexOutOfBoundsException. Constants with no case, such as
		// MigraProfile, fall through the switch and do nothing.
		MigraCallbackOp migraOp = MigraCallbackOp.values()[op-1];
		switch (migraOp) {
			case MigraProgress:
				// pcnt is the current file's percentage, while the overall bar advances by exactly
				// one for each progress report.
				pBar.setValue(pcnt);
				allPBar.setValue(allPBar.getValue() + 1);
				// The leading \r lets the message start at the beginning of the line once a file
				// reaches 100 percent.
				if (pcnt == 100) {
					logger.append(String.format("\rBuilding keys for %d records...", keys));
				}
				break;
			case MigraError:
				// A positive keys value is the failing record number, and nrec then holds that
				// record's error code.
				if (keys > 0)
					logger.append(String.format("Error processing record #%d: %d\n", keys, nrec));
				else {
					// With no record number, nrec is interpreted by interface: BTRV status, EXTFH
					// file status, or a plain error number.
					if (api-1 == MigraInterface.MigraBtrv.ordinal()) {
						// The btrv error code is in nrec.
						switch (nrec) {
							// Status 19 adds a line naming the library saved in sfn; the generic
							// status line below is still printed for every BTRV code.
							case 19: // invalid library
								logger.append(String.format("\nThe specified BTRV library is not valid: %s\n", sfn));
								break;
							default:
								break;
						}
						logger.append(String.format("\nBTRV status code: %d\n", nrec));
					}
					else if (api-1 == MigraInterface.MigraExtfh.ordinal()) {
						// The EXTFH status code is in nrec.
						if (nrec >=9000 && nrec <= 9999) {
							// Codes from 9000 to 9999 are split after the first digit, so 9041
							// prints as "9/041".
							String ext_status = Integer.toString(nrec).substring(0,1) + "/" + Integer.toString(nrec).substring(1); 
							logger.append(String.format("\nEXTFH file status code: %s\n", ext_status));
						} else
							logger.append(String.format("\nEXTFH file status code: %d\n", nrec));						
					}
					else
						logger.append(String.format("\nError: %d\n", nrec));
				}
				break;
			case MigraNoLibrary:
				logger.append(String.format("\nCould not find RTG library: %s\n", source));
				break;
			case MigraBadLibrary:
				logger.append(String.format("\nRTG library '%s' is not valid (32/64 bit incompatibility?)\n", source));
				break;
			case MigraNoInterface:
				logger.append(String.format("\nRTG library '%s' does not support requested interface: %s\n", source, cobDfn));
				break;
			case MigraNoMemory:
				logger.append(String.format("\nNot enough memory\n"));
				break;
			case MigraBadConfig:
				logger.append(String.format("\nInvalid configuration\n"));
				break;
			case MigraMissingRecords:
				// For this op, keys is the expected count and pcnt the count found.
				logger.append(String.format("\nExpected %d records but only %d records found after copy\n", keys, pcnt));
				break;
			case MigraAlreadyExists:
				logger.append(String.format("\nDestination file already exists: %s\n", source));
				break;
			case MigraFileNotFound:
				logger.append(String.format("\nSource file does not exist: %s\n", source));
				break;
			case MigraServerNotRunning:
				// keys is used as a flag here: positive means the destination server, otherwise
				// the source server.
				if (keys > 0)
					logger.append(String.format("\nDestination server is not running\n"));
				else
					logger.append(String.format("\nSource server is not running\n"));
				break;
			case MigraInvalidUser:
				if (keys > 0)
					logger.append(String.format("\nInvalid user/password on destination server (GUEST not allowed?)\n"));
				else
					logger.append(String.format("\nInvalid user/password on source server (GUEST not allowed?)\n"));
				break;
			case MigraInvalidServer:
				if (keys > 0)
					logger.append(String.format("\nDestination server is invalid\n"));
				else
					logger.append(String.format("\nSource server is invalid\n"));
				break;
			case MigraLibNotFound:
				logger.append(String.format("\nLibrary does not exist: %s\n", source));
				break;
			case MigraInvalidLib:
				logger.append(String.format("\nExternal library is not valid (32/64 bit incompatibility?)\n"));
				break;
			case MigraNoFeature:
				logger.append(String.format("\nFeature not supported. See log for more information\n"));
				break;
			case MigraBadEncryption:
				logger.append(String.format("\nInvalid encryption algorithm specified: %s\n", source));
				break;
			case MigraBadCompression:
				logger.append(String.format("\rInvalid data compression parameter specified: %s\n", source));
				break;
			case MigraBadTransaction:
				logger.append(String.format("\rInvalid transaction parameter specified: %s\n", source));
				break;
			case MigraComplete:
				pBar.setValue(110);
				break;
		}
    }
	
}
