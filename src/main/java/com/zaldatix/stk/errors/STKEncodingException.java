package com.zaldatix.stk.errors;

/**
 * STKEncodingException will be thrown when there are any errors with the Encoding functionality
 *
 */
public class STKEncodingException extends STKException {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1397349875585117328L;

	/**
	 * Empty constructor
	 */
	protected STKEncodingException() {
		super();
	}

	/**
	 * Initializes an instance of STKEncodingException with given parameters
	 * 
	 * @param message
	 * @param logMessage
	 * @param cause
	 */
	public STKEncodingException(String message, String logMessage, String cause)
	{
		// Only the message reaches Exception. The cause is kept as a string, so no Throwable chain
		// is attached.
		super(message, logMessage, cause);
	}

}
