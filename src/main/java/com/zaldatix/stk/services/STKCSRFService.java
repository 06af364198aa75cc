package com.zaldatix.stk.services;

import com.zaldatix.stk.core.STK;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.Logger;

/**
 * STKCSRFService filter provides CSRF protection services using STK
 */
public class STKCSRFService implements Filter {

	/**
	 * Logger object for logging application logs
	 */
	private static final Logger LOG = STK
			.getLogger(STKCSRFService.class);

	private static final String FILTERED_CONSTANT = "OncePerRequestFilter.FILTERED";
	/**
	 * Number of characters in a generated token; only letters and digits are drawn.
	 */
	private static final int randomCount = 64;
	
	// Instance Members
	private String filterName;
	private String csrfTokenName;
	private int csrfCookieMaxAge;

	/**
	 * Entries are not trimmed, so a space next to a comma becomes part of the excluded path.
	 */
	private static final Pattern splitURLs = Pattern.compile(",");
	private Set<String> excludeURLsSet;
	private String errorPage;

	/**
	 * Destroys the Filter and releases all the resources
	 */
	@Override
	public void destroy() {
		// NoOp
	}

	/**
	 * doFilter method is called each time when user requests for a resource. It
	 * provides CSRF Prevention mechanism.
	 * 
	 * @param request
	 * @param response
	 * @param filterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {

		 HttpServletRequest httpReq = (HttpServletRequest) request;
		 HttpServletResponse httpRes = (HttpServletResponse) response;

		// The key is filterName plus FILTERED_CONSTANT. A forward or include of the same request
		// then skips the CSRF checks the second time.
		if (httpReq.getAttribute(this.getOncePerRequestFilterAttribute()) != null)
				{
			filterChain.doFilter(httpReq, httpRes);
		} else {
			// first time this request is being invoked
			httpReq.setAttribute(this.getOncePerRequestFilterAttribute(),
					Boolean.TRUE);

			csrfFilterService(httpReq, httpRes, filterChain);
		}
	}

	/**
	 * This service provides CSRF Prevention mechanism.
	 * 
	 * @param httpReq
	 * @param httpRes
	 * @param filterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	private void csrfFilterService(HttpServletRequest httpReq,
			HttpServletResponse httpRes, FilterChain filterChain)
			throws IOException, ServletException {
		boolean cookieExists = false;
		String sessionID = "";
		// With no session the ID stays empty, and the cookie name is the bare token name.
		// validateCSRFToken handles that case separately.
		if (httpReq.getSession(false) != null) {
			sessionID = httpReq.getSession(false).getId();
		}

		// Every method other than POST, including PUT and DELETE, takes this branch. It issues the
		// token and checks it only when one is sent.
		if (!"POST".equals(httpReq.getMethod())) {
			Cookie[] cookies = httpReq.getCookies();

			// Check if CSRF Token ( Identified by CSRF_TOKEN_NAME + SessionID
			// ) already exists in Cookies. If found, then reset this value in
			// CSRF_TOKEN_NAME, so that it can be fetched from HTTP Request.
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					// The cookie name includes the session ID, so a new session gets a new token
					// cookie.
					if ((getCsrfTokenName() + sessionID).equals(cookie
							.getName())) {
						// Place CSRF_Token value in HTTP Request.
						httpReq.setAttribute(getCsrfTokenName(),
								cookie.getValue());
						cookieExists = true;
						break;
					}
				}
			}

			// Create Token key as CSRF_TOKEN_NAME + SessionID in cookie
			if (!cookieExists) {
				// With start and end both 0, letters and digits only are drawn, from a
				// SecureRandom.
				String randomStr = RandomStringUtils.random(randomCount, 0, 0,
						true, true, null, new SecureRandom());
				// Put in the request so pages can render it into forms.
				httpReq.setAttribute(getCsrfTokenName(), randomStr);

				Cookie csrfcookie = new Cookie(getCsrfTokenName() + sessionID, randomStr);
				// Max age is in seconds; init sets it to 86400 unless configured.
				csrfcookie.setMaxAge(this.getCsrfCookieMaxAge());
				csrfcookie.setPath(httpReq.getContextPath());
				httpRes.addCookie(csrfcookie);
			}

			// If the request carries a CSRF token parameter, validate it
			// against the cookie value
			String csrfReqToken = httpReq.getParameter(getCsrfTokenName());
			// Here a blank or whitespace-only parameter skips validation. On POST only an empty
			// one is rejected, and whitespace is checked against the cookie.
			if (null != csrfReqToken && !csrfReqToken.isEmpty() && !csrfReqToken.trim().isEmpty()) {
				this.validateCSRFToken(httpReq, httpRes, filterChain, sessionID, csrfReqToken);

			} else {
				// Proceed with next Filter in the Chain
				filterChain.doFilter(httpReq, httpRes);
			}
		} else if (excludeURLsSet.contains(httpReq.getServletPath())) {
			// Proceed with next Filter in the Chain
			filterChain.doFilter(httpReq, httpRes);
		} else {
			String csrfReqToken = httpReq.getParameter(getCsrfTokenName());
			if (null != csrfReqToken && !csrfReqToken.isEmpty()) {
				this.validateCSRFToken(httpReq, httpRes, filterChain, sessionID, csrfReqToken);

			} else {
				LOG.warn("CSRF token not found in request. "
						+ "Redirecting to error page.");
				if (null != this.getErrorPage() && !this.getErrorPage().isEmpty()) {
					httpRes.sendRedirect(this.getErrorPage());
				} else {
					httpRes.sendError(HttpServletResponse.SC_BAD_REQUEST);
				}
				// The chain is not invoked after an error response.
				return;
			}
		}

	}

	/**
	 * This method validates the CSRF token / cookie combination
	 * 
	 * @param httpReq
	 * @param httpRes
	 * @param filterChain
	 * @param sessionID
	 * @param csrfReqToken
	 * @throws IOException
	 * @throws ServletException
	 */
	private void validateCSRFToken(HttpServletRequest httpReq,
			HttpServletResponse httpRes, FilterChain filterChain,
			String sessionID, String csrfReqToken) throws IOException,
			ServletException {
		// Callers always pass a non-empty token, so this empty start value never matches. A match
		// needs a bare-named cookie.
		String emptySessionCookieVal = "";
		Cookie[] cookies = httpReq.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				String cookieName = cookies[i].getName();

				// If we found the cookie, then compare the CSRF Token.
				if ((getCsrfTokenName() + sessionID).equals(cookieName)) {
					if (csrfReqToken.equals(cookies[i].getValue())) {
						// Set Token in Request so that it can be retrieved in
						// JSPs
						LOG.debug("CSRF token matched. Proceed.");
						httpReq.setAttribute(getCsrfTokenName(), csrfReqToken);
						// Let the chain proceed since tokens are verified.
						filterChain.doFilter(httpReq, httpRes);
					} else {
						LOG.warn("CSRF token mis-matched. Redirecting to error page.");
						if (null != this.getErrorPage() && !this.getErrorPage().isEmpty()) {
							httpRes.sendRedirect(this.getErrorPage());
						} else {
							httpRes.sendError(HttpServletResponse.SC_BAD_REQUEST);
						}
					}
					// Return instead of break after Filter Chaining or Error
					// Redirection
					return;
				}// emptySession Case, where the CSRF cookie name carries no session ID
				else if (getCsrfTokenName().equals(cookieName)) {
					// If several bare-named cookies exist, the last one seen is used.
					emptySessionCookieVal = cookies[i].getValue();
				}

			}
			if (null != emptySessionCookieVal
					&& csrfReqToken.equals(emptySessionCookieVal)) {
				LOG.debug("CSRF token matched. Proceed.");
				httpReq.setAttribute(getCsrfTokenName(), csrfReqToken);
				filterChain.doFilter(httpReq, httpRes);
				return;
			}

		}

		LOG.warn("CSRF cookie not found.");
		// sendRedirect and sendError throw IllegalStateException on a committed response, so
		// nothing more is sent then.
		if (httpRes.isCommitted() == false) {
			if (null != this.getErrorPage() && !this.getErrorPage().isEmpty()) {
				httpRes.sendRedirect(this.getErrorPage());
			} else {
				httpRes.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
			return;
		}

	}

	/**
	 * Initializes the Filter with the filter configuration
	 * 
	 * @param filterConfig
	 * @throws ServletException
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.setFilterName(filterConfig.getFilterName());
		String csrfToken = filterConfig.getInitParameter("csrfTokenName");
		// Initialization of CSRF filter is not allowed if CSRF Token not
		// initialized.
		if (null == csrfToken || csrfToken.isEmpty()) {
			// Refusing to start guarantees getCsrfTokenName() is non-null in doFilter.
			throw new ServletException(
					"CSRF Token is Empty. Please initialize as part of CSRF Filter.");
		}
		this.setCsrfTokenName(csrfToken);
		String cookieMaxAge = filterConfig
				.getInitParameter("csrfCookieMaxAge");
		// The default is set first, so a non-numeric value leaves 86400 (24 hours) in place.
		this.setCsrfCookieMaxAge(86400); // 24 hours.
		if (null != cookieMaxAge) {
			try {
				setCsrfCookieMaxAge(Integer.parseInt(cookieMaxAge));
			} catch (NumberFormatException e) {
				LOG.warn("CSRF Cookie maximum age should be an integer. Assigning to default.");
			}
		}

		String excludedURLs = filterConfig.getInitParameter("exclude");
		if (excludedURLs != null) {
			String[] parts = splitURLs.split(excludedURLs);
			this.excludeURLsSet = new HashSet<String>(parts.length);
			for (String cur : parts) {
				this.excludeURLsSet.add(cur);
			}
		} else {
			// An empty set keeps the contains() check in csrfFilterService free of null checks.
			this.excludeURLsSet = new HashSet<String>(0);
		}
		// May be null. Failures then send 400 instead of a redirect.
		this.setErrorPage(filterConfig.getInitParameter("csrfErrorPage"));

	}

	/**
	 * This is used to getOncePerRequestFilterAttribute
	 * 
	 * @return String
	 */
	private String getOncePerRequestFilterAttribute() {
		// Writes the fallback name into the field, so later calls reuse it.
		if (this.getFilterName() == null || this.getFilterName().isEmpty()) {
			this.setFilterName("OncePerRequestFilter");
		}
		return this.getFilterName() + FILTERED_CONSTANT;
	}

	public String getCsrfTokenName() {
		return csrfTokenName;
	}

	public void setCsrfTokenName(String csrfTokenName) {
		this.csrfTokenName = csrfTokenName;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public int getCsrfCookieMaxAge() {
		return csrfCookieMaxAge;
	}

	public void setCsrfCookieMaxAge(int csrfCookieMaxAge) {
		this.csrfCookieMaxAge = csrfCookieMaxAge;
	}

	public String getErrorPage() {
		return errorPage;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}
	
	
}
