/*
 * Reads and writes servlet cookies. Static helpers expire every cookie the request sent, set a
 * plain cookie, and look up a cookie value with an optional default. The instance setCookie serves
 * login: it looks up the language name for a lookup id and the user's row, then sends username,
 * password, language, flag and user id cookies.
 */
package cc.bralarel.util;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UseCookie extends BaseJB {
	  public static void clearCookie(HttpServletRequest request,HttpServletResponse response)
	  {
	     Cookie[] cookies = request.getCookies();
	     if(null==cookies)
	     {
		    return;    
	     }
	     for(int i=0;i<cookies.length;i++)
	     {
	    	 Cookie cookie = cookies[i];
	    	 // A max age of 0 tells the browser to delete the cookie, which takes effect only once
	    	 // it is added to the response.
	    	 cookie.setMaxAge(0);
	    	 response.addCookie(cookie);
	     }
	     return;
	  }
	  public static void setCookie(HttpServletResponse response,String cookieName,String cookieValue)
	  {
		    // No max age is set, so the browser keeps this cookie only for its session.
		    Cookie cookie = new Cookie(cookieName,cookieValue);
		    response.addCookie(cookie);
	  }
	  //---------------------------------------  用户登陆注册界面应用接口 -------------------------------------------------------------
	  public void setCookie(HttpServletResponse response,HashMap formInfo,int value)
	  {
		 String languageName = "english";
		 
	     String username  = (String) formInfo.get("username");
	     String password  = (String) formInfo.get("password");
		 String validSql = "select flag, nickname, mailname, com_email, mail_pass, hostname, hostname2, mailname, user_id from userinfo where username=?";
	     // The language name is taken from the first lookup row for the given id.
	     String sql = "select name from lookup where category=\"language\" and lookup_id="+value;
	     ArrayList array = Misc.connDatabase(sql);
		 ArrayList arraylist = queryUser(validSql,username);
		 // Expects at least one user row for the username and uses only the first.
		 HashMap   arrayhash = (HashMap)arraylist.get(0);
		 String valid_flag = (String) arrayhash.get("flag");
		 String nickname = (String) arrayhash.get("nickname");
		 String user_id = (String) arrayhash.get("user_id");
		 languageName = (String) ((HashMap)array.get(0)).get("name");
		 
		 Cookie cookie = new Cookie("username",username);
		 Cookie pass   = new Cookie("password",password);
		 new Cookie("nickname",nickname);
		 Cookie langCookie = new Cookie("language",languageName);
			Cookie validCookie = new Cookie("flag",valid_flag);
			Cookie idCookie = new Cookie("userid",user_id);
		 // One year in seconds, 365*24*60*60 = 31,536,000; the password and flag cookies get no
		 // max age and last only for the browser session.
		 cookie.setMaxAge(365*24*60*60);
		 langCookie.setMaxAge(365*24*60*60);
		 idCookie.setMaxAge(365*24*60*60);
		 response.addCookie(cookie); // 为了将此cookie加入到客户端，下次登陆的时候，将会自动加载此cookie的File在客户的计算机上
		 response.addCookie(pass);
		 response.addCookie(langCookie);
		 response.addCookie(validCookie);
		 response.addCookie(idCookie);
	 }
	  
	  /**
	   * Runs the parameterised user query and keeps only flag, nickname and user_id from each row;
	   * on an error it logs and returns the rows read so far, possibly none, and the connection is
	   * returned in finally.
	   */
	  private ArrayList queryUser(String validSql,String username)
	  {
		 ArrayList list = new ArrayList();
		 UConnPool uconnpool = new UConnPool();
		 Connection connt = null;
		 try
		 {
			 connt = uconnpool.getConn();
			 PreparedStatement stmt = connt.prepareStatement(validSql);
			 stmt.setString(1, username);
			 ResultSet rs = stmt.executeQuery();
			 while(rs.next())
			 {
				 HashMap row = new HashMap();
				 row.put("flag", rs.getString("flag"));
				 row.put("nickname", rs.getString("nickname"));
				 row.put("user_id", rs.getString("user_id"));
				 list.add(row);
			 }
			 rs.close();
			 stmt.close();
		 }
		 catch(Exception ep)
		 {
			 dout(ep);
		 }
		 finally
		 {
			 try
			 {
				 uconnpool.returnConn(connt);
			 }
			 catch(Exception ep)
			 {
				 dout(ep);
			 }
		 }
		 return list;
	  }
	  
	  
	  public static String getCookie(HttpServletRequest request,String cookieName)
	  {
		  String cookieValue = getCookie(request,cookieName,null);
		  return cookieValue;
	  }
	  public static String getCookie(HttpServletRequest request,String cookieName,String def)
	  {
		     Cookie[] cookies = request.getCookies();
		     String cookieValue=null;
		     if(null!=cookies)
		     {
		    	 for(int i=0;i<cookies.length;i++)
		    	 {
		    		   Cookie cookie = null;
		    		   cookie = cookies[i]; 
				    	// The loop does not stop at a match, so when several cookies share a name
				    	// the last one wins.
				    	if(cookie.getName().equals(cookieName))
				    	{
				    		cookieValue = cookie.getValue();
				    	}
				 }
		    }
		    // The default is used only when no cookie by that name was found.
		    if(cookieValue==null && def!=null)
		    {
		    	cookieValue = def;
		    }
		    return cookieValue;
	  }
}
