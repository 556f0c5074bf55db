/*
 * Handles login, profile changes and sign-up for the userinfo table. processForm fills missing
 * form keys with defaults through getFormInfo, then picks an action by which button key the form
 * holds. Login and revise look the user up by username1 and passwd, while sign-up validates eight
 * fields and inserts a row. The user found or saved is kept in _userInfo, which getUserInfo
 * returns, filled with defaults when empty. Each action returns "OK" on success; a failed check
 * gives "OK" followed by the message, so callers must compare the whole string with "OK".
 */
package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;

public class UserInfo extends BaseJB
{
	HashMap _formInfo = new HashMap();
    Misc _util = new Misc();
    HashMap _userInfo = new HashMap();
	
	public String processForm(HashMap formInfo) 
	{
		String returnValue = "OK";
        
	    formInfo = getFormInfo(formInfo);
	    // The login test stands apart from the revise/signup chain, so if a form holds both login
	    // and revise or signup keys, the later call also runs and its result replaces the login
	    // result.
	    if (formInfo.containsKey("login"))
	    	returnValue =processLogin(formInfo);
	    if (formInfo.containsKey("revise"))
	    {
	    	returnValue = processRevise(formInfo);
	    }
	    else if (formInfo.containsKey("signup"))
	    {
	    	returnValue = processSignup(formInfo);
	    }
		return returnValue;
	}
	
	private String processLogin(HashMap formInfo)
	{
	  String returnValue = "OK";
	  String sql = "select * from userinfo where username = ? and passwd = ?";
	  ConnPool cp = new ConnPool();
	  Connection conn = cp.getConn();
	  try
	  {
      
		dout(sql);
		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1,(String)formInfo.get("username1"));
		pstmt.setString(2,(String)formInfo.get("passwd"));
	    ResultSet rs = pstmt.executeQuery();
		_userInfo = _util.Rec2HashMap(rs);
	    // getFormInfo turns an absent username into "", so a lookup that yields no user is caught
	    // by the equals check below rather than by a null pointer.
	    _userInfo = getFormInfo(_userInfo);
	    if (_userInfo.get("username").equals(""))
	    {
		    // Appending keeps the "OK" prefix: a wrong password yields "OK" plus the message,
		    // which no longer equals "OK".
		    returnValue +="用户名或密码错误，请重新输入！";
	    }
	    
	    pstmt.close();
	  }
	  catch(Exception e)
	  {
		// Any exception, including a failed query, replaces the value with the bare message.
		returnValue = "用户名或密码错误，请重新输入！";
		dout(e);
	  }
	  finally
	  {
		cp.returnConn(conn);
        
	  }
	  dout(returnValue);
	  return returnValue;
	}
	/**
	 * Runs the same credential lookup as processLogin and returns the same messages.
	 */
	private String processRevise(HashMap formInfo)
	{
		String returnValue = "OK";
		String sql = "select * from userinfo where username = ? and passwd = ?";
		ConnPool cp = new ConnPool();
        Connection conn = cp.getConn();
        try
        {
		  dout(sql);
		  PreparedStatement pstmt = conn.prepareStatement(sql);
		  pstmt.setString(1,(String)formInfo.get("username1"));
		  pstmt.setString(2,(String)formInfo.get("passwd"));
		  ResultSet rs = pstmt.executeQuery();
		  _userInfo = _util.Rec2HashMap(rs);
       
		  _userInfo = getFormInfo(_userInfo);
		  if (_userInfo.get("username").equals(""))
		  {
			returnValue +="用户名或密码错误，请重新输入！";
		  }
			
          pstmt.close();
        }
        catch(Exception e)
        {
	      returnValue = "用户名或密码错误，请重新输入！";
		  dout (e);
          return returnValue;
        }
        finally
        {
          cp.returnConn(conn);
        }

	  return returnValue;
	}
	private String processSignup(HashMap formInfo)
	{
	    String returnValue = "OK";
	    String messages[] = signupChk(formInfo);
	    // Exactly eight messages come back from signupChk; an empty string means that field
	    // passed, and any other text makes returnValue differ from "OK", so the insert below is
	    // skipped.
	    for (int i=0;i<8;i++)
	    {
		    if (!messages[i].equals(""))
		    {
			    returnValue +=messages[i];	
		    }
	    }
	    if (returnValue.equals("OK"))
	    {
			returnValue = doSignup(formInfo);   
		}
		
	    return returnValue;
	}
	
	/**
	 * Each validator must return a non-null string, "" when valid, since callers call equals on
	 * every slot; index 1 is always "", and the city check also receives the province.
	 */
	private String[] signupChk(HashMap formInfo)
	{
		Misc util = new Misc();
		String returnValue[] = new String[8];
		//phone
		returnValue[0] = util.validatePhone((String)formInfo.get("tel"));
		returnValue[1] = "";
		//address
		returnValue[2] = util.validateMailingAddress((String) formInfo.get("address"));
		//company
		returnValue[3] = util.validateCompany((String)formInfo.get("company"));
		 //password
		returnValue[4] = util.validatePassword((String)formInfo.get("password"));
		 //confirm password
		returnValue[5] = util.validatePasswordConfirm((String)formInfo.get("password"), (String)formInfo.get("password2"));
		 //Province
		returnValue[6] = util.validateProvince((String)formInfo.get("province"));
		 //City
		returnValue[7] = util.validateCity((String)formInfo.get("province"),(String)formInfo.get("city"));
		return returnValue;
	}
	
	
	private String doSignup(HashMap formInfo)
	{
		dout("in doSignup");
		String returnValue = "OK";
		ConnPool cp = new ConnPool();
		Connection conn = cp.getConn();
		// Eleven parameters with no column list, so they must follow the table's column order; the
		// first is always 0 and the last is the current time.
		String sql = "insert into userinfo values (?,?,?,?,?,?,?,?,?,?,?)";
		try
		{
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,0);
			pstmt.setString(2,(String)formInfo.get("username"));
			pstmt.setString(3,(String)formInfo.get("password"));
			// type comes from the form, or "2" if processForm's defaults filled it; a non-numeric
			// value throws here.
			pstmt.setInt(4,Integer.parseInt((String)formInfo.get("type")));
			pstmt.setString(5,(String)formInfo.get("company"));
			pstmt.setString(6,(String)formInfo.get("tel"));
			pstmt.setString(7,(String)formInfo.get("email"));
			pstmt.setString(8,(String)formInfo.get("address"));
			pstmt.setString(9,(String)formInfo.get("city"));
			pstmt.setString(10,(String)formInfo.get("province"));
			pstmt.setTimestamp(11,new Timestamp(System.currentTimeMillis()));
			pstmt.executeUpdate();
            pstmt.close();
			// Copying the form into _userInfo makes getUserInfo return the new account's fields
			// after sign-up.
			_userInfo.putAll(formInfo);
		}
		catch (Exception e)
		{
			// Every exception in this block, whatever its cause, produces this name-taken message.
			returnValue = "用户名已经存在，请输入其他名字 ";
			dout(e);
			return returnValue;
			
		}
		finally
		{
			cp.returnConn(conn);	
		}

		return returnValue;	
	}
	/**
	 * Does no validation itself; reviseChk runs the same eight checks separately. The row is
	 * chosen by "username", not "username1".
	 */
	public String doRevise(HashMap formInfo)
	{
		dout("in doSign");
		String returnValue = "OK";
		ConnPool cp = new ConnPool();
		Connection conn = cp.getConn();
		String sql = "Update userinfo set passwd=?,type=?,company=?,tel=?,email=?,address=?,city=?,province=? where username=?";
		
		try
		{
			PreparedStatement pstmt = conn.prepareStatement(sql);
			
			pstmt.setString(1,(String)formInfo.get("password"));
			pstmt.setInt(2,Integer.parseInt((String)formInfo.get("type")));
			pstmt.setString(3,(String)formInfo.get("company"));
			pstmt.setString(4,(String)formInfo.get("tel"));
			pstmt.setString(5,(String)formInfo.get("email"));
			pstmt.setString(6,(String)formInfo.get("address"));
			pstmt.setString(7,(String)formInfo.get("city"));
			pstmt.setString(8,(String)formInfo.get("province"));
			pstmt.setString(9,(String)formInfo.get("username"));
			pstmt.executeUpdate();
            pstmt.close();		
			_userInfo.putAll(formInfo);
		}
		catch (Exception e)
		{
			returnValue = "修改失败，请重试！";
			dout(e);	
			
		}
		finally
		{
			cp.returnConn(conn);
		}

	  dout("77777777777777777777777777777777777777777777");
      dout(returnValue);
	  return returnValue;			
	}
	public String reviseChk(HashMap formInfo)
	{
		String returnValue = "OK";
		String messages[] = signupChk(formInfo);
		for (int i=0;i<8;i++)
		{
			if (!messages[i].equals(""))
			{
				returnValue +=messages[i];	
			}
		}
		return returnValue;
	}
	
	public HashMap getUserInfo()
	{
		// Defaults are written into the shared map itself, so later calls return these same
		// entries until a login or save fills it.
		if (_userInfo.isEmpty())
		{
			_userInfo.put("username1","");
			_userInfo.put("username","");
			_userInfo.put("passwd","");
			_userInfo.put("password","");
			_userInfo.put("password2","");
			_userInfo.put("type","2");
			_userInfo.put("company","");
			_userInfo.put("province","");
			_userInfo.put("city","");
			_userInfo.put("address","");
			_userInfo.put("phone","");
			_userInfo.put("email","");
			_userInfo.put("tel","");
		}
	   return _userInfo;	
	}
	public HashMap getFormInfo(HashMap formInfo2)
	{
        // Only keys that are absent or null are set; existing values, even "", stay, and the same
        // map is changed and returned.
        if (formInfo2.get("username1") == null)
			formInfo2.put("username1","");
		if (formInfo2.get("username") == null)
			formInfo2.put("username","");
		if (formInfo2.get("password") == null)
			formInfo2.put("password","");
		if (formInfo2.get("company") == null)
			formInfo2.put("company","");
		if (formInfo2.get("password2") == null)
			formInfo2.put("password2","");
		if (formInfo2.get("type") == null)
			formInfo2.put("type","2");
		if (formInfo2.get("province") == null)
			formInfo2.put("province","");
		if (formInfo2.get("city") == null)
			formInfo2.put("city","");
		if (formInfo2.get("address") == null)
			formInfo2.put("address","");
		if (formInfo2.get("tel") == null)
			formInfo2.put("tel","");
		if (formInfo2.get("email") == null)
			formInfo2.put("email","");
		if (formInfo2.get("passwd") == null)
			formInfo2.put("passwd","");
			
	   return formInfo2;
	}

}
