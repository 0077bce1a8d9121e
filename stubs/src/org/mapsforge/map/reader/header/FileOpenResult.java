// Stand-in for the mapsforge 0.3 map library (not served by any registry): only what VetMapa calls.
package org.mapsforge.map.reader.header;

/**
 * The outcome of opening a map file: success, or failure with an error message.
 */
public class FileOpenResult {
	/** The result of a successful open. */
	public static final FileOpenResult SUCCESS = new FileOpenResult(true, null);

	private final boolean success;
	private final String errorMessage;

	/**
	 * Creates a failed result.
	 *
	 * @param errorMessage why the file could not be opened
	 */
	public FileOpenResult(String errorMessage) {
		// A null message is accepted here, unlike mapsforge, which throws IllegalArgumentException
		// for it.
		this(false, errorMessage);
	}

	private FileOpenResult(boolean success, String errorMessage) {
		this.success = success;
		this.errorMessage = errorMessage;
	}

	/**
	 * @return true if the file was opened
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @return the error message, or null on success
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
