/*
 * Calls the validator through STK.validator() on good and bad input of each kind. In these tests
 * an accepted input returns true and a refused one throws STKValidatorException, whose message is
 * compared exactly; no check is expected to return false. The kinds covered are e-mail, standard
 * types, passwords, medical codes, an application-defined type, batch validation, commands and
 * paths, and files. Files are written fresh into a per-test temporary folder through file.
 */
package com.zaldatix.stk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldatix.stk.abstracts.IValidator;
import com.zaldatix.stk.bo.InputValidatorInfo;
import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKValidatorException;
import com.zaldatix.stk.util.STKConstants.FileType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Validator jobs, called through STK.validator() as an application calls them.
 */
public class ValidatorTest {

	/**
	 * Lets a lambda call any validator method that throws checked exceptions; refused ignores the
	 * boolean it returns.
	 */
	private interface Check {
		boolean run(IValidator validator) throws Exception;
	}

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so names used by file
	 * never collide across tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String NULL_EMPTY = "Input is null or empty.";

	/**
	 * Passes only on STKValidatorException with exactly this message; a return of true or false
	 * fails, and any other exception propagates.
	 */
	private static void refused(String message, Check check) throws Exception {
		try {
			check.run(STK.validator());
			fail("accepted, expected: " + message);
		} catch (STKValidatorException e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Writes the content as UTF-8 under the test's folder, replacing any file of that name.
	 */
	private File file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void eMailAddressIsValidatedWithItsMessage() throws Exception {
		assertTrue(STK.validator().isValidEMail("jane.doe@example.com"));
		refused("Invalid e-mail address.", v -> v.isValidEMail("jane@@example"));
	}

	@Test
	public void safeLogMessageOfARefusalHasNoLineBreaks() {
		try {
			STK.validator().isValidEMail("x\r\n<y>");
			fail("a bad e-mail address passed");
		} catch (STKValidatorException e) {
			// The safe log message joins the message and the input and encodes both: the colon
			// becomes "&#x3a;" and CR, LF, '<' and '>' become entities, so no raw line break
			// remains.
			assertEquals("Invalid e-mail address.&#x3a;x&#xd;&#xa;&lt;y&gt;", e.getSafeLogMessage());
		}
	}

	@Test
	public void standardTypesAcceptGoodAndRefuseBadInput() throws Exception {
		IValidator v = STK.validator();
		assertTrue(v.isValidCreditCard("4111 1111 1111 1111"));
		assertTrue(v.isValidSSN("123-45-6789"));
		assertTrue(v.isValidIPAddress("192.168.10.20"));
		assertTrue(v.isValidText("Plain text 42."));
		assertTrue(v.isValidText("Plain text", 10));
		assertTrue(v.isValidURL("https://www.example.com:8443/a/b.html?x=1#top"));
		assertTrue(v.isValidXPathString("Jane Doe"));
		assertTrue(v.isValidPassword("Secr3t!Pass", 20));
		// This number differs from the accepted one only in its last digit.
		refused("Invalid credit card number.", x -> x.isValidCreditCard("4111 1111 1111 1112"));
		// The area numbers 000 and 666 (see batch validation) are refused.
		refused("Invalid social security number.", x -> x.isValidSSN("000-45-6789"));
		refused("Invalid IP address.", x -> x.isValidIPAddress("256.1.1.1"));
		refused("Input contains characters that are not allowed.", x -> x.isValidText("<script>"));
		// "Plain text" has 10 characters, one over the maximum of 9.
		refused("Input is longer than the maximum length.", x -> x.isValidText("Plain text", 9));
		refused("Invalid URL.", x -> x.isValidURL("javascript:alert(1)"));
		refused("Input is not safe for an XPath query.", x -> x.isValidXPathString("' or '1'='1"));
		// Whitespace-only input gets the same null-or-empty message as null.
		refused(NULL_EMPTY, x -> x.isValidIPAddress(" "));
		refused(NULL_EMPTY, x -> x.isValidCreditCard(null));
	}

	@Test
	public void passwordNeedsEachKindOfCharacterWithinItsLength() throws Exception {
		String kinds = "Password must hold a lower case letter, an upper case letter, a digit and a special character, and no whitespace.";
		// These three inputs lack an upper case letter, lack a digit, and contain a space, in that
		// order.
		refused(kinds, v -> v.isValidPassword("secr3t!pass", 20));
		refused(kinds, v -> v.isValidPassword("Secret!Pass", 20));
		refused(kinds, v -> v.isValidPassword("Secr3t Pass!", 20));
		// Seven characters are refused even under a maximum of 20, so a minimum length applies as
		// well; eleven characters over a maximum of 10 get the same message.
		refused("Input length is not valid.", v -> v.isValidPassword("Se3t!Pa", 20));
		refused("Input length is not valid.", v -> v.isValidPassword("Secr3t!Pass", 10));
	}

	@Test
	public void medicalCodesKeepTheirLengthAndFallBackOnSafeString() throws Exception {
		IValidator v = STK.validator();
		assertTrue(v.isValidICD9Code("250.00"));
		assertTrue(v.isValidICD10Code("S72.001A"));
		assertTrue(v.isValidAMACat1Code("99213"));
		assertTrue(v.isValidAMACat2Code("1234F"));
		// no code pattern matches, the SafeString fallback decides
		assertTrue(v.isValidICD9Code("ABCD"));
		refused("Invalid ICD-9 code.", x -> x.isValidICD9Code("12<45"));
		refused("Invalid AMA CPT category II code.", x -> x.isValidAMACat2Code("12$4F"));
		// length rules
		refused("Invalid ICD-9 code.", x -> x.isValidICD9Code("25"));
		refused("Invalid ICD-9 code.", x -> x.isValidICD9Code("250.001"));
		refused("Invalid ICD-10 code.", x -> x.isValidICD10Code("S72.001AB"));
		refused("Invalid AMA CPT category I code.", x -> x.isValidAMACat1Code("9921"));
		// Four digits with no trailing letter are refused as category II, as four digits are as
		// category I.
		refused("Invalid AMA CPT category II code.", x -> x.isValidAMACat2Code("1234"));
	}

	@Test
	public void customTypeComesFromTheApplicationsValidationProperties() throws Exception {
		assertTrue(STK.validator().isValidCustomDataType("12345-6789", "ZipCode", 10));
		// "ZipCode" is defined in the application's validation properties; its refusal message is
		// built from the type name and has no final period.
		refused("Invalid ZipCode", v -> v.isValidCustomDataType("1234", "ZipCode", 10, false));
		// A blank type name and empty input both give the same message.
		refused("Input or data type is null or empty.", v -> v.isValidCustomDataType("12345", " ", 10));
		refused("Input or data type is null or empty.", v -> v.isValidCustomDataType("", "ZipCode", 10));
	}

	@Test
	public void batchValidationListsExactlyTheFailedInputs() throws Exception {
		// Each list is checked with its own type; the error lists keep input order and hold only
		// the inputs that failed.
		InputValidatorInfo in = new InputValidatorInfo();
		in.setEmailInputList(Arrays.asList("a@example.com", "bad", "b@example.org", ""));
		in.setCreditCardInputList(Arrays.asList("4111111111111111"));
		in.setIpAddressInputList(Arrays.asList("10.0.0.1", "10.0.0.300"));
		in.setSsnInputList(Arrays.asList("123-45-6789", "666-45-6789"));
		in.setUrlInputList(Arrays.asList("ftp://example.com/x", "example"));
		in.setIcd9CodeInputList(Arrays.asList("V45.1", "1"));
		in.setIcd10CodeInputList(Arrays.asList("A00", "A0<"));
		in.setAmaCat1InputList(Arrays.asList("12345", "123456"));
		in.setAmaCat2InputList(Arrays.asList("1234F", "123"));
		InputValidatorInfo out = STK.validator().batchValidate(in);
		// An empty string is listed as a failure, not skipped.
		assertEquals(Arrays.asList("bad", ""), out.getEmailErrorList());
		// A type whose inputs all pass gets an empty list, not null.
		assertEquals(Collections.emptyList(), out.getCreditCardErrorList());
		assertEquals(Arrays.asList("10.0.0.300"), out.getIpAddressErrorList());
		assertEquals(Arrays.asList("666-45-6789"), out.getSsnErrorList());
		assertEquals(Arrays.asList("example"), out.getUrlErrorList());
		assertEquals(Arrays.asList("1"), out.getIcd9CodeErrorList());
		assertEquals(Arrays.asList("A0<"), out.getIcd10CodeErrorList());
		assertEquals(Arrays.asList("123456"), out.getAmaCat1ErrorList());
		assertEquals(Arrays.asList("123"), out.getAmaCat2ErrorList());
		// A null request gives null rather than an exception.
		assertNull(STK.validator().batchValidate(null));
	}

	@Test
	public void commandsAndPathsRefuseMetacharactersTraversalAndAbsolutePaths() throws Exception {
		String command = "Invalid runtime command.";
		String path = "Invalid file path.";
		assertTrue(STK.validator().isValidRuntimeCommand("ls -la /tmp"));
		// In the array form every element is checked; a bad element in the first or a later
		// position refuses the whole command.
		assertTrue(STK.validator().isValidRuntimeCommand(new String[] {"ls", "cat notes.txt"}));
		refused(command, v -> v.isValidRuntimeCommand("ls; rm -rf /"));
		// "../" is refused in a command even without a shell metacharacter.
		refused(command, v -> v.isValidRuntimeCommand("cat ../etc/passwd"));
		refused(command, v -> v.isValidRuntimeCommand(new String[] {"ls", "cat a | sh"}));
		refused(command, v -> v.isValidRuntimeCommand(new String[] {"cat ../secret", "ls"}));
		assertTrue(STK.validator().isValidFilePath("docs/report.txt"));
		// isValidFilePath refuses an absolute path and a relative one that climbs out through
		// "..".
		refused(path, v -> v.isValidFilePath("/etc/passwd"));
		refused(path, v -> v.isValidFilePath("docs/../../etc/passwd"));
	}

	@Test
	public void uploadedFilesAreCheckedForTheirType() throws Exception {
		IValidator v = STK.validator();
		// The CDATA marker in a text file does not cause a refusal.
		assertTrue(v.isValidFile(file("note.txt", "binary <![CDATA[ warns only ]]>"), 100));
		assertTrue(v.isValidXML(file("a.xml", "<a><b>1</b></a>"), 100));
		// A comment line and spaces around '=' are accepted in a properties file.
		assertTrue(v.isValidPropertiesFile(file("a.properties", "# settings\nhost=example.com\nport = 8080\n"), 100));
		// The quarantine service passes when the extension matches the given FileType and the
		// content is valid for it.
		assertTrue(v.fileQuarantineService(file("b.xml", "<a/>"), 100, FileType.XML));
		assertTrue(v.fileQuarantineService(file("b.properties", "host=example.com\n"), 100, FileType.PROPERTIES));
		assertTrue(v.fileQuarantineService(file("b.txt", "Hello, world!\nBye."), 100, FileType.TEXT));
	}

	@Test
	public void unsafeFilesAreRefused() throws Exception {
		String props = "Invalid properties file entry.";
		String unsafe = "File content is not safe.";
		String type = "File extension does not match the file type.";
		File doctype = file("d.xml", "<?xml version=\"1.0\"?><!DOCTYPE a [<!ENTITY x \"y\">]><a>&x;</a>");
		// A DOCTYPE, here one declaring an internal entity, gets its own message.
		refused("XML file holds a DOCTYPE declaration.", v -> v.isValidXML(doctype, 100));
		File malformed = file("m.xml", "<a><b></a>");
		// Malformed XML is refused, but its message is not fixed by this test.
		try {
			STK.validator().isValidXML(malformed, 100);
			fail("malformed XML passed");
		} catch (STKValidatorException expected) {
		}
		File badKey = file("k.properties", "ho<st=example.com\n");
		// A '<' in either the key or the value makes the entry invalid.
		refused(props, v -> v.isValidPropertiesFile(badKey, 100));
		File badValue = file("v.properties", "host=<script>\n");
		refused(props, v -> v.isValidPropertiesFile(badValue, 100));
		File badContent = file("c.properties", "host=$(reboot)\n");
		// Content such as "$(reboot)" passes no entry check here but is refused by the quarantine
		// service as unsafe.
		refused(unsafe, v -> v.fileQuarantineService(badContent, 100, FileType.PROPERTIES));
		File badText = file("c.txt", "Hello <b>");
		refused(unsafe, v -> v.fileQuarantineService(badText, 100, FileType.TEXT));
		File xmlAsText = file("x.txt", "<a/>");
		// A matching extension is required: .txt is refused as XML and as PROPERTIES, and .csv is
		// refused as TEXT.
		refused(type, v -> v.fileQuarantineService(xmlAsText, 100, FileType.XML));
		File textAsProperties = file("t.txt", "a=b");
		refused(type, v -> v.fileQuarantineService(textAsProperties, 100, FileType.PROPERTIES));
		File csv = file("t.csv", "Hello");
		refused(type, v -> v.fileQuarantineService(csv, 100, FileType.TEXT));
		File empty = file("e.xml", "");
		// A zero-length file and a file that does not exist get the same message.
		refused("File is missing or empty.", v -> v.isValidXML(empty, 100));
		refused("File is missing or empty.", v -> v.isValidFile(new File(folder.getRoot(), "none.txt"), 100));
		File big = file("big.properties", "key=0123456789\n");
		// This 15-byte file is refused under a limit of 10, while the small files above pass under
		// 100.
		refused("File is larger than the maximum size.", v -> v.isValidPropertiesFile(big, 10));
	}
}
