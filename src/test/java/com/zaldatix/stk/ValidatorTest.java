package com.zaldatix.stk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldatix.stk.core.STK;
import com.zaldatix.stk.errors.STKValidatorException;

import org.junit.Test;

/**
 * Validator jobs, called through STK.validator() as an application calls them.
 */
public class ValidatorTest {

	@Test
	public void eMailAddressIsValidatedWithItsMessage() throws Exception {
		assertTrue(STK.validator().isValidEMail("jane.doe@example.com"));
		try {
			STK.validator().isValidEMail("jane@@example");
			fail("a bad e-mail address passed");
		} catch (STKValidatorException e) {
			assertEquals("Invalid e-mail address.", e.getMessage());
		}
	}
}
