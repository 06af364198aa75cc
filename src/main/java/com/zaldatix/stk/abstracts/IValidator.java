package com.zaldatix.stk.abstracts;

import com.zaldatix.stk.bo.InputValidatorInfo;
import com.zaldatix.stk.errors.STKValidatorException;
import com.zaldatix.stk.util.STKConstants;

import java.io.File;

/**
 * Validator Interface that will be implemented by concrete Validator classes.
 * 
 */
public interface IValidator {

	/**
	 * Validate CreditCard.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidCreditCard(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate EMail.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidEMail(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate SSN.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidSSN(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate IPAddress.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidIPAddress(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate Text.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidText(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate URL.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidURL(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate ICD9Code.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidICD9Code(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate ICD10Code.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidICD10Code(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate AMACat1 Code.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidAMACat1Code(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate AMACat2 Code.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidAMACat2Code(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate Custom Types for input data Types.
	 * 
	 * @param inputString the string to validate
	 * @param regexTypeName the name of the validation type
	 * @param maxChar the maximum allowed length
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidCustomDataType(String inputString, String regexTypeName, int maxChar) throws STKValidatorException;

	/**
	 * Validate Custom Types for input data Types.
	 * 
	 * @param inputString the string to validate
	 * @param regexTypeName the name of the validation type
	 * @param maxChar the maximum allowed length
	 * @param allowNull whether a null input is allowed
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidCustomDataType(String inputString, String regexTypeName, int maxChar, boolean allowNull) throws STKValidatorException;

	/**
	 * Batch Validate the customer input data
	 * 
	 * @param inputValInfo
	 *          object which holds various customer input data <br>
	 * 
	 * @return Object which holds flagged inputs
	 * @throws STKValidatorException 
	 */
	InputValidatorInfo batchValidate(InputValidatorInfo inputValInfo) throws STKValidatorException;

	/**
	 * Validate Custom XPath query string.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidXPathString(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate Distinct Runtime OS Commands.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidRuntimeCommand(String stringToValidate) throws STKValidatorException;

	/**
	 * Validate Distinct Runtime OS Commands within Array of Arguments.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 * @throws STKValidatorException 
	 */
	boolean isValidRuntimeCommand(String[] stringToValidate) throws STKValidatorException;

	/**
	 * Validate FilePath.
	 * 
	 * @param stringToValidate the string to validate
	 * 
	 * @return true if valid, false otherwise
	 */
	boolean isValidFilePath(String stringToValidate) throws STKValidatorException;
	
	/**
	 * Validate input string based on the max defined allowed length.
	 * 
	 * @param stringToValidate the string to validate
	 * @param maxLength to defined the Maximum allowed length
	 * 
	 * @return true if valid, false otherwise
	 */
	boolean isValidText(String stringToValidate, int maxLength) throws STKValidatorException;
	
	/**
	 * Validate file based on the max defined allowed length.
	 * 
	 * @param file to validate
	 * @param maxLength to defined the Maximum allowed length
	 * 
	 * @return true if valid, false otherwise
	 */
	boolean isValidFile(File file, long maxLength) throws STKValidatorException;
	
	/**
	 * Validate XML file.
	 * 
	 * @param xmlFile as input to validate
	 * @param maxLength to defined the Maximum allowed length
	 * 
	 * @return true if valid, false otherwise
	 */
	boolean isValidXML(File xmlFile, long maxLength) throws STKValidatorException;
	
	/**
	 * Quarantine service for the given file.
	 * 
	 * @param inputFile the file to validate
	 * @param maxLength the maximum allowed file size
	 * @param fileType to validate with extension
	 * 
	 * @return true if valid, false otherwise
	 */
	boolean fileQuarantineService(File inputFile, int maxLength, STKConstants.FileType fileType) throws STKValidatorException;
	
	/**
	 * Returns true if the password is valid. Requirements for validity can vary by
	 * implementation, but can include:
	 * <ol>
	 * <li>Minimum and maximum lengths</li>
	 * <li>Disallowing whitespace</li>
	 * <li>Minimum number of lower case characters</li>
	 * <li>Minimum number of upper case characters</li>
	 * <li>Minimum number of digits</li>
	 * <li>Minimum number of special characters</li>
	 * <li>No dictionary words</li>
	 * </ol>
	 * 
	 * @param password the plaintext password to verify
	 * @param maxLength the maximum length of the password
	 * 
	 * @return true, if is valid password
	 */
	boolean isValidPassword(String password, int maxLength) throws STKValidatorException;
	
	/**
	 * To validate Properties file
	 *
	 * @param propertiesFile to perform Properties file check
	 * @param propertiesFileSize the maximum allowed file size
	 *            
	 * @return true if PropertiesFile is valid
	 * @throws STKValidatorException the exception
	 */
	boolean isValidPropertiesFile(File propertiesFile, long propertiesFileSize) throws STKValidatorException;
}
