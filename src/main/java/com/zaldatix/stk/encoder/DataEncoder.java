/*
 * Wraps ESAPI's context-specific encoders behind the IEncoder contract, turning null, empty or
 * whitespace-only input into an empty string instead of calling ESAPI. Callers obtain the single
 * instance through getInstance, whose first call creates it and loads the validation properties.
 * encodeMySQLQuery and the one-argument encodeLogMessage read settings from those properties on
 * each call. encodeLogMessage escapes text for logs and caps its length, and the last two methods
 * convert between bytes and Base64 text with Commons Codec.
 */
package com.zaldatix.stk.encoder;

import com.zaldatix.stk.abstracts.IEncoder;
import com.zaldatix.stk.config.BaseConfigurator;
import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKEncodingException;
import com.zaldatix.stk.util.STKConstants;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.codecs.MySQLCodec;
import org.owasp.esapi.codecs.OracleCodec;
import org.owasp.esapi.errors.EncodingException;

/**
 * Concrete implementation of IEncoder
 */
public final class DataEncoder implements IEncoder {

    /**
     * Created once under the lock in getInstance and returned on every later call.
     */
    private static IEncoder instance = null;
    
    /**
     * Initialising this field calls into STK, so STK's static block, which loads the message and
     * encryption properties, runs before this class finishes initialising.
     */
    private static final Logger LOG = STK.getLogger(DataEncoder.class);

    private DataEncoder() {
        // Runs only on the first getInstance call, so the validation properties read by
        // encodeMySQLQuery and encodeLogMessage are in memory before any encoder method can run.
        BaseConfigurator.getInstance().loadValidationProperties();
    }

    /**
     * Method to return instance of IEncoder implementation.
     * The instance is created lazily inside a synchronized block.
     * @return An instance of DataEncoder
     */
    public static IEncoder getInstance() {
        // Every call takes the lock on the IEncoder class object, so two threads racing on the
        // first call cannot both construct an instance and load the properties twice.
        synchronized (IEncoder.class) {
            if (instance == null) {
                instance = new DataEncoder();
            }
        }

        return instance;
    }

    @Override
    public String encodeHtml(String inputStr) {
        LOG.debug("Entering encodeHtml");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        // Whitespace-only input counts as blank: "  " yields "", while " a " is encoded with its
        // spaces kept, because only the test uses the trimmed copy. The other encoders use the
        // same guard.
        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            retValue = ESAPI.encoder().encodeForHTML(inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeHtml");

        return retValue;
    }

    @Override
    public String encodeHtmlAttribute(String inputStr) {
        LOG.debug("Entering encodeHtmlAttribute");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            // Uses ESAPI's attribute encoder rather than the body encoder, for values placed
            // inside an HTML attribute.
            retValue = ESAPI.encoder().encodeForHTMLAttribute(inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeHtmlAttribute");

        return retValue;
    }

    @Override
    public String encodeXml(String inputStr) {
        LOG.debug("Entering encodeXml");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            retValue = ESAPI.encoder().encodeForXML(inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeXml");

        return retValue;
    }

    @Override
    public String encodeXmlAttribute(String inputStr) {
        LOG.debug("Entering encodeXmlAttribute");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            retValue = ESAPI.encoder().encodeForXMLAttribute(inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeXmlAttribute");

        return retValue;
    }

    @Override
    public String encodeUrl(String urlStr) throws STKEncodingException {
        LOG.debug("Entering encodeUrl");
        LOG.debug("Input:" + urlStr);

        // perform validation of the parameters
        String retValue = null;

        if ((urlStr == null) || (urlStr.isEmpty()) || ((urlStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            try {
                // ESAPI's URL encoder declares EncodingException, so this is the only text encoder
                // here that throws STKEncodingException. The wrapper keeps ESAPI's user message,
                // appends the input to the log message, and carries the stack trace text from
                // STK.getUnderlyingException.
                retValue = ESAPI.encoder().encodeForURL(urlStr);
            } catch (EncodingException e) {
                throw new STKEncodingException(e.getMessage(), e.getLogMessage() + ":" + urlStr,
                        STK.getUnderlyingException(e));
            }
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeUrl");

        return retValue;
    }

    @Override
    public String encodeJavaScript(String inputStr) {
        LOG.debug("Entering encodeJavaScript");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            retValue = ESAPI.encoder().encodeForJavaScript(inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeJavaScript");

        return retValue;
    }

    /**
     * 
     * @param inputStr
     *            The input string to encode where inputStr should be a valid
     *            string of LDAP attribute
     * @return the encoded string, or an empty string for blank input
     */
    @Override
    public String encodeLDAPQuery(String inputStr) {
        LOG.debug("Entering encodeLDAPQuery");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            // This is search-filter escaping. Distinguished names go through
            // encodeLDAPDistinguishedName instead, which uses a different ESAPI encoder.
            retValue = ESAPI.encoder().encodeForLDAP(inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeLDAPQuery");

        return retValue;
    }

    @Override
    public String encodeXPath(String inputStr) {
        LOG.debug("Entering encodeXPath");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            retValue = ESAPI.encoder().encodeForXPath(inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeXPath");

        return retValue;
    }

    /**
     * 
     * @param inputStr
     *            The input string to encode where inputStr should be a valid
     *            string of LDAP distinguished name
     * @return the encoded string, or an empty string for blank input
     */
    @Override
    public String encodeLDAPDistinguishedName(String inputStr) {
        LOG.debug("Entering encodeLDAPDistinguishedName");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            retValue = ESAPI.encoder().encodeForDN(inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeLDAPDistinguishedName");

        return retValue;
    }

    /**
     * 
     * @param inputStr
     *            The input string to encode for use in a MySQL query
     * @return the encoded string, or an empty string for blank input
     */
    @Override
    public String encodeMySQLQuery(String inputStr) {
        LOG.debug("Entering encodeMySQLQuery");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        // The mode is read on every call, with ANSI as the default when MYSQL_MODE is unset. The
        // codec is built before the blank-input check, so blank input still triggers the lookup
        // and any warning.
        String mode = BaseConfigurator.getInstance().getValidationProperty("MYSQL_MODE", "ANSI");

        MySQLCodec mySqlCodec = null;

        // STANDARD is matched after trimming but ANSI is not, so " ansi " falls to the last
        // branch. That branch also picks ANSI, so only the logged warning differs. Case is ignored
        // in both tests, so "standard" selects STANDARD.
        if ("STANDARD".equalsIgnoreCase(mode.trim())) {
            LOG.warn("MySQL Mode is over written to Standard.");
            mySqlCodec = new MySQLCodec(MySQLCodec.Mode.STANDARD);
        } else if ("ANSI".equalsIgnoreCase(mode)) {
            mySqlCodec = new MySQLCodec(MySQLCodec.Mode.ANSI);
        } else {
            LOG.warn("MySQL Mode is not either ANSI or STANDARD. Default ANSI is used.");
            mySqlCodec = new MySQLCodec(MySQLCodec.Mode.ANSI);
        }

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            retValue = ESAPI.encoder().encodeForSQL(mySqlCodec, inputStr);
        }

        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeMySQLQuery");

        return retValue;
    }

    /**
     * 
     * @param inputStr
     *            The input string to encode for use in an Oracle query
     * @return the encoded string, or an empty string for blank input
     */
    @Override
    public String encodeOracleQuery(String inputStr) {
        LOG.debug("Entering encodeOracleQuery");
        LOG.debug("Input:" + inputStr);

        // perform validation of the parameters
        String retValue = null;

        if ((inputStr == null) || (inputStr.isEmpty()) || ((inputStr.trim()).isEmpty())) {
            retValue = "";
        } else {
            // A new OracleCodec is built per call. Unlike the MySQL path, it takes no
            // configuration.
            retValue = ESAPI.encoder().encodeForSQL(new OracleCodec(), inputStr);
        }
        LOG.debug("Result:" + retValue);
        LOG.debug("Exiting encodeOracleQuery");

        return retValue;
    }

    @Override
    public String encodeLogMessage(String message, int maxLength) throws STKEncodingException {
        LOG.debug("Entering encodeLogMessage");
        LOG.debug("Input:" + message);
        String clean = null;
        String errorMsg = BaseConfigurator.getInstance().getMessageProperty("MaxLength_Negative");

        // Limits below 512 are rejected before the message is examined, so even a null message
        // throws here. The error text comes from the MaxLength_Negative message property.
        if (maxLength < 512) {
            throw new STKEncodingException(errorMsg, errorMsg, "");
        }

        // Only null is special-cased. Empty or blank text is passed to the encoder like any other
        // message.
        if (message == null) {
            clean = "";
        } else {
            // CR and LF become underscores before HTML encoding, so one call yields one log line.
            // The comparison below is against the original message, so a message whose only change
            // is a replaced line break still gets the suffix.
            clean = ESAPI.encoder().encodeForHTML(message.replace('\n', '_').replace('\r', '_'));
            if (!message.equals(clean)) {
                // The suffix is 10 characters long, so the encoded text is cut to maxLength - 10
                // and the result never exceeds maxLength. With maxLength 512 and a 600-character
                // encoded string, 502 characters remain, and the suffix brings the total to 512.
                int extraLen = " (encoded)".length();
                maxLength = maxLength - extraLen;
                clean = clean.substring(0, Math.min(clean.length(), maxLength));
                clean = clean + " (encoded)";
            } else {
                // Unchanged messages are cut to maxLength with no suffix. For example, a
                // 3000-character plain message at a limit of 2048 loses its last 952 characters.
                clean = clean.substring(0, Math.min(clean.length(), maxLength));
            }
        }
        LOG.debug("Result:" + clean);
        LOG.debug("Exiting encodeLogMessage");

        return clean;
    }

    @Override
    public String encodeLogMessage(String message) throws STKEncodingException {
        LOG.debug("Entering encodeLogMessage");
        LOG.debug("Input:" + message);
        // The limit comes from the LOG_MESSAGE_LENGTH validation property, falling back to
        // STKConstants.LOG_MESSAGE_LENGTH when it is unset.
        String maxLengthStr = BaseConfigurator.getInstance().getValidationProperty("LOG_MESSAGE_LENGTH", STKConstants.LOG_MESSAGE_LENGTH);

        // 2048 is kept only when the configured text is not an integer. A parsed value under 512
        // is still passed on and is rejected by the two-argument overload.
        int maxLength = 2048;
        try {
            maxLength = Integer.parseInt(maxLengthStr.trim());
        } catch (NumberFormatException e) {
            LOG.warn("Not a valid number for maxLength. Using default value as 2048.");
        }
        LOG.debug("Exiting encodeLogMessage");
        return encodeLogMessage(message, maxLength);
    }

    @Override
    public String encodeBytesToString(byte[] decodedBytes) {
        String encodedString = "";
        // Null and zero-length arrays both give "", so the caller never receives null.
        if ((decodedBytes != null) && (decodedBytes.length != 0)) {
            encodedString = Base64.encodeBase64String(decodedBytes);
        }
        return encodedString;
    }

    @Override
    public byte[] decodeStringToBytes(String stringToDecode) {
        byte[] decodedBytes = new byte[0];
        // Null or empty text gives a new zero-length array rather than null. This mirrors
        // encodeBytesToString, which turns such arrays back into "".
        if ((stringToDecode != null) && (!stringToDecode.isEmpty())) {
            decodedBytes = Base64.decodeBase64(stringToDecode);
        }
        return decodedBytes;
    }

}
