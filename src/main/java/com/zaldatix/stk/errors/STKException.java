package com.zaldatix.stk.errors;

import com.zaldatix.stk.core.STK;

/**
 * STKException which is the parent class for all the custom exceptions thrown from the STK API
 *
 */
public class STKException extends Exception {

	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -5432126993265169305L;

	
	// **************************************************************************************************
	// Private Members
	// **************************************************************************************************
	
	/**
	 * Message to be logged for the given error
	 */
	private String logMessage = "";
	
	/**
	 * String form of the underlying exception
	 */
	private String underlyingException = "";

	/**
	 * Empty constructor
	 */
	protected STKException() {
		// This path leaves logMessage and underlyingException as empty strings; the other
		// constructor stores whatever it is given, including null.
		super();
	}

	
	/**
	 * Initializes an instance of STKException
	 * @param message
	 * @param logMessage
	 * @param cause
	 */
	public STKException(String message , String logMessage, String cause){
		super(message);
		this.logMessage = logMessage;
		// The cause is kept as text only. getCause() stays null, because super receives just the
		// message.
		this.underlyingException = cause;
	}
	
	/**
	 * @return the logMessage
	 */
	public String getLogMessage() {
		return logMessage;
	}

	/**
	 * @return the underlyingException
	 */
	public String getUnderlyingException() {
		return underlyingException;
	}
	
		
	// **************************************************************************************************
	// Public APIs
	// **************************************************************************************************
	
	/**
	 * This method will internally call STK to encode the given log message and return the safe log message
	 * @return safeLogMessage
	 */
	public String getSafeLogMessage() {
		// Each call encodes the raw log message again; the stored logMessage itself is never
		// changed.
		return STK.encoder().encodeHtml(logMessage);
	}
}
