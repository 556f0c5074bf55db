/*
 * Tests login, the cookies a login sets, refusal of closed accounts, right checks, and the
 * fallback when a cookie is absent. loggedIn copies the cookies that setCookie placed on a mock
 * response into a fresh mock request. Request-based checks therefore see what a browser would send
 * back.
 */
package cc.bralarel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;
import cc.bralarel.util.UseCookie;

import java.util.HashMap;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ValidateTest {

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
	}

	/**
	 * The fields a login needs, with _table1 naming the userinfo table.
	 */
	static HashMap loginForm(String username, String password) {
		HashMap form = new HashMap();
		form.put("username", username);
		form.put("password", password);
		form.put("_table1", "userinfo");
		return form;
	}

	/** A request carrying the cookies that setCookie gave the browser. */
	static MockHttpServletRequest loggedIn(String username, String password) {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new UseCookie().setCookie(response, loginForm(username, password), 1);
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(response.getCookies());
		return request;
	}

	@Test
	public void loginSetsCookiesForTheRightPasswordOnly() {
		Validate validate = new Validate();
		assertTrue(validate.login(loginForm("admin", "admin")));
		MockHttpServletRequest request = loggedIn("admin", "admin");
		assertEquals("admin", UseCookie.getCookie(request, "username"));
		assertEquals("english", UseCookie.getCookie(request, "language"));
		// For admin, the test expects userid 1 and language english to be set alongside the
		// username.
		assertEquals("1", UseCookie.getCookie(request, "userid"));
		assertTrue(validate.getUser(request));

		assertFalse(validate.login(loginForm("admin", "wrong")));
		assertFalse(validate.login(loginForm("nobody", "admin")));
	}

	@Test
	public void closedUserIsRefused() {
		// An account whose flag is 'close' must be refused by both login and judge, even with its
		// correct password.
		new UserInformation().update("insert into userinfo (user_id, username, password, flag) values (901, 'closed901', 'pw', 'close')");
		assertFalse(new Validate().login(loginForm("closed901", "pw")));
		assertFalse(new Validate().judge("1010100", "closed901", "pw"));
	}

	@Test
	public void judgeGrantsHeldRightsOnly() {
		Validate validate = new Validate();
		MockHttpServletRequest request = loggedIn("admin", "admin");
		// The request form of judge takes the user from cookies. The three-argument form also
		// checks the password, so a wrong password yields false even for a right admin holds.
		assertTrue(validate.judge(request, "1010100"));
		assertFalse(validate.judge(request, "9999999"));
		assertTrue(validate.judge("1301115", "admin", "admin"));
		assertFalse(validate.judge("1301115", "admin", "wrong"));
	}

	@Test
	public void cookieLookupFallsBackToDefault() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertEquals("english", UseCookie.getCookie(request, "language", "english"));
		// MockHttpServletRequest.setCookies replaces the earlier cookies. The two-argument
		// getCookie returns null for a missing name, while the three-argument form returns the
		// given default.
		request.setCookies(new Cookie("username", "admin"));
		assertEquals("english", UseCookie.getCookie(request, "language", "english"));
		assertEquals(null, UseCookie.getCookie(request, "language"));
		request.setCookies(new Cookie("language", "chinese"));
		assertEquals("chinese", UseCookie.getCookie(request, "language", "english"));
	}
}
