package cc.bralarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;

import java.util.HashMap;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BackupTest {

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
	}

	static int count(String where) {
		return Integer.parseInt((String) Misc.getHash("select count(*) as n from faq where " + where).get("n"));
	}

	@Test
	public void deletedRowIsBackedUpListedAndPutBack() {
		int id = 800000 + (int) (System.nanoTime() % 100000);
		XmlAddData data = new XmlAddData();
		data.operationData("insert into faq (faq_id, title, content, who_add) values (" + id + ", 'backed up', 'answer', 'admin')");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("username", "admin"));
		String rows = "select * from faq where faq_id=" + id;
		assertTrue(XmlAddData.backup(request, rows, "faq"));
		data.operationData("delete from faq where faq_id=" + id);
		assertEquals(0, count("faq_id=" + id));

		String backupId = null;
		NodeList list = new Backup().getList("faq").getElementsByTagName("Row");
		for (int i = 0; i < list.getLength(); i++) {
			Element row = (Element) list.item(i);
			if (String.valueOf(id).equals(row.getAttribute("table_id"))) {
				backupId = row.getAttribute("backup_id");
			}
		}
		HashMap form = new HashMap();
		form.put("cb" + backupId, "on");
		new Backup().getBack(form, "faq");
		assertEquals(1, count("faq_id=" + id + " and title='backed up' and content='answer'"));
	}
}
