/*
 * Builds the contact edit form as an XML document and writes contact rows and their phone rows to
 * the database. getContactHashMap reads one contact and four phone rows (company phone, personal
 * fax, mobile, personal phone) and flattens them into one map with prefixed keys. The create*Form
 * helpers split that flat map back into one map per phone row, so updateContact and addContact can
 * write the contact row and the four phone rows from a single submitted map. cancelLink,
 * linkContacts2Account and deleteContact loop over the ids from Misc.getCheckboxInfo, and every
 * writer borrows one pooled connection and returns it in a finally block.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.UseCookie;
import cc.bralarel.util.XmlAddData;
import cc.bralarel.util.XmlTool;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Contact extends BaseJB {

    /**
     * Assembles the form in a fixed order. Form template 13 is renamed and given the rights
     * fields. Submitted values and error messages are merged in when present, display labels are
     * applied, and contact lookups are added last. The result is transformed with the form's XSL
     * into out only when out is non-null. It is then written to System.out in every case, where a
     * failure only prints a stack trace, and the document is returned either way.
     */
    public Document updateContactForm(HttpServletRequest request, HashMap formInfo,
                                      ArrayList errMessage, int account_id, Writer out) {
        FormUtil formUtil = new FormUtil();
        HashMap langInfo = formUtil.getLangInfo(request, 13);
        String xsl = formUtil.getXsl(13);
        Document xmlDoc = formUtil.createXml(13);
        xmlDoc = XmlTool.changeFormName(xmlDoc, "modify_contact");
        Right right = new Right();
        xmlDoc = right.addRightForm(xmlDoc);
        if (formInfo != null) {
            xmlDoc = formUtil.updateFormXml(xmlDoc, formInfo, "content");
        }
        if (errMessage != null) {
            xmlDoc = formUtil.addErrMessage(xmlDoc, errMessage);
        }
        xmlDoc = formUtil.updateShow(xmlDoc, langInfo);
        // Account ids 0 and -100 skip the lookup, so no contact query runs for them. Any other id,
        // for example 42, fills both dropdowns with the contacts whose account_id is 42.
        if (account_id != 0 && account_id != -100) {
            xmlDoc = this.setContactLookup(xmlDoc, account_id);
        }
        if (out != null) {
            XmlTool.transform(xsl, xmlDoc, out);
        }
        try {
            XmlTool.write(xmlDoc, System.out);
        } catch (Exception ep) {
            ep.printStackTrace();
        }
        return xmlDoc;
    }

    /**
     * Queries the account's contacts once and reuses that one list for both the contact_asst_id
     * and contact_manager_id select elements. The two dropdowns therefore get identical options,
     * in the order the query returns the rows.
     */
    private Document setContactLookup(Document document, int account_id) {
        String selectSql = "select last_name, first_name, contact_id from contact " +
                "where account_id=" + account_id;
        dout(selectSql);
        ArrayList contactArray = Misc.connDatabase(selectSql);
        Node asstSelect = XmlTool
                .findNode(document, "select", "name", "contact_asst_id");
        dout("============= " + asstSelect.getNodeName());
        Node managerSelect = XmlTool.findNode(document, "select", "name",
                "contact_manager_id");
        document = this.addLookup(document, asstSelect, contactArray);
        document = this.addLookup(document, managerSelect, contactArray);
        return document;
    }

    /**
     * Appends one show element per row to select. It passes the contact id as value and "last_name
     * first_name" as name to XmlTool.createAttr, and also uses that joined name as the element's
     * text. For example, a row with last_name Doe, first_name Jane and contact_id 7 gives value 7
     * and the name and text "Doe Jane". An empty list leaves select unchanged and returns the same
     * document.
     */
    private Document addLookup(Document document, Node select,
                               ArrayList contactArray) {
        for (int i = 0; i < contactArray.size(); i++) {
            String contactName = (String) ((HashMap) contactArray.get(i)).get("last_name") + " " + (String) ((HashMap) contactArray.get(i)).get("first_name");
            String contact_id = (String) ((HashMap) contactArray.get(i))
                    .get("contact_id");
            Element show = document.createElement("show");
            XmlTool.createAttr(document, show, "value", contact_id, "name",
                    contactName);
            show.appendChild(document.createTextNode(contactName));
            select.appendChild(show);
        }
        return document;
    }

    /**
     * Detaches each checked contact from its account by setting account_id to 0. It records the
     * username cookie as who_modify and the database's now() as modified_time. A non-numeric id
     * makes parseInt throw inside the try, which ends the loop, and contacts updated before it
     * stay updated.
     */
    public void cancelLink(HttpServletRequest request, HashMap formInfo) {
        UseCookie usec = new UseCookie();
        String userName = usec.getCookie(request, "username");
        ArrayList contactArray = Misc.getCheckboxInfo(formInfo);
        UConnPool connPool = new UConnPool();
        Connection connt = null;
        PreparedStatement stmt = null;
        try {
            connt = connPool.getConn();
            String updateSql = null;
            for (int i = 0; i < contactArray.size(); i++) {
                int contact_id = Integer.parseInt((String) contactArray.get(i));
                updateSql = "update contact set " +
                        "account_id=0, " +
                        "who_modify=?" +
                        "," + " modified_time=" + "now()" +
                        " where contact_id=" + contact_id;
                // A new statement is prepared for each contact because the id is part of the SQL
                // text, while only who_modify is bound as a parameter.
                stmt = connt.prepareStatement(updateSql);
                stmt.setString(1, userName);
                stmt.executeUpdate();
                stmt.close();
                dout("cancel link is ok");
            }
        } catch (Exception e) {
            dout(e);
        } finally {
            try {
                // Runs after success or failure so the borrowed connection goes back to the pool.
                // If getConn failed, connt is still null when it is handed back.
                connPool.returnConn(connt);
            } catch (Exception ep) {
                dout(ep);
            }
        }
    }

    /**
     * Performs the same per-contact update as cancelLink but sets account_id to the form's
     * account_id. That value is parsed before the try, so a missing or non-numeric account_id
     * throws to the caller before any connection is taken.
     */
    public void linkContacts2Account(HttpServletRequest request, HashMap formInfo) {
        UseCookie usec = new UseCookie();
        String userName = usec.getCookie(request, "username");
        int account_id = Integer.parseInt((String) formInfo.get("account_id"));
        ArrayList contactArray = Misc.getCheckboxInfo(formInfo);
        UConnPool connPool = new UConnPool();
        Connection connt = null;
        PreparedStatement stmt = null;
        try {
            connt = connPool.getConn();
            String updateSql = null;
            for (int i = 0; i < contactArray.size(); i++) {
                int contact_id = Integer.parseInt((String) contactArray.get(i));
                updateSql = "update contact set " +
                        "account_id=" + account_id + "," +
                        " who_modify=?" +
                        "," + " modified_time=" +
                        "now()" + " where contact_id=" + contact_id;
                stmt = connt.prepareStatement(updateSql);
                stmt.setString(1, userName);
                stmt.executeUpdate();
                stmt.close();
                dout("update is ok");
            }
        } catch (Exception e) {
            dout(e);
        } finally {
            try {
                // Returns the connection even when an update failed part way through the list.
                connPool.returnConn(connt);
            } catch (Exception ep) {
                dout(ep);
            }
        }
    }

    /**
     * Puts account_id into the caller's own map, so the caller sees the change, then delegates to
     * addContact and drops its boolean result.
     */
    public void addContactToAccount(HttpServletRequest request,
                                    String account_id, HashMap formInfo) {
        formInfo.put("account_id", account_id);
        this.addContact(request, formInfo);
    }

    /**
     * Runs five single-row lookups for one id. The first reads the contact left-joined to account,
     * which adds the account column. The other four each read one phone row, for com_phone,
     * personal_fax, mobile and personal_phone. The phone values are copied into formInfo under
     * prefixed keys. The rights map from Right.getDataRight is merged last, so its keys overwrite
     * any equal keys already present.
     */
    public HashMap getContactHashMap(int contact_id) {
        String contactSql = "select ref_id, ref_table, contact_id, last_name, first_name, sex, title, `call`, job_title, email, " +
                "contact.account_id, mail_stop, time_zone, contact_asst_id, contact_manager_id, never_call, never_mail, " +
                "personal_address, personal_city, personal_state, " +
                "personal_post_code, birthday, account " +
                "from contact left join account on contact.account_id=account.account_id " +
                "where contact_id=" +
                contact_id;
        String phoneSql = "select phone_id, country_code, no, ext from phone where " +
                "ref_table=" +
                        "'" + "contact" + "'" +
                " and ref_id=" + contact_id + " and name=" +
                        "'" + "com_phone" + "'";
        String faxSql = "select phone_id, country_code, no, ext from phone where " +
                "ref_table=" +
                        "'" + "contact" + "'" +
                " and ref_id=" + contact_id + " and name=" +
                        "'" + "personal_fax" + "'";
        String mobileSql = "select phone_id, country_code, no, ext from phone where " +
                "ref_table=" +
                        "'" + "contact" + "'" +
                " and ref_id=" + contact_id + " and name=" +
                        "'" + "mobile" + "'";
        String pPhoneSql = "select phone_id, country_code, no, ext from phone where " +
                "ref_table=" +
                        "'" + "contact" + "'" +
                " and ref_id=" + contact_id + " and name=" +
                        "'" + "personal_phone" + "'";
        Misc msc = new Misc();
        HashMap formInfo = msc.getHash(contactSql);
        HashMap phoneInfo = msc.getHash(phoneSql);
        HashMap faxInfo = msc.getHash(faxSql);
        HashMap mobileInfo = msc.getHash(mobileSql);
        HashMap pPhoneInfo = msc.getHash(pPhoneSql);
        // Only the company phone's country_code is kept, as phone_country_code. Each create*Form
        // helper later writes this one code into all four phone rows.
        formInfo.put("phone_country_code", (String) phoneInfo
                .get("country_code"));
        formInfo = this.addFaxForm(formInfo, faxInfo);
        formInfo = this.addMobileForm(formInfo, mobileInfo);
        formInfo = this.addPhoneForm(formInfo, phoneInfo);
        formInfo = this.addPPhoneForm(formInfo, pPhoneInfo);
        Right right = new Right();
        HashMap rightInfo = right.getDataRight("contact", contact_id);
        formInfo.putAll(rightInfo);
        return formInfo;
    }

    /**
     * Copies the personal_fax row's no, ext and phone_id to fax_no, fax_ext and fax_id, the keys
     * createFaxForm reads back.
     */
    private HashMap addFaxForm(HashMap formInfo, HashMap faxInfo) {
        formInfo.put("fax_no", (String) faxInfo.get("no"));
        formInfo.put("fax_ext", (String) faxInfo.get("ext"));
        formInfo.put("fax_id", (String) faxInfo.get("phone_id"));
        return formInfo;
    }

    /**
     * Copies the com_phone row into com_phone_no, com_phone_ext and com_phone_id, the keys
     * createPhoneForm reads back.
     */
    private HashMap addPhoneForm(HashMap formInfo, HashMap phoneInfo) {
        formInfo.put("com_phone_no", (String) phoneInfo.get("no"));
        formInfo.put("com_phone_ext", (String) phoneInfo.get("ext"));
        formInfo.put("com_phone_id", (String) phoneInfo.get("phone_id"));
        return formInfo;
    }

    /**
     * No extension is copied for the mobile row, only no and phone_id. This matches
     * createMobileForm, which writes no ext.
     */
    private HashMap addMobileForm(HashMap formInfo, HashMap mobileInfo) {
        formInfo.put("mobile_no", (String) mobileInfo.get("no"));
        formInfo.put("mobile_id", (String) mobileInfo.get("phone_id"));
        return formInfo;
    }

    /**
     * Copies the personal_phone row into personal_phone_no, personal_phone_ext and
     * personal_phone_id for createPPhoneForm.
     */
    private HashMap addPPhoneForm(HashMap formInfo, HashMap pPhoneInfo) {
        formInfo.put("personal_phone_no", (String) pPhoneInfo.get("no"));
        formInfo.put("personal_phone_ext", (String) pPhoneInfo.get("ext"));
        formInfo.put("personal_phone_id", (String) pPhoneInfo.get("phone_id"));
        return formInfo;
    }

    /**
     * Builds the phone-table map for the mobile number. The name is fixed to mobile and ref_table
     * to contact, and ref_id comes from contact_id. phone_id comes from mobile_id; updateContact
     * passes "phone_id" to Mysql.updateSql as the key column.
     */
    private HashMap createMobileForm(HashMap formInfo) {
        HashMap mobileForm = new HashMap();
        mobileForm.put("name", "mobile");
        mobileForm.put("country_code", (String) formInfo
                .get("phone_country_code"));
        mobileForm.put("no", (String) formInfo.get("mobile_no"));
        mobileForm.put("ref_id", (String) formInfo.get("contact_id"));
        mobileForm.put("ref_table", "contact");
        mobileForm.put("phone_id", (String) formInfo.get("mobile_id"));
        return mobileForm;
    }

    /**
     * Builds the personal_phone row map, including its ext, from the personal_phone_* keys.
     */
    private HashMap createPPhoneForm(HashMap formInfo) {
        HashMap phoneForm = new HashMap();
        phoneForm.put("name", "personal_phone");
        phoneForm.put("country_code", (String) formInfo
                .get("phone_country_code"));
        phoneForm.put("no", (String) formInfo.get("personal_phone_no"));
        phoneForm.put("ext", (String) formInfo.get("personal_phone_ext"));
        phoneForm.put("ref_id", (String) formInfo.get("contact_id"));
        phoneForm.put("ref_table", "contact");
        phoneForm.put("phone_id", (String) formInfo.get("personal_phone_id"));
        return phoneForm;
    }

    /**
     * Builds the com_phone row map from the com_phone_* keys. Its country_code is the shared
     * phone_country_code.
     */
    private HashMap createPhoneForm(HashMap formInfo) {
        HashMap phoneForm = new HashMap();
        phoneForm.put("name", "com_phone");
        phoneForm.put("country_code", (String) formInfo
                .get("phone_country_code"));
        phoneForm.put("no", (String) formInfo.get("com_phone_no"));
        phoneForm.put("ext", (String) formInfo.get("com_phone_ext"));
        phoneForm.put("ref_id", (String) formInfo.get("contact_id"));
        phoneForm.put("ref_table", "contact");
        phoneForm.put("phone_id", (String) formInfo.get("com_phone_id"));
        return phoneForm;
    }

    /**
     * Builds the personal_fax row map from fax_no, fax_ext and fax_id.
     */
    private HashMap createFaxForm(HashMap formInfo) {
        HashMap faxForm = new HashMap();
        faxForm.put("name", "personal_fax");
        faxForm.put("country_code", (String) formInfo.get("phone_country_code"));
        faxForm.put("no", (String) formInfo.get("fax_no"));
        faxForm.put("ext", (String) formInfo.get("fax_ext"));
        faxForm.put("ref_id", (String) formInfo.get("contact_id"));
        faxForm.put("ref_table", "contact");
        faxForm.put("phone_id", (String) formInfo.get("fax_id"));
        return faxForm;
    }

    /**
     * Saves an edited contact. Rights are updated first. The flat map is then split into the
     * contact map and four phone maps, each is stamped through Account.addModifier, and each
     * becomes UPDATE text through Mysql.updateSql, keyed on contact_id or phone_id. The five
     * statements run in order on one connection. The first exception returns false, and this
     * method does not undo statements that already ran.
     */
    public boolean updateContact(HttpServletRequest request, HashMap formInfo) {
        Mysql mysql = new Mysql();
        // contact_id must be present and numeric, otherwise parseInt throws before any rights or
        // database work starts.
        int contact_id = Integer.parseInt((String) formInfo.get("contact_id"));
        Right right = new Right();
        right.updateDataRight(request, "contact", contact_id, formInfo);
        HashMap phoneForm = this.createPhoneForm(formInfo);
        HashMap faxForm = this.createFaxForm(formInfo);
        HashMap mobileForm = this.createMobileForm(formInfo);
        HashMap personalPhoneForm = this.createPPhoneForm(formInfo);
        formInfo = Account.addModifier(request, formInfo);
        phoneForm = Account.addModifier(request, phoneForm);
        faxForm = Account.addModifier(request, faxForm);
        mobileForm = Account.addModifier(request, mobileForm);
        personalPhoneForm = Account.addModifier(request, personalPhoneForm);
        String updateSql = mysql.updateSql(formInfo, "contact", "contact_id");
        String updatePhoneSql = mysql
                .updateSql(phoneForm, "phone", "phone_id");
        String updateFaxSql = mysql.updateSql(faxForm, "phone", "phone_id");
        String updateMobileSql = mysql.updateSql(mobileForm, "phone",
                "phone_id");
        String updatePersonalPhoneSql = mysql.updateSql(personalPhoneForm,
                "phone", "phone_id");
        dout("$$$$$$$$$$$$$$$$ sql : " + updateSql);
        dout("$$$$$$$$$$$$$$$$ sql : " + updatePhoneSql);
        dout("$$$$$$$$$$$$$$$$ sql : " + updateFaxSql);
        dout("$$$$$$$$$$$$$$$$ sql : " + updateMobileSql);
        dout("$$$$$$$$$$$$$$$$ sql : " + updatePersonalPhoneSql);
        UConnPool connPool = new UConnPool();
        Connection connt = null;
        PreparedStatement stmt = null;
        try {
            connt = connPool.getConn();
            stmt = connt.prepareStatement(updateSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(updatePhoneSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(updateFaxSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(updateMobileSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(updatePersonalPhoneSql);
            stmt.executeUpdate();
            stmt.close();
            dout("update is ok");
        } catch (Exception e) {
            dout(e);
            return false;
        } finally {
            try {
                connPool.returnConn(connt);
            } catch (Exception ep) {
                dout(ep);
            }
        }
        return true;
    }

    /**
     * Creates a contact. A fresh id from Mysql.getNextVal("contact_id") is used for the rights
     * record and for every row written. The contact map and four phone maps are stamped through
     * Account.addAdder, turned into INSERT text and run in order. The first failure returns false,
     * and this method does not undo the rights record or any inserts already done.
     */
    public boolean addContact(HttpServletRequest request, HashMap formInfo) {
        Mysql mysql = new Mysql();
        int contact_id = mysql.getNextVal("contact_id");
        Right right = new Right();
        right.addDataRight(request, "contact", contact_id, formInfo);
        // Must come before the create*Form calls, which copy contact_id into each phone map's
        // ref_id. Done later, those calls would read whatever contact_id the caller sent, or null
        // if none.
        formInfo.put("contact_id", String.valueOf(contact_id));
        HashMap phoneForm = this.createPhoneForm(formInfo);
        HashMap faxForm = this.createFaxForm(formInfo);
        HashMap mobileForm = this.createMobileForm(formInfo);
        HashMap personalPhoneForm = this.createPPhoneForm(formInfo);
        formInfo = Account.addAdder(request, formInfo);
        phoneForm = Account.addAdder(request, phoneForm);
        faxForm = Account.addAdder(request, faxForm);
        mobileForm = Account.addAdder(request, mobileForm);
        personalPhoneForm = Account.addAdder(request, personalPhoneForm);
        String insertSql = mysql.insertSql(formInfo, "contact");
        String insertPhoneSql = mysql.insertSql(phoneForm, "phone");
        String insertFaxSql = mysql.insertSql(faxForm, "phone");
        String insertMobileSql = mysql.insertSql(mobileForm, "phone");
        String insertPersonalPhoneSql = mysql
                .insertSql(personalPhoneForm, "phone");
        dout("$$$$$$$$$$$$$$$$ sql : " + insertSql);
        dout("$$$$$$$$$$$$$$$$ sql : " + insertPhoneSql);
        dout("$$$$$$$$$$$$$$$$ sql : " + insertFaxSql);
        dout("$$$$$$$$$$$$$$$$ sql : " + insertMobileSql);
        dout("$$$$$$$$$$$$$$$$ sql : " + insertPersonalPhoneSql);
        UConnPool connPool = new UConnPool();
        Connection connt = null;
        PreparedStatement stmt = null;
        try {
            connt = connPool.getConn();
            stmt = connt.prepareStatement(insertSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(insertPhoneSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(insertFaxSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(insertMobileSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(insertPersonalPhoneSql);
            stmt.executeUpdate();
            stmt.close();
            dout("insert is ok");
        } catch (Exception e) {
            dout(e);
            return false;
        } finally {
            try {
                connPool.returnConn(connt);
            } catch (Exception ep) {
                dout(ep);
            }
        }
        return true;
    }

    /**
     * For each checked id, backs the row up with XmlAddData.backup. Only when that returns true
     * does it clear the data rights and delete the row. A false backup skips that contact without
     * error and the method can still return true. An exception on any id stops the loop and
     * returns false, keeping earlier deletions.
     */
    public boolean deleteContact(HttpServletRequest request, HashMap formInfo) {
        ArrayList contactArray = Misc.getCheckboxInfo(formInfo);
        Right right = new Right();
        UConnPool connPool = new UConnPool();
        Connection connt = null;
        PreparedStatement stmt = null;
        try {
            connt = connPool.getConn();
            String deleteSql = null;
            for (int i = 0; i < contactArray.size(); i++) {
                int contact_id = Integer
                        .parseInt((String) contactArray.get(i));
                String backupSql = "select * from contact where contact_id=" +
                        contact_id;
                boolean backupStatus = XmlAddData.backup(request, backupSql,
                        "contact");
                if (backupStatus) {
                    right.updateDataRight(null, "contact", contact_id, null);
                    deleteSql = "delete from contact where contact_id=" + contact_id;
                    dout(deleteSql);
                    stmt = connt.prepareStatement(deleteSql);
                    stmt.executeUpdate();
                    stmt.close();
                    dout("delete contact is ok");
                }
            }
        } catch (Exception e) {
            dout(e);
            return false;
        } finally {
            try {
                connPool.returnConn(connt);
            } catch (Exception ep) {
                dout(ep);
            }
        }
        return true;
    }
}
