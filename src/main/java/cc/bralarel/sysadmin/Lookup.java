/*
 * Reads and edits rows of the lookup table. Reads go through Misc.connDatabase, either for one
 * category's rows or for the list of distinct categories. processForm picks the action from a
 * marker key in the form. DO_CHANGES runs a batch of deletes and updates, and ADD_NEW inserts one
 * row. Both paths only log failures, so processForm always returns "ok".
 */
package cc.bralarel.sysadmin;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is part of SysAdmin.
 */
public class Lookup extends DebugOutput
{
	/**
	 * Returns the lookup rows of the given category, sorted by orderby.
	 *
	 * @param	category	The lookup category.
	 */
	public ArrayList getCategoryDetail(String category)
	{
		// The category is escaped with quoteLiteral because it is placed inside a quoted SQL
		// literal.
		String sql="select * from lookup where category ='"+quoteLiteral(category)+"' order by orderby";
		Misc util=new Misc();
		ArrayList categoryDetail=util.connDatabase(sql);
		return categoryDetail;
	}

	/**
	 * Returns the distinct lookup categories.
	 */
	public ArrayList getCategories()
	{
		Misc util=new Misc();
		String sql="select distinct category from lookup order by category";
		ArrayList formDetail=util.connDatabase(sql);
		return formDetail;
	}

	/**
	 * Updates or adds lookup items depending on the submitted form.
	 *
	 * @param	formInfo	The submitted form data.
	 */
	public String processForm(HashMap formInfo)
	{
		// DO_CHANGES is checked first, so a form carrying both keys only updates. A form with
		// neither key changes nothing.
		if(formInfo.containsKey("DO_CHANGES"))
		{
			updateCategories(formInfo);
		}
		else if(formInfo.containsKey("ADD_NEW"))
		{
			addNewItem(formInfo);
		}

		return "ok";
	}

	private String updateCategories(HashMap formInfo)
	{
		String sql="";
		Mysql mysql=new Mysql();
		Misc util=new Misc();
		String field="";
		String lookup_id="";
		String tmp="";
		// rec starts as a copy of every form entry. For each row, name, lookup_id and orderby are
		// overwritten, and all other keys carry over into every update.
		HashMap rec=(HashMap)((HashMap)formInfo).clone();
		Object[] fields=((HashMap)formInfo).keySet().toArray();

		UConnPool connPool=new UConnPool();
		Connection conn=connPool.getConn();
		Statement stmt = null;
		PreparedStatement delStmt = null;

		try
		{
			stmt = conn.createStatement();
			delStmt = conn.prepareStatement("delete from lookup where lookup_id = ?");
			for(int i=0;i<fields.length;i++)
			{
				field=(String)fields[i];
				// A key containing "__del" after its first character marks that row for deletion.
				// The id is taken from the part of the key that getSubstring returns before the
				// underscore.
				if(field.indexOf("__del")>0)
				{
					lookup_id=util.getSubstring(field,"_","before");
					// This string is only logged. The delete itself binds lookup_id as a
					// parameter.
					sql="delete from lookup where lookup_id = "+lookup_id;
					dout(sql);
					delStmt.setString(1,lookup_id);
					delStmt.addBatch();

				}
				else if(field.indexOf("name")>1)
				{
					lookup_id=util.getSubstring(field,"_","before");
					tmp=util.getSubstring(field,"_","after");
					dout("lookup_id --------->>> "+lookup_id);
					dout("tmp --------->>> "+tmp);

					rec.put("name",((HashMap)formInfo).get(field));
					rec.put("lookup_id",lookup_id);
					rec.put("orderby",((HashMap)formInfo).get(lookup_id+"_orderby"));
					sql=mysql.updateSql(rec,"lookup","lookup_id");
					dout(sql);
					stmt.addBatch(sql);
				}
			}
			// All deletes run before all updates. An exception in either batch is logged and the
			// method still returns "ok".
			delStmt.executeBatch();
			stmt.executeBatch();
		}
		catch(Exception e)
		{
			dout(e);
		}
		finally
		{
			try{if(delStmt!=null)delStmt.close();}catch(Exception e){dout(e);}
			try{stmt.close();connPool.returnConn(conn);}catch(Exception e){dout(e);}
		}

		return "ok";
	}
	private static String quoteLiteral(String value)
	{
		// Doubles backslashes and single quotes, so "it's" becomes "it''s". Null stays null.
		return value==null?null:value.replace("\\","\\\\").replace("'","''");
	}
	private String addNewItem(HashMap formInfo)
	{
		Mysql mysql=new Mysql();
		// The insert is built from the entire form map, so the submitted keys decide the columns.
		String sql=mysql.insertSql(formInfo,"lookup");
		dout(sql);

		UConnPool connPool=new UConnPool();
		Connection conn=connPool.getConn();
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);

		}
		catch(Exception e)
		{
			dout(e);
		}
		finally
		{
			try{stmt.close();connPool.returnConn(conn);}catch(Exception e){dout(e);}
		}

		return "ok";
	}
}
