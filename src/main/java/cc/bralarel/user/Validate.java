/*
 * Checks user credentials and rights, and validates new-user form data. Every database lookup goes
 * through queryByUsername, which binds one username parameter. login and getUser(HashMap) check
 * map values, getUser(request) checks cookie values, and each judge overload checks whether a user
 * holds a given right_id. An account whose flag column equals "close" fails login,
 * getUser(request) and both judge overloads. addUserValid gathers readable error messages from the
 * valid* helpers.
 */
package cc.bralarel.user;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.Misc;
import cc.bralarel.util.UseCookie;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Validate extends BaseJB {

	/**
	 * Returns each row as a map from column label to string value. Exceptions are caught, so an
	 * error yields an empty or partial list rather than a throw, and callers cannot tell an error
	 * from "no such user".
	 */
	private ArrayList queryByUsername(String sql, String userName) {
		ArrayList list = new ArrayList();
		UConnPool connPool = new UConnPool();
		Connection conn = null;
		try {
			conn = connPool.getConn();
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, userName);
			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int cols = md.getColumnCount();
			while (rs.next()) {
				HashMap row = new HashMap();
				for (int i = 1; i <= cols; i++) {
					row.put(md.getColumnLabel(i), rs.getString(i));
				}
				list.add(row);
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			this.dout(e);
		} finally {
			try {
				connPool.returnConn(conn);
			} catch (Exception e) {
				this.dout(e);
			}
		}
		return list;
	}

	/**
	 * If several rows match, the loop keeps the last row's password and flag. Only a matching
	 * password together with a flag other than "close" returns true, and only that case records
	 * the login time.
	 */
	public boolean login(HashMap formInfo) {
		String userPass = null;
		String userValid = null;
		String userName = (String) formInfo.get("username");
		String password = (String) formInfo.get("password");
		String sql = "select password, flag from userinfo where username=?";

		this.dout(sql);

		ArrayList arrayView = queryByUsername(sql, userName);

		UserInformation userinfo = new UserInformation();

		if (arrayView.size() == 0) {
			return false;
		}

		for (int i = 0; i < arrayView.size(); i++) {
			userPass = (String) ((HashMap) arrayView.get(i)).get("password");
			userValid = (String) ((HashMap) arrayView.get(i)).get("flag");
		}

		if (password.equals(userPass)) {
			if (!userValid.equals("close")) {
				userinfo.updateLoginTime(formInfo);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Only checks that a userinfo row exists for the username; the password is not compared.
	 */
	public boolean getUser(HashMap formInfo) {
		boolean flag = true;
		String userName = (String) formInfo.get("username");
		if(userName == null){
			return false;
		}
		String sql = "select password, flag from userinfo where username=?";

		this.dout(sql);
		ArrayList arrayView = queryByUsername(sql, userName);

		if (arrayView.size() == 0) {
			flag = false;
		}

		return flag;
	}

	/**
	 * Needs both the username and password cookies. It then applies the same password-and-flag
	 * test as login, but does not update the login time.
	 */
	public boolean getUser(HttpServletRequest request) {
		boolean flag = false;
		UseCookie usecookie = new UseCookie();
		String userPass = null;
		String valid = null;
		String userName = UseCookie.getCookie(request, "username");
		String password = UseCookie.getCookie(request, "password");

		this.dout("------- username from cookie is : " + userName);

		if ((userName == null) || (password == null)) {
			return false;
		} else {
			String sql = "select password, flag from userinfo where username=?";

			this.dout(sql);
			ArrayList arrayView = queryByUsername(sql, userName);
			if (arrayView.size() != 0) {
				for (int i = 0; i < arrayView.size(); i++) {
					userPass = (String) ((HashMap) arrayView.get(i)).get("password");
					valid = (String) ((HashMap) arrayView.get(i)).get("flag");
					this.dout("==========>>> =====>>> valid is :" + valid);
				}
				if ((password.equals(userPass)) && (!valid.equals("close"))) {
					flag = true;
				} else {
					flag = false;
				}
			} else {
				flag = false;
			}
			this.dout("==========>>> =====>>> getuser is :" + flag);

			return flag;
		}
	}

	/**
	 * Passes only if getUser(request) succeeds and the separate "flag" cookie is present and not
	 * "close". It then returns true if any of the user's right_id rows equals right.
	 */
	public boolean judge(HttpServletRequest request, String right) {
		boolean flag = false;
		String userRightId = null;

		this.dout("======== ******* ========== right request is :" + right);

		if (getUser(request)) {
			UseCookie usecookie = new UseCookie();
			String userName = UseCookie.getCookie(request, "username");
			String valid = UseCookie.getCookie(request, "flag");

			this.dout("*** >>***  >>***  >>  >> username from cookie is : " + userName);
			this.dout("*** >>***  >>***  >>  >> valid from cookie is : " + valid);
			if (null != valid && !valid.equals("close")) {
				String sql = "select right_id from userright where username=?";
				this.dout("-------- >>> * * * sql: " + sql);
				ArrayList arrayView = queryByUsername(sql, userName);

				for (int i = 0; i < arrayView.size(); i++) {
					userRightId = (String) ((HashMap) arrayView.get(i)).get("right_id");
					if (userRightId.equals(right)) {
						flag = true;
					}
				}
			}
			this.dout("*** >>***  >>***  >>  >> flag is : " + flag);
		}

		this.dout(">>  >>  >>  >> flag is : " + flag);

		return flag;
	}

	/**
	 * Unlike login, this uses only the first matching row, and it takes credentials as arguments
	 * instead of cookies.
	 */
	public boolean judge(String right,String userName,String pw) {
		boolean flag = false;
		String userRightId = null;
		String userSql = " select flag, password from userinfo where username=?";
		this.dout("*** >>***  >>***  >>  >> sql : " + userSql);

		ArrayList al = queryByUsername(userSql, userName);
		// unknown user
		if (al.isEmpty()) {
			return false;
		}
		String valid = (String) ((HashMap) al.get(0)).get("flag");
		String password = (String) ((HashMap) al.get(0)).get("password");
		this.dout("*** >>***  >>***  >>  >> valid : " + valid);

			if (null != valid && !valid.equals("close") && pw.equals(password)) {
				String sql = "select right_id from userright where username=?";
				this.dout("-------- >>> * * * sql: " + sql);
				ArrayList arrayView = queryByUsername(sql, userName);

				for (int i = 0; i < arrayView.size(); i++) {
					userRightId = (String) ((HashMap) arrayView.get(i)).get("right_id");
					if (userRightId.equals(right)) {
						flag = true;
					}
				}
			}
			this.dout("*** >>***  >>***  >>  >> flag is : " + flag);

		this.dout(">>  >>  >>  >> flag is : " + flag);

		return flag;
	}

	/**
	 * Runs the full check, including the duplicate-username lookup.
	 */
	public ArrayList addUserValid(HashMap formInfo) {
		ArrayList err = addUserValid(formInfo, false);

		return err;
	}
	
	/**
	 * All checks run and each failure appends its message, so an empty list means no check failed.
	 * For example, a taken username with mismatched passwords adds "user existed" and "diffrent
	 * password". isUpdate skips the existence query, since the edited user already exists.
	 */
	public ArrayList addUserValid(HashMap formInfo, boolean isUpdate) {
		ArrayList errMess = new ArrayList();

		String username = (String) formInfo.get("username");

        if(!validUsr(username)) {
           errMess.add("wrong username");
        }

		// user name exists
		if (!isUpdate) {
			String sql = "select username from userinfo where username=?";

			ArrayList userArray = queryByUsername(sql, username);

			if (!userArray.isEmpty()) {
				errMess.add("user existed");
			}
		}

		if(!validName((String) formInfo.get("realname")))
          errMess.add("wrong realname");
		
		// password
        if(!validPassword((String) formInfo.get("password")))
          errMess.add("wrong password");
        if(!validPassConfirm((String)formInfo.get("password"), (String)formInfo.get("password2")))
          errMess.add("diffrent password");
        if(!validPassword((String)formInfo.get("mail_pass")))
          errMess.add("wrong email password");
        if(!validPassConfirm((String)formInfo.get("mail_pass"), (String)formInfo.get("mail_pass2")))
          errMess.add("diffrent email password");
		
        // email
        if(!validEmail((String)formInfo.get("com_email")))
          errMess.add("wrong email");
		// department
        if(!validCompany((String)formInfo.get("dept")))
          errMess.add("department should not be null");
		// mail server
        String hostname = (String)formInfo.get("hostname");
        // A null or empty value is rejected; hostname is the receiving-mail host and hostname2 the
        // SMTP host.
        if((hostname == null) || hostname.equals(""))
          errMess.add("receive mail hostname should not be null");
        String hostname2 = (String)formInfo.get("hostname2");
        if((hostname2 == null) || hostname2.equals(""))
          errMess.add("smtp hostname should not be null");
    
		return errMess;
	}

	public boolean validPhone(String tel) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validatePhone(tel);
		if (wrongInfo != "") {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	public boolean validFax(String fax) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validateFax(fax);
		if (wrongInfo != "") {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	public boolean validEmail(String email) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validateEmail(email);
		if (wrongInfo != "") {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	public boolean validMailingAddr(String addr) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validateMailingAddress(addr);
		if (wrongInfo != "") {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	public boolean validCompany(String comp) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validateCompany(comp);
		if (wrongInfo != "") {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * After the Misc check, a username with a leading or trailing space is also rejected; for
	 * example, " bob" and "bob " both return false.
	 */
	public boolean validUsr(String usr) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validateUsr(usr);
		if (wrongInfo != "") {
			flag = false;
		} else {
			if (usr.startsWith(" ")) {
				flag = false;
			} else {
				if (usr.endsWith(" ")) {
					flag = false;
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Only a leading space is rejected here; a trailing space passes, unlike in validUsr.
	 */
	public boolean validName(String name) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validateName(name);
		if (wrongInfo != "") {
			flag = false;
		} else {
			if (name.startsWith(" ")) {
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	public boolean validPassword(String pass) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validatePassword(pass);
		if (wrongInfo != "") {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	public boolean validPassConfirm(String pass, String pass2) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validatePasswordConfirm(pass, pass2);
		if (wrongInfo != "") {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	public boolean validMobile(String mobile) {
		boolean flag = false;
		Misc misc = new Misc();
		String wrongInfo = misc.validateMobile(mobile);
		if (wrongInfo != "") {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
}
