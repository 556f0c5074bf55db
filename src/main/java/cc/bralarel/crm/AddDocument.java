/*
 * Adds faq rows and checks whether a user is an administrator. addAdder stamps the entry with the
 * username cookie and the text now(). validate is true only when the user's userinfo flag is
 * "admin". add takes an id from the faq_id sequence, records rights and inserts the row in one
 * call. id and addFile split that work, so a caller can get the id first and later insert with it.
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
import java.sql.ResultSet;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class AddDocument extends BaseJB {
 public static HashMap addAdder(HttpServletRequest request, HashMap formInfo) {
		UseCookie useCookie = new UseCookie();
		String userName = useCookie.getCookie(request, "username");
		formInfo.put("who_add", userName);
		// The literal text now() is stored, not a computed time.
		formInfo.put("add_time", "now()");
		return formInfo;
	}
public boolean validate(String username)
	{
	  boolean validateRight = false;	
	  // "admin".equals handles a null flag, so an unknown user or a failed lookup gives false.
	  String right = getUserFlag(username);
	  if("admin".equals(right))
	  {
	  	validateRight = true;
	  }
	  else
	  {
	  	validateRight = false;
	  }
	 return validateRight;
	}	

	/**
	 * Returns null when no row matches or the query fails; the connection goes back to the pool in
	 * finally.
	 */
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
	
	public boolean add(HttpServletRequest request, HashMap formInfo) {
	dout(formInfo);	
	Mysql mysql = new Mysql();
	int faq_id = mysql.getNextVal("faq_id");
	Right right = new Right();
	// Rights are recorded before faq_id is placed in the map.
	right.addDataRight(request, "faq", faq_id, formInfo);
		
 	formInfo.put("faq_id", String.valueOf(faq_id));
	formInfo = addAdder(request, formInfo);		
	try
	{
	// Any exception from insertData makes the method return false instead of propagating.
	XmlAddData.insertData(formInfo, "faq");
	return true;
	}
	catch(Exception e)
	{
	return false;
	}

}


 public int id(HttpServletRequest request, HashMap formInfo) 
 {
 	Mysql mysql = new Mysql();
	// Each call takes a fresh value from the faq_id sequence, so addFile must be given this same
	// id.
	int faq_id = mysql.getNextVal("faq_id");
	return faq_id;
 }
public boolean addFile(HttpServletRequest request, HashMap formInfo,int faq_id) 
{
	Right right = new Right();
	right.addDataRight(request, "faq", faq_id, formInfo);
	formInfo.put("faq_id", String.valueOf(faq_id));
	formInfo = addAdder(request, formInfo);		
	try
	{
	XmlAddData.insertData(formInfo, "faq");
	return true;
	}
	catch(Exception e)
	{
	return false;
	}
 }
}
