package com.zaldatix.stk.errors;

/**
 * STKEncryptionException will be thrown when there are any errors with the Encryption functionality
 *
 */
public class STKEncryptionException extends STKException
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1159731177320205177L;

	/**
	 * Empty constructor
	 */
	protected STKEncryptionException()
	{
		// Protected, so only subclasses can create an instance whose log message and cause stay
		// empty.
		super();
	}

	/**
	 * Initializes an instance of STKEncryptionException with given parameters
	 * 
	 * @param message
	 * @param logMessage
	 * @param cause
	 */
	public STKEncryptionException(String message, String logMessage, String cause)
	{
		super(message, logMessage, cause);
	}

}
