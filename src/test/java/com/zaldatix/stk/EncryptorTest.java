/*
 * Exercises the encryptor through STK.encryptor() and rebuilds its output by hand with
 * javax.crypto and MessageDigest. This fixes the format: a 16-byte IV followed by
 * AES/CBC/PKCS5Padding ciphertext. A 32-byte key is used directly, and a key of any other length
 * is replaced by its SHA-256 digest. Further tests cover re-encryption, salted hashing, 2048-bit
 * RSA signatures and signing from several threads at once. refused expects an
 * STKEncryptionException from each bad call.
 */
package com.zaldatix.stk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldatix.stk.abstracts.IEncryptor;
import com.zaldatix.stk.bo.SignedDataObject;
import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKEncryptionException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * Encryptor jobs, called through STK.encryptor() as an application calls them,
 * with the application's appencryption.properties preferring Bouncy Castle.
 */
public class EncryptorTest {

	/**
	 * A 14-byte plaintext shared by every test.
	 */
	private static final byte[] DATA = "Attack at dawn".getBytes(StandardCharsets.UTF_8);

	private interface Call {
		Object run(IEncryptor encryptor) throws Exception;
	}

	/**
	 * Passes only when the call throws STKEncryptionException; a normal return fails, and any
	 * other exception propagates and fails the test.
	 */
	private static void refused(Call call) throws Exception {
		try {
			call.run(STK.encryptor());
			fail("no STKEncryptionException");
		} catch (STKEncryptionException expected) {
		}
	}

	/**
	 * Every byte equals the length, so key(8) and key(9) differ in both length and content;
	 * key(32) is 32 bytes of 0x20.
	 */
	private static byte[] key(int length) {
		byte[] key = new byte[length];
		Arrays.fill(key, (byte) length);
		return key;
	}

	@Test
	public void preferredProviderComesFirstAndEncrypts() throws Exception {
		IEncryptor encryptor = STK.encryptor();
		// After the encryptor is obtained, Bouncy Castle ("BC") is the first provider in the JVM's
		// list.
		assertEquals("BC", Security.getProviders()[0].getName());
		assertArrayEquals(DATA, encryptor.decrypt(encryptor.encrypt(DATA, key(32)), key(32)));
	}

	@Test
	public void keyOf32BytesIsUsedAsIsAndOthersAreHashedBehindARandomIV() throws Exception {
		byte[] longKey = key(32);
		byte[] shortKey = key(7);
		byte[] once = STK.encryptor().encrypt(DATA, longKey);
		// The same data and key encrypt to different bytes each time, as a fresh random IV would
		// cause.
		assertFalse(Arrays.equals(once, STK.encryptor().encrypt(DATA, longKey)));
		assertArrayEquals(DATA, aes(once, longKey));
		// A 7-byte key is hashed to the 32-byte key that AES is then given.
		byte[] hashedKey = MessageDigest.getInstance("SHA-256").digest(shortKey);
		assertArrayEquals(DATA, aes(STK.encryptor().encrypt(DATA, shortKey), hashedKey));
	}

	/**
	 * The first 16 bytes are used as the IV and the rest as ciphertext, so the input must be at
	 * least 16 bytes long.
	 */
	private static byte[] aes(byte[] ivAndData, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(ivAndData, 0, 16));
		return cipher.doFinal(ivAndData, 16, ivAndData.length - 16);
	}

	@Test
	public void decryptionRefusesAWrongKeyAndShortData() throws Exception {
		byte[] encrypted = STK.encryptor().encrypt(DATA, key(32));
		// key(31) is not 32 bytes, so it goes through hashing to a different AES key and
		// decryption fails.
		refused(e -> e.decrypt(encrypted, key(31)));
		// Sixteen bytes hold an IV with no ciphertext after it; an empty array does not even hold
		// an IV.
		refused(e -> e.decrypt(Arrays.copyOf(encrypted, 16), key(32)));
		refused(e -> e.decrypt(new byte[0], key(32)));
		refused(e -> e.encrypt(DATA, null));
	}

	@Test
	public void reEncryptionMovesDataToTheNewKey() throws Exception {
		IEncryptor encryptor = STK.encryptor();
		// Data encrypted under key(8) comes out under key(9), and the old key no longer decrypts
		// it.
		byte[] moved = encryptor.reEncryptWithNewKey(encryptor.encrypt(DATA, key(8)), key(8), key(9));
		assertArrayEquals(DATA, encryptor.decrypt(moved, key(9)));
		refused(e -> e.decrypt(moved, key(8)));
	}

	@Test
	public void secureHashIsBase64OfSha256OverSaltThenText() throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		// The salt is put in front of the text ("salt" + "password") before hashing; a null salt
		// hashes the text alone.
		String salted = Base64.getEncoder().encodeToString(digest.digest("saltpassword".getBytes(StandardCharsets.UTF_8)));
		String plain = Base64.getEncoder().encodeToString(digest.digest("password".getBytes(StandardCharsets.UTF_8)));
		assertEquals(salted, STK.encryptor().secureHash("password", "salt"));
		assertEquals(plain, STK.encryptor().secureHash("password", null));
		refused(e -> e.secureHash(" ", "salt"));
	}

	@Test
	public void signatureVerifiesOnlyTheSignedData() throws Exception {
		SignedDataObject signed = STK.encryptor().signPlainData(DATA);
		assertTrue(STK.encryptor().verifySignedData(DATA, signed));
		// The returned public key is RSA with a 2048-bit modulus.
		assertEquals(2048, ((RSAPublicKey) signed.getPublicKey()).getModulus().bitLength());
		byte[] altered = DATA.clone();
		// Flipping the lowest bit of the first byte is enough for verification to return false.
		altered[0] ^= 1;
		assertFalse(STK.encryptor().verifySignedData(altered, signed));
		// A signature without its public key, an empty object and empty data to sign are each
		// refused with an exception, not false.
		SignedDataObject noKey = new SignedDataObject();
		noKey.setSignedData(signed.getSignedData());
		refused(e -> e.verifySignedData(DATA, noKey));
		refused(e -> e.verifySignedData(DATA, new SignedDataObject()));
		refused(e -> e.signPlainData(new byte[0]));
	}

	@Test
	public void aDocumentSignedInSeveralThreadsAtOnceVerifiesEachTime() throws Exception {
		// 16 << 20 is 16 MiB of 'a', so the eight sign-then-verify tasks on four threads overlap
		// in time.
		byte[] document = new byte[16 << 20];
		Arrays.fill(document, (byte) 'a');
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> verified = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			verified.add(threads.submit(() -> STK.encryptor().verifySignedData(document, STK.encryptor().signPlainData(document))));
		}
		// shutdown still runs the queued tasks; get waits for each one and rethrows any failure
		// wrapped in an ExecutionException.
		threads.shutdown();
		for (Future<Boolean> each : verified) {
			assertTrue(each.get());
		}
	}
}
