package com.zaldatix.stk;

import static org.junit.Assert.assertEquals;

import com.zaldatix.stk.core.STK;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ANSI mode of encodeMySQLQuery, for an application whose own class loader
 * (as a servlet container gives each web application) holds an
 * appvalidation.properties that asks for it. Its own class: the encoder reads
 * the file once per JVM.
 */
public class MySQLAnsiModeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ansiModeDoublesQuotesOnly() throws Exception {
		File app = new File(folder.getRoot(), "appvalidation.properties");
		Files.write(app.toPath(), "MYSQL_MODE=ANSI\n".getBytes(StandardCharsets.UTF_8));
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		// With a null parent the loader sees only the temporary folder, not the
		// appvalidation.properties on the test class path that sets STANDARD.
		thread.setContextClassLoader(new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}, null));
		try {
			// ANSI mode only doubles quotes and leaves '%' alone, where STANDARD gives
			// "O\'Brien\%".
			assertEquals("O''Brien%", STK.encoder().encodeMySQLQuery("O'Brien%"));
		} finally {
			// Restored so that later tests on this thread do not load resources through the
			// temporary folder.
			thread.setContextClassLoader(previous);
		}
	}
}
