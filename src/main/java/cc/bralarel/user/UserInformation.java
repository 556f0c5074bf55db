/*
 * Stores and edits user accounts in the userinfo table, and reads and writes each user's operation
 * rights (userright) and department access (user_data_right). Updates are built by Mysql.updateSql
 * keyed on username and run through update, which hands the SQL to XmlAddData. changePwd depends
 * on Validate.login to check the old password first. createRightForm merges getUserRight and
 * getUserDeptRight into one XML form document. The per-user lookups borrow a pooled connection and
 * return it in finally.
 */
package cc.bralarel.user;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.crm.Account;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.XmlAddData;
import cc.bralarel.util.XmlTool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserInformation extends BaseJB {
	/**
	 * A fresh "user_id" sequence value is stored in the form map as a string; the map returned by
	 * Account.addAdder, not the original, is the one inserted into userinfo.
	 */
	public void insertUser(HttpServletRequest request, HashMap formInfo) {
		Mysql mysql = new Mysql();
		int user_id = mysql.getNextVal("user_id");
		formInfo.put("user_id", String.valueOf(user_id));
		formInfo = Account.addAdder(request, formInfo);
		XmlAddData.insertData(formInfo, "userinfo");
	}

	public void update(String updateSql) {
		XmlAddData data = new XmlAddData();
		data.operationData(updateSql);
	}

	/**
	 * Returns a message string rather than throwing. The three outcomes are a failed login,
	 * mismatched new passwords, or a successful update.
	 */
	public String changePwd(HashMap formInfo) {
		Validate vali = new Validate();
		Mysql mysql = new Mysql();
		String str = "";
		String username = (String) formInfo.get("username");
		String password = (String) formInfo.get("password");
		String newpwd1 = (String) formInfo.get("newpwd1");
		String newpwd2 = (String) formInfo.get("newpwd2");

		// A successful login also runs updateLoginTime on this same map, so it gains a
		// "login_time" entry before the password update below is built from it.
		if (!vali.login(formInfo)) {
			str = "sorry, your username or password incrrect!";
		} else {
			// A null newpwd1 counts as a mismatch, so the password is never changed to null.
			if (newpwd1 != null && newpwd1.equals(newpwd2)) {
				formInfo.put("password", newpwd1);
				String updateSql = mysql.updateSql(formInfo, "userinfo","username");
				update(updateSql);
				str = "passwd changed!";
			} else {
				str = "the newpwd and the confirm passwd not the same";
			}
		}

		return str;
	}

	/**
	 * The target table comes from the "_table1" form entry, and the row is matched on username.
	 */
	public void updateUser(HashMap formInfo) {
		Mysql mysql = new Mysql();
		// "now()" is put into the map as a string for Mysql.updateSql to place in the statement.
		formInfo.put("modi_time", "now()");
		String tableName = (String) formInfo.get("_table1");
		String updateSql = mysql.updateSql(formInfo, tableName,"username");
		dout(updateSql);
		this.update(updateSql);
	}

	public void updateLoginTime(HashMap formInfo) {
		Mysql mysql = new Mysql();
		formInfo.put("login_time", "now()");
		String tableName = (String) formInfo.get("_table1");
		String updateSql = mysql.updateSql(formInfo, tableName,"username");
		this.update(updateSql);
	}

	public void deleteUser(HashMap formInfo) {
		// Backslashes are escaped before quotes so that the backslash added in front of a quote is
		// not doubled again; for example, a"b becomes "a\"b". A missing username throws a
		// NullPointerException here.
		String userName = "\"" + ((String) formInfo.get("username")).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";

		String deleteSql = "delete from userinfo where username=" + userName;
		update(deleteSql);
	}

	/**
	 * Each right row gets has_right yes or no, and each distinct dept gets access_able yes or no.
	 * For example, if the user holds right_id "3", only that row is marked yes. The department
	 * document is joined with the rights document, which is named "right".
	 */
	public Document createRightForm(String username) throws Exception {
		FormUtil fm = new FormUtil();
		Misc misc = new Misc();
		HashMap hash = this.getUserRight(username);
		HashMap deptRightHash = this.getUserDeptRight(username);
		HashMap userHash = new HashMap();
		userHash.put("username", username);
		String sql = "select right_id, application, operation_name from rightindex where menu >= 0 order by application, order_by";
		String deptsql = "select distinct dept from userinfo";
		ArrayList arraylist = misc.connDatabase(sql);
		ArrayList deptArray = misc.connDatabase(deptsql);

		for (int i = 0; i < arraylist.size(); i++) {
			HashMap rightHash = (HashMap) arraylist.get(i);

			String id = (String) rightHash.get("right_id");

			if (hash.containsKey(id)) {
				rightHash.put("has_right", "yes");
			} else {
				rightHash.put("has_right", "no");
			}
		}

		for (int k = 0; k < deptArray.size(); k++) {
			HashMap deptHash = (HashMap) deptArray.get(k);
			String dept = (String) deptHash.get("dept");

			if (deptRightHash.containsKey(dept)) {
				deptHash.put("access_able", "yes");
			} else {
				deptHash.put("access_able", "no");
			}
		}

		Document doc3 = misc.ArrayList2Doc(deptArray);
		return fm.joinXml(doc3, misc.ArrayList2Doc(arraylist, "right"));
	}

	/**
	 * Returns a map from each granted department to "yes". On an error, the map holds only the
	 * rows read so far.
	 */
	public HashMap getUserDeptRight(String username) {
		HashMap hash = new HashMap();
		String dataRightSql = "select access_right from user_data_right where username=?";
		UConnPool connPool = new UConnPool();
		Connection connt = null;

		try {
			connt = connPool.getConn();
			PreparedStatement stmt = connt.prepareStatement(dataRightSql);
			stmt.setString(1, username);
			ResultSet rs = stmt.executeQuery();

			while (rs.next()) {
				String rightDept = rs.getString("access_right");
				hash.put(rightDept, "yes");
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			this.dout(e);
		} finally {
			try {
				connPool.returnConn(connt);
			} catch (Exception e) {
				this.dout(e);
			}
		}

		return hash;
	}

	/**
	 * Replaces the user's department access: all of the user's rows are deleted, then one row is
	 * inserted per checked "dp" box, each with a new "user_data_right_id" value. An exception
	 * stops the loop, so any later departments are not inserted.
	 */
	public void addDeptRight(HttpServletRequest request, HashMap formInfo) {
		String username = (String) formInfo.get("username");
		ArrayList deptArray = Misc.getCheckboxInfo(formInfo, "dp");
		String deleteSql = "delete from user_data_right where username=?";
		this.dout("dout from UserInformation class addDeptRight method delete sql is: " + deleteSql);
		XmlAddData data = new XmlAddData();
		data.addRight(formInfo);
		UConnPool connPool = new UConnPool();
		Connection connt = null;

		try {
			connt = connPool.getConn();
			PreparedStatement stmt = connt.prepareStatement(deleteSql);
			stmt.setString(1, username);
			stmt.executeUpdate();
			this.dout("dout from UserInformation class addDeptRight method delete ok");

			for (int i = 0; i < deptArray.size(); i++) {
				Mysql mysql = new Mysql();

				int id = mysql.getNextVal("user_data_right_id");
				String dept = (String) deptArray.get(i);
				HashMap hash = new HashMap();
				hash.put("access_right", dept);
				hash.put("user_data_right_id", String.valueOf(id));
				hash.put("username", username);
				hash = Account.addAdder(request, hash);
				String insertSql = mysql.insertSql(hash, "user_data_right");
				this.dout("dout from UserInformation class addDeptRight method insertSql is: " + insertSql);
				stmt = connt.prepareStatement(insertSql);
				stmt.executeUpdate();
				this.dout("insert is ok");
			}
		} catch (Exception e) {
			this.dout(e);
		} finally {
			try {
				connPool.returnConn(connt);
			} catch (Exception e) {
				this.dout(e);
			}
		}
	}

	/**
	 * Every non-null value in each row becomes a key mapped to "yes", so duplicate right_ids
	 * collapse into one entry. An error returns the partial map.
	 */
	public HashMap getUserRight(String username) {
		String sql = "select right_id from userright where username=?";
		HashMap rec = new HashMap();
		UConnPool connPool = new UConnPool();
		Connection connt = null;

		try {
			connt = connPool.getConn();
			PreparedStatement stmt = connt.prepareStatement(sql);
			stmt.setString(1, username);
			ResultSet rs = stmt.executeQuery();
			int cols = rs.getMetaData().getColumnCount();

			while (rs.next()) {
				for (int i = 1; i <= cols; i++) {
					if (rs.getString(i) != null) {
						rec.put(rs.getString(i), "yes");
					}
				}
			}

			rs.close();
			stmt.close();
			return rec;
		} catch (Exception e) {
			this.dout(e);
			return rec;
		} finally {
			try {
				connPool.returnConn(connt);
			} catch (Exception e) {
				this.dout(e);
			}
		}
	}

	/**
	 * For each userinfo row, one "showuser" tag is added under parentElement with the realname and
	 * user_id. The same document object is returned.
	 */
	public Document addUserLookup(Document document, Element parentElement) {
		this.dout("-------- parentElement ------- : " + parentElement.getNodeName());

		Misc misc = new Misc();
		String userSql = "select realname, user_id from userinfo";
		this.dout(userSql);
		ArrayList userArray = misc.connDatabase(userSql);

		for (int i = 0; i < userArray.size(); i++) {
			HashMap hash = (HashMap) userArray.get(i);
			String realname = (String) hash.get("realname");
			String user_id = (String) hash.get("user_id");
			XmlTool.setXmlTag(document, "showuser", parentElement, realname, "user_id", user_id);
		}

		return document;
	}
}
