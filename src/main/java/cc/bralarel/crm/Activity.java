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
		String account_id = "0";
		Right right = new Right();
		Misc misc = new Misc();
		Document doc = right.createFormWithRight(request, 40, formInfo, message, null);

		if (formInfo != null) {
			String ref_table = (String) formInfo.get("ref_table");
			if (ref_table != null && ref_table.equals("account")) {
				formInfo.put("account_id", (String) formInfo.get("ref_id"));
			}
			String id = (String) formInfo.get("account_id");
			try {
				Integer.parseInt(id);
				account_id = id;
			} catch (Exception ep) {}
		}

		String sql = new StringBuffer().append("select contact_id, last_name, first_name from contact where account_id=").append(account_id).toString();
		dout(sql);

		String userSql = "select username, realname, user_id from userinfo";

		ArrayList array = misc.connDatabase(sql);
		ArrayList userArray = misc.connDatabase(userSql);

		//take down all <select> tag 
		Node field = XmlTool.findNode(doc, "select", "name", "contact_id");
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
			String contact = new StringBuffer().append(last).append(first).toString();
			XmlTool.setXmlTag(doc, "show", efield, contact, "value", contact_id);
		}

		for (int i = 0; i < userArray.size(); i++) {
			HashMap ha = (HashMap) userArray.get(i);
			String username = new StringBuffer().append((String) ha.get("realname")).append(" ( ").append((String) ha.get("username")).append(" ) ").toString();
			String user_id = (String) ha.get("user_id");
			XmlTool.setXmlTag(doc, "show", efield2, username, "value", user_id);
		}
		dout("================= add lookup ok =================");
		dout(doc);
		dout("================= add lookup ok =================");

		if (out != null) {
			// transform.
			dout("=========== transform ============");
			FormUtil formUtil = new FormUtil();
			String xslName = formUtil.getXsl("addactivity");
			XmlTool.transform(xslName, doc, out);
		}
		return doc;

	}
	private String null2blank(String string) {
		if (string == null) {
			string = "";
		}
		return string;
	}

	public void addActivity(HttpServletRequest request, HashMap formInfo) {
		Mysql mysql = new Mysql();
		Right right = new Right();
		int activity_id = mysql.getNextVal("activity_id");
		formInfo.put("activity_id", String.valueOf(activity_id));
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

		right.addDataRight(request, "activity", activity_id, formInfo);
		XmlAddData.insertData(formInfo, "activity");
	}

	/**
	 * Checks the time formats, the alarm time and overlaps with existing activities.
	 */
	public ArrayList validInfo(HashMap formInfo) {
		Misc misc = new Misc();
		ArrayList err = new ArrayList();
		String start_time = (String) formInfo.get("start_time");
		String plan_time =  (String) formInfo.get("plan_time");
		String plan_end_time = (String) formInfo.get("plan_end_time");
		String alarm_time = (String) formInfo.get("alarm_time");
		String end_time = (String) formInfo.get("end_time");

		String need_alarm = (String) formInfo.get("need_alarm");
		dout(new StringBuffer().append("=()= =()= =()= =()= alarm time is : >>").append(alarm_time).append("<<").toString());
		dout(new StringBuffer().append("=()= =()= =()= =()= need_alarm is : >>").append(need_alarm).append("<<").toString());


		if (!isWellFormat(start_time).equals("")) {
			err.add(new StringBuffer().append("start_time").append(start_time).toString());
		}
		if (!isWellFormat(plan_time).equals("")) {
			err.add(new StringBuffer().append("plan_time").append(plan_time).toString());
		}
		if (!isWellFormat(plan_end_time).equals("")) {
			err.add(new StringBuffer().append("plan_end_time").append(plan_end_time).toString());
		}
		if (!isWellFormat(alarm_time).equals("")) {
			err.add(new StringBuffer().append("alarm_time").append(alarm_time).toString());
		}
		if (!isWellFormat(end_time).equals("")) {
			err.add(new StringBuffer().append("end_time").append(end_time).toString());
		}

		if (need_alarm.equals("y")) {
			if (!Misc.isLate(alarm_time)) {
				err.add("start time is earlier than now");
			}
		}
		//check time cross.
		String sql = new StringBuffer().append("select  activity_id, activity_title, activity_type, priority, status, description, plan_time, start_time from activity where ")
						.append("(plan_time <= '").append(misc.toSqlStr(String.valueOf(plan_time))).append("'").append(" and plan_end_time >= ").append("'").append(misc.toSqlStr(String.valueOf(plan_time))).append("'").append(" )")
						.append(" or ")
						.append("(plan_time >= ").append("'").append(misc.toSqlStr(String.valueOf(plan_time))).append("'").append(" and plan_time <= ").append("'").append(misc.toSqlStr(String.valueOf(plan_end_time))).append("'").append(" )")
						.toString();

		ArrayList al = misc.connDatabase(sql);
		if (al != null && !al.isEmpty()) {
				String mess = "you have activites like ";
				for (int i = 0; i < al.size(); i++) {
						HashMap h = (HashMap) al.get(i);
						String act = (String) h.get("activity_title");
						mess = new StringBuffer().append(mess).append(act).append(", ").toString();
					}
				mess = new StringBuffer().append(mess).append(" etc to do during the time").toString();
				err.add("time cross");
				err.add(mess);
			}
		dout(sql);
		return err;
	}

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

		formInfo = Account.addModifier(request, formInfo);
		String updateSql = mysql.updateSql(formInfo, "activity", "activity_id");
		dout(updateSql);
		int activity_id = Integer.parseInt((String) formInfo.get("activity_id"));

		right.updateDataRight(request, "activity", activity_id, formInfo);
		data.operationData(updateSql);
	}

//================================= delete data =================================

	public void deleteActivity(HttpServletRequest request, HashMap formInfo) {
		Right right = new Right();
		ArrayList actArray = Misc.getCheckboxInfo(formInfo);
		String deleteSql = null;
		UConnPool connPool = new UConnPool();
		Connection connt = null;

		try {
			connt = connPool.getConn();
			PreparedStatement stmt = null;
			for (int i = 0; i < actArray.size(); i++) {
					int activity_id = Integer.parseInt((String) actArray.get(i));
					//delete the relative rights relations
					right.updateDataRight(null, "activity", activity_id, null);
					String backupSql = new StringBuffer().append("select * from activity where activity_id=").append(activity_id).toString();
					if (XmlAddData.backup(request, backupSql, "activity") ) {
						//delete data
						deleteSql = new StringBuffer().append("delete from activity where activity_id=").append(activity_id).toString();
						dout(deleteSql);
						stmt = connt.prepareStatement(deleteSql);
						stmt.executeUpdate();
						dout("delete note is ok") ;
					}
				}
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
	
//================================ search data ================================

	public String getSearchSql(HttpServletRequest request, HashMap hash) {
		Misc misc = new Misc();
		String from = "";
		String to =  "";
		String kind = (String) hash.get("kind");
		String user_id = (String) hash.get("user_id");

		String sql = "select activity_id, activity_title, activity_type, priority, activity.status, " +

						"activity.contact_id, activity.description, plan_time, plan_end_time, start_time, end_time, account from activity " +
						"left join account on activity.ref_table='account' and activity.ref_id=account.account_id ";

		if (kind != null && kind.equals("plan_time")) {
			from = misc.toSqlStr(String.valueOf(hash.get("p_from")));
			to = new StringBuffer().append(misc.toSqlStr(String.valueOf(hash.get("p_to")))).append(" 23:59:59").toString();
			sql = new StringBuffer().append(sql).append("where plan_time >= ").append("'").append(from).append("'").append(" and plan_time <= ").append("'").append(to).append("'").toString();
		} else if (kind !=  null && kind.equals("plan_end_time")) {
			from = misc.toSqlStr(String.valueOf(hash.get("pe_from")));
			to =  new StringBuffer().append(misc.toSqlStr(String.valueOf(hash.get("pe_to")))).append(" 23:59:59").toString();
			sql = new StringBuffer().append(sql).append("where plan_end_time >= ").append("'").append(from).append("'").append(" and plan_end_time <= ").append("'").append(to).append("'").toString();
		} else if (kind != null && kind.equals("start_time")) {
			from = misc.toSqlStr(String.valueOf(hash.get("s_from")));
			to = new StringBuffer().append(misc.toSqlStr(String.valueOf(hash.get("s_to")))).append(" 23:59:59").toString();
			sql = new StringBuffer().append(sql).append("where start_time >= ").append("'").append(from).append("'").append(" and start_time <= ").append("'").append(to).append("'").toString();
		} else if (kind != null && kind.equals("end_time")) {
			from = misc.toSqlStr(String.valueOf(hash.get("e_from")));
			to = new StringBuffer().append(misc.toSqlStr(String.valueOf(hash.get("e_to")))).append(" 23:59:59").toString();
			sql = new StringBuffer().append(sql).append("where end_time >= ").append("'").append(from).append("'").append(" and end_time <= ").append("'").append(to).append("'").toString();
		}

		sql =  new StringBuffer().append(sql).append(" and user_id=").append(user_id == null ? null : "'" + misc.toSqlStr(user_id) + "'").toString();
		sql = new StringBuffer().append(sql).append(" order by account, ").append(to.equals("") ? null : kind).append(" desc").toString();
		dout(new StringBuffer().append("=?= =?= =?= =?= =?= =?= sql: ").append(sql).toString());
		return sql;
	}

	public Document createSearchForm(HttpServletRequest request, HashMap formInfo, ArrayList message, Writer out) throws Exception {
		FormUtil formUtil = new FormUtil();
		Misc misc = new Misc();
		UseCookie useCookie = new UseCookie();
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
			String username = new StringBuffer().append((String) ha.get("realname")).append(" ( ").append((String) ha.get("username")).append(" ) ").toString();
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
			if(formInfo.containsKey("show user lookup")){
				xslName =  formUtil.getXsl("everyactivity");
			} 
			XmlTool.transform(xslName, doc, out);
		}
		return doc;
	}

	public HashMap setSearchTime() {
		HashMap hash = new HashMap();
		int fday_no = 0;

		Calendar currentDate = Calendar.getInstance();
		Date loacleDate = currentDate.getTime();

		Date fromDate = Misc.dateCalc(loacleDate, -7);
		dout(new StringBuffer().append("###################   --------------   ").append(loacleDate).toString());
		

		String year = String.valueOf(loacleDate.getYear() + 1900);
		String month = String.valueOf(loacleDate.getMonth() + 1);
		String day = String.valueOf(loacleDate.getDate());

		String fyear = String.valueOf(fromDate.getYear() + 1900);
		String fmonth = String.valueOf(fromDate.getMonth() + 1);
		String fday = String.valueOf(fromDate.getDate());


		String from = new StringBuffer().append(fyear).append("-").append(fmonth).append("-").append(fday).toString();
		String to = new StringBuffer().append(year).append("-").append(month).append("-").append(day).toString();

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
