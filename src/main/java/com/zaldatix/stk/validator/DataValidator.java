/*
 * Validates strings and files against named rules, mostly by handing them to the ESAPI validator
 * and turning each ESAPI failure into an STKValidatorException. Each single-value check first
 * rejects null or blank input, then applies any length limits of its own, then calls ESAPI,
 * usually through isValidByESAPI. As a result a check either returns true or throws; it does not
 * return false. batchValidate runs the single-value checks over lists and collects the values that
 * threw. File checks read the whole file into one string and combine ESAPI rules, configured
 * regular expressions and plain substring searches; isValidXML also parses the file with SAX. The
 * instance is a lazily created singleton whose constructor loads validation properties, and
 * compiled patterns are shared through a static cache.
 */
package com.zaldatix.stk.validator;

import com.zaldatix.stk.abstracts.IValidator;
import com.zaldatix.stk.bo.InputValidatorInfo;
import com.zaldatix.stk.config.BaseConfigurator;
import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKValidatorException;
import com.zaldatix.stk.util.STKConstants;
import com.zaldatix.stk.util.STKUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provides input validation for various data types. 
 */
public final class DataValidator implements IValidator {
	
	/**
	 * Lazily created by getInstance; stays null until the first call.
	 */
	private static IValidator instance = null;
	/**
	 * Resolved once when the class loads, before LOG and the other statics are set.
	 * BaseConfigurator must therefore be usable at that point, and later changes to the message
	 * are not picked up.
	 */
	private static final String NULL_MSG = getMessageProperty("Generic_Null_Empty");	    
    private static final Logger LOG = STK.getLogger(DataValidator.class);
    /**
     * Substrings that make isValidFilePath reject a path on Windows. The static block below fills
     * it with the forward-slash and back-slash forms of a parent-directory step.
     */
    private static List<String> invalidPatterns = new ArrayList<String>();
    /**
     * Maps a regular expression string to its compiled Pattern, so getCompiledPattern compiles
     * each distinct expression only once for the life of the class.
     */
    private static final Map<String, Pattern> PATTERN_CACHE = new HashMap<String, Pattern>();
    
    static {
    	invalidPatterns.add("../");
    	invalidPatterns.add("..\\");
    }

    /**
     * Private, so instances come only from getInstance. Calling ESAPI.validator() here makes ESAPI
     * set up its validator before any check runs, and the validation properties are loaded when
     * the instance is built.
     */
    private DataValidator() {
		 ESAPI.validator();
		 BaseConfigurator.getInstance().loadValidationProperties();	 
    }

    /**
     * Returns an instance for IValidator
     */
    public static IValidator getInstance() {
    	// Locking on the interface class turns the null check and the creation into one step, so
    	// concurrent first callers share a single instance.
    	synchronized(IValidator.class) {
    	    if (instance == null) {
    	        instance = new DataValidator(); 
    	    }
    	}  
    	return instance;
    }


    /**
     * {@inheritDoc}
     */
    public boolean isValidCreditCard(String input)
            throws STKValidatorException {
        LOG.debug("Entering isValidCreditCard");

        String VALIDATION_TYPE = "CreditCard_Validation";
        String errorMsg = getMessageProperty("Generic_CreditCard");
        boolean result;
        
        // Null, empty and whitespace-only input are all rejected with the shared null message
        // before ESAPI is reached; most checks below open with the same guard.
        if(( input == null) || (input.isEmpty()) || (input.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + NULL_MSG, "");
        }
        
        try {
        	// Only whether getValidCreditCard throws matters; its returned value is discarded. The
        	// input is trimmed first, so surrounding spaces never cause a failure, while the error
        	// text still carries the untrimmed input.
        	ESAPI.validator().getValidCreditCard(VALIDATION_TYPE,input.trim(), false);    
        	result = true;
        } catch (IntrusionException e) {
            throw new STKValidatorException(errorMsg, errorMsg + ":" + input, STK.getUnderlyingException(e));
        } catch (ValidationException e) {
            throw new STKValidatorException(errorMsg, errorMsg + ":" + input, STK.getUnderlyingException(e));
        }
        LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidCreditCard");
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidEMail(String input)
            throws STKValidatorException {
        LOG.debug("Entering isValidEMail");
        LOG.debug("Input:" + input);
        
        String errorMsg = getMessageProperty("Generic_Email");
        String VALIDATION_TYPE = "EMail_Validation";
        boolean result;

        if(( input == null) || (input.isEmpty()) || (input.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }

       	// Applies the ESAPI rule named Email with a 1024-character cap. isValidByESAPI either
       	// returns true or throws, so result is never false here.
       	result = isValidByESAPI(VALIDATION_TYPE,input.trim(),"Email", 1024, false, errorMsg, 
       			errorMsg + ":" + input);
       	LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidEMail");
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidSSN(String input)
            throws STKValidatorException {
        LOG.debug("Entering isValidSSN");
        
        String errorMsg = getMessageProperty("Generic_SSN"); 
        String VALIDATION_TYPE = "SSN_Validation";
        boolean result;
        if(( input == null) || (input.isEmpty()) || (input.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }
        
       	// The cap of 11 fits the dashed form: 123-45-6789 has 11 characters. A longer trimmed
       	// value fails on length in ESAPI.
       	result = isValidByESAPI(VALIDATION_TYPE,input.trim(),"SSN", 11, false,errorMsg, errorMsg + ":" + input);
       	LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidSSN");
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidIPAddress(String input)
            throws STKValidatorException {
        LOG.debug("Entering isValidIPAddress");
        LOG.debug("Input:" + input);
        
        String errorMsg = getMessageProperty("Generic_IPAddress");
        String VALIDATION_TYPE = "IPAddress_Validation";
        boolean result;
        
        if(( input == null) || (input.isEmpty()) || (input.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }

        result = isValidByESAPI(VALIDATION_TYPE,input.trim(),"IPAddress", 15, false,errorMsg, errorMsg + ":" + input);

        LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidIPAddress");
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidText(String inputText)
            throws STKValidatorException {
        LOG.debug("Entering isValidText");
        LOG.debug("Input:" + inputText);
        boolean result;
        
        String errorMsg = getMessageProperty("Generic_SafeString");
        String VALIDATION_TYPE = "SafeString_Validation";

        if((inputText == null) || (inputText.isEmpty()) || (inputText.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }
        
       	// SafeString is the ESAPI rule name, and the 1024 cap applies to the trimmed text.
       	// isValidText(String, int) relies on this method for its rule check.
       	result = isValidByESAPI(VALIDATION_TYPE,inputText.trim(),"SafeString", 1024, false, errorMsg, 
       			errorMsg + ":" + inputText);

        LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidText");
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidURL(String inputURL) throws STKValidatorException {
        LOG.debug("Entering isValidCreditCard");
        LOG.debug("Input:" + inputURL);

        String errorMsg = getMessageProperty("Generic_URL");
        String VALIDATION_TYPE = "URL_Validation";
        boolean result;
        if(( inputURL == null) || (inputURL.isEmpty()) || (inputURL.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }
        
        // Checks the trimmed value against the ESAPI rule named URL, with a 1024-character cap.
        result = isValidByESAPI(VALIDATION_TYPE,inputURL.trim(),"URL", 1024, false, errorMsg,errorMsg + ":" + inputURL);
        
        return result;
    }
    


    /**
     * {@inheritDoc}
     */
    public boolean isValidICD9Code(String inputCode) throws STKValidatorException {
        LOG.debug("Entering isValidICD9Code");
        LOG.debug("Input:" + inputCode);

        String errorMsg = getMessageProperty("Generic_ICD9Code"); 
        String VALIDATION_TYPE = "ICD9Code_Validation";
        boolean result;
        if(( inputCode == null) || (inputCode.isEmpty()) || (inputCode.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG,  VALIDATION_TYPE + ": " + NULL_MSG, "");
        }
        
       // Length is measured on the untrimmed input, while the ESAPI calls below see the trimmed
       // value. For example " 250" has length 4, passes here, and is then checked as 250.
       int inputLen = inputCode.length();
       if ((inputLen < 3) || (inputLen > 6)) {
    	   throw new STKValidatorException(errorMsg, errorMsg + ":" + inputCode, errorMsg + ":" + inputCode);
       }
       try { 	   
       	// isValidInput reports a mismatch as false instead of throwing, which lets the method try
       	// a second rule. Only an IntrusionException escapes, and it is wrapped.
       	result = ESAPI.validator().isValidInput(VALIDATION_TYPE,inputCode.trim(),"ICD9Code", 6, false);
       } catch (IntrusionException e) {
           throw new STKValidatorException(errorMsg, errorMsg + ":" + inputCode, STK.getUnderlyingException(e));
       }

       // A value that misses the ICD9Code rule is retried against SafeString with the same
       // 6-character cap. If that also fails, isValidByESAPI throws, so the method still ends in
       // true or an exception.
       if (!result){
    	   LOG.info("ICD9Code_Validation failed. Fallback on SafeString.");
    	   result = isValidByESAPI(VALIDATION_TYPE,inputCode.trim(),"SafeString", 6, false, 
    			   errorMsg, errorMsg + ":" + inputCode);
       }
       LOG.debug("Result:" + result);
       LOG.debug("Exiting isValidICD9Code");
       return result;
    }
    


    /**
     * {@inheritDoc}
     */
    public boolean isValidICD10Code(String inputCode) throws STKValidatorException {
        LOG.debug("Entering isValidICD10Code");
        LOG.debug("Input:" + inputCode);
        
        String errorMsg = getMessageProperty("Generic_ICD10Code"); 
        String VALIDATION_TYPE = "ICD10Code_Validation";
        boolean result;
        if(( inputCode == null) || (inputCode.isEmpty()) || (inputCode.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }
        
       // Unlike the ICD9 check, the input reaches ESAPI untrimmed, so surrounding spaces count
       // toward both the 3-to-8 range here and the ESAPI cap of 8.
       int inputLen = inputCode.length();
       if ((inputLen < 3) || (inputLen > 8)) {
    	   throw new STKValidatorException(errorMsg, errorMsg + ":" + inputCode, errorMsg + ":" + inputCode);
       }
       try {
       	result = ESAPI.validator().isValidInput(VALIDATION_TYPE,inputCode,"ICD10Code", 8, false);
       } catch (IntrusionException e) {
           throw new STKValidatorException(errorMsg, errorMsg + ":" + inputCode, STK.getUnderlyingException(e));
       }
 
       // Same two-step order as the ICD9 check: the ICD10Code rule first, then SafeString as the
       // fallback that throws on failure.
       if (!result){
    	   LOG.info("ICD10Code_Validation failed. Fallback on SafeString.");
    	   result = isValidByESAPI(VALIDATION_TYPE,inputCode,"SafeString", 8, false, errorMsg, errorMsg + ":" + inputCode);
       }
       LOG.debug("Result:" + result);
       LOG.debug("Exiting isValidICD10Code");
       return result;
       
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isValidAMACat1Code(String inputCode)
            throws STKValidatorException {
        LOG.debug("Entering isValidAMACat1Code");
        LOG.debug("Input:" + inputCode);
        
        String errorMsg = getMessageProperty("Generic_AMACat1Code"); 
        String VALIDATION_TYPE = "AMACat1Code_Validation";
        boolean result;
       
        if(( inputCode == null) || (inputCode.isEmpty()) || (inputCode.trim().isEmpty())) {
        	LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }
        
       	int inputLen = inputCode.length();
       	// Requires exactly five characters, untrimmed. For example 99213 passes this test and goes
       	// on to the AMACat1Code rule.
       	if (inputLen != 5) {
       		throw new STKValidatorException(errorMsg, errorMsg + ":" + inputCode, errorMsg + ":" + inputCode);
       	}
       	try {
       		result = ESAPI.validator().isValidInput(VALIDATION_TYPE,inputCode,"AMACat1Code", 5, false);
       	} catch (IntrusionException e) {
       		throw new STKValidatorException(errorMsg, errorMsg + ":" + inputCode, STK.getUnderlyingException(e));
       	}

       	// A miss on AMACat1Code falls back to SafeString with the same cap of 5, which throws if
       	// it also fails.
       	if (!result){
       		LOG.info("AMACat1Code_Validation failed. Fallback on SafeString.");
       		result = isValidByESAPI(VALIDATION_TYPE,inputCode,"SafeString", 5, false, errorMsg, errorMsg + ":" + inputCode);
       	}
       	LOG.debug("Result:" + result);
       	LOG.debug("Exiting isValidAMACat1Code");
       	return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidAMACat2Code(String inputCode)
            throws STKValidatorException {
        LOG.debug("Entering isValidCreditCard");
        LOG.debug("Input:" + inputCode);
        
        String errorMsg = getMessageProperty("Generic_AMACat2Code"); 
        String VALIDATION_TYPE = "IPAddress_Validation";
        boolean result;

        if(( inputCode == null) || (inputCode.isEmpty()) || (inputCode.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }
        
       	int inputLen = inputCode.length();
       	// Same five-character test as the Cat1 check. The rule applied next is AMACat2Code, with
       	// SafeString as the fallback.
       	if (inputLen != 5) {
       		throw new STKValidatorException(errorMsg, errorMsg + ":" + inputCode, errorMsg + ":" + inputCode);
       	}
       	try {
       		result = ESAPI.validator().isValidInput(VALIDATION_TYPE,inputCode,"AMACat2Code", 5, false);
       	} catch (IntrusionException e) {
       		throw new STKValidatorException(errorMsg, errorMsg + ":" + inputCode, STK.getUnderlyingException(e));
       	}

       	if (!result){
       		LOG.info("AMACat2Code_Validation failed. Fallback on SafeString.");
       		result = isValidByESAPI(VALIDATION_TYPE,inputCode,"SafeString", 5, false,errorMsg, errorMsg + ":" + inputCode);
       	}

       	LOG.debug("Result:" + result);
       	LOG.debug("Exiting isValidCreditCard");
       	return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidCustomDataType(String inputStr, String type, int maxLen)
            throws STKValidatorException {
        // Delegates with allowNull set to false.
        return isValidCustomDataType(inputStr, type, maxLen, false);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidCustomDataType(String inputStr, String type, int maxLen, boolean allowNull)
            throws STKValidatorException {
        LOG.debug("Entering isValidCreditCard");
        LOG.debug("Input:" + inputStr);
        boolean result;
        String errorMsg = getMessageProperty("Generic_Type_Null_Empty");
        // Both the input and the type name must be non-blank. Because null input is rejected here,
        // allowNull only ever reaches ESAPI alongside a non-null value.
        if(( inputStr == null) || (inputStr.isEmpty()) || (inputStr.trim().isEmpty()) || 
        		(type == null) || (type.isEmpty()) || (type.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(errorMsg, errorMsg, errorMsg);
        }

       	// The trimmed type name becomes both the ESAPI rule name and the prefix of the context.
       	// For example type " Zip " uses rule Zip in context Zip_Validation; maxLen is passed
       	// through unchanged.
       	result = isValidByESAPI(type.trim() + "_Validation",inputStr.trim(),type.trim(), maxLen, allowNull, 
       			"Invalid " + type.trim(), "Invalid " + type.trim() + ": Input:" + inputStr);
       	
       	LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidCreditCard");
        return result;
    }

    @Override
    public InputValidatorInfo batchValidate(InputValidatorInfo inputValInfo) {
        LOG.debug("Entering batchValidate");

        InputValidatorInfo errorInfo = null;

        // Return immediately when input object is null. No further processing
        if (inputValInfo == null) {
            LOG.debug("Exiting isValidCreditCard");
            return errorInfo;
        }

        // A fresh result object for each call; the input object is only read.
        errorInfo = new InputValidatorInfo();
        // Batch Validation for Email
        List<String> errorList = null;
        if (inputValInfo.getEmailInputList() != null && !inputValInfo.getEmailInputList().isEmpty()) {
            // The error list is created before the loop, so a category that was checked and fully
            // passed shows an empty list rather than none.
            errorInfo.setEmailErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getEmailInputList()) {
                try {
                    isValidEMail(inputVal);
                } catch (STKValidatorException e) {
                    // Null elements are checked too. They fail the null guard and are stored as
                    // null entries in the error list.
                    errorList = errorInfo.getEmailErrorList();
                    errorList.add(inputVal);
                    errorInfo.setEmailErrorList(errorList);
                }
            }
        }
        // Batch Validation for Credit Card
        if (inputValInfo.getCreditCardInputList() != null && !inputValInfo.getCreditCardInputList().isEmpty()) {
            errorInfo.setCreditCardErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getCreditCardInputList()) {
                try {
                    isValidCreditCard(inputVal);
                } catch (STKValidatorException e) {
                    errorList = errorInfo.getCreditCardErrorList();
                    errorList.add(inputVal);
                    errorInfo.setCreditCardErrorList(errorList);
                }
            }
        }
        // Batch Validation for IP Address
        if (inputValInfo.getIpAddressInputList() != null && !inputValInfo.getIpAddressInputList().isEmpty()) {
            errorInfo.setIpAddressErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getIpAddressInputList()) {
                try {
                    isValidIPAddress(inputVal);
                } catch (STKValidatorException e) {
                    errorList = errorInfo.getIpAddressErrorList();
                    errorList.add(inputVal);
                    errorInfo.setIpAddressErrorList(errorList);
                }
            }
        }
        // Batch Validation for SSN
        if (inputValInfo.getSsnInputList() != null && !inputValInfo.getSsnInputList().isEmpty()) {
            errorInfo.setSsnErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getSsnInputList()) {
                try {
                    isValidSSN(inputVal);
                } catch (STKValidatorException e) {
                    errorList = errorInfo.getSsnErrorList();
                    errorList.add(inputVal);
                    errorInfo.setSsnErrorList(errorList);
                }
            }

        }
        // Batch Validation for URLs
        if (inputValInfo.getUrlInputList() != null && !inputValInfo.getUrlInputList().isEmpty()) {
            errorInfo.setUrlErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getUrlInputList()) {
                try {
                    isValidURL(inputVal);
                } catch (STKValidatorException e) {
                    errorList = errorInfo.getUrlErrorList();
                    errorList.add(inputVal);
                    errorInfo.setUrlErrorList(errorList);
                }
            }
        }
        // Batch Validation for ICD9 Codes
        if (inputValInfo.getIcd9CodeInputList() != null && !inputValInfo.getIcd9CodeInputList().isEmpty()) {
            errorInfo.setIcd9CodeErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getIcd9CodeInputList()) {
                try {
                    isValidICD9Code(inputVal);
                } catch (STKValidatorException e) {
                    errorList = errorInfo.getIcd9CodeErrorList();
                    errorList.add(inputVal);
                    errorInfo.setIcd9CodeErrorList(errorList);
                }
            }
        }
        // Batch Validation for ICD10 Codes
        if (inputValInfo.getIcd10CodeInputList() != null && !inputValInfo.getIcd10CodeInputList().isEmpty()) {
            errorInfo.setIcd10CodeErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getIcd10CodeInputList()) {
                try {
                    isValidICD10Code(inputVal);
                } catch (STKValidatorException e) {
                    errorList = errorInfo.getIcd10CodeErrorList();
                    errorList.add(inputVal);
                    errorInfo.setIcd10CodeErrorList(errorList);
                }
            }
        }
        // Batch Validation for AMA Cat1 Codes
        if (inputValInfo.getAmaCat1InputList() != null && !inputValInfo.getAmaCat1InputList().isEmpty()) {
            errorInfo.setAmaCat1ErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getAmaCat1InputList()) {
                try {
                    isValidAMACat1Code(inputVal);
                } catch (STKValidatorException e) {
                    errorList = errorInfo.getAmaCat1ErrorList();
                    errorList.add(inputVal);
                    errorInfo.setAmaCat1ErrorList(errorList);
                }
            }
        }
        // Batch Validation for AMA Cat2 Codes
        if (inputValInfo.getAmaCat2InputList() != null && !inputValInfo.getAmaCat2InputList().isEmpty()) {
            errorInfo.setAmaCat2ErrorList(new ArrayList<String>());
            for (String inputVal : inputValInfo.getAmaCat2InputList()) {
                try {
                    isValidAMACat2Code(inputVal);
                } catch (STKValidatorException e) {
                    errorList = errorInfo.getAmaCat2ErrorList();
                    errorList.add(inputVal);
                    errorInfo.setAmaCat2ErrorList(errorList);
                }
            }
        }

        LOG.debug("Exiting isValidCreditCard");
        return errorInfo;
    }
    

    /**
     * Reads a message text by key from BaseConfigurator. Used both for the static NULL_MSG and for
     * each call's error text.
     */
    private static String getMessageProperty(String key){
    	return BaseConfigurator.getInstance().getMessageProperty(key);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidXPathString(String inputStr)
            throws STKValidatorException {
        LOG.debug("Entering isValidXPathString");
        LOG.debug("Input:" + inputStr);
        
        String errorMsg = getMessageProperty("Generic_XPath");
        String VALIDATION_TYPE = "XPath_Validation";
        boolean result;
        if(( inputStr == null) || (inputStr.isEmpty()) || (inputStr.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG,  VALIDATION_TYPE + ": " + NULL_MSG, "");
        }
        
        // Applies the XPath rule, with a 1024 cap, to the trimmed value.
        result = isValidByESAPI(VALIDATION_TYPE,inputStr.trim(),"XPath", 1024, false, errorMsg, 
        		errorMsg + ":" + inputStr);		

        LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidXPathString");
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidRuntimeCommand(String command) throws STKValidatorException {
        LOG.debug("Entering isValidRuntimeCommand");
        LOG.debug("Input:" + command);
        
        String errorMsg = getMessageProperty("Generic_RuntimeCommand"); 
        String VALIDATION_TYPE = "RTCommand_Validation";
        boolean result;

        if(( command == null) || (command.isEmpty()) || (command.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG,  VALIDATION_TYPE + ": " + NULL_MSG, null);
        }              

        // The platform separator decides which parent-directory step is searched for below: ../
        // with a / separator, ..\ on Windows.
        String pathSeparator = System.getProperty("file.separator");   

        try {
        	// The ESAPI rule depends on the host: RTCommandWindows when os.name starts with
        	// Windows, RTCommandUnix otherwise.
        	if (isWindows()) {
        		ESAPI.validator().getValidInput(VALIDATION_TYPE,command.trim(),"RTCommandWindows", 1024, false);    
        	} else {
        		ESAPI.validator().getValidInput(VALIDATION_TYPE,command.trim(),"RTCommandUnix", 1024, false);    
        	}
        	// Runs only after the rule check passed, and searches the untrimmed command. An
        	// STKValidatorException thrown here is not one of the caught types, so it leaves the
        	// method directly.
        	if (command.contains(".." + pathSeparator)) {
                throw new STKValidatorException(errorMsg, errorMsg + ":" + command, "");
            }
        } catch (IntrusionException e) {
        	throw new STKValidatorException(errorMsg, errorMsg + ":" + command, STK.getUnderlyingException(e));
        } catch (ValidationException e) {
        	throw new STKValidatorException(errorMsg, errorMsg + ":" + command, STK.getUnderlyingException(e));
        }
        // Reached only when every check passed; each failure leaves through an exception.
        result = true;   
        LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidRuntimeCommand");
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidRuntimeCommand(String[] commands) throws STKValidatorException {
    	// Stops at the first command that throws, so later commands are not checked. An empty
    	// array returns true, and a null array makes the loop throw NullPointerException.
    	for (String command: commands) {
    		isValidRuntimeCommand(command);
    	}
    	return true;
    }


    /**
     * A missing os.name property counts as not Windows, so the Unix-side rules apply.
     */
    private static boolean isWindows() {
    	String osname = System.getProperty("os.name");
    	return osname != null && osname.startsWith("Windows");    	
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isValidFilePath(String filepath) throws STKValidatorException {
        LOG.debug("Entering isValidFilePath");     
        String VALIDATION_TYPE = "FilePath_Validation";
        if (filepath == null || filepath.isEmpty() || filepath.trim().isEmpty()) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + ": " + NULL_MSG, "");
        }    

        String errorMsg = getMessageProperty("Generic_FilePath");
        // The 1024 limit applies to the untrimmed string, before any pattern check.
        if (filepath.length() > 1024) {
        	throw new STKValidatorException(errorMsg, errorMsg + ": Input length too long", "");
        }

        String pathSeparator = System.getProperty("file.separator");
        
        if (isWindows()) {
        	try {
            	//check each invalidPatterns
        		for (String pattern: invalidPatterns) {
        			// On Windows both ../ and ..\ are refused, so either slash style of a parent
        			// step fails.
        			if (filepath.contains(pattern)){
        				throw new STKValidatorException(errorMsg, errorMsg + ":" + filepath, "");
        			}
        		}       		
        		//Check for absolute path
            	if (ESAPI.validator().isValidInput(VALIDATION_TYPE,filepath.trim(),"FilePath", 1024, false)) {
            		// An input that the configured FilePath rule accepts is refused here. That
            		// rule serves as the description of what is not allowed.
            		throw new STKValidatorException(errorMsg, errorMsg + ":" + filepath, "");
            	}
            	// indexOf returns 0 only when the path starts with the separator, so for example
            	// \temp is refused on Windows.
            	if (filepath.indexOf(pathSeparator) == 0) {
            		throw new STKValidatorException(errorMsg, errorMsg + ":" + filepath, "");
            	}
            } catch (IntrusionException e) {
                throw new STKValidatorException(errorMsg, errorMsg + ":" + filepath, STK.getUnderlyingException(e));
            }
        }	else {
        	// With the usual / separator this searches for ../, so a path such as a/../b is
        	// refused.
        	if (filepath.contains(".." + pathSeparator)) {
        		throw new STKValidatorException(errorMsg, errorMsg + ":" + filepath, "");
        	}
        	// A leading separator, as in /etc/x, marks an absolute path and is refused.
        	if (filepath.indexOf(pathSeparator) == 0) {
        		throw new STKValidatorException(errorMsg, errorMsg + ":" + filepath, "");
        	}
        }
        LOG.debug("Result:true");
        LOG.debug("Exiting isValidFilePath");
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isValidText(String inputText, int maxLength)
            throws STKValidatorException {
    	LOG.debug("Entering isValidText.maxLength");
    	LOG.debug("MaxLength:" + maxLength);
        String errorMsg = getMessageProperty("MaxLength_Exceeded");
       
        if((inputText == null) || (inputText.isEmpty()) || (inputText.trim().isEmpty())) {
            LOG.error(NULL_MSG);
            throw new STKValidatorException(NULL_MSG, "SafeString_Validation" + ": " + NULL_MSG, "");
        }
        // The caller's limit is checked on the untrimmed text, and then isValidText(String) still
        // applies its own 1024 cap to the trimmed text. With maxLength 2000, a 1500-character text
        // passes here but fails there.
        if (inputText.length() > maxLength) {
        	LOG.error(errorMsg);
            throw new STKValidatorException(errorMsg, "SafeString_Validation" + ": " + errorMsg, "");
        }
    	LOG.debug("Exiting isValidText.maxLength");
    	return isValidText(inputText);  	
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isValidFile(File file, long maxLength) throws STKValidatorException {
    	LOG.debug("Entering isValidFile");
    	LOG.debug("MaxLength:" + maxLength);
    	StringBuilder errorMsg = new StringBuilder("");
        // checkFile runs with the caller's limit before the whole file is read into memory as one
        // string.
        STKUtil.checkFile(file,maxLength, "FileContent_Validation: ");
        String text = STKUtil.fileToString(file);
    	//Check for file content alphnum and space
  		Pattern pattern = getCompiledPattern(BaseConfigurator.getInstance()
      			.getValidationProperty("SAFESTRING_NOLIMIT", "^[.\\p{Alnum}\\p{Space}]*$"));
      	// With the default expression, the trimmed text may hold only dots, letters, digits and
      	// whitespace; the ^ and $ anchors make find() cover the whole text. An empty configured
      	// expression gives a null pattern and skips this test.
      	if (pattern != null && !pattern.matcher(text.trim()).find()) {
      		errorMsg.append(getMessageProperty("Generic_FileContentUnsafe"));
      	}

  
      	//If binary word, bin is found in the text, report for it
      	if (Pattern.compile(Pattern.quote("bin"), Pattern.CASE_INSENSITIVE).matcher(text).find()) {
         	// The search is a case-insensitive substring match, so words such as Cabinet or binary
         	// also add this message.
         	errorMsg.append(getMessageProperty("Generic_FileContentBinary"));
      	}
          
  
      	//If "CDATA" word is found in the text, report for it
      	if (text.contains("CDATA")) {
      		// Unlike the bin test, this search is case-sensitive.
      		errorMsg.append(getMessageProperty("Generic_FileContentCdata"));
      	}
      	// Findings are only logged as a warning. The method returns true whatever the content, so
      	// the content tests never change the return value.
      	if (errorMsg.length() > 0) {
      		LOG.warn(file.getName() + " " + errorMsg);
      	}
    	LOG.debug("Exiting isValidFile");
        return true;  	
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidXML(File file, long maxLength) throws STKValidatorException { 	
    	LOG.debug("Entering isValidXML");
    	LOG.debug("MaxLength:" + maxLength);
    	String VALIDATION_TYPE = "XMLFile_Validation: ";
    	// The file is checked and read once as text for the DOCTYPE search, then opened again
    	// below for parsing.
    	STKUtil.checkFile(file, maxLength, "XMLFile_Validation: ");
        String text = STKUtil.fileToString(file);
    	FileReader freader = null;
    	String errorMsg = getMessageProperty("Generic_XMLValidation");
    	//If "!DOCTYPE" word is found in the text, report for it
      	if (Pattern.compile(Pattern.quote("!DOCTYPE"), Pattern.CASE_INSENSITIVE).matcher(text).find()) {
         	// A case-insensitive text match rejects the file before any parsing. Even a DOCTYPE
         	// that appears inside a comment causes rejection.
         	LOG.error(errorMsg);
          	throw new STKValidatorException(errorMsg, VALIDATION_TYPE + errorMsg, "");
      	}
    	
    	try {
    		// If the parser does not support the disallow-doctype-decl feature, setFeature throws
    		// ParserConfigurationException. The catch below converts it, so the file is never
    		// parsed without that feature set.
    		SAXParserFactory spf = SAXParserFactory.newInstance();
    		//Let the parser itself refuse any DOCTYPE declaration as well
    		spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    		SAXParser parser = spf.newSAXParser();		
    		freader = new FileReader(file);  		
    		InputSource input = new InputSource(freader);
    		// Any well-formedness error, or a SAXException raised by SaxHandler, becomes an
    		// STKValidatorException that carries the parser message.
    		parser.parse(input,new SaxHandler());
    		// Closing here and again in finally is harmless, because closing an already closed
    		// reader has no effect.
    		freader.close();
    	} catch (SAXException e) {
    		throw new STKValidatorException(e.getMessage(),VALIDATION_TYPE + e.getMessage(), STK.getUnderlyingException(e));
    	} catch (IOException e) {
    		throw new STKValidatorException(e.getMessage(),VALIDATION_TYPE +  e.getMessage(), STK.getUnderlyingException(e));
    	} catch (ParserConfigurationException e) {
    		throw new STKValidatorException(e.getMessage(),VALIDATION_TYPE +  e.getMessage(), STK.getUnderlyingException(e));
    	} finally {
    		// This close matters on the exception paths, where the close above was skipped.
    		try {
    			if (freader != null) {
    				freader.close();
    			}
    		} catch (IOException e) {
    			LOG.error("Exception because of file reader close.");
    		}
    	}
		LOG.debug("Exiting isValidXML");
    	return true; 	
    }

	//Returns the compiled pattern object from cache
	private Pattern getCompiledPattern(String expression){
		Pattern pattern;
        // Null or empty expressions yield null, which callers treat as no pattern check at all.
        if (expression != null && !expression.isEmpty()) {
            // Reuses a cached Pattern; otherwise compiles the expression and stores it under its
            // own text. An invalid expression makes Pattern.compile throw PatternSyntaxException,
            // and nothing is cached.
            if (PATTERN_CACHE.get(expression) != null) {
            	pattern = PATTERN_CACHE.get(expression);
            } else  {
            	pattern = Pattern.compile(expression);
                PATTERN_CACHE.put(expression, pattern);
            }
        } else {
            pattern = null;
 		}
		return pattern;
	}
	
    /**
     * {@inheritDoc}
     */
    public boolean fileQuarantineService(File inputFile, int maxLength, STKConstants.FileType fileType)
            throws STKValidatorException {
    	LOG.debug("Entering fileQuarantineService");
    	LOG.debug("MaxLength:" + maxLength);
    	// fileType must be non-null; calling toString on null here throws NullPointerException
    	// before any check runs.
    	LOG.debug("FileType:" + fileType.toString());

    	// checkFile receives the int limit widened to long, before the extension is looked at.
    	STKUtil.checkFile(inputFile,maxLength, "File_Validation"); 	
    	boolean result = false;
    	String text = null;
        String errorMsg = getMessageProperty("Generic_FileType");
        String errorMsgFileContent = getMessageProperty("Generic_FileContentUnsafe");
        // FilenameUtils.getExtension takes the text after the last dot, so a name without a dot
        // never matches any of the extensions below.
        String extension = FilenameUtils.getExtension(inputFile.getName());

    	// Each case first requires the matching extension, compared ignoring case. A file type not
    	// listed here skips validation, and the method returns false.
    	switch(fileType) {
  			case XML:
  				if (!"xml".equalsIgnoreCase(extension)) {
  					throw new STKValidatorException(errorMsg, errorMsg, "");
  				}
  				// XML files go through checkFile a second time inside isValidXML, with the same
  				// limit.
  				result = isValidXML(inputFile, maxLength);	
  				break;
   			case PROPERTIES:
  				if (!"properties".equalsIgnoreCase(extension)) {
  					throw new STKValidatorException(errorMsg, errorMsg, "");
  				}
  		        text = STKUtil.fileToString(inputFile);
  		    	// Checks the whole file as one string against the PropertiesFile rule, with
  		    	// Integer.MAX_VALUE as the cap. The context prefix comes from the enum's string
  		    	// form.
  		    	result = isValidByESAPI(fileType + "File_Validation", text.trim(), "PropertiesFile", Integer.MAX_VALUE, false, errorMsgFileContent, errorMsgFileContent);
   				break;
   			case TEXT:
  		      	if (!"txt".equalsIgnoreCase(extension)) {
  					throw new STKValidatorException(errorMsg, errorMsg, "");
  				}
  		      	text = STKUtil.fileToString(inputFile);
  		      	// Text files go through validateFile, which chooses between an ESAPI rule and the
  		      	// default pattern.
  		      	result = validateFile(text, "TextFile");
      			break;
   		};
   		
    	LOG.debug("Result:" + result);
    	LOG.debug("Exiting fileQuarantineService");
   		return result;
    }

    /**
     * Validates whole file content. When the property Validator.<fileType> is configured and
     * non-blank, the ESAPI rule named fileType applies; otherwise the SAFESTRING_NOLIMIT pattern
     * does. For TextFile the property looked up is Validator.TextFile. Either way the method
     * returns true or throws.
     */
    private boolean validateFile(String text, String fileType) throws STKValidatorException {
    	boolean result = false;
        String errorMsg = getMessageProperty("Generic_FileContentUnsafe");
   		String validationExtn = BaseConfigurator.getInstance()
      			.getValidationProperty("Validator." + fileType,null);
   		if (validationExtn != null && !validationExtn.isEmpty() && !validationExtn.trim().isEmpty()) {
   		   	result = isValidByESAPI(fileType + "File_Validation", text.trim(), fileType, Integer.MAX_VALUE, false, errorMsg, errorMsg);    		
   		} else {
      		//Check for file content alphnum and space
      		Pattern pattern = getCompiledPattern(BaseConfigurator.getInstance()
          			.getValidationProperty("SAFESTRING_NOLIMIT", "^[.\\p{Alnum}\\p{Space}]*$"));
          	// If the configured expression is empty, pattern is null and the content passes
          	// without a check.
          	if (pattern != null && !pattern.matcher(text.trim()).find()) {
				throw new STKValidatorException(errorMsg,"SafeString_Validation: " + errorMsg,"");		
          	}
			result = true;
   		}
   		return result;
    }

   /**
     * {@inheritDoc}
     */
    public boolean isValidPassword(String inputStr, int maxLength) throws STKValidatorException {
        LOG.debug("Entering isValidPassword");
        boolean result = false;
        
        String VALIDATION_TYPE = "Password_Validation";
        String errorMsg = getMessageProperty("Generic_Password"); 
        String lengthErr = getMessageProperty("Invalid_Length");

        if((inputStr == null) || (inputStr.isEmpty()) || (inputStr.trim().isEmpty())) {
            // Logs the length message, but the exception carries the null message.
            LOG.error(lengthErr);
            throw new STKValidatorException(NULL_MSG, VALIDATION_TYPE + NULL_MSG, "");
        }
        // The minimum of 8 and the caller's maximum both apply to the raw input. With maxLength
        // 20, abc (3) fails here and abcdefgh (8) goes on to the Password rule. A maxLength below
        // 8 rejects every input.
        if ((inputStr.length() < 8) || (inputStr.length() > maxLength)) {
            throw new STKValidatorException(lengthErr, VALIDATION_TYPE + lengthErr, "");
        }
        
       	// The password is passed untrimmed, so spaces count as characters for the rule.
       	result = isValidByESAPI(VALIDATION_TYPE,inputStr,"Password", maxLength, false,errorMsg, errorMsg);

        LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidPassword");
        return result;
    }

   /**
     * {@inheritDoc}
     */
    public boolean isValidPropertiesFile(File propertiesFile, long maxLength) throws STKValidatorException {
        LOG.debug("Entering isValidPropertiesFile");
        boolean result = false;

        String VALIDATION_TYPE = "PropertiesFile_Validation";
        String errorMsg = getMessageProperty("Generic_PropertiesFile");

    	STKUtil.checkFile(propertiesFile,maxLength, VALIDATION_TYPE);  	
    	Properties properties = new Properties();
    	FileInputStream fs = null;
    	try {
    		fs = new FileInputStream(propertiesFile);
    		// Properties.load only produces String keys and values, which is why the cast below
    		// holds.
    		properties.load(fs);
    		//Validate the properties file
    		if (!properties.isEmpty()) {
    			Set<Object> keys = properties.keySet();
    			Iterator<Object> iterator =  keys.iterator();
    			// Each key is checked before its value. The first failure leaves the loop by
    			// exception, so later entries are not checked; an empty file passes.
    			while (iterator.hasNext()) {
    				String key = (String) iterator.next();
    				String value = properties.getProperty(key);
    				isValidByESAPI(VALIDATION_TYPE, key, "PropertiesKey", 1024, false, errorMsg, errorMsg + ":Invalid key:" + key);
    				isValidByESAPI(VALIDATION_TYPE, value, "PropertiesValue", 1024, false,errorMsg, errorMsg + ":Invalid value:" + value);
    			}
    		}	
            // Set only after every entry has passed.
            result = true;
    	} catch (FileNotFoundException e) {
    		throw new STKValidatorException("File not found", "File not found", STK.getUnderlyingException(e));
    	} catch (IOException e) {
    		throw new STKValidatorException("IOException during Properties file validation", 
    				"IOException during Properties file validation", STK.getUnderlyingException(e));
    	} finally {
    		// The stream is closed on every path. A close failure is only logged, so it does not
    		// replace the result or an earlier exception.
    		if (fs != null) {
    			try {
    				fs.close();
    			} catch (IOException e) {
    				LOG.error("IOException during file reader close");
    			}
    		}
    	}

        LOG.debug("Result:" + result);
        LOG.debug("Exiting isValidPropertiesFile");
        return result;
    }
    
    /**
     * Shared ESAPI call. getValidInput throws ValidationException when the input breaks the named
     * rule or exceeds maxLength, and IntrusionException when ESAPI flags an intrusion. Both become
     * an STKValidatorException built from errMsg and errLogMsg, so this method returns true or
     * throws, never false.
     */
    private boolean isValidByESAPI(String validationType, String input, String type, 
    		int maxLength, boolean allowNull, String errMsg, String errLogMsg) throws STKValidatorException {
    	boolean result = false;
    	try {
       		ESAPI.validator().getValidInput(validationType, input, type,maxLength, allowNull);
       		result = true;
    	} catch (ValidationException e) {
    		throw new STKValidatorException(errMsg, errLogMsg, STK.getUnderlyingException(e));
    	} catch (IntrusionException e) {
    		throw new STKValidatorException(errMsg, errLogMsg, STK.getUnderlyingException(e));
    	}
    	return result;
    }
}
