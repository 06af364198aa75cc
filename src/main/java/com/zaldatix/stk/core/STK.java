package com.zaldatix.stk.core;

import com.zaldatix.stk.abstracts.IEncoder;
import com.zaldatix.stk.abstracts.IEncryptor;
import com.zaldatix.stk.abstracts.IValidator;
import com.zaldatix.stk.config.BaseConfigurator;
import com.zaldatix.stk.encoder.DataEncoder;
import com.zaldatix.stk.encryption.DataEncryptor;
import com.zaldatix.stk.validator.DataValidator;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * Entry point of the security toolkit (STK).
 * 
 * Gives access to the validator, the encoder and the encryptor, and offers
 * logging and exception helpers.
 * 
 */
public final class STK {

    static {
        // Load all message text and encryption properties into memory
        BaseConfigurator.getInstance().loadMessageProperties();
        // Runs once, the first time STK is used and before any accessor returns, so message and
        // encryption properties are already loaded when the validator, encoder or encryptor reads
        // them.
        BaseConfigurator.getInstance().loadEncryptionProperties();
    }

    /**
     * Not instantiable; everything is reached through the static methods.
     */
    private STK() {

    }

    /**
     * Method to get instance of IValidator interface implementation
     * 
     * @return instance of IValidator
     */
    public static IValidator validator() {
        return DataValidator.getInstance();
    }

    /**
     * Method to get instance of IEncoder interface implementation
     * 
     * @return instance of IEncoder
     */
    public static IEncoder encoder() {
        return DataEncoder.getInstance();
    }

    /**
     * Method to get instance of IEncryptor interface implementation
     * 
     * @return instance of IEncryptor
     */
    public static IEncryptor encryptor() {
        return DataEncryptor.getInstance();
    }

    /**
     * Get the logger object for the class/interface
     * 
     * @param clazz
     *            An instance of the class
     * @return logger
     */
    public static Logger getLogger(Class clazz) {
        return Logger.getLogger(clazz);
    }

    /**
     * Get the underlying exception
     * 
     * @param e
     *            An instance of throwable
     * @return exception
     */
    public static String getUnderlyingException(Throwable e) {
        StringWriter errors = new StringWriter();
        // Captures the whole stack trace, including the cause chain, as text; e must not be null.
        e.printStackTrace(new PrintWriter(errors));

        return errors.toString();
    }

}
