/*
 * Drives the virtual host flow against the database: account signup, login and profile revision,
 * choosing services and placing orders, domain and mailbox requests, and the admin side that dates
 * orders and edits the service catalogue. processForm returns "OK" on success. Field checks return
 * "OK" followed by their messages, while a duplicate signup name returns only its message. A
 * UserInfo instance keeps the record from signup or login, and getUserInfo hands it to Purchase.
 * The tests share one database, so rows written by one test, such as orders, are visible in the
 * listings another test reads.
 */
package cc.bralarel.vhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class VhostTest {

	/**
	 * The signup key selects the signup branch of processForm; the other entries are the profile
	 * fields it checks.
	 */
	static HashMap signup(String username) {
		HashMap form = new HashMap();
		form.put("signup", "1");
		form.put("username", username);
		form.put("password", "pw1");
		form.put("password2", "pw1");
		form.put("type", "2");
		form.put("company", "Acme");
		form.put("tel", "010-12345678");
		form.put("email", "a@acme.cn");
		form.put("address", "1 Road");
		form.put("province", "江苏");
		form.put("city", "南京");
		return form;
	}

	/**
	 * Login reads username1 and passwd, not the username and password keys that signup uses.
	 */
	static HashMap login(String username, String passwd) {
		HashMap form = new HashMap();
		form.put("login", "1");
		form.put("username1", username);
		form.put("passwd", passwd);
		return form;
	}

	@Test
	public void signUpLogInAndEditTheProfile() {
		assertEquals("OK", new UserInfo().processForm(signup("alice")));
		// A second signup with the same name is refused with only the duplicate-name message, with
		// no leading OK.
		assertEquals("用户名已经存在，请输入其他名字 ", new UserInfo().processForm(signup("alice")));
		HashMap bad = signup("bob");
		bad.put("tel", "123");
		bad.put("password2", "other");
		bad.put("city", "");
		// All three failures are reported at once, in the order phone, password match, city, each
		// after OK and ending in a full-width semicolon.
		assertEquals("OK电话号码不正确，请重新输入；两次密码不一致，请重新输；请输入您所在的城市名称；", new UserInfo().processForm(bad));

		assertTrue(new UserInfo().processForm(login("alice", "wrong")).contains("用户名或密码错误"));
		// The same instance keeps the logged-in record, which getUserInfo then returns.
		UserInfo user = new UserInfo();
		assertEquals("OK", user.processForm(login("alice", "pw1")));
		assertEquals("Acme", user.getUserInfo().get("company"));

		// Revision reuses the signup fields without the signup key, adds the revise flag and the
		// login credentials, then runs processForm, reviseChk and doRevise in that order.
		HashMap revise = signup("alice");
		revise.remove("signup");
		revise.put("revise", "1");
		revise.put("username1", "alice");
		revise.put("passwd", "pw1");
		revise.put("company", "Acme Ltd");
		assertEquals("OK", user.processForm(revise));
		assertEquals("OK", user.reviseChk(revise));
		assertEquals("OK", user.doRevise(revise));
		// A fresh login reads the profile back, proving the new company name was stored and not
		// only held in memory.
		user = new UserInfo();
		user.processForm(login("alice", "pw1"));
		assertEquals("Acme Ltd", user.getUserInfo().get("company"));
	}

	@Test
	public void servicesOfACategoryAreSelectedAndOrdered() throws Exception {
		UserInfo user = new UserInfo();
		// Only signup is done here; the record it leaves in the instance is what addPurchase
		// receives below.
		user.processForm(signup("carol"));
		ServiceList services = new ServiceList();
		HashMap category = new HashMap();
		category.put("cat_id", "1");
		// Category 1 offers two services and category 13 none.
		assertEquals(2, services.serviceList(category).size());
		category.put("cat_id", "13");
		assertEquals(0, services.serviceList(category).size());
		category.put("cat_id", "1");

		HashMap form = new HashMap();
		form.put("cat_id", "1");
		// An svr_idN key set to "on" marks service N as chosen.
		form.put("svr_id1", "on");
		form.put("svr_id2", "on");
		assertTrue(services.chkSelection(form));
		ArrayList selection = services.getSelection();
		assertEquals(2, selection.size());
		new Purchase().addPurchase(user.getUserInfo(), selection);

		int mine = 0;
		// showSql lists every order, so only carol's are counted; both must carry the category
		// name and her signup address.
		ArrayList orders = new PurchaseView().showSql();
		for (int i = 0; i < orders.size(); i++) {
			HashMap order = (HashMap) orders.get(i);
			if ("carol".equals(order.get("username"))) {
				mine++;
				assertEquals("virtual host", order.get("cat_name"));
				assertEquals("1 Road", order.get("address"));
			}
		}
		assertEquals(2, mine);
		// The category map has no svr_id keys, so the check fails when nothing is chosen.
		assertTrue(!services.chkSelection(category));
	}

	/**
	 * Every text field is filled with x, while phone and email get valid values and svr_id3
	 * chooses a service; id 77 is the key that showDomSql reads back.
	 */
	static HashMap domain() {
		HashMap form = new HashMap();
		String[] keys = {"name", "ename", "organization", "eorganization", "country", "ecountry", "province", "eprovince",
				"city", "ecity", "address", "eaddress", "postcode", "fax", "manager", "emanager", "comment"};
		for (int i = 0; i < keys.length; i++) {
			form.put(keys[i], "x");
		}
		form.put("ck", "1");
		form.put("id", "77");
		form.put("telephone", "010-12345678");
		form.put("email", "d@acme.cn");
		form.put("svr_id3", "on");
		return form;
	}

	@Test
	public void domainAndMailboxRequestsAreCheckedAndStored() throws Exception {
		HashMap bad = domain();
		bad.put("email", "nomail");
		bad.remove("svr_id3");
		// A bad email and no chosen service give two messages after OK, and only the first ends in
		// a semicolon.
		assertEquals("OK您的电子邮件有错误，请重新输入；请选择服务选项", new DomainApp().processForm(bad));
		assertEquals("OK", new DomainApp().processForm(domain()));
		assertEquals("d@acme.cn", ((HashMap) new UserView().showDomSql("77").get(0)).get("email"));

		HashMap mailbox = new HashMap();
		mailbox.put("ck", "1");
		mailbox.put("id", "77");
		mailbox.put("username", "info");
		mailbox.put("password", "pw");
		mailbox.put("password2", "pw");
		mailbox.put("svr_id4", "on");
		assertEquals("OK", new PmailApp().processForm(mailbox));
		// Reusing the mailbox name is refused, and so is a password mismatch below; showPmSql then
		// finds only the first mailbox stored under id 77.
		assertEquals("OK用户名已经存在，请重新输入！", new PmailApp().processForm(mailbox));
		mailbox.put("username", "sales");
		mailbox.put("password2", "other");
		assertEquals("OK两次密码不一致，请重新输；", new PmailApp().processForm(mailbox));
		ArrayList boxes = new UserView().showPmSql("77");
		assertEquals(1, boxes.size());
		assertEquals("info", ((HashMap) boxes.get(0)).get("username"));
	}

	@Test
	public void adminSetsOrderDatesAndKeepsTheCatalogue() throws Exception {
		HashMap user = new HashMap();
		user.put("username", "dave");
		user.put("address", "2 Road");
		HashMap service = new HashMap();
		service.put("cat_id", "3");
		service.put("svr_id", "4");
		service.put("svr_name", "mailbox 50M");
		ArrayList selection = new ArrayList();
		selection.add(service);
		new Purchase().addPurchase(user, selection);
		ArrayList orders = new PurchaseView().showSql();
		// Takes the last listed order as the one just added, so this relies on showSql listing the
		// newest order last.
		String pid = (String) ((HashMap) orders.get(orders.size() - 1)).get("purchase_id");
		UpdatePur update = new UpdatePur();
		// Mode 1 sets the start date sdate and mode 2 the date udate; the second call returns the
		// order row with both dates set.
		update.updateSql("2026-01-02", pid, 1);
		HashMap order = (HashMap) update.updateSql("2027-01-02", pid, 2).get(0);
		assertEquals("2026-01-02", order.get("sdate"));
		assertEquals("2027-01-02", order.get("udate"));

		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/serviceadd.jsp");
		post.addParameter("svr_id2", "H2G");
		post.addParameter("svr_name", "host 2G");
		post.addParameter("svr_content", "2G web space");
		post.addParameter("cat_id", "1");
		post.addParameter("length", "12");
		// svr_order is 3, and the test expects the new service as the third entry of showsql's
		// list.
		post.addParameter("svr_order", "3");
		post.addParameter("price", "2000");
		new ServiceAdd().addsql(post);
		ArrayList catalogue = new ServiceView().showsql();
		HashMap added = (HashMap) catalogue.get(2);
		assertEquals("host 2G", added.get("svr_name"));
		// The id is read from the catalogue; initForm loads the service by that id, and updatesql
		// rewrites it from the same request after its price changes.
		String id = (String) added.get("svr_id");
		assertEquals("2000", new ServiceAdd().initForm(id).get("price"));
		post.setParameter("price", "1800");
		new ServiceAdd().updatesql(post, id);
		assertEquals("1800", new ServiceAdd().initForm(id).get("price"));
	}
}
