/*
 * Tests notes and file attachments against the live database and the configured CRM directory,
 * using the admin request built once in servers(). Each test adds a record and reads back the id
 * that the add method writes into the passed form map. It then changes or deletes the record by
 * posting a "cb"+id=on checkbox and checks the result with SQL. A deleted note is expected to
 * leave a copy in the backup table, and a deleted attachment to remove its stored file.
 */
package cc.bralarel.crm;

import static cc.bralarel.crm.CrmRequest.count;
import static cc.bralarel.crm.CrmRequest.form;
import static cc.bralarel.crm.CrmRequest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.util.ReadProp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class AttachmentTest {
	static MockHttpServletRequest request;

	@BeforeClass
	public static void servers() throws Exception {
		request = CrmRequest.admin();
	}

	@Test
	public void notesAreAddedUpdatedAndDeleted() {
		HashMap note = form("ref_table", "account", "ref_id", "5", "title", "call back", "content", "on Monday");
		new Attachment().addNote(request, note);
		// addNote puts the new key into the same map it was given, so the id is read back from
		// note.
		String id = (String) note.get("notes_id");
		new Attachment().updateNote(request, form("notes_id", id, "content", "on Tuesday"));
		assertEquals("on Tuesday", row("select content from notes where notes_id=" + id).get("content"));
		// Deletion is selected the way a list page posts it: a checkbox named "cb" plus the id,
		// set to "on".
		new Attachment().deleteNote(request, form("cb" + id, "on"));
		assertEquals(0, count("select notes_id from notes where notes_id=" + id));
		assertEquals(1, count("select backup_id from backup where tablename='notes' and content like '%on Tuesday%'"));
	}

	@Test
	public void anUploadedFileIsRecordedAndDeletedWithItsFile() throws Exception {
		// The upload is written under crmdir, so the directory has to exist before
		// getMultiPartFormInfo runs.
		new File(new ReadProp("cc.bralarel.base.config").getValue("crmdir")).mkdirs();
		MockHttpServletRequest upload = CrmRequest.admin();
		// Parts are separated by CRLF and the boundary XyZ, matching the content type set below,
		// and "--XyZ--" closes the body.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nprice list\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"name\"; filename=\"prices.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n1 apple 2 pears\r\n--XyZ--\r\n";
		upload.setContentType("multipart/form-data; boundary=XyZ");
		upload.setContent(body.getBytes(StandardCharsets.UTF_8));
		HashMap form = new Attachment().getMultiPartFormInfo(upload, "account", "6");
		File file = new File(new ReadProp("cc.bralarel.base.config").getValue("crmdir") + "account/6/prices.txt");
		assertTrue(file.exists());
		// The content "1 apple 2 pears" is 15 bytes; the CRLF before the next boundary belongs to
		// the delimiter, so it is not counted.
		assertEquals("15", form.get("size"));
		new Attachment().addAttachment(request, form);
		String id = (String) form.get("attachment_id");
		assertEquals("prices.txt", row("select name from attachment where attachment_id=" + id).get("name"));

		new Attachment().deleteAttachment(request, form("cb" + id, "on"));
		assertEquals(0, count("select attachment_id from attachment where attachment_id=" + id));
		assertFalse(file.exists());
	}
}
