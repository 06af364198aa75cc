/*
 * Performs AES/CBC encryption and decryption, salted SHA-256 hashing and SHA256withRSA signing
 * behind the IEncryptor contract, wrapping JCA failures in STKEncryptionException with a user
 * message, a log message and the stack trace text. encrypt and decrypt share one key rule and one
 * data layout: the IV is written ahead of the ciphertext, and decrypt splits it back off.
 * reEncryptWithNewKey chains the two. signPlainData creates a new RSA key pair for each call and
 * returns the signature together with its public key, which verifySignedData later checks against
 * the data.
 */
package com.zaldatix.stk.encryption;

import com.zaldatix.stk.abstracts.IEncryptor;
import com.zaldatix.stk.bo.SignedDataObject;
import com.zaldatix.stk.config.JCEProviderLoader;
import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKEncryptionException;
import com.zaldatix.stk.util.STKConstants;
import com.zaldatix.stk.util.STKUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class DataEncryptor implements IEncryptor {

    private static IEncryptor instance = null;
    private static final Logger LOG = STK.getLogger(DataEncryptor.class);
    /**
     * LOG is initialised first, and doing so runs STK's static block, which loads the message
     * properties. NULL_MSG, declared after it, is therefore read once those properties are in
     * memory.
     */
    private static final String NULL_MSG = STKUtil.getMessageProperty("Generic_Null_Empty");

    static {
        // Runs once at class load, after the fields above. If the preferred provider cannot be
        // loaded, the class fails to initialise: the first use throws ExceptionInInitializerError,
        // and later uses throw NoClassDefFoundError.
        try {
            JCEProviderLoader.loadPreferredJCEProvider();
        } catch (NoSuchProviderException e) {
            LOG.error("STK Encryptor failed to load preferred JCE provider");
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Constructor
     */
    private DataEncryptor() {
    }

    /**
     * Method to return instance of IEncryptor interface
     * 
     * @return instance of IEncryptor
     */
    public static IEncryptor getInstance() {
        // Locks on the IEncryptor class object so that concurrent first calls create only one
        // instance. The object has no instance fields, so every caller can share it.
        synchronized (IEncryptor.class) {
            if (instance == null) {
                instance = new DataEncryptor();
            }
        }

        return instance;
    }

    @Override
    public byte[] encrypt(byte[] rawData, byte[] secretKey) throws STKEncryptionException {
        LOG.debug("Entering encrypt");

        byte[] encryptedDataWithIV = null;

        // Both checks throw rather than return, so a null or empty data array or key never reaches
        // the cipher.
        isInputByteArrayNullOrEmpty(rawData);
        isInputByteArrayNullOrEmpty(secretKey);
        try {
            byte[] processedSecretKey = null;
            // Only a 32-byte key is used as given. Any other length, such as a 16-byte key, is
            // hashed with SHA-256 to exactly 32 bytes, so AES always runs with a 256-bit key.
            // decrypt applies the same rule, which is how it rebuilds the same key.
            if (secretKey.length != 32) {
                // keys that are not 256 bits long are hashed to a 256-bit key
                MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
                sha256Digest.update(secretKey);
                processedSecretKey = sha256Digest.digest();
            } else {
                processedSecretKey = secretKey;
            }

            SecretKeySpec skeySpec = new SecretKeySpec(processedSecretKey, "AES");

            // generate a new random IV for each call
            byte[] ivkey = new byte[STKConstants.IVKEY_LENGTH];
            // A new IV is drawn on every call, so encrypting the same data twice with the same key
            // gives different output. The IV travels with the ciphertext.
            SecureRandom secure = SecureRandom.getInstance("SHA1PRNG");
            secure.nextBytes(ivkey);
            IvParameterSpec ivSpec = new IvParameterSpec(ivkey);

            Cipher encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptor.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            // PKCS5 padding always adds 1 to 16 bytes. For example, 20 bytes of input give 32
            // bytes of ciphertext, and 32 bytes give 48.
            byte[] encryptedData = encryptor.doFinal(rawData);
            LOG.debug("Provider used here is " + encryptor.getProvider());

            // Copy IV and encrypted data into encryptedDataWithIV
            encryptedDataWithIV = new byte[encryptedData.length + ivkey.length];
            // The result is the IV followed by the ciphertext, so 20 bytes of input produce an
            // array IVKEY_LENGTH + 32 bytes long. decrypt relies on this exact order.
            System.arraycopy(ivkey, 0, encryptedDataWithIV, 0, ivkey.length);
            System.arraycopy(encryptedData, 0, encryptedDataWithIV, ivkey.length, encryptedData.length);
        } catch (NoSuchAlgorithmException nsae) {
            throw new STKEncryptionException("Encryption failure (unavailable cipher requested)",
                    "Encryption problem: specified algorithm in cipher transformation AES/CBC/PKCS5Padding not available: ",
                    STK.getUnderlyingException(nsae));
        } catch (NoSuchPaddingException nspe) {
            throw new STKEncryptionException("Encryption failure (unavailable padding scheme requested)",
                    "Encryption problem: specified padding scheme in cipher transformation AES/CBC/PKCS5Padding not available: ",
                    STK.getUnderlyingException(nspe));
        } catch (InvalidKeyException ike) {
            throw new STKEncryptionException("Encryption failure: Invalid key exception.",
                    "Requested key size: bits greater than 128 bits. Must install JCE Unlimited Strength Jurisdiction Policy Files from Sun ",
                    STK.getUnderlyingException(ike));
        } catch (InvalidAlgorithmParameterException iape) {
            // Should never happen
            throw new STKEncryptionException("Encryption failure (invalid IV)", "Encryption problem: Invalid IV spec ",
                    STK.getUnderlyingException(iape));
        } catch (IllegalBlockSizeException ibse) {
            // Should never happen with PKCS5Padding
            throw new STKEncryptionException("Encryption failure (no padding used; invalid input size)",
                    "Encryption problem: Invalid input size without padding (AES/CBC/PKCS5Padding). ",
                    STK.getUnderlyingException(ibse));
        } catch (BadPaddingException bpe) {
            // Should never happen for encryption mode
            throw new STKEncryptionException("Encryption failure",
                    "[Note: Should NEVER happen in encryption mode.] Encryption problem: ",
                    STK.getUnderlyingException(bpe));
        }

        LOG.debug("Exiting ecrypt");

        return encryptedDataWithIV;
    }

    @Override
    public byte[] decrypt(byte[] encryptedData, byte[] secretKey) throws STKEncryptionException {
        LOG.debug("Entering decrypt");
        byte[] decryptedData = null;

        isInputByteArrayNullOrEmpty(encryptedData);
        isInputByteArrayNullOrEmpty(secretKey);

        // IV is 16 bytes (128 bits)
        if (encryptedData.length <= STKConstants.IVKEY_LENGTH) {
            // Input must be longer than the IV. With IVKEY_LENGTH bytes or fewer there is no
            // ciphertext, so the input is rejected before any array copy.
            throw new STKEncryptionException("Decryption failed;", "Bad Input Data", "");
        }

        // Extract IV and encrypted Data from encryptedData
        byte[] ivKey = new byte[STKConstants.IVKEY_LENGTH];
        byte[] encryptedDataWithOutIV = new byte[encryptedData.length - STKConstants.IVKEY_LENGTH];

        // The first IVKEY_LENGTH bytes are the IV that encrypt wrote. The remainder is the
        // ciphertext, copied out so that the cipher sees it alone.
        System.arraycopy(encryptedData, 0, ivKey, 0, STKConstants.IVKEY_LENGTH);
        System.arraycopy(encryptedData, STKConstants.IVKEY_LENGTH, encryptedDataWithOutIV, 0, encryptedData.length - STKConstants.IVKEY_LENGTH);

        try {
            byte[] processedKey = null;

            // This is the same derivation as in encrypt. A key other than the one used to encrypt
            // gives a different AES key, and that typically surfaces as BadPaddingException below.
            if (secretKey.length != 32) {
                // keys that are not 256 bits long are hashed to a 256-bit key
                MessageDigest sha256Digest = MessageDigest.getInstance("SHA-256");
                sha256Digest.update(secretKey);
                processedKey = sha256Digest.digest();
            } else {
                processedKey = secretKey;
            }

            SecretKeySpec skeySpec = new SecretKeySpec(processedKey, "AES");
            Cipher decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptor.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivKey));

            // doFinal removes the padding, so the result has the original plaintext length.
            decryptedData = decryptor.doFinal(encryptedDataWithOutIV);
        } catch (NoSuchAlgorithmException nsae) {
            throw new STKEncryptionException("Decryption failed;",
                    "Invalid algorithm for available JCE providers - AES/CBC/PKCS5Padding",
                    STK.getUnderlyingException(nsae));
        } catch (NoSuchPaddingException nspe) {
            throw new STKEncryptionException("Decryption failed;",
                    "Invalid padding scheme (AES/CBC/PKCS5Padding) for cipher transformation ",
                    STK.getUnderlyingException(nspe));
        } catch (InvalidKeyException ike) {
            throw new STKEncryptionException("Decryption failed;",
                    "Must install JCE Unlimited Strength Jurisdiction Policy Files from Sun",
                    STK.getUnderlyingException(ike));
        } catch (InvalidAlgorithmParameterException iape) {
            throw new STKEncryptionException("Decryption failed;", "Decryption problem: " + iape.getLocalizedMessage(),
                    STK.getUnderlyingException(iape));

        } catch (IllegalBlockSizeException ibse) {
            // A ciphertext part whose length is not a multiple of the 16-byte AES block, for
            // example after truncation, ends up here.
            throw new STKEncryptionException("Decryption failed;", "Decryption problem: " + ibse.getLocalizedMessage(),
                    STK.getUnderlyingException(ibse));
        } catch (BadPaddingException bpe) {
            // Can occur with Padding. Could use this for attack oracle.
            throw new STKEncryptionException("Decryption failed;",
                    "Decryption problem: Either Secret Key or Input Data not valid. ( " + bpe.getLocalizedMessage()
                            + " )", STK.getUnderlyingException(bpe));
        }

        LOG.debug("Exiting decrypt");

        return decryptedData;
    }

    /**
     * Encoded (Base64) Secure Hash with 256 bit
     * SHA-256 (Secure Hash Algorithm Family)
     * 
     * @param inputPlainText Input
     * @param salt optional salt, applied before the input when not null
     * @return Base-64 encoded hash of the input
     */
    @Override
    public String secureHash(String inputPlainText, String salt) throws STKEncryptionException {
        LOG.debug("Entering secureHash");

        String encodedString = null;
        byte[] bytes = null;

        try {

            // Blank input is rejected inside the try. STKEncryptionException is not among the
            // caught types, so it leaves the method exactly as thrown.
            if ((inputPlainText == null) || (inputPlainText.isEmpty()) || ((inputPlainText.trim()).isEmpty())) {
                throw new STKEncryptionException(NULL_MSG, NULL_MSG, "");
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            digest.reset();
            // Salt bytes are fed before the input, so salt "ab" with input "c" hashes the same
            // bytes as no salt with input "abc". An empty salt adds nothing and gives the unsalted
            // hash.
            if (salt != null) {
                digest.update(salt.getBytes("UTF-8"));
            }
            digest.update(inputPlainText.getBytes("UTF-8"));

            bytes = digest.digest();

            encodedString = Base64.encodeBase64String(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new STKEncryptionException("Internal error", "Can't find hash algorithm SHA-256",
                    STK.getUnderlyingException(e));
        } catch (UnsupportedEncodingException ex) {
            throw new STKEncryptionException("Internal error", "Can't find encoding for UTF-8",
                    STK.getUnderlyingException(ex));

        }

        LOG.debug("Exiting secureHash");
        return encodedString;
    }

    @Override
    public byte[] reEncryptWithNewKey(byte[] encryptedData, byte[] oldKey, byte[] newKey) throws STKEncryptionException {

        // Decrypting first checks the old key: if that step throws, nothing is encrypted. The new
        // ciphertext gets a fresh IV, so its bytes differ even when newKey equals oldKey.
        byte[] decryptedBytes = decrypt(encryptedData, oldKey);
        return encrypt(decryptedBytes, newKey);
    }

    /**
     * Throws rather than returning a flag, so callers need no test of their own. The message comes
     * from the Generic_Null_Empty property.
     */
    private void isInputByteArrayNullOrEmpty(byte[] inputField) throws STKEncryptionException {
        if ((inputField == null) || (inputField.length == 0)) {
            throw new STKEncryptionException(NULL_MSG, NULL_MSG, "");
        }
    }

    @Override
    public SignedDataObject signPlainData(byte[] actualData) throws STKEncryptionException {
        LOG.debug("Entering signPlainData");
        if ((actualData == null) || (actualData.length == 0)) {
            LOG.error("Empty data recieved to sign");
            throw new STKEncryptionException(NULL_MSG, NULL_MSG, "");
        }
        SignedDataObject signedDataObj = new SignedDataObject();
      
        // A new RSA key pair is created on every call, and the private key is dropped when the
        // method returns. Each signature can therefore be checked only with the public key stored
        // in the returned object.
        KeyPair pair = generatePublicAndPrivateKeyPair();

        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(pair.getPrivate());
            signer.update(actualData);
            byte[] signedData = signer.sign();

            signedDataObj.setSignedData(signedData);
            signedDataObj.setPublicKey(pair.getPublic());
	        
        } catch(InvalidKeyException ike){
        	throw new STKEncryptionException("Encryption failure", "Must install unlimited strength policy files",STK.getUnderlyingException(ike));
        } catch (Exception e) {
            // Any failure other than an invalid key, including a SignatureException from sign, is
            // reported under this algorithm-not-found text.
            throw new STKEncryptionException("Signature failure", "Can't find signature algorithm SHA256withRSA",
                    STK.getUnderlyingException(e));
        }
        LOG.debug("Exiting signPlainData");
        return signedDataObj;
    }

    @Override
    public Boolean verifySignedData(byte[] actualData, SignedDataObject signedDataDetails) throws STKEncryptionException {
        LOG.debug("Entering verifySignedData");
        // The data, the object, its public key and its signature bytes must all be present and
        // non-empty before a verifier is built.
        if ((actualData == null) || (actualData.length == 0)) {
            LOG.error("Empty data recieved to verify signed Data");
            throw new STKEncryptionException(NULL_MSG, NULL_MSG, "");
        } else if ((signedDataDetails == null) || (signedDataDetails.getPublicKey() == null) || (signedDataDetails.getSignedData() == null)
                || (signedDataDetails.getSignedData().length == 0)) {
            LOG.error("Invalid Signed data recieved to verify actual Data");
            throw new STKEncryptionException("Failure during Signature Verification: ", "Invalid Signed data details", "");
        }
        try {
            byte[] bytes = signedDataDetails.getSignedData();
            PublicKey publicKey = signedDataDetails.getPublicKey();
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initVerify(publicKey);
            signer.update(actualData);
            LOG.debug("Exiting verifySignedData");
            // A signature that does not match returns false rather than throwing. Only malformed
            // signatures, or key and algorithm problems, reach the catch below.
            return signer.verify(bytes);
        } catch (Exception e) {
            throw new STKEncryptionException("Invalid signature", "Problem verifying signature: " + e.getMessage(), STK.getUnderlyingException(e));
        }
    }  

	 private KeyPair generatePublicAndPrivateKeyPair() {
	        try {
	            // KEY_SIZE from STKConstants sets the modulus length. On NoSuchAlgorithmException
	            // the error is logged and null is returned instead of an exception being thrown.
	            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");	            
	            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
	            
	            keyGen.initialize(STKConstants.KEY_SIZE, random);
	            KeyPair pair = keyGen.generateKeyPair();
	            LOG.info("Key pair generation successful");
	            return pair;            
	        } catch (NoSuchAlgorithmException nsae) {
	            LOG.error("Key generation Failure: "+nsae.getMessage());
	            return null;
	        }	        
	 }
}
