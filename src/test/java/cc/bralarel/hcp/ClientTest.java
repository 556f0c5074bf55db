/*
 * Tests Client and User against the web servers that WebServers.start brings up, using one mock
 * request whose cookies carry the user admin and the language english. clientForm gives both dates
 * as separate year, month and day fields with unpadded numbers. The tests check that these are
 * stored as ISO dates, that who_add matches the username cookie and that two adds in a row get
 * consecutive ids. The second test posts only the fields that the rendered user form names, so a
 * date field the form leaves out shows up as a wrong stored date.
 */
package cc.bralarel.hcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;
import cc.bralarel.util.Misc;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ClientTest {
	static MockHttpServletRequest request = new MockHttpServletRequest();

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
		request.setCookies(new Cookie("username", "admin"), new Cookie("language", "english"));
	}

	static HashMap clientForm(String name) {
		HashMap form = new HashMap();
		form.put("name", name);
		// Month 3 and day 5 go in unpadded and must come back as 2024-03-05.
		form.put("addtime_y", "2024");
		form.put("addtime_m", "3");
		form.put("addtime_d", "5");
		form.put("user_birthday_y", "1990");
		form.put("user_birthday_m", "12");
		form.put("user_birthday_d", "31");
		return form;
	}

	@Test
	public void clientsAddedInARowGetConsecutiveIds() {
		// A name from the clock keeps rows left by earlier runs out of the queries by name below.
		String name = "c" + System.nanoTime() % 100000000;
		assertTrue(new Client().addClient(request, clientForm(name)));
		assertTrue(new Client().addClient(request, clientForm(name)));
		ArrayList rows = Misc.connDatabase("select client_id, addtime, user_birthday, who_add from client where name='" + name + "' order by client_id");
		assertEquals(2, rows.size());
		HashMap first = (HashMap) rows.get(0);
		int id = Integer.parseInt((String) first.get("client_id"));
		assertTrue(id > 0);
		// The second row's id is exactly one more than the first's, e.g. 41 then 42.
		assertEquals(String.valueOf(id + 1), ((HashMap) rows.get(1)).get("client_id"));
		assertEquals("2024-03-05", first.get("addtime"));
		assertEquals("1990-12-31", first.get("user_birthday"));
		assertEquals("admin", first.get("who_add"));
	}

	@Test
	public void theRenderedClientFormPostsBothDates() throws Exception {
		StringWriter html = new StringWriter();
		new User().createUserForm(request, 2, new HashMap(), new ArrayList(), html);
		String name = "d" + System.nanoTime() % 100000000;
		HashMap typed = clientForm(name);
		HashMap posted = new HashMap();
		// Each name="..." attribute of the rendered form is posted with the value clientForm has
		// for it, or null if it has none, so only fields the form renders reach addClient.
		Matcher names = Pattern.compile("name=\"(\\w+)\"").matcher(html.toString());
		while (names.find()) {
			posted.put(names.group(1), typed.get(names.group(1)));
		}
		assertTrue(new Client().addClient(request, posted));
		HashMap row = (HashMap) Misc.connDatabase("select addtime, user_birthday from client where name='" + name + "'").get(0);
		assertEquals("2024-03-05", row.get("addtime"));
		assertEquals("1990-12-31", row.get("user_birthday"));
	}

	@Test
	public void userFormOffersTheAreaTree() throws Exception {
		StringWriter html = new StringWriter();
		new User().createUserForm(request, 2, new HashMap(), new ArrayList(), html);
		String out = html.toString();
		// The area options must appear in exactly this markup and order, with the label Area
		// present as well.
		assertTrue(out, out.contains("<select name=\"area\"><option value=\"1\">north</option><option value=\"2\">beijing</option><option value=\"3\">south</option></select>"));
		assertTrue(out.contains("Area"));
		assertTrue(out.contains("value=\"6\">female"));
	}
}
