package com.zaldatix.stk.abstracts;

import com.zaldatix.stk.bo.SignedDataObject;
import com.zaldatix.stk.errors.STKEncryptionException;

/**
 * Encryptor Interface that will be implemented by concrete Encryptor classes
 * (ESAPI and others).
 * 
 */
public interface IEncryptor {
	/**
	 * Encrypt the given message with the given secret key.
	 * 
	 * @param plainData the plain data as input which is to be encrypted
	 * @param secretKey the SecretKey with which data is to be encrypted
	 * 
	 * @return the string[] of bytes of encrypted data
	 * 
	 * @throws STKEncryptionException in case of failure
	 */
	public byte[] encrypt(final byte[] plainData, final byte[] secretKey) throws STKEncryptionException;
	/**
	 * Decrypt the given message with the given secret key.
	 * 
	 * @param cipherData the cipher text byte[] which is to be decrypted
	 * @param secretKey the SecretKey with which data is to be decrypted
	 * 
	 * @return the string[] of bytes of decrypted data
	 * @throws STKEncryptionException 
	 */
	public byte[] decrypt(final byte[] cipherData, final byte[] secretKey) throws STKEncryptionException;

	/**
	 * Hash a password in a safe and secure way using a defined encryption algorithm.
	 * 
	 * @param plainTextPassword the password
	 * @param salt the salt used while generating hash
	 *            
	 * @return the hash created from the salt and password
	 * @throws STKEncryptionException 
	 */
	public String secureHash(final String plainTextPassword, final String salt) throws STKEncryptionException;
	/**
	 * Re-encrypt the data with a new secret key.
	 * 
	 * @param cipherData the cipher text (in bytes) for re-encryption
	 * @param oldKey the old secret key used for the initial encryption
	 * @param newKey the new secret key which should be used in encryption
	 *            
	 * @return the string[] of bytes which was re-encrypted with new secret key
	 * @throws STKEncryptionException in case of failure
	 */
	public byte[] reEncryptWithNewKey(byte[] cipherData, byte[] oldKey, byte[] newKey) throws STKEncryptionException;
	/**
	 * Generates the MAC of the specified data
	 * with a secret key.
	 *
	 * @param plainDataInBytes the data (in bytes) to generate the MAC for
	 *            
	 * @return the signed data object holding the MAC of the specified data
	 * @throws STKEncryptionException in case of failure
	 */
	
	public SignedDataObject signPlainData(byte[] plainDataInBytes) throws STKEncryptionException;
	/**
	 * Takes the specified data (in bytes) along with its MAC and returns
	 * true if the MAC is verified using secret key
	 *
	 * @param plainDataInBytes the data (in bytes) to validate
	 * @param signedDataObj the signed data object holding the MAC of the data
	 *            
	 * @return true if the MAC is verified, false otherwise
	 * @throws STKEncryptionException in case of failure
	 * 
	 */
	public Boolean verifySignedData(byte[] plainDataInBytes, SignedDataObject signedDataObj) throws STKEncryptionException ;
}
