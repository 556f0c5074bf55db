/*
 * Tests user administration: Validate's add-user and login checks, UserInformation's insert,
 * update, password change and delete, saving rights and building the rights form XML, and whether
 * the rendered user form posts what the validator reads. A single static request carries the admin
 * username cookie, which is set once after the servers start. Generated usernames carry a nanoTime
 * suffix so that repeated runs against the same database do not collide.
 */
package cc.bralarel.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.XmlAddData;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UserInformationTest {
	/**
	 * Shared by all tests; its username cookie is set in servers() before any test runs.
	 */
	static MockHttpServletRequest request = new MockHttpServletRequest();

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
		request.setCookies(new Cookie("username", "admin"));
	}

	static HashMap userForm(String username) {
		HashMap form = new HashMap();
		// Alternating key/value entries, read two at a time, so the array must have an even
		// length.
		String[] pairs = {"_table1", "userinfo", "username", username, "realname", "Tester", "password", "secret1",
				"password2", "secret1", "mail_pass", "secret2", "mail_pass2", "secret2", "com_email", "t@localhost",
				"dept", "sales", "hostname", "localhost", "hostname2", "localhost"};
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return form;
	}

	static String column(String column, String username) {
		// Builds the SQL by string concatenation. Returns the first row's value, or null when no
		// row matches, which is what the delete check relies on.
		ArrayList rows = Misc.connDatabase("select " + column + " from userinfo where username='" + username + "'");
		return rows.isEmpty() ? null : (String) ((HashMap) rows.get(0)).get(column);
	}

	@Test
	public void userIsAddedChangedAndDeleted() {
		// The modulo keeps the suffix to at most 8 digits, e.g. "u12345678".
		String name = "u" + System.nanoTime() % 100000000;
		Validate validate = new Validate();
		assertEquals("[]", validate.addUserValid(userForm(name)).toString());
		new UserInformation().insertUser(request, userForm(name));
		assertEquals("Tester", column("realname", name));
		// who_add is expected to be the username cookie of the request passed to insertUser.
		assertEquals("admin", column("who_add", name));
		assertTrue(validate.addUserValid(userForm(name)).contains("user existed"));

		HashMap change = userForm(name);
		change.put("realname", "Changed");
		new UserInformation().updateUser(change);
		assertEquals("Changed", column("realname", name));

		// changePwd takes the current login fields plus matching newpwd1 and newpwd2. Afterwards
		// only the new password is checked by logging in.
		HashMap pwd = ValidateTest.loginForm(name, "secret1");
		pwd.put("newpwd1", "secret3");
		pwd.put("newpwd2", "secret3");
		assertEquals("passwd changed!", new UserInformation().changePwd(pwd));
		assertTrue(validate.login(ValidateTest.loginForm(name, "secret3")));

		new UserInformation().deleteUser(userForm(name));
		assertEquals(null, column("username", name));
	}

	@Test
	public void theRenderedUserFormPostsEveryFieldTheCheckReads() {
		StringWriter html = new StringWriter();
		new FormUtil().updateAndTransform(request, 1, new HashMap(), html);
		HashMap typed = userForm("f" + System.nanoTime() % 100000000);
		HashMap posted = new HashMap();
		// Collects every name="..." attribute matching \w+ in form 1's HTML. For each name it
		// posts the typed value, or null when userForm has no such key. The validator finding
		// nothing wrong means every field it reads appears in the rendered form.
		Matcher names = Pattern.compile("name=\"(\\w+)\"").matcher(html.toString());
		while (names.find()) {
			posted.put(names.group(1), typed.get(names.group(1)));
		}
		assertEquals("[]", new Validate().addUserValid(posted).toString());
	}

	@Test
	public void missingFieldIsRefusedWithItsMessage() {
		HashMap form = userForm("x" + System.nanoTime() % 100000000);
		// Blanking exactly two fields must produce exactly their two messages and nothing else.
		form.put("realname", "");
		form.put("hostname2", "");
		ArrayList errors = new Validate().addUserValid(form);
		assertTrue(errors.contains("wrong realname"));
		assertTrue(errors.contains("smtp hostname should not be null"));
		assertEquals(2, errors.size());
	}

	@Test
	public void rightsAreSavedAndShownInTheRightForm() throws Exception {
		new XmlAddData().operationData("insert into userinfo (user_id, username, password, dept) values (920, 'right920', 'pw', 'sales')");
		HashMap form = new HashMap();
		form.put("username", "right920");
		// "cb" plus a right id grants that right, and "dp" plus a department name grants that
		// department: here two rights and sales.
		form.put("cb1020100", "on");
		form.put("cb1020200", "on");
		form.put("dpsales", "on");
		new UserInformation().addDeptRight(request, form);
		assertEquals(2, new UserInformation().getUserRight("right920").size());
		assertEquals("yes", new UserInformation().getUserDeptRight("right920").get("sales"));

		Document doc = new UserInformation().createRightForm("right920");
		// Maps right_id to has_right across all Rows. A right that was never checked, such as
		// 1010100, is expected to show "no".
		HashMap rights = rowsOf(doc, "right_id", "has_right");
		assertEquals("yes", rights.get("1020100"));
		assertEquals("no", rights.get("1010100"));
		assertEquals("yes", rowsOf(doc, "dept", "access_able").get("sales"));

		// Posting again without cb1020200 must leave only 1020100. addRight is therefore expected
		// to replace the user's rights, not add to them.
		form.remove("cb1020200");
		new XmlAddData().addRight(form);
		assertEquals("{1020100=yes}", new UserInformation().getUserRight("right920").toString());
	}

	/** key -> value of every Row that has both elements. */
	static HashMap rowsOf(Document doc, String key, String value) {
		HashMap result = new HashMap();
		NodeList rows = doc.getElementsByTagName("Row");
		for (int i = 0; i < rows.getLength(); i++) {
			NodeList k = ((Element) rows.item(i)).getElementsByTagName(key);
			NodeList v = ((Element) rows.item(i)).getElementsByTagName(value);
			// Rows lacking either element are skipped. Only the first matching element of each
			// kind is read, and a later Row with the same key overwrites an earlier one.
			if (k.getLength() > 0 && v.getLength() > 0) {
				result.put(k.item(0).getTextContent(), v.item(0).getTextContent());
			}
		}
		return result;
	}
}
