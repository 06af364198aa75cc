package com.zaldatix.stk.config;

import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.encryption.DataEncryptor;
import com.zaldatix.stk.util.STKUtil;

import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class JCEProviderLoader {
	/**
	 * Read once, when the class is initialised. Later changes to the setting are not seen.
	 */
	private static String preferred_JCE_provider = "";
	private static final Logger LOG = STK.getLogger(DataEncryptor.class);
	private static Hashtable<String, String> jceProviders = null;

	static {
		preferred_JCE_provider = STKUtil.getPrefferredJCEProvider();
		
		// Maps short names to class names. addProvider consults this table only for names without
		// a dot.
		jceProviders = new Hashtable<String, String>();
		jceProviders.put("SunJCE", "com.sun.crypto.provider.SunJCE");
		jceProviders.put("BC", "org.bouncycastle.jce.provider.BouncyCastleProvider");
	}

	/**
	 * Load preferred JCE provider. If property Encryptor.PreferredJCEProvider
	 * is set its value is loaded preferentially over any builtin JCE providers
	 * or other providers loaded via properties Security.provider.N (where N is
	 * an integer starting at 1). The provider's position is not changed if it
	 * was already loaded since previous call (e.g. if its provider's order was
	 * explicitly set with a Security.provider.N property)
	 * 
	 * @see #addProvider
	 * 
	 * This method may be explicitly called multiple times; providers get loaded
	 * only once
	 * 
	 * @return the position at which the provider was inserted, or -1 if none
	 *         is specified or it was already installed
	 * @throws NoSuchProviderException
	 *             if preferred provider is specified but does not have an
	 *             implementing class, or that class cannot be loaded
	 * @throws SecurityException
	 *             if preferred provider is specified but yet denied access by
	 *             Security Manager
	 * 
	 */
	public static int loadPreferredJCEProvider() throws NoSuchProviderException {
		// Position 1 puts the preferred provider ahead of all installed ones. It is then chosen
		// when an algorithm is requested without naming a provider.
		int providerPosition = 1;
		try {
			if (preferred_JCE_provider == null
					|| preferred_JCE_provider.trim().isEmpty()) {
				LOG.warn("No Encryptor.PreferredJCEProvider specified.");
				return -1;
			} else {
				return addProvider(preferred_JCE_provider.trim(),
						providerPosition);
			}
		} catch (NoSuchProviderException ex) {
			String msg = "failed to load *preferred* JCE crypto provider, "
					+ preferred_JCE_provider;
			LOG.info(msg);
			LOG.error(msg);
			throw ex;
		}

	}

	/**
	 * Tries to add a JCE security provider to the runtime security.provider
	 * list.
	 * 
	 * If the name contains a '.', it is taken as a fully qualified class name;
	 * otherwise it is looked up in an internal table of builtin providers.
	 * 
	 * @param preferredJCE
	 *            the (simple or fully qualified) class name of the JCE provider
	 *            to be loaded
	 * @param priority
	 *            each security provider must be assigned a location in the list
	 *            of providers used by the Security.*Instance methods.
	 *            Typically, if two or more providers supply an algorithm with
	 *            the same name and that algorithm is requested without
	 *            specifying a provider name explicitly, the provider nearest the
	 *            front of the list is used.
	 *            <p/>
	 *            If −1, the provider is added to the end of the list of
	 *            providers. Must be −1 or integer ≥ 1.
	 * @return the preference position in which the specified provider was
	 *         inserted, or -1 if the provider is already installed
	 * @throws NoSuchProviderException
	 *             if preferredJCE is an invalid (unloadable) JCA provider
	 * @throws SecurityException
	 *             if access is denied by the Security Manager
	 */
	public static int addProvider(String preferredJCE, int priority)
			throws NoSuchProviderException {
		Class<?> providerClass = null;
		String clzName = null;
		Provider cryptoProvider = null;
		// This is checked only when assertions are enabled. Otherwise the value goes straight to
		// Security.insertProviderAt, which appends at the end for positions below 1 or past the
		// list length.
		assert (priority == -1 || priority >= 1) : "Position pos must be -1 or integer >= 1";
		try {
			// A dot marks a fully qualified class name, e.g.
			// "org.bouncycastle.jce.provider.BouncyCastleProvider". A bare "BC" is looked up in
			// the table.
			if (preferredJCE.indexOf('.') != -1) {
				clzName = preferredJCE;
			} else {
				if (jceProviders.containsKey(preferredJCE)) {
					clzName = jceProviders.get(preferredJCE);
				} else {
					throw new NoSuchProviderException(
							"Unable to locate Provider class for provider "
									+ preferredJCE + ". Try using fully qualified class name "
									+ "or check provider name for typos. "
									+ "Builtin provider names are: "
									+ jceProviders.toString());
				}
			}
			providerClass = Class.forName(clzName);
			// The class needs a public no-argument constructor and must extend Provider. Any
			// failure here, including a failed cast, is rethrown below as NoSuchProviderException.
			cryptoProvider = (Provider) providerClass.newInstance();
			int ret;
			if (priority == -1) {
				ret = Security.addProvider(cryptoProvider);
			} else {
				ret = Security.insertProviderAt(cryptoProvider, priority);
			}
			// -1 means a provider with the same name is already installed. Its position is left
			// unchanged.
			if (ret == -1) {
				String msg = "JCE provider '" + preferredJCE
						+ "' already loaded";
				if (priority == -1) {
					LOG.info(msg);
				} else {
					// Warns only when an explicit position was asked for, since that ordering was
					// not applied.
					LOG.warn(msg);
					LOG.info("(audit) " + msg);
				}
			} else {
				LOG.info("Successfully loaded preferred JCE provider "
						+ preferredJCE + " at position " + priority);
			}
			return ret;
		} catch (SecurityException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new NoSuchProviderException(
					"Failed to insert crypto  provider for " + preferredJCE
							+ "; exception msg: " + ex.toString());
		}
	}

}
