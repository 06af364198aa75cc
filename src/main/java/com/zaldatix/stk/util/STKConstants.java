/*
 * Collects the string and numeric constants the toolkit shares: validation type names, the
 * cryptographic algorithm names and sizes, resource file names, a text regex, and an enum of
 * properties file formats.
 */
package com.zaldatix.stk.util;

/**
 * STKConstants contains constants used throughout STK
 *
 */
public class STKConstants {
	
	//Validation types
	public static final String EMAIL = "Email";
	public static final String CREDIT_CARD = "CreditCard";
	public static final String SSN = "SSN";
	public static final String IPADDRESS = "IPAddress";
	public static final String URL = "URL";
	public static final String ICD9_CODE = "ICD9Code";
	public static final String ICD10_CODE = "ICD10Code";
	public static final String AMA_CAT1_CODE = "AMACat1Code";
	public static final String AMA_CAT2_CODE = "AMACat2Code";
	public static final String TEXT = "SafeString";
	public static final String LDAP = "LDAP";
	public static final String XPATH = "XPath";
	public static final String RTCOMMAND_WINDOWS = "RTCommandWindows";
	public static final String RTCOMMAND_NON_WINDOWS = "RTCommandUnix";
	public static final String FILEPATH = "FilePath";
	public static final String TEXT_NOLIMIT = "SafeStringNoLimit";
	public static final String TEXT_FILE = "TextFile";
	public static final String PROPERTIES_FILE = "PropertiesFile";
	public static final String PASS_WD = "Password";
	public static final String PROPERTIES_KEY = "PropertiesKey";
	public static final String PROPERTIES_VALUE = "PropertiesValue";
	
	//For encryption
	public static final String HASH_ALGO = "SHA-256";
	public static final String CIPHER_ALGO = "AES";
	public static final String SECURE_RANDOM_ALGO = "SHA1PRNG";
	public static final String ENCODING_TYPE = "UTF-8";
	/**
	 * Transformation string in the standard JCE algorithm/mode/padding form; CBC mode needs an
	 * initialization vector, whose size is given by IVKEY_LENGTH below.
	 */
	public static final String XFORM_STRING = "AES/CBC/PKCS5Padding";
	/**
	 * Sixteen bytes is the AES block size, which is the length an IV for AES in CBC mode must
	 * have.
	 */
	public static final int IVKEY_LENGTH = 16;
	
	// For asymmetric encryption (digital signatures)
	public static final String SIGNATURE_ALGO = "SHA256withRSA";
	public static final String KEYPAIR_GENERATOR_ALGO = "RSA";
	/**
	 * RSA modulus size in bits for generated key pairs.
	 */
	public static final int KEY_SIZE = 2048;

	// File locations
	public static final String MESSAGE_PROPERTIES = "stkmessage.properties";
	public static final String VALIDATION_PROPERTIES = "appvalidation.properties";
	public static final String APP_ENCRYPTION_PROPERTIES = "appencryption.properties";
	
	public static final String ENCRYPTION_PROPERTIES = "stkencryption.properties";
	public static final String RESOURCES_DIRECTORY = "";
	public static final String AOP_CONFIG_FILE = "stk-aop-config.xml";
	public static final String MYSQL_MODE_ANSI = "ANSI";
	public static final String MYSQL_MODE_STANDARD = "STANDARD";
	
	/**
	 * Held as a String rather than an int, so any caller using it as a number has to parse it
	 * first.
	 */
	public static final String LOG_MESSAGE_LENGTH = "2048";
	
	/**
	 * Anchored at both ends, so the whole input must be dots, letters, digits or whitespace;
	 * because of the star, an empty input also matches.
	 */
	public static final String SAFESTRING_NOLIMIT = "^[.\\p{Alnum}\\p{Space}]*$";
	
	// Properties File Types
	public enum FileType {
		XML,
		PROPERTIES,
		TEXT
	}

}
