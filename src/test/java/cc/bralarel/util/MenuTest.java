/*
 * Renders the menu for a user seeded with one right, in the three modes chosen by the flag string.
 * The @BeforeClass method starts the servers and then inserts the user menu910 in department
 * sales, holding right 1020100. show builds a fresh request with username and language cookies
 * plus a username parameter, renders through a MockJspWriter into a mock response and returns the
 * response body.
 */
package cc.bralarel.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockJspWriter;

public class MenuTest {

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
		new XmlAddData().operationData("insert into userinfo (user_id, username, password, flag, dept) values (910, 'menu910', 'pw', 'user', 'sales')");
		// The single right 1020100 is what makes Accounts and Customers appear in the user menu
		// and be checked in the rights editor.
		new XmlAddData().operationData("insert into userright values ('menu910', 1020100)");
	}

	static String show(String user, String flag) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("username", user), new Cookie("language", "english"));
		request.setParameter("username", user);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The flag picks the output: "user" limits the menu to rights held, "all" lists every
		// item, and "ALL" renders the rights editor.
		new Menu().showMenu(request, new MockJspWriter(response), flag);
		try {
			return response.getContentAsString();
		} catch (Exception e) {
			// getContentAsString declares a checked exception, so it is wrapped here and show's
			// callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void userMenuShowsOnlyTheRightsHeHolds() {
		String html = show("menu910", "user");
		assertTrue(html, html.contains("<a href=\"account.jsp\">Accounts</a>"));
		assertTrue(html.contains("Customers"));
		assertFalse(html.contains("adduser.jsp"));
	}

	@Test
	public void completeMenuShowsEveryRight() {
		String html = show("menu910", "all");
		assertTrue(html.contains("adduser.jsp"));
		assertTrue(html.contains("plot.jsp"));
	}

	@Test
	public void rightsEditorChecksHeldRightsAndDepartments() {
		// Only the case differs from the "all" flag in the test above, yet the output is the
		// rights editor with checkboxes.
		String html = show("menu910", "ALL");
		// The held right's checkbox is checked, the unheld 1010100 is not, there is a box for the
		// sales department, and the username is carried in a field value.
		assertTrue(html, html.contains("name=\"cb1020100\" checked"));
		assertTrue(html.contains("name=\"cb1010100\">"));
		assertTrue(html.contains("name=\"dpsales\""));
		assertTrue(html.contains("value=\"menu910\""));
	}
}
