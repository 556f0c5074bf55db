/*
 * Each test empties GreenMail and recreates admin@localhost, then puts messages into folders
 * through Mail.save. It reads results back either from the XML Document or JSP output that Mail
 * produces, or straight from GreenMail's stores through stored and inbox. Message numbers passed
 * to Mail follow save order within a folder, starting at 1. Covered here are folder management,
 * paged and sorted lists, searches, message display, attachment saving, sending and drafts, reply
 * and forward forms, flags, copy, move and delete, and Mail.main's output.
 */
package cc.bralarel.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.util.ReadProp;
import cc.bralarel.util.XmlTool;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.servlet.http.Cookie;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockJspWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Webmail jobs as the mail pages call them: MailUser reads admin's mail settings from the CRM userinfo (hosts
 * localhost, login admin@localhost), Mail talks to an in-process GreenMail whose IMAP and SMTP ports the javax.mail
 * system properties point at.
 */
public class MailTest {
	/**
	 * One GreenMail instance serves both SMTP and IMAP on its test ports for the whole class.
	 */
	static GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP_IMAP);
	/**
	 * Shared by every call: the username cookie selects whose settings MailUser reads, and the
	 * language cookie gives the English labels asserted below.
	 */
	static MockHttpServletRequest request = new MockHttpServletRequest();
	/**
	 * The tests build paths as tmpdir + name, so the configured value must end with a separator
	 * for them to reach the files saveFile writes.
	 */
	static String tmpdir = new ReadProp("cc.bralarel.base.config").getValue("tmpdir");

	@BeforeClass
	public static void servers() {
		// The ports go into system properties before the server starts and before any Mail session
		// is made, so javax.mail connects to GreenMail's test ports.
		System.setProperty("mail.imap.port", String.valueOf(ServerSetupTest.IMAP.getPort()));
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		greenMail.start();
		request.setCookies(new Cookie("username", "admin"), new Cookie("language", "english"));
	}

	@AfterClass
	public static void stop() {
		greenMail.stop();
	}

	@Before
	public void emptyMailboxes() {
		// reset drops every message and user, so admin@localhost is recreated with login and
		// password each time; without it, IMAP logins in the next test would fail.
		greenMail.reset();
		greenMail.setUser("admin@localhost", "admin@localhost", "admin");
	}

	static Mail mail() {
		Mail mail = new Mail();
		// A fresh Mail per call, loaded with the settings MailUser finds for the request's
		// username cookie.
		mail.setUserInfo(new MailUser().getUserInfo(request));
		return mail;
	}

	static HashMap form(String... pairs) {
		// Reads pairs as key, value; a later duplicate key replaces the earlier one.
		HashMap form = new HashMap();
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return form;
	}

	static MimeMessage message(String from, String subject, Date received) throws Exception {
		// The anonymous subclass returns a fixed received date, which a plain MimeMessage built
		// this way does not carry.
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties())) {
			public Date getReceivedDate() {
				return received;
			}
		};
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, "admin@localhost");
		message.setSubject(subject);
		return message;
	}

	/** A text message put into folder through the bean, received at the given minute of 1 March 2025. */
	static void deliver(String folder, String from, String subject, String text, int minute) throws Exception {
		// Each minute adds 60000 ms to one base instant, so minute 3 lies 180000 ms after minute 0
		// and the list order by time can be traced.
		MimeMessage message = message(from, subject, new Date(1740787200000L + minute * 60000L));
		message.setText(text);
		mail().save(message, folder);
	}

	static MimeBodyPart attachment(String name, byte[] data, String type) throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, type)));
		part.setFileName(name);
		part.setDisposition(Part.ATTACHMENT);
		return part;
	}

	static List<StoredMessage> stored(String folder) {
		// Reads the folder from GreenMail's own store, bypassing Mail. An absent folder yields an
		// empty list rather than null.
		MailFolder box = greenMail.getManagers().getImapHostManager()
				.getFolder(greenMail.getManagers().getUserManager().getUser("admin@localhost"), folder);
		return box == null ? new ArrayList<>() : box.getMessages();
	}

	static List<StoredMessage> inbox(String email) throws Exception {
		return greenMail.getManagers().getImapHostManager().getInbox(greenMail.getManagers().getUserManager().getUserByEmail(email)).getMessages();
	}

	static List<String> subjects(String folder) throws Exception {
		List<String> subjects = new ArrayList<>();
		for (StoredMessage message : stored(folder)) {
			subjects.add(message.getMimeMessage().getSubject());
		}
		return subjects;
	}

	static List<String> texts(Document doc, String tag) {
		List<String> texts = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagName(tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			texts.add(nodes.item(i).getTextContent());
		}
		return texts;
	}

	/** The given field of each listed message. */
	static List<String> column(Document doc, String tag) {
		List<String> texts = new ArrayList<>();
		NodeList messages = doc.getElementsByTagName("message");
		for (int i = 0; i < messages.getLength(); i++) {
			// Takes the first element with tag inside each message element, in document order.
			texts.add(((Element) messages.item(i)).getElementsByTagName(tag).item(0).getTextContent());
		}
		return texts;
	}

	static Document list(Mail mail, String folder, int pagesize, int fromMsg, String sortkey, String order) throws Exception {
		// The end index is fromMsg + pagesize: fromMsg 2 with pagesize 2 asks for 2 to 4.
		return mail.getMessageList(request, folder, pagesize, fromMsg, fromMsg + pagesize, new ArrayList(), sortkey, order);
	}

	static List<String> names(Document doc) {
		return texts(doc, "name");
	}

	@Test
	public void foldersAreAddedRenamedListedAndDeleted() throws Exception {
		Mail mail = mail();
		// addBox accepts both a form map and a folder name.
		mail.addBox(form("boxname", "INBOX.Work"), null);
		mail.addBox("INBOX.Old", null);
		mail.renameBox(form("originalboxname", "INBOX.Work", "newboxname", "INBOX.Jobs"));
		// The message goes into the renamed folder, so INBOX.Jobs must exist under its new name.
		deliver("INBOX.Jobs", "bob@example.com", "plan", "monday", 1);

		StringWriter out = new StringWriter();
		Document doc = mail.getFolderList(request, new MockJspWriter(out));
		// Names are compared sorted because the folder order itself is not checked.
		assertEquals(Arrays.asList("INBOX", "INBOX.Jobs", "INBOX.Old"), sorted(names(doc)));
		// The parent of INBOX.Jobs's name element carries the folder's total, which must be 1
		// after the single delivery.
		Element jobs = (Element) doc.getElementsByTagName("name").item(names(doc).indexOf("INBOX.Jobs")).getParentNode();
		assertEquals("1", jobs.getAttribute("total"));
		assertEquals("New folder", ((Element) XmlTool.findNode(doc, "field", "name", "boxname")).getElementsByTagName("show").item(0).getTextContent());

		// The form key is "cb" plus the folder name; only INBOX.Jobs holds a message.
		assertTrue(mail.isContainsMsg(form("cbINBOX.Jobs", "on")));
		assertFalse(mail.isContainsMsg(form("cbINBOX.Old", "on")));
		mail.deleteBox(form("cbINBOX.Old", "on"));
		assertEquals(Arrays.asList("INBOX", "INBOX.Jobs"), sorted(names(mail.getFolderList(request, new MockJspWriter(new StringWriter())))));
	}

	static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<>(list);
		copy.sort(null);
		return copy;
	}

	@Test
	public void theListPagesAndSortsByEachKeyBothWays() throws Exception {
		deliver("INBOX", "Carol <carol@example.com>", "banana", "banana bread recipe", 3);
		deliver("INBOX", "alice@example.com", "cherry", "a much longer text than the others", 1);
		deliver("INBOX", "\"Bob\" <bob@example.com>", "apple", "bb", 2);
		deliver("INBOX.Send", "admin@localhost", "sent", "s", 4);
		Mail mail = mail();

		Document doc = list(mail, "INBOX", 10, 0, null, "up");
		// Saved in the order banana, cherry, apple, the list with no sort key shows the last saved
		// first. from shows the display name where the address has one and the bare address
		// otherwise.
		assertEquals(Arrays.asList("apple", "cherry", "banana"), column(doc, "subject"));
		assertEquals(Arrays.asList("Bob", "alice@example.com", "Carol"), column(doc, "from"));
		assertEquals("INBOX", ((Element) XmlTool.findNode(doc, "field", "type", "titlemsg")).getAttribute("name"));

		// Under "up", subjects sort descending: page 0 of size 2 is cherry, banana and the page
		// from 2 holds apple. Under "down" the order is ascending, apple, banana.
		assertEquals(Arrays.asList("cherry", "banana"), column(list(mail, "INBOX", 2, 0, "subject", "up"), "subject"));
		assertEquals(Arrays.asList("apple"), column(list(mail, "INBOX", 2, 2, "subject", "up"), "subject"));
		assertEquals(Arrays.asList("apple", "banana"), column(list(mail, "INBOX", 2, 0, "subject", "down"), "subject"));
		// Minutes 3, 2, 1 belong to banana, apple, cherry, so "up" puts the latest first and
		// "down" reverses it.
		assertEquals(Arrays.asList("banana", "apple", "cherry"), column(list(mail, "INBOX", 10, 0, "time", "up"), "subject"));
		assertEquals(Arrays.asList("cherry", "apple", "banana"), column(list(mail, "INBOX", 10, 0, "time", "down"), "subject"));
		// Descending by code unit: 'a' (97) sorts above 'C' (67), which sorts above 'B' (66).
		assertEquals(Arrays.asList("alice@example.com", "Carol", "Bob"), column(list(mail, "INBOX", 10, 0, "personfrom", "up"), "from"));
		List<String> sizes = column(list(mail, "INBOX", 10, 0, "size", "up"), "size");
		// Under "up" the largest message, the one with the long text, comes first, and sizes
		// strictly fall.
		assertTrue(sizes.toString(), Integer.parseInt(sizes.get(0)) > Integer.parseInt(sizes.get(1)));
		assertTrue(sizes.toString(), Integer.parseInt(sizes.get(1)) > Integer.parseInt(sizes.get(2)));
		HashMap wrong = new MailUser().getUserInfo(request);
		new MailUser().setUserInfo("nobody"); // no userinfo row: the defaults stay
		wrong.put("mailpasswd", "wrong");
		Mail refused = new Mail();
		refused.setUserInfo(wrong);
		// A wrong password turns the list into a Document whose show element carries the login
		// error text.
		assertTrue(texts(list(refused, "INBOX", 10, 0, null, "up"), "show").contains("no such user on this host!"));
		// the same key on another folder lists that folder alone
		assertEquals(Arrays.asList("sent"), column(list(mail, "INBOX.Send", 10, 0, "size", "up"), "subject"));
	}

	@Test
	public void searchesByFlagAndByTextInOneOrAllFolders() throws Exception {
		deliver("INBOX", "alice@example.com", "report March", "numbers", 1);
		deliver("INBOX", "bob@example.com", "lunch", "bring the report", 2);
		deliver("INBOX", "carol@example.com", "other", "nothing", 3);
		deliver("INBOX.Archive", "dave@example.com", "old report", "2024", 4);
		Mail mail = mail();
		// cb plus a message number selects that message, so only message 1 is marked read.
		mail.setMsgFlag("INBOX", form("chooseflag", "read", "cb1", "on"));
		StringWriter out = new StringWriter();
		mail.getBaseSearchForm(request, new MockJspWriter(out));
		String page = out.toString();
		// The search form lists every folder as an option, including INBOX.Archive.
		assertTrue(page, page.contains("<h2>Search mail</h2>"));
		assertTrue(page.contains("Find<input type=\"text\" name=\"findcontent\" value=\"\">"));
		assertTrue(page.contains("<option value=\"INBOX.Archive\">INBOX.Archive</option>"));
		MailFormInfo info = new MailFormInfo();

		info.setTermInfo("unread");
		Document doc = mail.getMessageList(request, info.getTermInfo(), "INBOX", 10, 0, 10, new ArrayList());
		// Messages 2 and 3 stay unread and are listed newest first, and the condition element
		// reads yes.
		assertEquals(Arrays.asList("other", "lunch"), column(doc, "subject"));
		assertEquals("yes", texts(doc, "condition").get(0));

		info.clearTermInfo();
		info.setTermInfo(form("findcontent", "report", "area", "selectfolder", "foldername", "INBOX"));
		// Without searchbody only subjects are matched; with it, lunch also qualifies through its
		// body text.
		assertEquals(Arrays.asList("report March"), column(mail.getMessageList(request, info.getTermInfo(), "INBOX", 10, 0, 10, null), "subject"));
		info.setTermInfo(form("findcontent", "report", "searchbody", "yes", "area", "selectfolder", "foldername", "INBOX"));
		assertEquals(Arrays.asList("lunch", "report March"), column(mail.getMessageList(request, info.getTermInfo(), "INBOX", 10, 0, 10, null), "subject"));
		info.setTermInfo(form("findcontent", "report", "searchbody", "yes", "area", "allfolder"));
		// allfolder also searches INBOX.Archive. "down" sorts subjects ascending, and the folder
		// column tells where each hit lives.
		doc = mail.getMessageList(request, info.getTermInfo(), "INBOX", 10, 0, 10, null, "subject", "down");
		assertEquals(Arrays.asList("lunch", "old report", "report March"), column(doc, "subject"));
		assertEquals(Arrays.asList("INBOX", "INBOX.Archive", "INBOX"), column(doc, "folder"));
	}

	@Test
	public void aMessageIsShownWithItsPartsAndItsAttachmentSaved() throws Exception {
		// The message is mixed: an alternative part with text and HTML, then a PDF attachment. It
		// is saved to INBOX.Work, a folder this test never creates by hand.
		MimeMessage message = message("alice@example.com", "plan", new Date());
		MimeMultipart alternative = new MimeMultipart("alternative");
		MimeBodyPart text = new MimeBodyPart();
		text.setText("plain words");
		MimeBodyPart html = new MimeBodyPart();
		html.setContent("<b>bold words</b>", "text/html");
		alternative.addBodyPart(text);
		alternative.addBodyPart(html);
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(alternative);
		MimeMultipart mixed = new MimeMultipart();
		mixed.addBodyPart(body);
		mixed.addBodyPart(attachment("plan.pdf", "%PDF plan".getBytes(StandardCharsets.UTF_8), "application/pdf"));
		message.setContent(mixed);
		mail().save(message, "INBOX.Work");

		StringWriter out = new StringWriter();
		// Both alternatives are printed in div elements, the attachment is listed by name only, no
		// exception text appears, and displaying sets the SEEN flag in the store.
		mail().displayMessage(request, new MockJspWriter(out), "INBOX.Work", 1);
		String page = out.toString();
		assertTrue(page, page.contains("<h2>plan</h2>"));
		assertTrue(page.contains("<div>plain words</div>"));
		assertTrue(page.contains("<div><b>bold words</b></div>"));
		assertTrue(page.contains("<p class=\"attachment\">plan.pdf</p>"));
		assertFalse(page.contains("Exception"));
		assertTrue(stored("INBOX.Work").get(0).isSet(Flags.Flag.SEEN));

		// Both possible earlier copies are removed first. The first save keeps the plain name, and
		// the second, finding it present, returns the email plus "0" in front of the name, with
		// the same bytes.
		new File(tmpdir + "plan.pdf").delete();
		new File(tmpdir + "admin@localhost0plan.pdf").delete();
		assertEquals("plan.pdf", mail().saveFile("INBOX.Work", 1, "plan.pdf"));
		String second = mail().saveFile("INBOX.Work", 1, "plan.pdf");
		assertEquals("admin@localhost0plan.pdf", second);
		assertEquals("%PDF plan", new String(Files.readAllBytes(new File(tmpdir + second).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void textLineBreaksAndAnHtmlOnlyBodyAreShownAsMarkup() throws Exception {
		deliver("INBOX", "alice@example.com", "lines", "line one\r\nline two", 1);
		MimeMessage html = message("alice@example.com", "soup", new Date());
		html.setContent("<p>Soup today</p>", "text/html");
		mail().save(html, "INBOX");
		StringWriter out = new StringWriter();
		mail().displayMessage(request, new MockJspWriter(out), "INBOX", 1);
		// A CRLF in plain text is printed as "\r<br>\n".
		assertTrue(out.toString(), out.toString().contains("line one\r<br>\nline two"));
		out = new StringWriter();
		// Message 2 is HTML only, and its markup is printed as is inside a div.
		mail().displayMessage(request, new MockJspWriter(out), "INBOX", 2);
		assertTrue(out.toString(), out.toString().contains("<div><p>Soup today</p></div>"));
	}

	@Test
	public void aTopLevelTextAttachmentIsListedAndSavedNotShown() throws Exception {
		MimeMessage message = message("alice@example.com", "plan", new Date());
		MimeMultipart mixed = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("see notes");
		mixed.addBodyPart(text);
		// Being an attachment, the text/plain part is listed by name and its text is never
		// printed.
		mixed.addBodyPart(attachment("notes.txt", "secret notes".getBytes(StandardCharsets.UTF_8), "text/plain"));
		message.setContent(mixed);
		mail().save(message, "INBOX");
		StringWriter out = new StringWriter();
		mail().displayMessage(request, new MockJspWriter(out), "INBOX", 1);
		String page = out.toString();
		assertTrue(page, page.contains("<div>see notes</div>"));
		assertTrue(page.contains("<p class=\"attachment\">notes.txt</p>"));
		assertFalse(page.contains("secret notes"));
		new File(tmpdir + "notes.txt").delete();
		assertEquals("notes.txt", mail().saveFile("INBOX", 1, "notes.txt"));
	}

	@Test
	public void anHtmlOnlyMessageIsRepliedWithItsTextQuoted() throws Exception {
		MimeMessage html = message("alice@example.com", "soup", new Date());
		html.setContent("<p>Soup today</p>", "text/html");
		mail().save(html, "INBOX");
		StringWriter out = new StringWriter();
		// The reply subject gets "Re: ", and the HTML source is quoted with ">" after a newline.
		mail().reply(request, "INBOX", 1, new MockJspWriter(out));
		assertTrue(out.toString(), out.toString().contains("value=\"Re: soup\""));
		assertTrue(out.toString(), out.toString().contains("\n><p>Soup today</p>"));
	}

	@Test
	public void sentMailReachesEveryRecipientWithBothAttachmentsOnceAndIsKept() throws Exception {
		MockHttpServletRequest upload = new MockHttpServletRequest("POST", "/mail.jsp");
		// Multipart upload with boundary B and two file fields, attachment and attachment1. The
		// names and types that uploadFile returns are merged into the form before send.
		String body = "--B\r\nContent-Disposition: form-data; name=\"attachment\"; filename=\"report.pdf\"\r\n"
				+ "Content-Type: application/pdf\r\n\r\n%PDF report\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"attachment1\"; filename=\"photo.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\nPNG photo\r\n--B--\r\n";
		upload.setContentType("multipart/form-data; boundary=B");
		upload.setContent(body.getBytes(StandardCharsets.UTF_8));
		Mail mail = mail();
		HashMap form = form("to", "bob@example.com", "cc", "carol@example.com", "bcc", "dave@example.com", "subject", "报价 March",
				"text", "see attached", "addattachment", "yes");
		form.putAll(mail.uploadFile(upload));
		mail.send(form, null, true);

		// Every to, cc and bcc address gets exactly one copy with a Bcc-free header, the text
		// first and both files after it.
		for (String to : new String[] {"bob@example.com", "carol@example.com", "dave@example.com"}) {
			assertEquals(1, inbox(to).size());
			MimeMessage message = inbox(to).get(0).getMimeMessage();
			assertEquals("报价 March", message.getSubject());
			assertEquals("admin@localhost", message.getFrom()[0].toString());
			assertEquals(null, message.getHeader("Bcc"));
			Multipart parts = (Multipart) message.getContent();
			assertEquals(3, parts.getCount());
			assertEquals("see attached", parts.getBodyPart(0).getContent());
			assertEquals("report.pdf", parts.getBodyPart(1).getFileName());
			assertEquals("photo.png", parts.getBodyPart(2).getFileName());
		}
		// After this send, INBOX.Send holds the message.
		assertEquals(Arrays.asList("报价 March"), subjects("INBOX.Send"));

		// sending needs the SMTP host alone
		HashMap info = new MailUser().getUserInfo(request);
		// An unreachable IMAP host still lets the second send reach the recipient's inbox, so
		// bob's count goes to 2.
		info.put("receivemailhost", "imap.invalid");
		Mail smtpOnly = new Mail();
		smtpOnly.setUserInfo(info);
		smtpOnly.send(form("to", "bob@example.com", "cc", "", "bcc", "", "subject", "short", "text", "s"), null, false);
		assertEquals(2, inbox("bob@example.com").size());

		// saveAsDraft files the message under INBOX.Draft.
		mail.saveAsDraft(form("to", "bob@example.com", "cc", "", "bcc", "", "subject", "later", "text", "draft"));
		assertEquals(Arrays.asList("later"), subjects("INBOX.Draft"));
	}

	@Test
	public void replyAndForwardFormsAreFilledAndTheForwardCarriesTheOriginal() throws Exception {
		MimeMessage first = message("Carol <carol@example.com>", "menu", new Date());
		MimeMultipart soup = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("soup today");
		soup.addBodyPart(text);
		first.setContent(soup);
		mail().save(first, "INBOX");
		MimeMessage second = message("alice@example.com", "plan", new Date());
		MimeMultipart plan = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setText("first line");
		plan.addBodyPart(body);
		plan.addBodyPart(attachment("notes.txt", "secret notes".getBytes(StandardCharsets.UTF_8), "text/plain"));
		second.setContent(plan);
		mail().save(second, "INBOX");

		Mail mail = mail();
		StringWriter out = new StringWriter();
		mail.reply(request, "INBOX", 1, new MockJspWriter(out));
		// The reply to message 1 puts the bare address of a display-named sender into the to
		// field.
		assertTrue(out.toString(), out.toString().contains("name=\"to\" value=\"carol@example.com\""));
		out = new StringWriter();
		mail.reply(request, "INBOX", 2, new MockJspWriter(out));
		String page = out.toString();
		assertTrue(page, page.contains("<h2>Reply</h2>"));
		assertTrue(page.contains("To<input type=\"text\" name=\"to\" value=\"alice@example.com\">"));
		assertTrue(page.contains("value=\"Re: plan\""));
		// Message 2's reply quotes its own first line and nothing from message 1.
		assertTrue(page.contains(">first line"));
		assertFalse(page.contains("soup today"));

		out = new StringWriter();
		// forward takes the message number as a String and marks the form with the hidden
		// forwardmsg field.
		mail.forward(request, "INBOX", "2", new MockJspWriter(out));
		page = out.toString();
		assertTrue(page, page.contains("<h2>Forward</h2>"));
		assertTrue(page.contains("value=\"Fwd: plan\""));
		assertTrue(page.contains("<input type=\"hidden\" name=\"forwardmsg\" value=\"yes\">"));

		// forwardmsg, curfolder and msgnum attach INBOX message 2. Sent to admin itself, it
		// arrives as INBOX message 3 once GreenMail has counted three messages within 5 s.
		mail.send(form("to", "admin@localhost", "cc", "", "bcc", "", "subject", "Fwd: plan", "text", "fyi", "forwardmsg", "yes",
				"curfolder", "INBOX", "msgnum", "2"), null, false);
		assertTrue(greenMail.waitForIncomingEmail(5000, 3));
		out = new StringWriter();
		mail().displayMessage(request, new MockJspWriter(out), "INBOX", 3);
		page = out.toString();
		assertTrue(page, page.contains("<h2>Fwd: plan</h2>"));
		assertTrue(page.contains("<div>fyi</div>"));
		// The forward shows its own text, the original's text and the original's attachment by
		// name, without the attachment's contents.
		assertTrue(page.contains("<div>first line</div>"));
		assertTrue(page.contains("<p class=\"attachment\">notes.txt</p>"));
		assertFalse(page.contains("secret notes"));
	}

	@Test
	public void messagesAreMarkedCopiedMovedAndDeleted() throws Exception {
		deliver("INBOX", "a@example.com", "one", "1", 1);
		deliver("INBOX", "b@example.com", "two", "2", 2);
		deliver("INBOX", "c@example.com", "three", "3", 3);
		Mail mail = mail();
		mail.setMsgFlag("INBOX", form("chooseflag", "read", "cb1", "on", "cb2", "on"));
		// Message 2 is marked read and then unread again, and message 3 is marked answered.
		mail.setMsgFlag("INBOX", form("chooseflag", "unread", "cb2", "on"));
		mail.setMsgFlag("INBOX", form("chooseflag", "reply", "cb3", "on"));
		NodeList listed = list(mail, "INBOX", 10, 0, null, "down").getElementsByTagName("message");
		String flags = "";
		for (int i = 0; i < listed.getLength(); i++) {
			flags += ((Element) listed.item(i)).getAttribute("seen") + ((Element) listed.item(i)).getAttribute("answered") + " ";
		}
		// Flags are seen then answered, y or n: under "down" message 1 (yn), 2 (nn) and 3 (ny)
		// come oldest first.
		assertEquals("yn nn ny ", flags);

		// The bare target Keep lands in INBOX.Keep as a copy, while appendToBox moves three out of
		// INBOX.
		mail.copyToBox(form("curfolder", "INBOX", "targetfolder", "Keep", "cb2", "on"));
		assertEquals(Arrays.asList("two"), subjects("INBOX.Keep"));
		mail.appendToBox(form("curfolder", "INBOX", "targetfolder", "INBOX.Moved", "cb3", "on"));
		assertEquals(Arrays.asList("three"), subjects("INBOX.Moved"));
		assertEquals(Arrays.asList("one", "two"), subjects("INBOX"));
		// Deleting with false moves one into INBOX.Trash. Deleting with true then removes two, now
		// message 1, without adding it to Trash.
		mail.deleteMsg(form("_mailbox", "INBOX", "cb1", "on"), false);
		assertEquals(Arrays.asList("two"), subjects("INBOX"));
		assertEquals(Arrays.asList("one"), subjects("INBOX.Trash"));
		mail.deleteMsg("INBOX", 1, true);
		assertEquals(Arrays.asList(), subjects("INBOX"));
		assertEquals(Arrays.asList("one"), subjects("INBOX.Trash"));
	}

	@Test
	public void mainPrintsTheDecodedSampleSubjects() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured as UTF-8 and restored in finally, even when main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Mail.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String text = printed.toString("UTF-8");
		// Main's printed text must contain both of these fixed strings.
		assertTrue(text, text.contains("JAVA\u4e2d\u001f\u57f9"));
		assertTrue(text.contains("\u00b1\u00b1\u00b3\u00bdIP"));
	}
}
