/*
 * Runs STKCSRFService as a filter over every path of an embedded Jetty server and sends it real
 * HTTP requests through HttpURLConnection. Each test calls start with the filter's init parameters
 * given as name/value pairs, and stop shuts the server down after the test. The servlet writes
 * back whatever the filter left in the "csrfToken" request attribute. That lets a test read the
 * issued token from the body and compare it with the Set-Cookie header.
 */
package com.zaldatix.stk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldatix.stk.services.STKCSRFService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Scanner;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Test;

/**
 * The CSRF filter in an embedded Jetty, in front of a servlet that echoes the
 * token the filter hands on.
 */
public class CSRFServiceTest {

	/**
	 * Set by start and stopped after each test; base holds the scheme, host and bound port that
	 * request prefixes to each path.
	 */
	private Server server;
	private String base;

	/** Echoes the token that the filter put in the request. */
	public static class EchoServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			// PrintWriter.print(Object) writes "null" when the filter set no attribute, so a
			// missing token shows up as that text rather than an empty body.
			res.getWriter().print(req.getAttribute("csrfToken"));
		}
	}

	/**
	 * Parameters are read two at a time as name then value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private void start(String... params) throws Exception {
		server = new Server();
		// No port is set here, so the address is known only after start, when base is built from
		// getLocalPort.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		// Only REQUEST dispatches pass through the filter; forwards and error dispatches inside
		// the container skip it.
		FilterHolder filter = context.addFilter(STKCSRFService.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		for (int i = 0; i < params.length; i += 2) {
			filter.setInitParameter(params[i], params[i + 1]);
		}
		context.addServlet(EchoServlet.class, "/");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private HttpURLConnection request(String path, String cookie, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so a test can see the 302 status and its Location header.
		connection.setInstanceFollowRedirects(false);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// Writing a body through getOutputStream turns the request into a POST carrying the body
		// as form data; with no body it stays a GET.
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}

	private static String read(HttpURLConnection connection) throws IOException {
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter makes the whole body one token; getInputStream throws for 4xx
			// replies, so refused requests are checked by status code only.
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Test
	public void postPassesOnlyWithTheTokenOfItsCookie() throws Exception {
		start("csrfTokenName", "csrfToken", "exclude", "/open,/hook");
		HttpURLConnection get = request("/form", null, null);
		String token = read(get);
		// Keeps only "name=value" before the cookie attributes, so the same string can be sent
		// back as a Cookie header.
		String cookie = get.getHeaderField("Set-Cookie").split(";")[0];
		assertEquals("csrfToken=" + token, cookie);
		assertEquals(64, token.length());

		HttpURLConnection post = request("/form", cookie, "csrfToken=" + token);
		assertEquals(200, post.getResponseCode());
		assertEquals(token, read(post));
		// The same cookie is refused with status 400 when the body has no token, a token that
		// differs from the cookie, or when no cookie is sent.
		assertEquals(400, request("/form", cookie, "other=1").getResponseCode());
		assertEquals(400, request("/form", cookie, "csrfToken=forged").getResponseCode());
		assertEquals(400, request("/form", null, "csrfToken=" + token).getResponseCode());
		// "/hook" is in the exclude list, so a POST there passes without any token.
		assertEquals(200, request("/hook", null, "other=1").getResponseCode());
	}

	@Test
	public void badPostIsRedirectedToTheErrorPage() throws Exception {
		start("csrfTokenName", "csrfToken", "csrfErrorPage", "/csrf-error.html");
		// The cookie and body tokens differ ("real" and "forged"); with csrfErrorPage set, the
		// refusal is a redirect instead of 400.
		HttpURLConnection post = request("/form", "csrfToken=real", "csrfToken=forged");
		assertEquals(302, post.getResponseCode());
		assertTrue(post.getHeaderField("Location").endsWith("/csrf-error.html"));
		assertEquals(302, request("/form", null, "other=1").getResponseCode());
	}

	@Test
	public void filterWithoutTokenNameDoesNotStart() throws Exception {
		try {
			// server is assigned before server.start() throws, so the catch block and stop can
			// both still use it.
			start("csrfCookieMaxAge", "60");
			fail("the filter started without csrfTokenName");
		} catch (Exception expected) {
			assertFalse(server.isStarted());
		}
	}
}
