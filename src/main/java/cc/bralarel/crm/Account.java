/*
 * Handles account records together with two phone rows per account, a company phone and a company
 * fax, which point back to it through ref_table 'account' and ref_id. addAccount and updateAccount
 * split the submitted map into an account map, a phone map and a fax map, stamp each with the
 * cookie user, and run the three SQL statements in turn on one pooled connection, which finally
 * returns to the pool. getAccountHashMap renames the phone and fax columns back to the same form
 * keys, so its result can be edited and passed to updateAccount. Each operation also registers,
 * updates or reads data rights through Right.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.UseCookie;
import cc.bralarel.util.XmlAddData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Account extends BaseJB {

    /**
     * Changes the caller's map in place and returns that same map, so reassigning the result is
     * optional. A missing username cookie puts whatever getCookie returns into who_add.
     */
    public static HashMap addAdder(HttpServletRequest request, HashMap formInfo) {
        UseCookie cookie = new UseCookie();
        String userName = cookie.getCookie(request, "username");
        formInfo.put("who_add", userName);
        formInfo.put("add_time", "now()");
        return formInfo;
    }

    /**
     * Same stamping as addAdder, but sets who_modify and modified_time for updates.
     */
    public static HashMap addModifier(HttpServletRequest request, HashMap formInfo) {
        UseCookie cookie = new UseCookie();
        String userName = cookie.getCookie(request, "username");
        formInfo.put("who_modify", userName);
        formInfo.put("modified_time", "now()");
        return formInfo;
    }

    /**
     * Returns false on any exception from getConn or the three inserts, and true only when all
     * three ran. The id, the data right and all three SQL strings are prepared before a connection
     * is taken.
     */
    public boolean addAccount(HttpServletRequest request, HashMap formInfo) {
        Mysql mysql = new Mysql();
        // One id serves the data right, the account row and the ref_id of both phone rows, so it
        // is drawn first.
        int account_id = mysql.getNextVal("account_id");
        Right right = new Right();
        // Runs before any insert, so the right is registered even when the inserts later fail.
        right.addDataRight(request, "account", account_id, formInfo);
        formInfo.put("account_id", String.valueOf(account_id));
        formInfo = addAdder(request, formInfo);
        HashMap phoneForm = new HashMap();
        phoneForm.put("name", "com_phone");
        phoneForm.put("country_code", (String)formInfo.get("phone_country_code"));
        phoneForm.put("no", (String)formInfo.get("phone_no"));
        phoneForm.put("ext", (String)formInfo.get("phone_ext"));
        phoneForm.put("ref_id", String.valueOf(account_id));
        phoneForm.put("ref_table", "account");
        phoneForm = addAdder(request, phoneForm);
        HashMap faxForm = new HashMap();
        faxForm.put("name", "com_fax");
        // The fax row reuses phone_country_code because the form has no separate fax country code.
        // getAccountHashMap reads none back for fax.
        faxForm.put("country_code", (String)formInfo.get("phone_country_code"));
        faxForm.put("no", (String)formInfo.get("fax_no"));
        faxForm.put("ext", (String)formInfo.get("fax_ext"));
        faxForm.put("ref_id", String.valueOf(account_id));
        faxForm.put("ref_table", "account");
        faxForm = addAdder(request, faxForm);

        // formInfo still holds the phone and fax form fields here, so insertSql receives them
        // along with the account columns.
        String insertSql = mysql.insertSql(formInfo, "account");
        String insertPhoneSql = mysql.insertSql(phoneForm, "phone");
        String insertFaxSql = mysql.insertSql(faxForm, "phone");
        dout("$$$$$$$$$$$$$$$$ sql : " + insertSql);
        UConnPool connPool = new UConnPool();

        Connection connt = null;
        try {
            connt = connPool.getConn();
            PreparedStatement stmt = connt.prepareStatement(insertSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(insertPhoneSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(insertFaxSql);
            stmt.executeUpdate();
            stmt.close();
            dout("insert is ok");
        } catch (Exception e) {
            dout(e);
            return false;
        } finally {
            try {
                connPool.returnConn(connt);
            } catch (Exception e) {
                dout(e);
            }
        }
        return true;
    }

    /**
     * Expects account_id as a decimal string, plus com_phone_id and com_fax_id as
     * getAccountHashMap fills them. parseInt throws NumberFormatException for a missing or
     * non-numeric account_id before any right or row is touched.
     */
    public boolean updateAccount(HttpServletRequest request, HashMap formInfo) {
        Mysql mysql = new Mysql();
        int account_id = Integer.parseInt((String)formInfo.get("account_id"));
        Right right = new Right();
        right.updateDataRight(request, "account", account_id, formInfo);
        formInfo = addModifier(request, formInfo);
        HashMap phoneForm = new HashMap();
        phoneForm.put("name", "com_phone");
        phoneForm.put("country_code", (String)formInfo.get("phone_country_code"));
        phoneForm.put("no", (String)formInfo.get("phone_no"));
        phoneForm.put("ext", (String)formInfo.get("phone_ext"));
        phoneForm.put("ref_id", (String)formInfo.get("account_id"));
        phoneForm.put("ref_table", "account");
        // The phone row to update is chosen by com_phone_id, because the account form carries both
        // phone ids under distinct names.
        phoneForm.put("phone_id", (String)formInfo.get("com_phone_id"));
        phoneForm = addModifier(request, phoneForm);
        HashMap faxForm = new HashMap();
        faxForm.put("name", "com_fax");
        faxForm.put("country_code", (String)formInfo.get("phone_country_code"));
        faxForm.put("no", (String)formInfo.get("fax_no"));
        faxForm.put("ext", (String)formInfo.get("fax_ext"));
        faxForm.put("ref_id", (String)formInfo.get("account_id"));
        faxForm.put("ref_table", "account");
        faxForm.put("phone_id", (String)formInfo.get("com_fax_id"));
        faxForm = addModifier(request, faxForm);

        // The third argument names the key column whose value in the map locates the row to
        // update.
        String updateSql = mysql.updateSql(formInfo, "account", "account_id");
        String updatePhoneSql = mysql.updateSql(phoneForm, "phone", "phone_id");
        String updateFaxSql = mysql.updateSql(faxForm, "phone", "phone_id");
        dout("################ : " + updateSql);
        dout("################ : " + updatePhoneSql);
        dout("################ : " + updateFaxSql);
        UConnPool connPool = new UConnPool();

        Connection connt = null;
        try {
            connt = connPool.getConn();
            PreparedStatement stmt = connt.prepareStatement(updateSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(updatePhoneSql);
            stmt.executeUpdate();
            stmt.close();
            stmt = connt.prepareStatement(updateFaxSql);
            stmt.executeUpdate();
            stmt.close();
            dout("update is ok");
        } catch (Exception e) {
            dout(e);
            return false;
        } finally {
            try {
                connPool.returnConn(connt);
            } catch (Exception e) {
                dout(e);
            }
        }
        return true;
    }

    /**
     * When no account row matches, the map is still returned, flagged with accountnotexsist=yes.
     * The phone and fax keys then hold null wherever no phone row matched, and data-right entries
     * are added either way.
     */
    public HashMap getAccountHashMap(int account_id) {
        String accountSql = "select account, account_id, address, city, province, post_code, country, description, industries, status, url, account_type from account where account_id=" +
                account_id;
        // The literal name 'com_phone' or 'com_fax' tells the two phone rows of one account apart.
        String phoneSql = "select phone_id, country_code, no, ext from phone where ref_table='account' and ref_id=" + account_id + " and name=" + "'" + "com_phone" + "'";
        String faxSql =  "select phone_id, country_code, no, ext from phone where ref_table='account' and ref_id=" + account_id + " and name=" + "'" + "com_fax" + "'";
        Misc misc = new Misc();
        HashMap formInfo = misc.getHash(accountSql);
        HashMap phoneInfo = misc.getHash(phoneSql);
        HashMap faxInfo = misc.getHash(faxSql);
        if (formInfo.isEmpty())
            formInfo.put("accountnotexsist", "yes");
        formInfo.put("phone_country_code", (String)phoneInfo.get("country_code"));
        formInfo.put("phone_no", (String)phoneInfo.get("no"));
        formInfo.put("phone_ext", (String)phoneInfo.get("ext"));
        formInfo.put("com_phone_id", (String)phoneInfo.get("phone_id"));
        formInfo.put("fax_no", (String)faxInfo.get("no"));
        formInfo.put("fax_ext", (String)faxInfo.get("ext"));
        formInfo.put("com_fax_id", (String)faxInfo.get("phone_id"));
        Right right = new Right();
        HashMap rightInfo = right.getDataRight("account", account_id);
        // Added last, so a right key that matches an account or phone key overwrites it.
        formInfo.putAll(rightInfo);
        dout(formInfo);
        return formInfo;
    }

    /**
     * The && chain short-circuits: if any backup returns false, the later backups are skipped and
     * nothing is changed. Failures during the three statements are only logged, and no result
     * reaches the caller.
     */
    public void deleteAccount(HttpServletRequest request, int account_id) {
        String backupSql = "select * from account where account_id=" + account_id;
        String backupSql2 = "select * from contact where account_id=" + account_id;
        String backupSql3 = "select * from phone where ref_table='account' and ref_id=" + account_id;
        if(XmlAddData.backup(request, backupSql, "account") && XmlAddData.backup(request, backupSql2, "contact") && XmlAddData.backup(request, backupSql3, "phone")) {
            Right right = new Right();
            right.updateDataRight(null, "account", account_id, null);
            String deleteSql = "delete from account where account_id=" + account_id;
            // Contacts are detached by setting account_id to 0 rather than deleted. They are still
            // backed up first.
            String deleteContactSql = "update contact set account_id=0 where account_id=" + account_id;
            String deletePhoneSql = "delete from phone where ref_table='account' and ref_id=" + account_id;
            dout(deleteSql);
            dout(deleteContactSql);
            UConnPool connPool = new UConnPool();
            Connection connt = null;
            try
            {
                connt = connPool.getConn();
                PreparedStatement stmt = connt.prepareStatement(deleteSql);
                stmt.executeUpdate();
                stmt.close();
                stmt = connt.prepareStatement(deleteContactSql);
                stmt.executeUpdate();
                stmt.close();
                stmt = connt.prepareStatement(deletePhoneSql);
                stmt.executeUpdate();
                stmt.close();
                dout("delete is ok");
            } catch (Exception e) {
                dout(e);
            } finally {
                try {
                    connPool.returnConn(connt);
                } catch (Exception e) {
                    dout(e);
                }
            }
        }
    }

}
