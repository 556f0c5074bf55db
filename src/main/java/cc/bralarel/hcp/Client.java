/*
 * Inserts one row into the client table. It takes the next "client_id" from the sequence, stamps
 * adder details through Account.addAdder, and joins the split date fields into single values. It
 * then builds the insert statement from the whole form map and runs it on a pooled connection. It
 * returns false if any step of the insert throws, and true otherwise.
 */
package cc.bralarel.hcp;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.crm.Account;
import cc.bralarel.util.Mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Client extends BaseJB
{
	public boolean addClient(HttpServletRequest request, HashMap formInfo)
	{
		Mysql mysql=new Mysql();

		// The id is stored in the map as a String so it is written with the other form values.
		int client_id=mysql.getNextVal("client_id");

		formInfo.put("client_id",String.valueOf(client_id));
		formInfo=Account.addAdder(request,formInfo);
		// Must run before insertSql so the joined "addtime" and "user_birthday" keys are in the
		// map the statement is built from.
		formInfo=combineHash(formInfo);
		String insertSql=mysql.insertSql(formInfo,"client");
		dout("$$$$$$$$$$$$$$$$ sql : "+insertSql);

		UConnPool connPool=new UConnPool();
		Connection connt=null;
		try
		{
			connt=connPool.getConn();
			PreparedStatement stmt=connt.prepareStatement(insertSql);
			stmt.executeUpdate();
			dout("insert is ok");
		}
		catch(Exception e)
		{
			dout(e);
			return false;
		}
		finally
		{
			try
			{
				// The connection goes back to the pool in finally, so it is returned after the
				// early "return false" as well.
				connPool.returnConn(connt);
			}
			catch(Exception e)
			{
				dout(e);
			}
		}
		return true;
	}
	private HashMap combineHash(HashMap formInfo)
	{
		String ay=(String) formInfo.get("addtime_y");
		String am=(String) formInfo.get("addtime_m");
		String ad=(String) formInfo.get("addtime_d");

		String uy=(String) formInfo.get("user_birthday_y");
		String um=(String) formInfo.get("user_birthday_m");
		String ud=(String) formInfo.get("user_birthday_d");

		// Parts are joined with hyphens exactly as submitted, with no padding or check, so a month
		// of "3" stays "3" and a missing part becomes the text "null".
		String addtime=ay+"-"+am+"-"+ad;
		String user_birthday=uy+"-"+um+"-"+ud;
		formInfo.put("addtime",addtime);
		formInfo.put("user_birthday",user_birthday);

		return formInfo;
	}
}
