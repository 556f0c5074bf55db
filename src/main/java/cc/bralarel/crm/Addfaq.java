/*
 * Stores faq entries whose duration field is turned from a day count into an expiry date, and
 * checks whether the cookie user has the "admin" flag in userinfo. The show overloads query faq
 * rows with a caller-supplied condition, page them through ShowTable and render them with an XSL
 * stylesheet. Before rendering they tag the document with either "admin" or the viewer's username,
 * and the second overload also tags it with an id.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.ShowTable;
import cc.bralarel.util.UseCookie;
import cc.bralarel.util.XmlAddData;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * 功能: 新增faq内容,存入数据库
 **/

public class Addfaq extends BaseJB {
	public static HashMap addAdder(HttpServletRequest request, HashMap formInfo) {
		UseCookie useCookie = new UseCookie();
		String userName = useCookie.getCookie(request, "username");
		formInfo.put("who_add", userName);
		formInfo.put("add_time", "now()");
		return formInfo;
	}//	add adder and addtime to user's fill
	public boolean indexRight(HttpServletRequest request)
	{
		boolean userRight = false;
		// The same username cookie is read here through the static getCookie.
		String who  = UseCookie.getCookie(request, "username");
		// A null flag from a missing user or a failed query compares unequal to "admin", so
		// userRight stays false.
		String right = getUserFlag(who);
		if("admin".equals(right))
		{
			userRight = true;
		}
		else
		{
			userRight = false;
		}
		return userRight;
	}	//judge the user identity whether is super right ?

	private String getUserFlag(String username) {
		UConnPool connPool = new UConnPool();
		Connection conn = null;
		String flag = null;
		try {
			conn = connPool.getConn();
			PreparedStatement stmt = conn.prepareStatement("select flag from userinfo where username=?");
			stmt.setString(1, username);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				flag = rs.getString("flag");
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			dout(e);
		} finally {
			try {
				connPool.returnConn(conn);
			} catch (Exception e) {
				dout(e);
			}
		}
		return flag;
	}

	public void addToFaq(HttpServletRequest request, HashMap formInfo) {
		Mysql mysql = new Mysql();
		int faq_id = mysql.getNextVal("faq_id");
		formInfo.put("faq_id", String.valueOf(faq_id));
		formInfo = addAdder(request, formInfo);
		int usefulLife = 0;
		// duration must be present; an empty value means 90 days, and a non-empty one must parse
		// as an integer.
		if(((String)formInfo.get("duration")).length()>0)
		{
		usefulLife = Integer.parseInt((String) formInfo.get("duration"));
		}
		else 
		{
		usefulLife = 90;	
		}  //obtain the useful life by day
		// The day count becomes a datetime that many days from now, and it overwrites duration, so
		// "30" is stored as the moment 30 days ahead.
		Date date = Misc.dateCalc(new Date(),usefulLife);
		String newdate = Misc.dateFormat(date,"yyyy-MM-dd HH:mm:ss");
		formInfo.put("duration",newdate);
		XmlAddData.insertData(formInfo, "faq");
	}  //obtain those Information and ready to store it to DataBase
	
	/**
	 * Joins the array with commas and no trailing comma: {"a","b","c"} gives "a,b,c" and an empty
	 * array gives "".
	 */
	public String choose(String[]string)
	{
		String check = "";
		  for(int i = 0; i < string.length; i++)
  		  {
  		   if(i == string.length-1)
  		   {
    		check = check + string[i];
   		   }
   		   else
   		   {
    	    check = check + string[i] + ",";
   		   }
  		  }
		  	return check;
	}	
public void show(HttpServletRequest request,String xsl,String condition,Writer out,int table){
	// condition is appended right after "from faq ", so it must be empty or a full clause such as
	// "where category='x'".
	String sql = "select faq_id,title,category,content,duration,add_time,who_add,modified_time,who_modify,qustion_id from faq " + condition;
	String right = getUserFlag(UseCookie.getCookie(request, "username"));
	ShowTable showTable = new ShowTable();
	// The table number serves as both the ShowTable page id and the table passed to showTable.
	showTable.setPageId(table);
	FormUtil util = new FormUtil();
	// The request's form values are passed on to updateAndTransform with the tagged document.
	HashMap formInfo  = util.getFormInfo(request);
	// The branches differ only in the tagName value: "admin" for administrators, the cookie
	// username for everyone else.
	if("admin".equals(right))
	{
	Document document = showTable.showTable(request, table, sql, xsl, null);
	Document documen = util.insertActionTag(document,"admin","tagName");
	util.updateAndTransform(request, documen, xsl, formInfo, null, null, out);
	}         //super right
	else
	{
	String who = UseCookie.getCookie(request, "username");
	Document document = showTable.showTable(request, table, sql, xsl, null);
	Document documen = util.insertActionTag(document,who,"tagName");
	util.updateAndTransform(request, documen, xsl, formInfo, null, null, out);
	}         //not super right
}
/**
 * Same as the first show, but it also adds an "ID" action tag carrying id.
 */
public void show(HttpServletRequest request,String xsl,String condition,Writer out,String id,int table){
	String sql = "select faq_id,title,category,content,duration,add_time,who_add,modified_time,who_modify,qustion_id from faq " + condition;
	String right = getUserFlag(UseCookie.getCookie(request, "username"));
	ShowTable showTable = new ShowTable();
	showTable.setPageId(table);
	FormUtil util = new FormUtil();
	HashMap formInfo  = util.getFormInfo(request);
	if("admin".equals(right))
	{
	Document document = showTable.showTable(request, table, sql, xsl, null);
	// insertActionTag's return value is not kept here; the same document object is passed on to
	// updateAndTransform.
	util.insertActionTag(document,"admin","tagName");
	util.insertActionTag(document,id,"ID");
	util.updateAndTransform(request, document, xsl, formInfo, null, null, out);
	}         //super right
	else
	{
	String who = UseCookie.getCookie(request, "username");
	Document document = showTable.showTable(request, table, sql, xsl, null);
	util.insertActionTag(document,who,"tagName");
	util.insertActionTag(document,id,"ID");
	util.updateAndTransform(request, document, xsl, formInfo, null, null, out);
	}         //not super right
}
}
