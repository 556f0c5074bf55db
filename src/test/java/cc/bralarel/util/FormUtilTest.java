/*
 * Checks form building, filling, labelling and HTML rendering, language labels, lookup maintenance
 * and paged query display against servers started once for the class. One shared mock request
 * carries the username and language cookies that form and table rendering read. The lookup test
 * seeds rows with XmlAddData.insertData and reads the database back through Misc.connDatabase to
 * confirm that updates and deletes reached both tables.
 */
package cc.bralarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormUtilTest {
	static MockHttpServletRequest request = new MockHttpServletRequest();

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
		// The expected HTML below holds English labels such as "User name" and "Name", so the
		// language cookie has to stay "english".
		request.setCookies(new Cookie("username", "admin"), new Cookie("language", "english"));
	}

	@Test
	public void formIsBuiltFilledLabelledAndRendered() {
		HashMap values = new HashMap();
		values.put("username", "jane");
		values.put("dept", "4");
		ArrayList errors = new ArrayList();
		errors.add("user existed");
		StringWriter html = new StringWriter();
		// Form 1 is filled from the values map and the errors list; the call returns the filled
		// Document and writes the rendered HTML into the writer.
		Document doc = new FormUtil().updateAndTransform(request, 1, values, errors, html);
		// The submitted value has to end up as the text of the content element under the field
		// whose name attribute is username.
		Element username = (Element) XmlTool.findNode(doc, "field", "name", "username");
		assertEquals("jane", username.getElementsByTagName("content").item(0).getTextContent());
		String out = html.toString();
		// Passing the whole HTML as the message shows the full output when this first check fails.
		assertTrue(out, out.contains("<h2>User</h2>"));
		assertTrue(out.contains("User name<input type=\"text\" name=\"username\" value=\"jane\">"));
		assertTrue(out.contains("<option value=\"4\" selected>sales</option>"));
		assertTrue(out.contains("<p class=\"error\">user existed</p>"));
		assertTrue(out.contains("<input type=\"hidden\" name=\"_table1\" value=\"userinfo\">"));
	}

	@Test
	public void languageAndLookupServeLabelsAndOptions() {
		// Labels are looked up by language and page number; an unknown language gives an empty map
		// rather than failing.
		assertEquals("Department", new SelectLanguage().get("english", 0).get("dept"));
		assertEquals("添加用户", new SelectLanguage().get("chinese", 99).get("adduser"));
		assertEquals("{}", new SelectLanguage().get("klingon", 0).toString());
		// The sex lookup has two show entries, and female is the second in order.
		Element select = new LookUp().getLookUp("sex");
		assertEquals(2, select.getElementsByTagName("show").getLength());
		assertEquals("female", select.getElementsByTagName("show").item(1).getTextContent());
	}

	@Test
	public void aLookupIsUpdatedWithItsLabelAndDeleted() {
		// The form names the lookup "other", but the seeded rows use "0other"; the assertions show
		// that update and delete act on rows whose stored name is the form name with a leading 0.
		HashMap form = new HashMap();
		form.put("category", "title");
		form.put("name", "other");
		form.put("orderby", "7");
		form.put("language", "english");
		form.put("content", "Other");
		HashMap row = new HashMap();
		row.put("category", "title");
		row.put("name", "0other");
		row.put("orderby", "3");
		// Seeds the lookup row and its English label directly, so update and delete have existing
		// rows to act on.
		XmlAddData.insertData(row, "lookup");
		row = new HashMap();
		row.put("language", "english");
		row.put("content", "other");
		row.put("page", "0");
		row.put("name", "0other");
		XmlAddData.insertData(row, "language");
		String lookupSql = "select orderby from lookup where category='title' and name='0other'";
		String labelSql = "select content from language where language='english' and name='0other'";
		new LookUp().updateLookUp(form);
		assertEquals("7", ((HashMap) Misc.connDatabase(lookupSql).get(0)).get("orderby"));
		assertEquals("[{content=Other}]", Misc.connDatabase(labelSql).toString());
		new LookUp().deleteLookUp(form);
		assertEquals(0, Misc.connDatabase(lookupSql).size());
		assertEquals(0, Misc.connDatabase(labelSql).size());
	}

	@Test
	public void showTablePagesAQuery() {
		StringWriter html = new StringWriter();
		ShowTable table = new ShowTable();
		// The query matches six rows. Page size 4 and page 2 give pages of 4 and 2 rows, so Page
		// and LastPage are both 2; the reverse reading, page 4 of size 2, would make LastPage 3.
		Document doc = table.showTable(request, "select lookup_id, name from lookup where lookup_id < 7 order by lookup_id", 4, 2, html);
		assertEquals("6", doc.getElementsByTagName("Total").item(0).getTextContent());
		assertEquals("2", doc.getElementsByTagName("Page").item(0).getTextContent());
		assertEquals("2", doc.getElementsByTagName("LastPage").item(0).getTextContent());
		// the label row and the two records of the last page
		assertEquals(3, doc.getElementsByTagName("Row").getLength());
		// The rendered table must carry the cell text male and the Name column header.
		assertTrue(html.toString().contains("<td>male</td>"));
		assertTrue(html.toString().contains("<th>Name</th>"));
	}
}
