package com.zaldatix.stk.bo;

import java.util.List;

/**
 * Value Object For InputValidatorInfo.
 * 
 */
public class InputValidatorInfo {

	/** The emailInputList. */
	private List<String> emailInputList;
	/** The ipAddressInputList. */
	private List<String> ipAddressInputList;
	/** The ssnInputList. */
	private List<String> ssnInputList;
	/** The creditCardInputList. */
	private List<String> creditCardInputList;
	/** The urlInputList. */
	private List<String> urlInputList;
	/** The icd9CodeInputList. */
	private List<String> icd9CodeInputList;
	/** The icd10CodeInputList. */
	private List<String> icd10CodeInputList;
	/** The amaCat1InputList. */
	private List<String> amaCat1InputList;
	/** The amaCat2InputList. */
	private List<String> amaCat2InputList;

	/** The emailErrorList. */
	private List<String> emailErrorList;
	/** The ipAddressErrorList. */
	private List<String> ipAddressErrorList;
	/** The ssnErrorList. */
	private List<String> ssnErrorList;
	/** The creditCardErrorList. */
	private List<String> creditCardErrorList;
	/** The urlErrorList. */
	private List<String> urlErrorList;
	/** The icd9CodeErrorList. */
	private List<String> icd9CodeErrorList;
	/** The icd10CodeErrorList. */
	private List<String> icd10CodeErrorList;
	/** The amaCat1ErrorList. */
	private List<String> amaCat1ErrorList;
	/** The amaCat2ErrorList. */
	private List<String> amaCat2ErrorList;

	/**
	 * @return the emailInputList
	 */
	public List<String> getEmailInputList() {
		// Returns the stored list itself, not a copy, and null until the matching setter has been
		// called, so callers must handle null.
		return emailInputList;
	}

	/**
	 * @param emailInputList the emailInputList to set
	 */
	public void setEmailInputList(List<String> emailInputList) {
		// Keeps the caller's list as given. Later changes the caller makes to that list show up
		// here, and passing null clears the field.
		this.emailInputList = emailInputList;
	}

	/**
	 * @return the ipAddressInputList
	 */
	public List<String> getIpAddressInputList() {
		return ipAddressInputList;
	}

	/**
	 * @param ipAddressInputList the ipAddressInputList to set
	 */
	public void setIpAddressInputList(List<String> ipAddressInputList) {
		this.ipAddressInputList = ipAddressInputList;
	}

	/**
	 * @return the ssnInputList
	 */
	public List<String> getSsnInputList() {
		return ssnInputList;
	}

	/**
	 * @param ssnInputList the ssnInputList to set
	 */
	public void setSsnInputList(List<String> ssnInputList) {
		this.ssnInputList = ssnInputList;
	}

	/**
	 * @return the creditCardInputList
	 */
	public List<String> getCreditCardInputList() {
		return creditCardInputList;
	}

	/**
	 * @param creditCardInputList the creditCardInputList to set
	 */
	public void setCreditCardInputList(List<String> creditCardInputList) {
		this.creditCardInputList = creditCardInputList;
	}

	/**
	 * @return the icd9CodeInputList
	 */
	public List<String> getIcd9CodeInputList() {
		// Same rule as the email accessors: no copy is made, and the value is null by default.
		return icd9CodeInputList;
	}

	/**
	 * @param icd9CodeInputList the icd9CodeInputList to set
	 */
	public void setIcd9CodeInputList(List<String> icd9CodeInputList) {
		this.icd9CodeInputList = icd9CodeInputList;
	}

	/**
	 * @return the icd10CodeInputList
	 */
	public List<String> getIcd10CodeInputList() {
		return icd10CodeInputList;
	}

	/**
	 * @param icd10CodeInputList the icd10CodeInputList to set
	 */
	public void setIcd10CodeInputList(List<String> icd10CodeInputList) {
		this.icd10CodeInputList = icd10CodeInputList;
	}

	/**
	 * @return the amaCat1InputList
	 */
	public List<String> getAmaCat1InputList() {
		return amaCat1InputList;
	}

	/**
	 * @param amaCat1InputList the amaCat1InputList to set
	 */
	public void setAmaCat1InputList(List<String> amaCat1InputList) {
		this.amaCat1InputList = amaCat1InputList;
	}

	/**
	 * @return the amaCat2InputList
	 */
	public List<String> getAmaCat2InputList() {
		return amaCat2InputList;
	}

	/**
	 * @param amaCat2InputList the amaCat2InputList to set
	 */
	public void setAmaCat2InputList(List<String> amaCat2InputList) {
		this.amaCat2InputList = amaCat2InputList;
	}

	/**
	 * @return the emailErrorList
	 */
	public List<String> getEmailErrorList() {
		// Each error list is its own field. Nothing in this class keeps it in step with its input
		// list or sizes it to match, so either one may be null while the other is set.
		return emailErrorList;
	}

	/**
	 * @param emailErrorList the emailErrorList to set
	 */
	public void setEmailErrorList(List<String> emailErrorList) {
		// Stores the reference as given. Whoever fills the list owns its contents.
		this.emailErrorList = emailErrorList;
	}

	/**
	 * @return the ipAddressErrorList
	 */
	public List<String> getIpAddressErrorList() {
		return ipAddressErrorList;
	}

	/**
	 * @param ipAddressErrorList the ipAddressErrorList to set
	 */
	public void setIpAddressErrorList(List<String> ipAddressErrorList) {
		this.ipAddressErrorList = ipAddressErrorList;
	}

	/**
	 * @return the ssnErrorList
	 */
	public List<String> getSsnErrorList() {
		return ssnErrorList;
	}

	/**
	 * @param ssnErrorList the ssnErrorList to set
	 */
	public void setSsnErrorList(List<String> ssnErrorList) {
		this.ssnErrorList = ssnErrorList;
	}

	/**
	 * @return the creditCardErrorList
	 */
	public List<String> getCreditCardErrorList() {
		return creditCardErrorList;
	}

	/**
	 * @param creditCardErrorList the creditCardErrorList to set
	 */
	public void setCreditCardErrorList(List<String> creditCardErrorList) {
		this.creditCardErrorList = creditCardErrorList;
	}

	/**
	 * @return the icd9CodeErrorList
	 */
	public List<String> getIcd9CodeErrorList() {
		return icd9CodeErrorList;
	}

	/**
	 * @param icd9CodeErrorList the icd9CodeErrorList to set
	 */
	public void setIcd9CodeErrorList(List<String> icd9CodeErrorList) {
		this.icd9CodeErrorList = icd9CodeErrorList;
	}

	/**
	 * @return the icd10CodeErrorList
	 */
	public List<String> getIcd10CodeErrorList() {
		return icd10CodeErrorList;
	}

	/**
	 * @param icd10CodeErrorList the icd10CodeErrorList to set
	 */
	public void setIcd10CodeErrorList(List<String> icd10CodeErrorList) {
		this.icd10CodeErrorList = icd10CodeErrorList;
	}

	/**
	 * @return the amaCat1ErrorList
	 */
	public List<String> getAmaCat1ErrorList() {
		return amaCat1ErrorList;
	}

	/**
	 * @param amaCat1ErrorList the amaCat1ErrorList to set
	 */
	public void setAmaCat1ErrorList(List<String> amaCat1ErrorList) {
		this.amaCat1ErrorList = amaCat1ErrorList;
	}

	/**
	 * @return the amaCat2ErrorList
	 */
	public List<String> getAmaCat2ErrorList() {
		return amaCat2ErrorList;
	}

	/**
	 * @param amaCat2ErrorList the amaCat2ErrorList to set
	 */
	public void setAmaCat2ErrorList(List<String> amaCat2ErrorList) {
		this.amaCat2ErrorList = amaCat2ErrorList;
	}

	/**
	 * @return the urlInputList
	 */
	public List<String> getUrlInputList() {
		// The URL accessors sit at the end, out of field order. They follow the same rules: no
		// copy is made, and null is the default.
		return urlInputList;
	}

	/**
	 * @param urlInputList the urlInputList to set
	 */
	public void setUrlInputList(List<String> urlInputList) {
		this.urlInputList = urlInputList;
	}

	/**
	 * @return the urlErrorList
	 */
	public List<String> getUrlErrorList() {
		return urlErrorList;
	}

	/**
	 * @param urlErrorList the urlErrorList to set
	 */
	public void setUrlErrorList(List<String> urlErrorList) {
		this.urlErrorList = urlErrorList;
	}
}
