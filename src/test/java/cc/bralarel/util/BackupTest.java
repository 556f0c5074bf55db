/*
 * Tests XmlAddData.backup together with Backup. Rows are copied into the backup store, deleted,
 * found in Backup's list by their table_id, and restored by posting "cb" plus the backup_id. Other
 * tests check that the rs2Doc listing has as many header cells as data cells, that
 * service_requests backups are keyed by service_id, and that a backup selecting no rows still
 * leaves the listing header correct. Each test bases its ids on a different offset plus nanoTime
 * to avoid clashing with rows from earlier runs.
 */
package cc.bralarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;

import java.io.StringWriter;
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

	/**
	 * The where clause is appended verbatim; the count comes back as a string and is parsed.
	 */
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
		// The backup must run before the delete, because it copies the rows its select query
		// returns.
		assertTrue(XmlAddData.backup(request, rows, "faq"));
		data.operationData("delete from faq where faq_id=" + id);
		assertEquals(0, count("faq_id=" + id));

		String backupId = null;
		NodeList list = new Backup().getList("faq").getElementsByTagName("Row");
		for (int i = 0; i < list.getLength(); i++) {
			Element row = (Element) list.item(i);
			// The loop does not break, so if several rows match, the last one's backup_id wins. If
			// none matches, the form key becomes "cbnull".
			if (String.valueOf(id).equals(row.getAttribute("table_id"))) {
				backupId = row.getAttribute("backup_id");
			}
		}
		HashMap form = new HashMap();
		form.put("cb" + backupId, "on");
		new Backup().getBack(form, "faq");
		assertEquals(1, count("faq_id=" + id + " and title='backed up' and content='answer'"));
	}

	static String backupOf(String table, int id) {
		NodeList list = new Backup().getList(table).getElementsByTagName("Row");
		for (int i = 0; i < list.getLength(); i++) {
			Element row = (Element) list.item(i);
			if (String.valueOf(id).equals(row.getAttribute("table_id"))) {
				return row.getAttribute("backup_id");
			}
		}
		return null;
	}

	@Test
	public void aBackupOfSeveralRowsPutsEachBackAndIsListedUnderItsHeaders() throws Exception {
		int id = 700000 + (int) (System.nanoTime() % 100000);
		XmlAddData data = new XmlAddData();
		data.operationData("insert into faq (faq_id, title, content, who_add) values (" + id + ", 'first', 'a', 'admin'), (" + (id + 1) + ", 'second', 'b', 'admin')");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("username", "admin"));
		assertTrue(XmlAddData.backup(request, "select * from faq where faq_id in (" + id + "," + (id + 1) + ")", "faq"));
		data.operationData("delete from faq where faq_id in (" + id + "," + (id + 1) + ")");
		HashMap form = new HashMap();
		// One backup call saved both rows, so a single backup_id is expected to restore both.
		form.put("cb" + backupOf("faq", id), "on");
		new Backup().getBack(form, "faq");
		assertEquals(1, count("faq_id=" + id + " and title='first' and content='a'"));
		assertEquals(1, count("faq_id=" + (id + 1) + " and title='second' and content='b'"));

		StringWriter html = new StringWriter();
		XmlTool.transform(new FormUtil().getXsl("rs2Doc"), new Backup().getList("faq"), html);
		String[] rows = html.toString().split("</tr>");
		// Splitting on "<th" or "<td" yields one more piece than there are cells, e.g. 3 headers
		// give 4 pieces. Equal lengths mean the header row and the first data row have the same
		// number of cells.
		assertEquals(html.toString(), rows[0].split("<th").length, rows[1].split("<td").length);
	}

	@Test
	public void serviceRequestBackupsAreListedByTheirServiceId() {
		int id = 600000 + (int) (System.nanoTime() % 100000);
		new XmlAddData().operationData("insert into service_requests (service_id, title) values (" + id + ", 'kept service')");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("username", "admin"));
		// For this table the listing's table_id attribute is expected to hold service_id.
		assertTrue(XmlAddData.backup(request, "select * from service_requests where service_id=" + id, "service_requests"));
		assertTrue(backupOf("service_requests", id) != null);
	}

	@Test
	public void aBackupWithoutRowsLeavesTheHeaderToTheNextBackup() throws Exception {
		int id = 500000 + (int) (System.nanoTime() % 100000);
		XmlAddData data = new XmlAddData();
		// Clears earlier service_requests backups so the listing holds only this test's backups.
		data.operationData("delete from backup where tablename='service_requests'");
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setCookies(new Cookie("username", "admin"));
		// This first backup selects no rows, because the id is only inserted afterwards. The
		// listing must still start with the service_id header row, followed by the two rows from
		// the second backup.
		assertTrue(XmlAddData.backup(request, "select * from service_requests where service_id=" + id, "service_requests"));
		data.operationData("insert into service_requests (service_id, title) values (" + id + ", 'one'), (" + (id + 1) + ", 'two')");
		assertTrue(XmlAddData.backup(request, "select * from service_requests where service_id in (" + id + "," + (id + 1) + ")", "service_requests"));

		StringWriter html = new StringWriter();
		XmlTool.transform(new FormUtil().getXsl("rs2Doc"), new Backup().getList("service_requests"), html);
		String[] rows = html.toString().split("</tr>");
		assertTrue(html.toString(), rows[0].contains("<th>service_id</th>") && rows[1].contains("name=\"cb") && rows[2].contains("name=\"cb"));
	}
}
