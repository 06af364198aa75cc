package com.zaldatix.stk.config;

import com.zaldatix.stk.abstracts.IConfigurator;
import com.zaldatix.stk.core.STK;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Configuration class to perform custom configurations.
 * 
 */
public final class BaseConfigurator implements IConfigurator {

	/** The instance. */
	private static BaseConfigurator instance = null;

	/** The messageProperties. */
	private Properties messageProperties = null;

	/** The validationProperties. */
	private Properties validationProperties = null;
	
	/**
	 * Holds the stkencryption.properties entries. After loadEncryptionProperties it also holds the
	 * appencryption.properties entries, which overwrite any keys with the same name.
	 */
	private Properties encryptionProperties = null;
	
	/**
	 * Used only as the source of that merge. No getter reads it.
	 */
	private Properties appEncryptionProperties = null;

	/** The logger. */
	private static final Logger logger = STK.getLogger(BaseConfigurator.class);

	/**
	 * To create a singleton instance of BaseConfigurator
	 * 
	 * @return the single instance of BaseConfigurator
	 */
	public static BaseConfigurator getInstance() {
		// The lock is taken on every call so that only one instance is ever built when threads
		// race. The constructor loads nothing, so the load methods must be called before any
		// getter.
		synchronized (BaseConfigurator.class) {
			if (instance == null) {
				instance = new BaseConfigurator();
			}
		}
		return instance;
	}

	/**
	 * Private constructor to prevent instantiation
	 */
	private BaseConfigurator() {
	}

	/**
	 * Loads stkmessage.properties from classpath
	 */
	public void loadMessageProperties() {
		// Replaces any earlier load, and becomes null if the file is absent. getMessageProperty
		// reads this field without a null check, so that load has to have succeeded first.
		messageProperties = loadPropertiesFromClassPath("stkmessage.properties");
		if ((messageProperties != null) && (!messageProperties.isEmpty())) {
			logger.debug("Loaded stkmessage.properties successfully !");
		}
	}

	/**
	 * Loads appvalidation.properties and merges it into the validation properties
	 */
	public void loadValidationProperties() {
		// The merge runs only when the app file exists and is non-empty. The same entries are then
		// kept here for getValidationProperty and copied into the ESAPI properties, overwriting
		// keys with the same name there.
		validationProperties = loadPropertiesFromClassPath("appvalidation.properties");

		if ((validationProperties != null) && (!validationProperties.isEmpty())) {
			logger.debug("Loaded appvalidation.properties successfully !");

			// Merge the application Specific Properties.
			logger.debug("Merging appvalidation.properties with stkvalidation.properties !");
			UtilConfigurator utilConfig = new UtilConfigurator();
			utilConfig.mergeAppValidations(validationProperties);
			logger.debug("Successfully merged appvalidation.properties with stkvalidation.properties !");

		}

	}

	/**
	 * Loads stkencryption.properties and merges appencryption.properties into it
	 */
	public void loadEncryptionProperties() {
		
		// The order matters: the base file loads first, then the app entries overwrite matching
		// keys. If stkencryption.properties is missing, dest is null, mergeProperties returns at
		// once, and the app entries are not kept anywhere that getEncryptionProperty reads.
		encryptionProperties = loadPropertiesFromClassPath("stkencryption.properties");
		appEncryptionProperties = loadPropertiesFromClassPath("appencryption.properties");
		if ((appEncryptionProperties != null) && (!appEncryptionProperties.isEmpty())) {
			logger.debug("Loaded appencryption.properties successfully !");

			// Merge the application Specific Properties.
			logger.debug("Merging appencryption.properties with stkencryption.properties !");
			UtilConfigurator utilConfig = new UtilConfigurator();
			utilConfig.mergeProperties(encryptionProperties, appEncryptionProperties);
			logger.debug("Successfully merged appencryption.properties with stkencryption.properties !");

		}
	}
	/**
	 * Private method which is to load the properties from classpath
	 * 
	 * @param standardLocation
	 *          is the file location of the properties file in the classpath <br>
	 * 
	 * @return Properties which is loaded from the classpath or else Null object
	 */
	private Properties loadPropertiesFromClassPath(final String standardLocation) {
		// A blank or whitespace-only name returns null, the same as a resource that is not found.
		if (standardLocation == null || standardLocation.isEmpty() || standardLocation.trim().isEmpty()) {
			return null;
		}
		Properties prop = null;

		InputStream in = null;

		ClassLoader[] loaders = new ClassLoader[3];
		loaders[0] = Thread.currentThread().getContextClassLoader();
		loaders[1] = ClassLoader.getSystemClassLoader();
		loaders[2] = this.getClass().getClassLoader();

		ClassLoader currentLoader = null;

		// Tries the context loader, then the system loader, then this class's loader. The first
		// loader that finds the resource wins, and the later ones are skipped. A null loader is
		// passed over.
		for (int i = 0; i < loaders.length; i++) {
			// check if we already located the resource
			if ((loaders[i] != null) && (in == null)) {
				currentLoader = loaders[i];
				in = currentLoader.getResourceAsStream(standardLocation);
			}
		}

		if (in != null) {
			prop = new Properties();
			try {
				// If reading fails, the partly filled Properties is still returned rather than
				// null.
				prop.load(in);
			} catch (IOException e) {
				logger.error("IOException:: Failed to initiate properties object.");
				logger.warn(STK.getUnderlyingException(e));
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("IOException:: Failed to close InputStream.");
					logger.warn(STK.getUnderlyingException(e));
				}
			}
		} else {
			logger.debug("Failed to load " + standardLocation + " from classpath.");
		}

		return prop;

	}

	/**
	 * To retrieve the value for the respective key from appvalidation.properties.
	 * 
	 * @param key
	 *          corresponds to the Key defined in the appvalidation.properties <br>
	 * 
	 * @param defaultValue
	 *          the value returned when the key is not defined <br>
	 */
	public String getValidationProperty(String key, String defaultValue) {

		// Falls back to defaultValue when the file was not loaded or the key is absent. An empty
		// value in the file is returned as it is.
		if (validationProperties != null) {
			String retValue = validationProperties.getProperty(key);
			if (retValue != null) {
				return retValue;
			}
		}
		return defaultValue;
	}

	/**
	 * To retrieve the value for the respective key from stkmessage.properties.
	 * 
	 * @param key
	 *          corresponds to the Key defined in the stkmessage.properties <br>
	 * 
	 */
	public String getMessageProperty(String key) {

		return messageProperties.getProperty(key);
	}
	
	/**
	 * To retrieve the value for the respective key from stkencryption.properties.
	 * 
	 * @param key
	 *          corresponds to the Key defined in the stkencryption.properties <br>
	 *  @param defaultValue
	 *          the value returned when the key is not defined <br>
	 */
	public String getEncryptionProperty(String key, String defaultValue) {

		// Same fallback rule as getValidationProperty.
		if (encryptionProperties != null) {
			String retValue = encryptionProperties.getProperty(key);
			if (retValue != null) {
				return retValue;
			}
		}
		return defaultValue;
	}
}
