package com.zaldatix.stk.config;

import com.zaldatix.stk.core.STK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.owasp.esapi.reference.DefaultSecurityConfiguration;

/**
 * Configuration class to merge properties.
 * 
 */
public class UtilConfigurator {

	/**
	 * To merge the implementing application's validation properties into the
	 * ESAPI properties.
	 * 
	 * @param appProps
	 *            the properties file holding implementing application
	 *            validations .
	 */
	protected void mergeAppValidations(Properties appProps) {
		// appProps must not be null. An empty set does nothing, and ESAPI is not touched.
		if (appProps.isEmpty()) {
			return;
		}
		Logger logger = STK.getLogger(UtilConfigurator.class);
		logger.warn("ValidationProperties: Implementing application is either overriding or extending validation properties.");
		DefaultSecurityConfiguration dsc = (DefaultSecurityConfiguration) DefaultSecurityConfiguration
				.getInstance();

		Method m;
		try {
			// invoke the private method for the logic.
			m = dsc.getClass().getDeclaredMethod("getESAPIProperties");
			m.setAccessible(true);
			try {
				Properties esapiProp = (Properties) m.invoke(dsc);
				mergeProperties(esapiProp, appProps);
			} catch (IllegalArgumentException e) {
				logger.error("IllegalArgumentException:: Failed to merge Properties.");
				logger.warn(STK.getUnderlyingException(e));
			} catch (IllegalAccessException e) {
				logger.error("IllegalAccessException:: Failed to merge Properties.");
				logger.warn(STK.getUnderlyingException(e));
			} catch (InvocationTargetException e) {
				logger.error("InvocationTargetException:: Failed to merge Properties.");
				logger.warn(STK.getUnderlyingException(e));
			}
		} catch (SecurityException e) {
			logger.error("SecurityException:: Failed to invoke getESAPIProperties() method.");
			logger.warn(STK.getUnderlyingException(e));
		} catch (NoSuchMethodException e) {
			logger.error("NoSuchMethodException:: Failed to invoke getESAPIProperties() method.");
			logger.warn(STK.getUnderlyingException(e));
		}
	}

	/**
	 * To copy all entries of the source properties into the destination.
	 * 
	 * @param dest
	 *            the destination properties holding the entries as Accumulator
	 *            or squash-bin .
	 * @param src
	 *            the source properties are the main holder of entries as the
	 *            standard key value config.
	 */
	public void mergeProperties(Properties dest, Properties src) {
		// If either side is null, nothing is merged.
		if (dest == null || src == null) {
			return;
		}
		// keySet() leaves out the defaults of src, so only its own entries are copied.
		Iterator<?> iterator = src.keySet().iterator();
		while (iterator.hasNext()) {
			// Each key must be a String or the cast throws. Entries from src overwrite keys with
			// the same name in dest.
			String key = (String) iterator.next();
			String value = src.getProperty(key);
			dest.put(key, value);
		}
	}

}
