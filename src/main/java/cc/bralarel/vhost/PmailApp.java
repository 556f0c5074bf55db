/*
 * Validates a mail account signup (username, password and confirmation) and inserts it into the
 * pmail table. processForm acts only when the form holds "ck". processSignup appends the five
 * check messages to "OK" and calls doSignup only if nothing was appended. checkUser queries pmail,
 * so an existing username blocks the insert. Unlike DomainApp, the submitted values are copied
 * into _pmailApp after the signup attempt.
 */
package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class PmailApp extends BaseJB {
  int code;
  HashMap _formInfo =new HashMap();
  Misc _util = new Misc();
  HashMap _pmailApp = new HashMap();
  public String processForm(HashMap formInfo) {
	  String returnValue = "OK";
	  if(formInfo.containsKey("ck")) {
		returnValue = processSignup(formInfo);
		_pmailApp.putAll(formInfo);
	  }
	  dout("hello");
	  dout(returnValue);

	  return returnValue;
  }
  private String processSignup(HashMap formInfo) {
	  String returnValue = "OK";
	  String messages[] = signupChk(formInfo);
	  for (int i = 0; i < 5; i++) {
		 if (!messages[i].equals("")){
			  returnValue += messages[i];
		  }
	  } 

	  if (returnValue.equals("OK")) {
		dout("database8888888888888 before");
		dout(returnValue);
		returnValue = doSignup(formInfo); 
	  }
	  return returnValue;
  }
  private String[] signupChk(HashMap formInfo) {

	Misc util = new Misc();
	String[] returnValue = new String[5];
	// Slots are filled out of order, but all five are set before processSignup reads them; slot 3
	// needs a database query through checkUser.
	returnValue[1] = util.validatePassword((String) formInfo.get("password"));
	returnValue[2] = util.validatePasswordConfirm( (String) formInfo.get("password2"),
	       			(String) formInfo.get("password")  );
	returnValue[0] = util.validateUsr((String) formInfo.get("username"));
	returnValue[3] = checkUser(formInfo);
	returnValue[4] = util.validateService(formInfo);
	return returnValue;
  }
  private String doSignup(HashMap formInfo) {
  String returnValue = "OK";
  ConnPool cp = new ConnPool();
  Connection conn = cp.getConn();

  String sql = "insert into pmail values(?,?,?)";
  try {
    PreparedStatement pstmt = conn.prepareStatement(sql);
    pstmt.setInt(1,Integer.parseInt((String)formInfo.get("id"))) ;
    pstmt.setString(2, (String)formInfo.get("username"));
    pstmt.setString(3,(String)formInfo.get("password")) ;
    pstmt.executeUpdate();
    pstmt.close(); 
  } catch (Exception e) {
    returnValue ="Error in Database ";
    dout(e);
  } finally {
    cp.returnConn(conn);
  }
  return returnValue;
}
public HashMap getPmailApp() {
  if(_pmailApp.isEmpty()) {
	_pmailApp.put("username","");
	_pmailApp.put("password","");
	_pmailApp.put("password2","");
	
  }
	dout(_pmailApp);
  return _pmailApp;
}
 /**
  * Returns "" when no pmail row has the given username and a non-empty message when one does. It
  * returns "Datebase Error！" when the query fails, so either non-empty result blocks the signup.
  */
 public String checkUser(HashMap formInfo) {
  String sql = "select username from pmail where username = ?";
  String mesg = "";	
	ConnPool cp = new ConnPool();
	Connection conn = cp.getConn();
	try {
		dout(sql);
		PreparedStatement pstmt = conn.prepareStatement(sql);

		pstmt.setString(1, (String) formInfo.get("username"));
		ResultSet rs = pstmt.executeQuery();
		if(!rs.next()) {
			mesg = "";		
		} else {
			dout(rs.getString("username"));
			mesg = "用户名已经存在，请重新输入！";
		
		}
		pstmt.close(); 
	}	catch (Exception e)  {
			mesg = "Datebase Error！";
			dout(e);

	} 
	finally {
		cp.returnConn(conn);
	}
	return mesg;
 }
}
