/*
 * Tests XmlForm's form editor end to end and then renders the result through FormUtil to HTML. The
 * first test checks that each listed shipped form id appears in getFormList. The second builds
 * form 500 in dependent steps: it creates the form, adds data and non-data fields, edits and
 * deletes a field, stores and updates a translation, and finally renders. Each later step keys its
 * map by the xmlform_id or language_id returned by an earlier one, so the steps cannot be
 * reordered.
 */
package cc.bralarel.sysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.ReadProp;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class XmlFormTest {

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
	}

	/**
	 * Returns the first row whose key maps to value, or null if none does. value must be non-null,
	 * because equals is called on it.
	 */
	static HashMap find(ArrayList rows, String key, String value) {
		for (int i = 0; i < rows.size(); i++) {
			if (value.equals(((HashMap) rows.get(i)).get(key))) {
				return (HashMap) rows.get(i);
			}
		}
		return null;
	}

	static String render(int formid) {
		// Deletes the file named <xmlpath><formid>.xml before rendering. File.delete simply
		// returns false if that file does not exist.
		new File(new ReadProp("cc.bralarel.base.config").getValue("xmlpath") + formid + ".xml").delete();
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The username and language cookies give the render a user and a language. "english"
		// matches the language of the translation stored by the test.
		request.setCookies(new Cookie("username", "admin"), new Cookie("language", "english"));
		StringWriter html = new StringWriter();
		new FormUtil().updateAndTransform(request, formid, "form", null, null, html);
		return html.toString();
	}

	@Test
	public void everyShippedFormIsListed() {
		ArrayList listed = new ArrayList();
		for (Object row : new XmlForm().getFormList()) {
			listed.add(((HashMap) row).get("formid"));
		}
		// getFormList yields formid as strings, so each int is converted before the lookup. The
		// failure message shows the missing id together with the whole list.
		for (int formid : new int[] {1, 2, 13, 20, 23, 25, 28, 30, 40, 41, 42, 43, 69, 88, 89, 93, 94, 97, 98, 106}) {
			assertTrue(formid + " " + listed, listed.contains(String.valueOf(formid)));
		}
	}

	@Test
	public void aNewFormIsBuiltEditedTranslatedAndRendered() {
		XmlForm forms = new XmlForm();
		HashMap form = new HashMap();
		form.put("ADD_NEW_FORM", "1");
		form.put("formid", "500");
		form.put("field_name_1", "_formname");
		form.put("sdefault_1", "lookups");
		form.put("field_name_2", "_table1");
		form.put("sdefault_2", "lookup");
		form.put("field_name_3", "_table2");
		form.put("sdefault_3", "");
		assertEquals("2 rows inserted into the database<br><br>", forms.processForm(form));
		// Posting the same ADD_NEW_FORM map a second time must be refused, because formid 500 now
		// exists.
		assertTrue(forms.processForm(form).contains("is in use"));
		assertTrue(find(forms.getFormList(), "sdefault", "lookups") != null);
		assertEquals("[, lookup]", forms.getFormTables("500").toString());
		assertTrue(find(forms.getStruct("lookup"), "field", "orderby") != null);
		assertTrue(forms.getAllTables().toString().contains("xmlform"));

		HashMap data = new HashMap();
		data.put("ADD_NEW_DATA_FIELDS", "1");
		data.put("formid", "500");
		data.put("_table1", "lookup");
		// Keys of the form table__column set to "on" choose which lookup columns become data
		// fields; here those are name and category.
		data.put("lookup__name", "on");
		data.put("lookup__category", "on");
		forms.processForm(data);
		HashMap title = new HashMap();
		title.put("ADD_NEW_NONDATA_FIELDS", "1");
		title.put("formid", "500");
		// The _0 suffix indexes one non-data field. Its field_show "title500" is the message name
		// that the translation later fills in.
		title.put("field_name_0", "msg");
		title.put("field_show_0", "title500");
		title.put("field_type_0", "titlemsg");
		title.put("order_by_0", "0");
		title.put("sdefault_0", "");
		forms.processForm(title);
		ArrayList fields = forms.getFormDetail("500");
		// The 2 rows from the form insert, plus the name and category data fields, plus the msg
		// field, give 5.
		assertEquals(5, fields.size());

		String msgId = (String) find(fields, "field_name", "msg").get("xmlform_id");
		String nameId = (String) find(fields, "field_name", "name").get("xmlform_id");
		String categoryId = (String) find(fields, "field_name", "category").get("xmlform_id");
		HashMap changes = new HashMap();
		changes.put("DO_CHANGES", "1");
		// Changes are keyed by xmlform_id. name becomes a password input and category is flagged
		// with _del_, so the count drops from 5 to 4.
		changes.put(nameId + "_field_type", "password");
		changes.put(nameId + "_field_show", "name");
		changes.put(categoryId + "_field_name", "category");
		changes.put(categoryId + "_del_", "on");
		forms.processForm(changes);
		assertEquals(4, forms.getFormDetail("500").size());

		HashMap translation = new HashMap();
		translation.put("TRANSLATION", "1");
		translation.put("page", "500");
		translation.put("name", "title500");
		translation.put("content_0", "Lookups");
		translation.put("language_0", "english");
		forms.processForm(translation);
		HashMap row = (HashMap) forms.getTranslation(msgId).get(0);
		assertEquals("Lookups", row.get("content"));
		assertEquals("500", ((HashMap) forms.getFormId(msgId).get(0)).get("formid"));
		// The second post replaces index 0 with the language_id returned by getTranslation, so the
		// stored row is expected to be updated in place.
		translation.remove("content_0");
		translation.put("content_" + row.get("language_id"), "Lookup lists");
		translation.put("language_" + row.get("language_id"), "english");
		forms.processForm(translation);
		assertEquals("Lookup lists", ((HashMap) forms.getTranslation(msgId).get(0)).get("content"));

		String out = render(500);
		// The render must show the updated translation as the heading and name as a password input
		// labelled "Name". It must contain no category input.
		assertTrue(out, out.contains("<h2>Lookup lists</h2>"));
		assertTrue(out.contains("Name<input type=\"password\" name=\"name\""));
		assertTrue(!out.contains("name=\"category\""));
	}
}
