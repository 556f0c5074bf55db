/*
 * Writes form data and settings into database tables through pooled connections. insertLanguage
 * inserts or updates a translation row keyed by language, page and name; insertData builds an
 * insert from a form map with Mysql; operationData and operationBatch run statements built by the
 * caller; addRight replaces a user's rights; backup stores a query result serialised as XML in the
 * backup table. Errors are logged through dout rather than thrown, and every method that takes a
 * connection returns it to the pool in finally.
 */
package cc.bralarel.util;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.crm.Account;
import cc.bralarel.user.UserInformation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class XmlAddData extends BaseJB{

   public void insertLanguage(HashMap formInfo)
   {
	   String language   = (String)formInfo.get("language");
	   String page       = (String)formInfo.get("page");
	   String name       = (String)formInfo.get("name");
	   String content    = (String)formInfo.get("content");
	   String conditionSql = " where language=? and page=? and name=?";
	   String sql = "select * from language" + conditionSql;
	   // With no matching row the whole form map is inserted into the table named by _table1;
	   // otherwise only content is updated.
	   if (!languageExists(sql, language, page, name)) {
		   insertData(formInfo);
		   dout("-------------------   insert OK   ------------------------");
	    }
	    else
	    {
	    	String updateSql = "update language set content=?" + conditionSql;
	    	updateLanguage(updateSql, content, language, page, name);
	    	dout("-------------------   update OK   ------------------------");
	    }
   }
   
   private boolean languageExists(String sql, String language, String page, String name)
   {
		UConnPool uconnpool = new UConnPool();
		Connection connt = null;
		boolean exists = false;
		try
		{
			connt=uconnpool.getConn();
			PreparedStatement stmt = connt.prepareStatement(sql);
			stmt.setString(1, language);
			stmt.setString(2, page);
			stmt.setString(3, name);
			ResultSet rs = stmt.executeQuery();
			// True when at least one row matches; a query error also leaves false, which leads to
			// an insert attempt.
			exists = rs.next();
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
		return exists;
   }
   
   private void updateLanguage(String sql, String content, String language, String page, String name)
   {
		UConnPool uconnpool = new UConnPool();
		Connection connt = null;
		try
		{
			connt=uconnpool.getConn();
			PreparedStatement stmt = connt.prepareStatement(sql);
			stmt.setString(1, content);
			stmt.setString(2, language);
			stmt.setString(3, page);
			stmt.setString(4, name);
			stmt.executeUpdate();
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
   }
   
   public static boolean insertData(HashMap formInfo,String tableName)
   {
	    
        Mysql     mysql     = new Mysql();
		UConnPool uconnpool = new UConnPool();
		Connection connt = null;
		
		// The full SQL text comes from Mysql.insertSql, so the statement runs without bound
		// parameters.
		String insertSql = mysql.insertSql(formInfo,tableName);
		DebugOutput debug = new DebugOutput();
		debug.dout(insertSql);
		try
        {
			debug.dout(insertSql);
            connt=uconnpool.getConn();        	
        	PreparedStatement stmt =connt.prepareStatement(insertSql);
        	stmt.executeUpdate();
        	debug.dout("insert is ok");
        	// The finally block still runs before this return, so the connection goes back to the
        	// pool on success as well.
        	return true;
        }
        catch(Exception ep)
        {
        	debug.dout(ep);
        }
        finally
		{
			try
			{
				uconnpool.returnConn(connt);
			}
			catch(Exception ep)
			{
				debug.dout(ep);
			}
		}
		return false;
	}
   
   public void insertData(HashMap formInfo)
   {
	    // The target table is named by the form's "_table1" field, and the insert's result is
	    // discarded.
	    String tableName = (String) formInfo.get("_table1");
        insertData(formInfo,tableName);
   }
   
   public void operationData(String sql)
   {	
		UConnPool uconnpool = new UConnPool();
		Connection connt = null;
		try
        {
            connt=uconnpool.getConn();        	
        	PreparedStatement stmt =connt.prepareStatement(sql);
        	stmt.executeUpdate();
        	dout("update is ok");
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
	}
   
   public void operationBatch(ArrayList array)
   {	
		UConnPool uconnpool = new UConnPool();
		Connection connt = null;
		String     sql   = null;
		Statement stmt = null;
		try
        {
            connt=uconnpool.getConn();
			// All statements run as one batch on a single Statement; on failure the exception is
			// logged, and how much of the batch took effect depends on the driver.
			stmt = connt.createStatement();
			for(int i=0;i<array.size();i++)
			{
				sql = (String)array.get(i);
				dout("$_$ $_$ $_$ $_$ $_$ $_$ $_$ $_$ $_$ $_$");
				dout(sql);
				stmt.addBatch(sql);
			}
        	stmt.executeBatch();
        	dout("excute batch is ok");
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
	}
   
   public void addRight(HashMap formInfo)
   {
	   String   username = (String) formInfo.get("username");
	   Object[] fields   = formInfo.keySet().toArray();
	   UConnPool uconnpool = new UConnPool();
	   Connection connt = null;
	   connt=uconnpool.getConn();
	   // The user's old rights are deleted first so the checked boxes fully replace them.
	   String deleteSql  = "delete from userright where username=?"; 
	   dout(deleteSql);
	   try
	   {
		   PreparedStatement st = connt.prepareStatement(deleteSql);
		   st.setString(1, String.valueOf(username));
		   st.executeUpdate();
		   dout("------------------    delete    -----------------");
		   for(int i=0;i<fields.length;i++)
		   {
	           // Checkbox fields are named "cb" plus digits; characters 2 to 8 are parsed, so
	           // "cb1000042" gives 1000042. A shorter key makes substring throw, which the inner
	           // catch logs before moving on to the next field.
	           if(((String)(fields[i])).startsWith("cb"))
			   {
				   dout("----********   "+((String)fields[i])+"  ********------");
				   String value = ((String)(fields[i])).substring(2,9);
				   try
				   {
					   int rightId = Integer.parseInt(value);
					   dout("----********-----   "+rightId+" ----- ********------");
					   // Only ids above 1000000 are inserted.
					   if(rightId>1000000)
					   {
						   String sql = "insert into userright values(?,?)";
						   dout("--------------------- "+sql+" ---------------");
					       PreparedStatement stmt =connt.prepareStatement(sql);
					       stmt.setString(1, String.valueOf(username));
					       stmt.setInt(2, rightId);
					       stmt.executeUpdate();
					       dout("insert is ok");
					   }  
				   }
				   catch(Exception ep)
				   {
	               	   dout(ep);
				   }
			   }
	       }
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
   }
   

   public static boolean backup(HttpServletRequest request, String sql,String tablename)
   {
	   ShowTable showTable = new ShowTable();
	   Mysql     mysql     = new Mysql();
	   DebugOutput       debug       = new DebugOutput();
	   Misc      misc      = new Misc();
	   HashMap   hash 	   = new HashMap();	  
       try
	   {
    	   // The new row's id is the next value of the "backup_id" sequence from Mysql.getNextVal.
    	   int  backup_id = mysql.getNextVal("backup_id");
    	   // The unpaged ShowTable overload with a null writer only builds the document and does
    	   // no transform.
    	   Document doc = showTable.showTable(sql,"",null);
    	   String docStr = misc.doc2String(doc);
    	   hash.put("backup_id",String.valueOf(backup_id));
    	   hash.put("tablename",tablename);
    	   hash.put("content",docStr);
    	   // The map is passed through Account.addAdder, and the map it returns is what gets
    	   // inserted.
    	   hash = Account.addAdder(request,hash);
    	   debug.dout("************* backup hash ***********");
    	   // Returns whether the insert succeeded; any earlier exception yields false.
    	   return insertData(hash,"backup");
	   }
	   catch(Exception ep)
	   {
		   debug.dout(ep);
		   return false;
	   }
 }
}
