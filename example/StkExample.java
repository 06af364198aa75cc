import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKException;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Example caller of the security toolkit (STK): for each argument, prints whether
 * it is a valid e-mail address, its HTML encoding, and the text after an
 * encrypt/decrypt round trip.
 */
public class StkExample {

	/**
	 * The key is random and lives only for this run, so nothing encrypted here can be decrypted by
	 * another run.
	 */
	public static void main(String[] args) {
		byte[] key = new byte[32];
		new SecureRandom().nextBytes(key);

		for (String arg : args) {
			String verdict;
			try {
				// The return value is not read: a refused address shows up as an STKException,
				// whose message is printed.
				STK.validator().isValidEMail(arg);
				verdict = "valid e-mail address";
			} catch (STKException e) {
				verdict = "not valid: " + e.getMessage();
			}
			String decrypted;
			try {
				byte[] encrypted = STK.encryptor().encrypt(arg.getBytes(StandardCharsets.UTF_8), key);
				decrypted = new String(STK.encryptor().decrypt(encrypted, key), StandardCharsets.UTF_8);
			} catch (STKException e) {
				decrypted = "not done: " + e.getMessage();
			}
			// This call sits outside the try blocks; blank input, including null, encodes to an
			// empty string rather than failing.
			String html = STK.encoder().encodeHtml(arg);

			System.out.println(arg);
			System.out.println("  e-mail:     " + verdict);
			System.out.println("  HTML:       " + html);
			System.out.println("  round trip: " + decrypted);
		}
	}
}
