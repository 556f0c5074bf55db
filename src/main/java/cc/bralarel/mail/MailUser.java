/*
 * Caches one user's mail settings, read from the userinfo row matched by username. The settings
 * are the receive and send hosts, mail account name, password, nickname, company email and a flag.
 * Every field starts at a marker string. Each getter compares its field with that marker literal
 * by reference. While the field still holds the marker, the getter reloads all fields using the
 * "username" cookie from the request. clearUserInfo puts the marker back, so the next getter call
 * queries again.
 */
package cc.bralarel.mail;

import cc.bralarel.base.BaseJB;
import cc.bralarel.util.Misc;
import cc.bralarel.util.UseCookie;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class MailUser extends BaseJB
{
	/**
	 * The "not loaded" marker. The == checks work because identical string literals are the same
	 * interned object, so any replacement must use this exact literal everywhere.
	 */
	private String _receiveMailHost="-*#$7$#*-";
	private String _postMailHost="-*#$7$#*-";
	private String _mailUsername="-*#$7$#*-";
	private String _nickname="-*#$7$#*-";
	private String _mailPasswd="-*#$7$#*-";
	private String _comEmail="-*#$7$#*-";
	private String _flag="-*#$7$#*-";

	public void setUserInfo(HttpServletRequest request)
	{
		String username=UseCookie.getCookie(request,"username");
		this.setUserInfo(username);
		dout("______________$$$$$$$$$$$$$ username is :"+username);
	}

	public void setUserInfo(String username)
	{
		// escape quotes and backslashes so the name cannot break out of the SQL literal
		String safeUsername=username==null?null:username.replace("\\","\\\\").replace("'","''");
		String getMailInfoSql="select nickname,com_email,hostname,hostname2,flag,mailname,mail_pass from userinfo where username='"+safeUsername+"'";
		dout("========= sql "+getMailInfoSql);
		ArrayList mailArray=Misc.connDatabase(getMailInfoSql);
		// With no matching row the fields keep their current values, so unloaded fields still hold
		// the marker and the next getter queries again.
		if(mailArray.isEmpty()) return;
		HashMap mailinfo=(HashMap)mailArray.get(0);
		// A null column value is stored as null. Null is not the marker, so it never triggers a
		// reload.
		this._receiveMailHost=(String)mailinfo.get("hostname");
		dout("==========  userinfo ============="+_receiveMailHost);
		this._postMailHost=(String)mailinfo.get("hostname2");
		this._mailUsername=(String)mailinfo.get("mailname");
		this._nickname=(String)mailinfo.get("nickname");
		this._mailPasswd=(String)mailinfo.get("mail_pass");
		this._comEmail=(String)mailinfo.get("com_email");
		this._flag=(String)mailinfo.get("flag");
	}

	public HashMap getUserInfo(HttpServletRequest request)
	{
		// If any one field still holds the marker, all fields are reloaded from the request's
		// cookie.
		if(_receiveMailHost=="-*#$7$#*-"||_postMailHost=="-*#$7$#*-"||_mailUsername=="-*#$7$#*-"||_nickname=="-*#$7$#*-"||_mailPasswd=="-*#$7$#*-"||_comEmail=="-*#$7$#*-"||_flag=="-*#$7$#*-" ){
			dout("========== reset userinfo =============");
			setUserInfo(request);
		}


		HashMap info=new HashMap();
		info.put("receivemailhost",_receiveMailHost);
		info.put("postmailhost",_postMailHost);
		info.put("mailusername",_mailUsername);
		info.put("nickname",_nickname);
		info.put("comemail",_comEmail);
		info.put("flag",_flag);
		// The map is logged before the password is added, so the password does not appear in the
		// debug output.
		dout(info);
		info.put("mailpasswd",_mailPasswd);
		return info;
	}
	public String getReceiveHost(HttpServletRequest request)
	{
		// Each single getter checks only its own field, yet a reload through setUserInfo refreshes
		// all fields.
		if(_receiveMailHost=="-*#$7$#*-"){
			setUserInfo(request);
		}
		return _receiveMailHost;
	}
	public String getPostHost(HttpServletRequest request)
	{
		if(_postMailHost=="-*#$7$#*-"){
			setUserInfo(request);
		}
		return _postMailHost;
	}
	public String getMailUsername(HttpServletRequest request)
	{
		if(_mailUsername=="-*#$7$#*-"){
			setUserInfo(request);
		}
		return _mailUsername;
	}
	public String getNickname(HttpServletRequest request)
	{
		if(_nickname=="-*#$7$#*-"){
			setUserInfo(request);
		}
		return _nickname;
	}
	public String getMailPasswd(HttpServletRequest request)
	{
		if(_mailPasswd=="-*#$7$#*-"){
			setUserInfo(request);
		}
		return _mailPasswd;
	}
	public String getFlag(HttpServletRequest request)
	{
		if(_flag=="-*#$7$#*-"){
			setUserInfo(request);
		}
		return _flag;
	}
	public String getComEmail(HttpServletRequest request)
	{
		if(_comEmail=="-*#$7$#*-"){
			setUserInfo(request);
		}
		return _comEmail;
	}

	public void clearUserInfo(){
		this._receiveMailHost="-*#$7$#*-";
		this._postMailHost="-*#$7$#*-";
		this._mailUsername="-*#$7$#*-";
		this._nickname="-*#$7$#*-";
		this._mailPasswd="-*#$7$#*-";
		this._comEmail="-*#$7$#*-";
		this._flag="-*#$7$#*-";
	}
}
