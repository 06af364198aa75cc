package com.zaldatix.stk.abstracts;

import com.zaldatix.stk.errors.STKEncodingException;

/**
 * Encoder Interface that will be implemented by concrete Encoder classes (ESAPI
 * and others).
 * 
 */
public interface IEncoder {

	/**
	 * Encode to HTML.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeHtml(final String stringToEncode);

	/**
	 * Encode to HTML attribute.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeHtmlAttribute(final String stringToEncode);

	/**
	 * Encode to XML.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeXml(final String stringToEncode);

	/**
	 * Encode to XML attribute.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeXmlAttribute(final String stringToEncode);

	/**
	 * Encode to URL.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 * @throws STKEncodingException 
	 */
	String encodeUrl(final String stringToEncode) throws STKEncodingException;

	/**
	 * Encode to Javascript.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeJavaScript(final String stringToEncode);

	/**
	 * Encode to LDAP Query.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeLDAPQuery(final String stringToEncode);

	/**
	 * Encode to LDAP Distinguished Name.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeLDAPDistinguishedName(final String stringToEncode);

	/**
	 * Encode to X Path.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeXPath(final String stringToEncode);

	/**
	 * Encode to MySQL Query.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeMySQLQuery(final String stringToEncode);

	/**
	 * Encode to Oracle Query.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 */
	String encodeOracleQuery(final String stringToEncode);

	/**
	 * Encode to secure log message.
	 * 
	 * @param stringToEncode the string to encode
	 * @param maxLen the max Length according to business requirement
	 * 
	 * @return the encoded string
	 * @throws STKEncodingException 
	 */
	String encodeLogMessage(final String stringToEncode, final int maxLen) throws STKEncodingException;
	
	/**
	 * Sanitize secure log message to avoid log forging.
	 * 
	 * @param stringToEncode the string to encode
	 * 
	 * @return the encoded string
	 * @throws STKEncodingException 
	 */
	String encodeLogMessage(final String stringToEncode) throws STKEncodingException;
	
	
	/**
	 * Encode to String from bytes[].
	 * 
	 * @param bytesToEncode the string[] of bytes to encode
	 * 
	 * @return the encoded string
	 */
	String encodeBytesToString(final byte[] bytesToEncode);
	
	/**
	 * Decode to String to bytes[].
	 * 
	 * @param stringToDecode the string to decode to bytes[]
	 * 
	 * @return the byte[] decoded 
	 */
	byte[] decodeStringToBytes(final String stringToDecode);

}
