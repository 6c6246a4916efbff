package app.codec;

/**
 * Signals that an error occurred during encoding or decoding.
 */
public class CodecException extends Exception {
	/**
	 * Checked, so callers of readFrom and writeTo must handle or declare it.
	 */
	public CodecException() {
	}

	public CodecException(String message) {
		super(message);
	}

	public CodecException(String message, Throwable cause) {
		super(message, cause);
	}

	public CodecException(Throwable cause) {
		super(cause);
	}
}
