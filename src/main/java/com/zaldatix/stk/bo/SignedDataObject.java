package com.zaldatix.stk.bo;

import java.security.PublicKey;

/**
 * Value Object For SignedDataObject: a signature and the public key that
 * verifies it.
 * 
 */
public class SignedDataObject {

	/** The signedData. */
	private byte[] signedData;
	/** The publicKey. */
	private PublicKey publicKey;

	/**
	 * @return the signedData
	 */
	public byte[] getSignedData() {
		// Returns the stored array itself, not a copy, so a change by the caller changes this
		// object's signature.
		return signedData;
	}

	/**
	 * @param signedData the signedData to set
	 */
	public void setSignedData(byte[] signedData) {
		// Keeps the caller's array without copying it.
		this.signedData = signedData;
	}

	/**
	 * @return the publicKey
	 */
	public PublicKey getPublicKey() {
		return publicKey;
	}

	/**
	 * @param publicKey the publicKey to set
	 */
	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}
}
