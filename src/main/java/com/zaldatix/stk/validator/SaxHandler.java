package com.zaldatix.stk.validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler used by XML validation: every parse error fails the parse.
 */
public class SaxHandler extends DefaultHandler {

	/**
	 * Fails the parse on a recoverable error.
	 * 
	 * @param e the parse error
	 * @throws SAXException always
	 */
	@Override
	public void error(SAXParseException e) throws SAXException {
		// DefaultHandler ignores recoverable errors, so without this rethrow an invalid document
		// would parse to the end and pass validation.
		throw e;
	}

	/**
	 * Fails the parse on a fatal error.
	 * 
	 * @param e the parse error
	 * @throws SAXException always
	 */
	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		// Rethrown so that every parse error, recoverable or fatal, ends the parse the same way.
		throw e;
	}
}
