package com.zaldatix.stk.errors;

/**
 * STKValidatorException will be thrown when there are any errors with the Validation functionality
 *
 */
public class STKValidatorException extends STKException{
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -147531597437446105L;

	/**
	 * Empty constructor
	 */
	protected STKValidatorException() {
		super();
	}
	
	/**
	 * Initializes an instance of STKValidatorException with given parameters
	 * @param message
	 * @param logMessage
	 * @param cause
	 */
	public STKValidatorException(String message, String logMessage, String cause)
	{
		// Only the message reaches Exception; the parent keeps logMessage and cause as separate
		// strings.
		super(message, logMessage, cause);
	}

}
