/*
 * Tests query building and saved queries (Query), record rights (Right), FAQ entries and
 * documents, and field checks (CheckInfo). Query methods return SQL strings or a DOM, which the
 * tests run through count or inspect by their Row elements. Rights are posted as checkboxes named
 * "cb#a#<group>" and "cb#m#<group>". Clerks from ProductionTest.clerk show that the same query or
 * rights check answers differently per user and per user status.
 */
package cc.bralarel.crm;

import static cc.bralarel.crm.CrmRequest.count;
import static cc.bralarel.crm.CrmRequest.form;
import static cc.bralarel.crm.CrmRequest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;

public class QueryRightFaqTest {
	static MockHttpServletRequest request;

	@BeforeClass
	public static void servers() throws Exception {
		request = CrmRequest.admin();
	}

	@Test
	public void tablesAreSearchedAndQueriesSavedAndReloaded() throws Exception {
		HashMap account = form("account", "Query Target", "city", "Wuxi");
		new Account().addAccount(request, account);
		Query query = new Query();
		// A non-empty query_name makes search save the SQL it builds under that name, with the
		// partial text "Query Tar" inside it.
		Document found = query.search(request, 10, 1, form("account", "Query Tar", "city", "", "query_name", "tar accounts"), "account");
		assertEquals(2, found.getElementsByTagName("Row").getLength());
		assertEquals(1, count("select query_id from query where query_name='tar accounts' and `sql` like '%Query Tar%'"));

		// getSql builds the SQL without saving it; saveQuery stores it, and getSql by name is
		// expected to return the identical string.
		String sql = query.getSql(request, form("account", "Query", "city", "Wu"), "account");
		query.saveQuery(request, "wuxi accounts", sql, "account");
		assertEquals(sql, new Query().getSql("wuxi accounts", "account"));
		assertEquals(1, count(new Query().getSql("wuxi accounts", "account")));
		// Quick search takes the search text plus one "on" flag per column to search.
		assertEquals(1, count(new Query().getQuickSql(request, form("content_to_search", "Query Targ", "account", "on"), "account")));

		String report = new Query().searchReport(form("search_content", "nobody"));
		assertEquals(0, count(report));
		// These calls only run the generated SQL; no row count is checked.
		count(new Query().searchReport2(form("search_content", "x")));
		count(new Query().searchPurchase(form("search_content", "x")));
		count(new Query().searchPlot(form("search_type", "32account", "search_content", "x"), false));
		// With no matching entries, the actual total is still formatted as "0.00".
		assertEquals("0.00", new Query().searchAccounting(form("search_content", "nothing")).get("total_actual"));
	}

	@Test
	public void aClerkFindsOnlyHisOwnRowsAndAClosedUserNone() throws Exception {
		new Account().addAccount(request, form("account", "Zed Admin", "city", "Zed"));
		HashMap quick = form("content_to_search", "Zed", "account", "on", "city", "on");
		// A clerk with no rights is expected to see none of the admin's Zed rows.
		MockHttpServletRequest clerk = ProductionTest.clerk("quicksearch");
		assertEquals(0, count(new Query().getQuickSql(clerk, quick, "account")));
		// setCookies replaces the whole cookie set, leaving only the username and an admin flag;
		// the result is still expected to be empty.
		clerk.setCookies(new javax.servlet.http.Cookie("username", "quicksearch"), new javax.servlet.http.Cookie("flag", "admin"));
		assertEquals(0, count(new Query().getQuickSql(clerk, quick, "account")));
		// A personal record that the clerk added himself is modifiable for him.
		assertEquals("modifiable", new Right().getDataRight(clerk, form("personal", "n", "_who_add", "quicksearch")));

		new cc.bralarel.util.XmlAddData().operationData("update userinfo set flag='close' where username='quicksearch'");
		// Once the user's flag is "close", getSql is expected to return an empty string.
		assertEquals("", new Query().getSql(clerk, form("account", "Zed"), "account"));
	}

	@Test
	public void contactsAreSearchedWithTheSalutationAmongTheFields() throws Exception {
		// The column call is quoted with backticks because CALL is a reserved word in MySQL.
		new cc.bralarel.util.XmlAddData().operationData("insert into contact (contact_id, last_name, `call`, email) values (9101, 'Callable', 'Dr', 'c@x.cn')");
		Document found = new Query().search(request, 10, 1, form("last_name", "Callable", "call", "", "email", ""), "contact");
		assertEquals(2, found.getElementsByTagName("Row").getLength());
	}

	@Test
	public void recordRightsDecideWhoSeesARecord() throws Exception {
		StringWriter html = new StringWriter();
		new Right().createFormWithRight(request, 2, null, null, html);
		// With no stored rights, the boxes are expected unchecked, one a/m pair per group such as
		// personal and admin.
		assertTrue(html.toString(), html.toString().contains("name=\"cb#a#personal\""));
		assertTrue(html.toString().contains("<input type=\"checkbox\" name=\"cb#a#admin\"><input type=\"checkbox\" name=\"cb#m#admin\">"));

		new Right().addDataRight(request, "account", 9001, form("cb#a#admin", "on", "cb#m#admin", "on"));
		assertEquals("y", new Right().getDataRight("account", 9001).get("admin"));
		html = new StringWriter();
		new Right().createFormWithRight(request, 2, new Right().getDataRight("account", 9001), null, html);
		assertTrue(html.toString(), html.toString().contains("<input type=\"checkbox\" name=\"cb#a#admin\" checked><input type=\"checkbox\" name=\"cb#m#admin\" checked>"));
		// The update replaces the stored rights: only personal remains, set to "n" because only
		// its cb#a box was checked.
		new Right().updateDataRight(request, "account", 9001, form("cb#a#personal", "on"));
		assertEquals("{personal=n}", new Right().getDataRight("account", 9001).toString());
		html = new StringWriter();
		new Right().createFormWithRight(request, 2, new Right().getDataRight("account", 9001), null, html);
		assertTrue(html.toString().contains("<input type=\"checkbox\" name=\"cb#a#personal\" checked><input type=\"checkbox\" name=\"cb#m#personal\">"));

		MockHttpServletRequest other = ProductionTest.clerk("outsider");
		// This row puts outsider in the sales group.
		new cc.bralarel.util.XmlAddData().operationData("insert into user_data_right (user_data_right_id, username, access_right) values (9001, 'outsider', 'sales')");
		// A record limited to personal and added by someone else is hidden from outsider. One that
		// grants sales, his group, with "n" is read-only to him, and admin can modify any record.
		assertEquals("notaccessable", new Right().getDataRight(other, form("personal", "n", "_who_add", "admin")));
		assertEquals("accessonly", new Right().getDataRight(other, form("sales", "n", "_who_add", "admin")));
		assertEquals("modifiable", new Right().getDataRight(request, form("personal", "n", "_who_add", "someone")));
		// The three-argument form, with right code 1093410 and "modifiable" requested, is expected
		// to yield accessonly for this user.
		assertEquals("accessonly", new Right().getDataRight(other, "1093410", "modifiable"));
	}

	@Test
	public void faqEntriesAreAddedShownAndModified() throws Exception {
		Addfaq faq = new Addfaq();
		assertTrue(faq.indexRight(request));
		HashMap entry = form("title", "How to print", "category", "print", "content", "Press print.", "duration", "30");
		faq.addToFaq(request, entry);
		String id = (String) entry.get("faq_id");
		// addToFaq writes faq_id back into the entry, and callContent returns the stored content
		// for that id.
		assertEquals("Press print.", new CallContent().callContent(id).get("content"));
		assertTrue(new Display().display().toString().contains("How to print"));

		StringWriter html = new StringWriter();
		faq.show(request, "rs2Doc", "where faq_id=" + id, html, 0);
		assertTrue(html.toString(), html.toString().contains("<td>How to print</td>"));

		// modifyRecord picks the entry by delid and is expected to replace its content.
		assertTrue(new Modify().modifyRecord(request, form("title", "How to print", "content", "Press Ctrl+P.", "importance", "high", "delid", id)));
		assertEquals("Press Ctrl+P.", new CallContent().callContent(id).get("content"));

		AddDocument document = new AddDocument();
		assertTrue(document.validate("admin"));
		// This id serves as the record id for the upload below and is passed to addFile.
		int fileId = document.id(request, form());
		MockHttpServletRequest upload = CrmRequest.admin();
		new java.io.File(new cc.bralarel.util.ReadProp("cc.bralarel.base.config").getValue("crmdir")).mkdirs();
		upload.setContentType("multipart/form-data; boundary=B1");
		// This part has no Content-Type header; its filename, manual.txt, is expected to be stored
		// as the entry's content.
		upload.setContent(("--B1\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nmanual\r\n--B1\r\n"
				+ "Content-Disposition: form-data; name=\"content\"; filename=\"manual.txt\"\r\n\r\nread me\r\n--B1--\r\n")
				.getBytes(StandardCharsets.UTF_8));
		HashMap withFile = document.getMultiPartFormInfo(upload, "faq", String.valueOf(fileId));
		assertTrue(document.addFile(request, withFile, fileId));
		assertEquals("manual.txt", new CallContent().callContent(String.valueOf(fileId)).get("content"));
		// Adding the file is expected to create exactly one data_right row for the faq id.
		assertEquals(1, count("select data_right_id from data_right where ref_table='faq' and ref_id=" + fileId));
	}

	@Test
	public void checkInfoReportsEachWrongField() {
		CheckInfo check = new CheckInfo();
		// Each failing field adds "<field> wrong" in the fixed order telephone, email, company,
		// postcode, address, fax; empty values fail as well as malformed ones.
		assertEquals("[telephone wrong, email wrong, company wrong, postcode wrong, address wrong, fax wrong]",
				check.check(form("telephone", "1", "email", "x", "company", "", "postcode", "", "address", "", "fax", "2")).toString());
		assertEquals("[]", check.check(form("telephone", "010-12345678", "email", "a@b.cn", "company", "Acme", "postcode",
				"210000", "address", "1 Road", "fax", "010-12345679")).toString());
	}
}
