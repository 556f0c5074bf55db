/*
 * Validates a domain registration form and stores it as one row of the domain table. processForm
 * acts only when the form map holds the key "ck": it copies the submitted values into _domainApp
 * and runs nineteen field checks. The row is inserted only if every check returns an empty string.
 * getDomainApp hands back that same map, so the last submitted values, or empty defaults before
 * any submission, can be shown again. Database access borrows a connection from ConnPool and
 * returns it in a finally block.
 */
package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

public class DomainApp extends BaseJB {
  HashMap _formInfo =new HashMap();
  Misc _util = new Misc();
  /**
   * Holds the last submitted form values, or the empty defaults filled in by getDomainApp.
   */
  HashMap _domainApp = new HashMap();
  public String processForm(HashMap formInfo) {
	  String returnValue = "OK";
	  if(formInfo.containsKey("ck")) {
		  // Values are stored before validation, so they are kept even when the signup is
		  // rejected.
		  _domainApp.putAll(formInfo);
		  returnValue = processSignup(formInfo);
	  }
	  return returnValue;
  }
  private String processSignup(HashMap formInfo) {
	  String returnValue = "OK";
	  // Any non-empty message is appended to "OK"; a failure such as "Invalid email" gives
	  // "OKInvalid email", which no longer equals "OK", so the insert is skipped. Every validator
	  // must return a non-null string, or equals throws.
	  String messages[] = signupChk(formInfo);
	  for (int i = 0; i < 19; i++) {
		  if (!messages[i].equals("")){
			  returnValue += messages[i];
		  }
	  } 
	  dout("do signupChk==============>>>>>" + returnValue);
	  if(returnValue.equals("OK")) {
		  returnValue = doSignup(formInfo); 
		}
		return returnValue;
  }
  private String[] signupChk(HashMap formInfo) {

	  Misc util = new Misc();
	  // Slots 3, 5 and 8 are fixed empty strings and never block the signup; slot 18 checks the
	  // whole form map through validateService.
	  String[] returnValue = new String[19];
	  dout("**********************************");
	  dout(formInfo);
	  returnValue[0] = util.validatePhone ((String) formInfo.get("telephone"));
	  returnValue[1] = util.validateEmail((String) formInfo.get("email"));
	  returnValue[2] = util.validateMailingAddress((String) formInfo.get("address"));
	  returnValue[3] = "";
	  returnValue[4] = util.validateMailingAddress((String) formInfo.get("eaddress"));
	  returnValue[5] = "";
	  returnValue[6] = util.validateProvince1((String) formInfo.get("province"));
	  returnValue[7] = util.validateProvince1((String) formInfo.get("eprovince"));
	  returnValue[8] = "";
	  returnValue[9] = util.validateCity1((String) formInfo.get("city"));
	  returnValue[10] = util.validateCity1((String) formInfo.get("ecity"));
	  returnValue[11] = util.validateCountry((String) formInfo.get("country"));
	  returnValue[12] = util.validateCountry((String) formInfo.get("ecountry"));
	  returnValue[13] = util.validateName((String) formInfo.get("name"));
	  returnValue[14] = util.validateName((String) formInfo.get("ename"));
	  returnValue[15] = util.validateManager((String) formInfo.get("manager"));
	  returnValue[16] = util.validateManager((String) formInfo.get("emanager"));
	  returnValue[17] = util.validatePostcode((String) formInfo.get("postcode"));
	  returnValue[18] = util.validateService(formInfo);
	  dout("iiiiiiiiiiiiiiiiiiiiiiii" + returnValue[18]);
	  return returnValue;
  }
private String doSignup(HashMap formInfo) {
  dout("in doSignup**************");
  String returnValue = "OK";
  ConnPool cp = new ConnPool();
  Connection conn = cp.getConn();

  // The twenty placeholders bind by position, so the order of the set calls must match the column
  // order of the domain table.
  String sql = "insert into domain values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  try {
    PreparedStatement pstmt = conn.prepareStatement(sql);
    // A missing or non-numeric id throws NumberFormatException, which the catch below reports as
    // "Error in Database ", the same as any SQL failure.
    pstmt.setInt(1,Integer.parseInt((String)formInfo.get("id"))) ;
    pstmt.setString(2,(String)formInfo.get("name")) ;
    pstmt.setString(3,(String)formInfo.get("ename")) ;
    pstmt.setString(4,(String)formInfo.get("organization")) ;
    pstmt.setString(5,(String)formInfo.get("eorganization")) ;
    pstmt.setString(6,(String)formInfo.get("country")) ;
    pstmt.setString(7,(String)formInfo.get("ecountry")) ;
    pstmt.setString(8,(String)formInfo.get("province")) ;
    pstmt.setString(9,(String)formInfo.get("eprovince")) ;
    pstmt.setString(10,(String)formInfo.get("city"));
    pstmt.setString(11,(String)formInfo.get("ecity")) ;
    pstmt.setString(12,(String)formInfo.get("address")) ;
    pstmt.setString(13,(String)formInfo.get("eaddress")) ;
	pstmt.setString(14,(String)formInfo.get("telephone")) ;
	pstmt.setString(15,(String)formInfo.get("postcode")) ;
    pstmt.setString(16,(String)formInfo.get("email")) ;
	pstmt.setString(17,(String)formInfo.get("fax")) ;
	pstmt.setString(18,(String)formInfo.get("manager")) ;
	pstmt.setString(19,(String)formInfo.get("emanager")) ;
	pstmt.setString(20,(String)formInfo.get("comment")) ;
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
public HashMap getDomainApp() {
  // Seeds nineteen keys with empty strings, only when nothing has been stored yet; "id" is not
  // among them.
  if(_domainApp.isEmpty()) {
	_domainApp.put("comment","");
	_domainApp.put("name","");
	_domainApp.put("ename","");
	_domainApp.put("organization","");
	_domainApp.put("eorganization","");
	_domainApp.put("country","");
	_domainApp.put("ecountry","");
	_domainApp.put("province","");
	_domainApp.put("eprovince","");
	_domainApp.put("city","");
	_domainApp.put("ecity","");
	_domainApp.put("address","");
	_domainApp.put("eaddress","");
	_domainApp.put("telephone","");
	_domainApp.put("postcode","");
	_domainApp.put("email","");
	_domainApp.put("fax","");
	_domainApp.put("manager","");
	_domainApp.put("emanager","");
}
dout("888888888888888" + _domainApp + "uttttttttttutttttttttttttttt");
return _domainApp;
}
}
