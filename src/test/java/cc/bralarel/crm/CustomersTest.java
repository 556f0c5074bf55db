/*
 * Tests accounts and contacts as the admin request: adding them, loading them into maps, updating,
 * linking contacts to accounts and deleting. An update edits the map that the get method returned,
 * passes it back and reloads it to confirm the change. Deleting an account is expected to keep its
 * contacts, reset their account_id to "0" and write a backup row.
 */
package cc.bralarel.crm;

import static cc.bralarel.crm.CrmRequest.count;
import static cc.bralarel.crm.CrmRequest.form;
import static cc.bralarel.crm.CrmRequest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CustomersTest {
	static MockHttpServletRequest request;

	@BeforeClass
	public static void servers() throws Exception {
		request = CrmRequest.admin();
	}

	/**
	 * Adds an account with fixed city, phone and fax fields, asserts success and returns the
	 * account_id written back into the form.
	 */
	static int addAccount(String name) {
		HashMap form = form("account", name, "city", "Nanjing", "phone_country_code", "86", "phone_no", "5551000",
				"fax_no", "5551001");
		assertTrue(new Account().addAccount(request, form));
		return Integer.parseInt((String) form.get("account_id"));
	}

	/**
	 * With a null accountId the contact is added on its own; otherwise it goes through
	 * addContactToAccount. Either way the new contact_id is read from the form.
	 */
	static String addContact(String lastName, String accountId) {
		HashMap form = form("last_name", lastName, "first_name", "Ann", "call", "Ms", "com_phone_no", "5552000",
				"mobile_no", "1390000");
		if (accountId == null) {
			new Contact().addContact(request, form);
		} else {
			new Contact().addContactToAccount(request, accountId, form);
		}
		return (String) form.get("contact_id");
	}

	@Test
	public void accountIsAddedLoadedUpdatedAndDeleted() {
		int id = addAccount("Acme");
		HashMap account = new Account().getAccountHashMap(id);
		assertEquals("Acme", account.get("account"));
		assertEquals("5551000", account.get("phone_no"));
		assertEquals("5551001", account.get("fax_no"));
		// An account added without a personal field is expected to load with personal "n".
		assertEquals("n", account.get("personal"));

		String contact = addContact("Lee", String.valueOf(id));
		// Only two fields change; the rest of the loaded map is sent back unchanged.
		account.put("account", "Acme Ltd");
		account.put("fax_no", "5551009");
		assertTrue(new Account().updateAccount(request, account));
		account = new Account().getAccountHashMap(id);
		assertEquals("Acme Ltd", account.get("account"));
		assertEquals("5551009", account.get("fax_no"));

		new Account().deleteAccount(request, id);
		// Loading a deleted account still returns a map, flagged with accountnotexsist = "yes".
		assertEquals("yes", new Account().getAccountHashMap(id).get("accountnotexsist"));
		assertEquals("0", row("select account_id from contact where contact_id=" + contact).get("account_id"));
		assertEquals(1, count("select backup_id from backup where tablename='account' and content like '%Acme Ltd%'"));
	}

	@Test
	public void contactsAreFormedAddedLinkedUpdatedAndDeleted() {
		int account = addAccount("Linked Co");
		String first = addContact("Wang", String.valueOf(account));
		StringWriter html = new StringWriter();
		// The form for an existing account is expected to list its contacts as options and carry
		// the record-right checkbox cb#a#admin.
		new Contact().updateContactForm(request, null, null, account, html);
		assertTrue(html.toString(), html.toString().contains("Salutation<input type=\"text\" name=\"call\""));
		assertTrue(html.toString().contains("<option value=\"" + first + "\">Wang Ann</option>"));
		assertTrue(html.toString().contains("name=\"cb#a#admin\""));

		HashMap contact = new Contact().getContactHashMap(Integer.parseInt(first));
		assertEquals("Ms", contact.get("call"));
		assertEquals("Linked Co", contact.get("account"));
		assertEquals("1390000", contact.get("mobile_no"));
		contact.put("call", "Dr");
		contact.put("mobile_no", "1391111");
		new Contact().updateContact(request, contact);
		contact = new Contact().getContactHashMap(Integer.parseInt(first));
		assertEquals("Dr", contact.get("call"));
		assertEquals("1391111", contact.get("mobile_no"));

		String second = addContact("Zhao", null);
		String third = addContact("Qian", null);
		// Each contact to link is posted as "cb"+id=on next to the target account_id; with the
		// first contact already linked, the account then holds three.
		new Contact().linkContacts2Account(request, form("account_id", String.valueOf(account), "cb" + second, "on", "cb" + third, "on"));
		assertEquals(3, count("select contact_id from contact where account_id=" + account));
		// cancelLink detaches only the checked contact, leaving two.
		new Contact().cancelLink(request, form("cb" + second, "on"));
		assertEquals(2, count("select contact_id from contact where account_id=" + account));

		new Contact().deleteContact(request, form("cb" + third, "on"));
		assertEquals(0, count("select contact_id from contact where contact_id=" + third));
		assertEquals(1, count("select backup_id from backup where tablename='contact' and content like '%Qian%'"));
		// The second contact is removed through Delete rather than Contact; both paths are
		// expected to drop the row.
		new Delete().deleteContact(request, form("cb" + second, "on"));
		assertEquals(0, count("select contact_id from contact where contact_id=" + second));
	}
}
