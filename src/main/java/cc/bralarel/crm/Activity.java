/*
 * Builds and saves CRM activity records. createActivityForm takes a permission-filtered form,
 * fills its contact and user dropdowns from the database, and can render it through an XSL
 * stylesheet. addActivity, updateActivity and deleteActivity change the activity table and call
 * Right to keep each record's rights in step. validInfo returns a list of error strings, which is
 * empty when the input passes its checks. setSearchTime supplies the p_, pe_, s_ and e_ date keys
 * that getSearchSql reads, and createSearchForm builds the matching search page.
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Activity extends BaseJB {

//================================ insert into data =============================
	public Document createActivityForm(HttpServletRequest request, HashMap formInfo, ArrayList message, Writer out) throws Exception {
		// Defaults to "0", so the contact query still runs when no usable account id arrives, and
		// it then selects contacts stored with account_id 0.
		String account_id = "0";
		Right right = new Right();
		Misc misc = new Misc();
		// Form 40 is built through the rights layer, and the contact_id and user_id select tags of
		// the returned document are filled below.
		Document doc = right.createFormWithRight(request, 40, formInfo, message, null);

		if (formInfo != null) {
			String ref_table = (String) formInfo.get("ref_table");
			// When the form is opened from an account record, ref_id is copied to account_id so
			// that the dropdown lists that account's contacts.
			if (ref_table != null && ref_table.equals("account")) {
				formInfo.put("account_id", (String) formInfo.get("ref_id"));
			}
			String id = (String) formInfo.get("account_id");
			// parseInt only checks the value: a null or non-numeric id throws, the exception is
			// swallowed and account_id stays "0", so only a number is concatenated into the query.
			try {
				Integer.parseInt(id);
				account_id = id;
			} catch (Exception ep) {}
		}

		String sql = "select contact_id, last_name, first_name from contact where account_id=" + account_id;
		dout(sql);

		String userSql = "select username, realname, user_id from userinfo";

		ArrayList array = misc.connDatabase(sql);
		ArrayList userArray = misc.connDatabase(userSql);

		//take down all <select> tag 
		Node field = XmlTool.findNode(doc, "select", "name", "contact_id");
		// Both nodes are cast to Element because setXmlTag appends option entries under them.
		Node field2 = XmlTool.findNode(doc, "select", "name", "user_id");

		Element efield = (Element) field;
		Element efield2 = (Element) field2;
		//put appropriate data into appropriate 
		//right<select> tag.
		for (int i = 0; i < array.size(); i++) {
			HashMap ha = (HashMap) array.get(i);
			String contact_id = (String) ha.get("contact_id");
			String last = null2blank((String) ha.get("last_name"));
			String first = null2blank((String) ha.get("first_name"));
			// Last name and first name are joined with no separator, and a null part counts as
			// empty, so last "Li" with first null shows as "Li".
			String contact = last + first;
			XmlTool.setXmlTag(doc, "show", efield, contact, "value", contact_id);
		}

		for (int i = 0; i < userArray.size(); i++) {
			HashMap ha = (HashMap) userArray.get(i);
			// The label has the form "realname ( username ) ", and user_id becomes the option
			// value.
			String username = (String) ha.get("realname") + " ( " + (String) ha.get("username") + " ) ";
			String user_id = (String) ha.get("user_id");
			XmlTool.setXmlTag(doc, "show", efield2, username, "value", user_id);
		}
		dout("================= add lookup ok =================");
		dout(doc);
		dout("================= add lookup ok =================");

		// With a null writer the caller gets only the filled DOM; otherwise it is also rendered
		// with the addactivity stylesheet.
		if (out != null) {
			// transform.
			dout("=========== transform ============");
			FormUtil formUtil = new FormUtil();
			String xslName = formUtil.getXsl("addactivity");
			XmlTool.transform(xslName, doc, out);
		}
		return doc;

	}
	/**
	 * Turns null into "" so that name concatenation never yields the text "null".
	 */
	private String null2blank(String string) {
		if (string == null) {
			string = "";
		}
		return string;
	}

	public void addActivity(HttpServletRequest request, HashMap formInfo) {
		Mysql mysql = new Mysql();
		Right right = new Right();
		// The id is taken from the activity_id sequence before the insert. It is stored as a
		// string for insertData and passed as an int to addDataRight.
		int activity_id = mysql.getNextVal("activity_id");
		formInfo.put("activity_id", String.valueOf(activity_id));
		// The map that Account.addAdder returns replaces formInfo for every step below.
		formInfo = Account.addAdder(request, formInfo);

		String start_time = (String) formInfo.get("start_time");
		String plan_time = (String) formInfo.get("plan_time");
		String plan_end_time = (String) formInfo.get("plan_end_time");
		String end_time = (String) formInfo.get("end_time");

		// missing plan times default to the actual start and end times
		if (plan_time == null || plan_time.equals("") || plan_time.equals("0000-00-00 00:00:00")) {
			formInfo.put("plan_time", start_time);
		}
		if (plan_end_time == null || plan_end_time.equals("") || plan_end_time.equals("0000-00-00 00:00:00")) {
			formInfo.put("plan_end_time", end_time);
		}
		dout(formInfo);	

		// Rights for the new id are recorded before the row itself is inserted.
		right.addDataRight(request, "activity", activity_id, formInfo);
		XmlAddData.insertData(formInfo, "activity");
	}

	/**
	 * Checks the time formats, the alarm time and overlaps with existing activities.
	 */
	public ArrayList validInfo(HashMap formInfo) {
		Misc misc = new Misc();
		// Each format error is the field name joined directly to its value, so a bad start_time
		// "abc" yields "start_timeabc".
		ArrayList err = new ArrayList();
		String start_time = (String) formInfo.get("start_time");
		String plan_time =  (String) formInfo.get("plan_time");
		String plan_end_time = (String) formInfo.get("plan_end_time");
		String alarm_time = (String) formInfo.get("alarm_time");
		String end_time = (String) formInfo.get("end_time");

		String need_alarm = (String) formInfo.get("need_alarm");
		dout("=()= =()= =()= =()= alarm time is : >>" + alarm_time + "<<");
		dout("=()= =()= =()= =()= need_alarm is : >>" + need_alarm + "<<");


		// isWellFormat accepts null and empty values, so blank time fields never produce an error
		// here.
		if (!isWellFormat(start_time).equals("")) {
			err.add("start_time" + start_time);
		}
		if (!isWellFormat(plan_time).equals("")) {
			err.add("plan_time" + plan_time);
		}
		if (!isWellFormat(plan_end_time).equals("")) {
			err.add("plan_end_time" + plan_end_time);
		}
		if (!isWellFormat(alarm_time).equals("")) {
			err.add("alarm_time" + alarm_time);
		}
		if (!isWellFormat(end_time).equals("")) {
			err.add("end_time" + end_time);
		}

		// need_alarm must be present in formInfo, because equals is called on it directly.
		if (need_alarm.equals("y")) {
			if (!Misc.isLate(alarm_time)) {
				err.add("start time is earlier than now");
			}
		}
		//check time cross.
		String sql = "select  activity_id, activity_title, activity_type, priority, status, description, plan_time, start_time from activity where " +
						"(plan_time <= '" + misc.toSqlStr(String.valueOf(plan_time)) + "'" + " and plan_end_time >= " + "'" + misc.toSqlStr(String.valueOf(plan_time)) + "'" + " )" +
						" or " +
						"(plan_time >= " + "'" + misc.toSqlStr(String.valueOf(plan_time)) + "'" + " and plan_time <= " + "'" + misc.toSqlStr(String.valueOf(plan_end_time)) + "'" + " )";

		// The overlap query above matches an existing activity whose planned span contains the new
		// plan_time, or whose plan_time falls between the new plan_time and plan_end_time. With a
		// new 10:00–11:00, an existing 09:30–10:15 matches the first branch and one starting at
		// 10:30 matches the second.
		ArrayList al = misc.connDatabase(sql);
		// Any overlap adds two entries: the marker "time cross" and a message listing every
		// matching title, such as "you have activites like A, B,  etc to do during the time".
		if (al != null && !al.isEmpty()) {
				String mess = "you have activites like ";
				for (int i = 0; i < al.size(); i++) {
						HashMap h = (HashMap) al.get(i);
						String act = (String) h.get("activity_title");
						mess = mess + act + ", ";
					}
				mess = mess + " etc to do during the time";
				err.add("time cross");
				err.add(mess);
			}
		dout(sql);
		return err;
	}

	/**
	 * Returns "" when the value passes, or " is not good format" otherwise; callers only compare
	 * the result with "".
	 */
	private String isWellFormat(String time) {
		String str = "";
		if (time != null && !time.equals("") && !Misc.isDateTime(time)) {
			str = " is not good format";
		}
		return str;
	}


//=============================== update data =================================

	public void updateActivity(HttpServletRequest request, HashMap formInfo) {
		Right right = new Right();
		Mysql mysql = new Mysql();
		XmlAddData data = new XmlAddData();

		// The modifier fields are added before updateSql is built, so they become part of the
		// update.
		formInfo = Account.addModifier(request, formInfo);
		String updateSql = mysql.updateSql(formInfo, "activity", "activity_id");
		dout(updateSql);
		// activity_id must be a numeric string, and parseInt throws before any rights or data are
		// touched.
		int activity_id = Integer.parseInt((String) formInfo.get("activity_id"));

		// Rights are updated first, then the prepared update statement is run.
		right.updateDataRight(request, "activity", activity_id, formInfo);
		data.operationData(updateSql);
	}

//================================= delete data =================================

	public void deleteActivity(HttpServletRequest request, HashMap formInfo) {
		Right right = new Right();
		// Each checked box supplies one activity id, which is parsed as an int inside the loop.
		ArrayList actArray = Misc.getCheckboxInfo(formInfo);
		String deleteSql = null;
		UConnPool connPool = new UConnPool();
		// A single pooled connection serves every delete, and the finally block returns it even
		// after a failure.
		Connection connt = null;

		try {
			connt = connPool.getConn();
			PreparedStatement stmt = null;
			for (int i = 0; i < actArray.size(); i++) {
					int activity_id = Integer.parseInt((String) actArray.get(i));
					//delete the relative rights relations
					right.updateDataRight(null, "activity", activity_id, null);
					String backupSql = "select * from activity where activity_id=" + activity_id;
					// The row is deleted only when backup returns true for it; a false result
					// skips that row and the loop moves on to the next id.
					if (XmlAddData.backup(request, backupSql, "activity") ) {
						//delete data
						deleteSql = "delete from activity where activity_id=" + activity_id;
						dout(deleteSql);
						stmt = connt.prepareStatement(deleteSql);
						stmt.executeUpdate();
						dout("delete note is ok") ;
					}
				}
		} catch (Exception e) {
			// An exception ends the loop, so later ids are left unprocessed, and it is logged
			// rather than rethrown.
			dout(e);
		} finally {
			try {
				connPool.returnConn(connt);
			} catch (Exception e) {
				dout(e);
			}
		}
	}
	
//================================ search data ================================

	public String getSearchSql(HttpServletRequest request, HashMap hash) {
		Misc misc = new Misc();
		// from and to stay "" when kind matches none of the four branches.
		String from = "";
		String to =  "";
		String kind = (String) hash.get("kind");
		String user_id = (String) hash.get("user_id");

		String sql = "select activity_id, activity_title, activity_type, priority, activity.status, " +

						"activity.contact_id, activity.description, plan_time, plan_end_time, start_time, end_time, account from activity " +
						"left join account on activity.ref_table='account' and activity.ref_id=account.account_id ";

		// Each kind reads its own key pair: plan_time uses p_from/p_to, plan_end_time uses
		// pe_from/pe_to, start_time uses s_from/s_to and end_time uses e_from/e_to, which are the
		// keys setSearchTime fills.
		if (kind != null && kind.equals("plan_time")) {
			from = misc.toSqlStr(String.valueOf(hash.get("p_from")));
			// Appending " 23:59:59" makes the upper bound cover the whole of the last day, so a
			// to-date D becomes 'D 23:59:59'.
			to = misc.toSqlStr(String.valueOf(hash.get("p_to"))) + " 23:59:59";
			sql = sql + "where plan_time >= " + "'" + from + "'" + " and plan_time <= " + "'" + to + "'";
		} else if (kind !=  null && kind.equals("plan_end_time")) {
			from = misc.toSqlStr(String.valueOf(hash.get("pe_from")));
			to =  misc.toSqlStr(String.valueOf(hash.get("pe_to"))) + " 23:59:59";
			sql = sql + "where plan_end_time >= " + "'" + from + "'" + " and plan_end_time <= " + "'" + to + "'";
		} else if (kind != null && kind.equals("start_time")) {
			from = misc.toSqlStr(String.valueOf(hash.get("s_from")));
			to = misc.toSqlStr(String.valueOf(hash.get("s_to"))) + " 23:59:59";
			sql = sql + "where start_time >= " + "'" + from + "'" + " and start_time <= " + "'" + to + "'";
		} else if (kind != null && kind.equals("end_time")) {
			from = misc.toSqlStr(String.valueOf(hash.get("e_from")));
			to = misc.toSqlStr(String.valueOf(hash.get("e_to"))) + " 23:59:59";
			sql = sql + "where end_time >= " + "'" + from + "'" + " and end_time <= " + "'" + to + "'";
		}

		// The clause starts with " and", so the query is only well formed after one of the kind
		// branches above has added a where clause.
		sql =  sql + " and user_id=" + (user_id == null ? null : "'" + misc.toSqlStr(user_id) + "'");
		// Results sort by account and then by the chosen time column, newest first.
		sql = sql + " order by account, " + (to.equals("") ? null : kind) + " desc";
		dout("=?= =?= =?= =?= =?= =?= sql: " + sql);
		return sql;
	}

	public Document createSearchForm(HttpServletRequest request, HashMap formInfo, ArrayList message, Writer out) throws Exception {
		FormUtil formUtil = new FormUtil();
		Misc misc = new Misc();
		UseCookie useCookie = new UseCookie();
		// The current user's id from the "userid" cookie is put into formInfo before form 41 is
		// built, so the form carries it.
		String u_id = useCookie.getCookie(request, "userid");
		formInfo.put("user_id", u_id);
		Document doc = formUtil.updateAndTransform(request, 41, formInfo, message, null);

		String userSql = "select username, realname, user_id from userinfo";
		ArrayList userArray = misc.connDatabase(userSql);

		//take down all <select> tag 
		Node field2 = XmlTool.findNode(doc, "select", "name", "user_id");

		Element efield2 = (Element) field2;
		//put appropriate data into appropriate 
		//right<select> tag.
		
		for (int i = 0; i < userArray.size(); i++) {
			HashMap ha = (HashMap) userArray.get(i);
			String username = (String) ha.get("realname") + " ( " + (String) ha.get("username") + " ) ";
			String user_id = (String) ha.get("user_id");
			XmlTool.setXmlTag(doc, "show", efield2, username, "value", user_id);
		}
		dout("================= add lookup ok =================");
		dout(doc);
		dout("================= add lookup ok =================");

		if (out != null) {
			// transform.		
			dout("=========== transform ============");
			String xslName =  formUtil.getXsl("listactivity");
			// The mere presence of this key switches to the everyactivity stylesheet, whatever its
			// value.
			if(formInfo.containsKey("show user lookup")){
				xslName =  formUtil.getXsl("everyactivity");
			} 
			XmlTool.transform(xslName, doc, out);
		}
		return doc;
	}

	/**
	 * Returns a search range from seven days ago to today, as "year-month-day" strings.
	 */
	public HashMap setSearchTime() {
		HashMap hash = new HashMap();
		int fday_no = 0;

		Calendar currentDate = Calendar.getInstance();
		Date loacleDate = currentDate.getTime();

		// Misc.dateCalc is given an offset of -7 days to get the start of the range.
		Date fromDate = Misc.dateCalc(loacleDate, -7);
		dout("###################   --------------   " + loacleDate);
		

		// Date.getYear counts from 1900 and getMonth from zero, hence the +1900 and +1. Parts are
		// not zero-padded, so March gives "3" rather than "03".
		String year = String.valueOf(loacleDate.getYear() + 1900);
		String month = String.valueOf(loacleDate.getMonth() + 1);
		String day = String.valueOf(loacleDate.getDate());

		String fyear = String.valueOf(fromDate.getYear() + 1900);
		String fmonth = String.valueOf(fromDate.getMonth() + 1);
		String fday = String.valueOf(fromDate.getDate());


		String from = fyear + "-" + fmonth + "-" + fday;
		String to = year + "-" + month + "-" + day;

		// All four key pairs get the same range, so whichever kind getSearchSql picks has bounds.
		hash.put("p_from", from);
		hash.put("p_to", to);
		hash.put("pe_from", from);
		hash.put("pe_to", to);
		hash.put("s_from", from);
		hash.put("s_to", to);
		hash.put("e_from", from);
		hash.put("e_to", to);
		return hash;
	}
}
