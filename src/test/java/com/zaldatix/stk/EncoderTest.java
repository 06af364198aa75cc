/*
 * Checks the encoder reached through STK.encoder(). It covers the escaping of each output context
 * on fixed inputs, blank input, log-message cleaning and cutting, and Base64 in both directions.
 * The expected MySQL mode and default log length come from the appvalidation.properties on the
 * test class path.
 */
package com.zaldatix.stk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldatix.stk.abstracts.IEncoder;
import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKEncodingException;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Encoder jobs, called through STK.encoder() as an application calls them. This
 * class never calls the validator, so the encoder is the first to read the
 * application's appvalidation.properties.
 */
public class EncoderTest {

	/**
	 * new char[count] is all '\0', and each is replaced by c; repeat('a', 3) gives "aaa".
	 */
	private static String repeat(char c, int count) {
		return new String(new char[count]).replace('\0', c);
	}

	@Test
	public void eachOutputContextGetsItsEncoding() throws Exception {
		IEncoder e = STK.encoder();
		// HTML text encoding also turns '/' into "&#x2f;", while quotes become the named "&quot;".
		assertEquals("&lt;b&gt;Tom &amp; &quot;Jerry&quot;&lt;&#x2f;b&gt;", e.encodeHtml("<b>Tom & \"Jerry\"</b>"));
		assertEquals("a&#x20;b&#x3d;c", e.encodeHtmlAttribute("a b=c"));
		assertEquals("&#x3c;a&#x3e;", e.encodeXml("<a>"));
		assertEquals("a&#x22;b", e.encodeXmlAttribute("a\"b"));
		assertEquals("a+b%26c%3D%2F", e.encodeUrl("a b&c=/"));
		assertEquals("alert\\x28\\x27x\\x27\\x29", e.encodeJavaScript("alert('x')"));
		assertEquals("a\\2a\\28b\\29", e.encodeLDAPQuery("a*(b)"));
		assertEquals("\\#a\\,b", e.encodeLDAPDistinguishedName("#a,b"));
		assertEquals("a&#x27;b", e.encodeXPath("a'b"));
		assertEquals("O''Brien", e.encodeOracleQuery("O'Brien"));
		// null, empty and whitespace-only input each encode to an empty string in every context
		// checked.
		for (String blank : new String[] {null, "", "  "}) {
			assertEquals("", e.encodeHtml(blank));
			assertEquals("", e.encodeUrl(blank));
			assertEquals("", e.encodeMySQLQuery(blank));
			assertEquals("", e.encodeOracleQuery(blank));
		}
	}

	@Test
	public void mySQLModeComesFromTheApplicationBeforeAnyValidation() {
		// appvalidation.properties sets MYSQL_MODE=STANDARD
		assertEquals("O\\'Brien\\%", STK.encoder().encodeMySQLQuery("O'Brien%"));
	}

	@Test
	public void logMessagesLoseLineBreaksAndAreCutToTheirLength() throws Exception {
		IEncoder e = STK.encoder();
		assertEquals("plain message", e.encodeLogMessage("plain message", 512));
		assertEquals("line1_line2_ &lt;b&gt; (encoded)", e.encodeLogMessage("line1\nline2\r <b>", 512));
		// Text without line breaks is only cut: 600 characters come back as exactly 512, with no
		// suffix.
		assertEquals(repeat('a', 512), e.encodeLogMessage(repeat('a', 600), 512));
		String cut = e.encodeLogMessage(repeat('a', 600) + "\n", 512);
		// A line break marks the text as changed, so " (encoded)" (10 characters) is appended
		// within the limit: 502 + 10 = 512.
		assertEquals(repeat('a', 502) + " (encoded)", cut);
		// appvalidation.properties sets LOG_MESSAGE_LENGTH=600
		assertEquals(600, e.encodeLogMessage(repeat('a', 700)).length());
		assertEquals("", e.encodeLogMessage(null, 512));
		try {
			e.encodeLogMessage("message", 511);
			fail("a maximum under 512 was taken");
		} catch (STKEncodingException ex) {
			assertEquals("Maximum length of a log message must be at least 512.", ex.getMessage());
		}
	}

	@Test
	public void base64RoundTrips() {
		byte[] data = "any bytes \u00e9".getBytes(StandardCharsets.UTF_8);
		String text = STK.encoder().encodeBytesToString(data);
		// "any bytes é" is 12 UTF-8 bytes (é takes two), which Base64 turns into 16 characters
		// with no padding.
		assertEquals("YW55IGJ5dGVzIMOp", text);
		assertArrayEquals(data, STK.encoder().decodeStringToBytes(text));
		assertEquals("", STK.encoder().encodeBytesToString(null));
		assertEquals("", STK.encoder().encodeBytesToString(new byte[0]));
		// Decoding null or "" gives an empty array rather than null.
		assertEquals(0, STK.encoder().decodeStringToBytes(null).length);
		assertEquals(0, STK.encoder().decodeStringToBytes("").length);
	}
}
