package com.zaldatix.stk.util;

import com.zaldatix.stk.config.BaseConfigurator;
import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKValidatorException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Common utility methods used by STK
 *
 */
public class STKUtil {

	/**
	 * Logger object for logging application logs
	 */
	private static final Logger LOG = STK
			.getLogger(STKUtil.class);

	/**
	 * This method reads the content of the given file into a String
	 * 
	 * @param file
	 * @return String
	 * @throws STKValidatorException 
	 */
	public static String fileToString(File file) throws STKValidatorException
	{
		// 25600 chars are read per call, but the whole file still ends up in memory.
		char[] buffer = new char[25600];
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder("");
		try {
			// FileReader decodes with the platform default charset, not ENCODING_TYPE.
			br = new BufferedReader(new FileReader(file));
			int read;
			while ((read = br.read(buffer)) != -1) {
				sb.append(buffer, 0, read);
			}
		} catch (FileNotFoundException exception) {
			throw new STKValidatorException("FileNotFoundException", "FileNotFoundException:"+file.getName(),
					STK.getUnderlyingException(exception));
		} catch (IOException exception) {
			throw new STKValidatorException("IOException", "IOException:"+file.getName(),
					STK.getUnderlyingException(exception));
		} finally {
			// A close failure is only logged, so content already read is still returned.
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException ioExp) {
				LOG.warn("isValidFile : IOException during BufferedReader close.");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the MessageProperty corresponding to the given key
	 * 
	 * @param key
	 *            - formatKey of the message in stkmessage.properties file
	 * @return String MessageProperty
	 */
	public static String getMessageProperty(String key) {
		return BaseConfigurator.getInstance().getMessageProperty(key);
	}
	
	/**
	 * Returns the JCE Provider to be used in encryption
	 *  
	 * @return String Provider
	 */
	public static String getPrefferredJCEProvider() {
		// Returns an empty string when the property is absent.
		return BaseConfigurator.getInstance().getEncryptionProperty("Encryptor.PreferredJCEProvider", "");
	}
	
	
	/**
	 * This method does File Validation and throws respective exceptions
	 * 
	 * @param file
	 * @param maxLength
	 * @param validationType
	 * @throws STKValidatorException
	 */
	public static void checkFile(File file, long maxLength, String validationType)
			throws STKValidatorException {
		String nullOrEmpty = STKUtil.getMessageProperty("Generic_FileEmpty");
		String invalidLength = STKUtil
				.getMessageProperty("Generic_InvalidFileLength");
		long fileLength = 0;
		// Short-circuit: length is read only for an existing regular file. Null, missing, a
		// directory and zero bytes all give the same empty-file error.
		if (file == null || !file.exists() || !file.isFile()
				|| (fileLength = file.length()) == 0L) {
			throw new STKValidatorException(nullOrEmpty, validationType+ ":"+nullOrEmpty , "");
		}

		// A file of exactly maxLength bytes passes; one byte more fails.
		if (fileLength > maxLength) {
			throw new STKValidatorException(invalidLength, validationType+ ":"+invalidLength , "");
		}

	}
	
	
}
