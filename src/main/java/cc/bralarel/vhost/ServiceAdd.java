/*
 * Creates, loads and edits rows of the service table. addsql and updatesql read posted fields
 * through getFormInfo, parse cat_id, length, svr_order and price as integers, and write them with
 * a prepared statement. initForm() gives a blank field map for an entry form, while
 * initForm(String) fills the same keys from an existing row. Each database method takes a
 * connection from a new ConnPool and hands it back after closing its statement.
 */
package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class ServiceAdd extends BaseJB
{

	public ServiceAdd()
	{		
		dout("ok");
	}
	
	
		
		// 向service表中插入一条新的记录

	public void addsql(HttpServletRequest req) throws SQLException{
		
		dout("insert is ready1");
		
		HashMap formInfo = null;
		
		formInfo = getFormInfo(req);
		
		
		
		// When the "Method" entry is GET, the method returns before any field is parsed or
		// inserted; any other method goes on to the insert.
		if(formInfo.get("Method").equals("GET")){

			return;
		}
		
	
		String svr_id2=(String)formInfo.get("svr_id2");
		String svr_name=(String)formInfo.get("svr_name");
		String svr_content=(String)formInfo.get("svr_content");
		// The first column always gets 0 here; no posted svr_id value is read by the insert.
		int svr_id = 0;
		// Parsing happens before a connection is taken, so a missing or non-numeric field such as
		// "" or "12a" throws NumberFormatException without touching the pool; "12" becomes 12.
		int cat_id=Integer.parseInt((String)formInfo.get("cat_id"));
		int length=Integer.parseInt((String)formInfo.get("length"));
		int svr_order=Integer.parseInt((String)formInfo.get("svr_order"));
		int price=Integer.parseInt((String)formInfo.get("price"));
		

    	try
    	{
    	    dout("insert is ready2");
    		
    		ConnPool connectionPool = new ConnPool();
        	Connection conn = connectionPool.getConn();
        	// The statement lists no columns, so the eight parameters must follow the table's
        	// column order: svr_id, svr_id2, svr_name, cat_id, svr_content, price, length,
        	// svr_order.
        	PreparedStatement stmt = 
        		conn.prepareStatement("insert into service values(?,?,?,?,?,?,?,?)");
        	stmt.setInt(1, svr_id);
        	stmt.setString(2,svr_id2);
        	stmt.setString(3,svr_name);
        	stmt.setInt(4,cat_id);
        	stmt.setString(5,svr_content);
        	stmt.setInt(6,price);
        	stmt.setInt(7,length);
        	stmt.setInt(8,svr_order);
	        
        	stmt.executeUpdate();
        	dout("insert is ok");
        	stmt.close();
        	 
			// Return connection back to connection pool
			connectionPool.returnConn(conn);
 
    	
   
    	}
    	
    	
    	
    	catch (SQLException e)
    	{
    		// The error is logged and rethrown so the caller still sees the failed insert.
    		dout(e);
    		throw e;
    	}

		
		
	}
		


	

	// initialize an empty form with pre-defined values
	public HashMap initForm()
	{
			
		HashMap iform = new HashMap();
		iform.put("svr_id2", "");
		iform.put("svr_name", "");	
		iform.put("cat_id", "");
		iform.put("svr_content", "");
		iform.put("price", "");
		iform.put("svr_order","");
		iform.put("length","");
		// svr_id is null for a blank form, while the loading overload sets it to the given id.
		iform.put("svr_id", null);
		return iform;
	}
		
		
	// initialize an pre-filled form with values stored in the DB
	public HashMap initForm(String svr_id) throws SQLException{
			
		HashMap iform = new HashMap();

		ConnPool connectionPool = new ConnPool();
    	Connection conn = connectionPool.getConn();
    	PreparedStatement stmt = conn.prepareStatement("select * from service where svr_id =?");
    	stmt.setString(1,svr_id);
    	
    	ResultSet rec = stmt.executeQuery();
			// Only the first matching row is read; numeric columns are taken with getString so
			// every value comes back as a string, like posted form fields.
			rec.next();
			iform.put("svr_id2", rec.getString("svr_id2"));
			iform.put("svr_name", rec.getString("svr_name"));
			iform.put("svr_content",rec.getString("svr_content"));
			iform.put("price",rec.getString("price"));
			iform.put("cat_id",rec.getString("cat_id"));
			iform.put("svr_order",rec.getString("svr_order"));
			iform.put("length",rec.getString("length"));
			iform.put("svr_id", svr_id);

		stmt.close();
		connectionPool.returnConn(conn);
		dout(iform);
			
		
		
		return iform;
	}
	

	public void updatesql(HttpServletRequest req,String svr_id) throws SQLException{
		HashMap formInfo = null;
		formInfo = getFormInfo(req);
		
		
	
		String svr_id2=(String)formInfo.get("svr_id2");
		String svr_name=(String)formInfo.get("svr_name");
		String svr_content=(String)formInfo.get("svr_content");
		
		int cat_id=Integer.parseInt((String)formInfo.get("cat_id"));
		int length=Integer.parseInt((String)formInfo.get("length"));
		int svr_order=Integer.parseInt((String)formInfo.get("svr_order"));
		int price=Integer.parseInt((String)formInfo.get("price"));
		
	    ConnPool connectionPool = new ConnPool();
    	Connection conn = connectionPool.getConn();
    	// Unlike the insert, svr_id is not written but bound last, in the where clause, so the row
    	// keeps its key.
    	PreparedStatement stmt = 
    		conn.prepareStatement("update service set svr_id2=?,svr_name=?,cat_id=?,svr_content=?,price=?,length=?,svr_order=? where svr_id=?");
    	
    	stmt.setString(1,svr_id2);
    	stmt.setString(2,svr_name);
    	stmt.setInt(3,cat_id);
    	stmt.setString(4,svr_content);
    	stmt.setInt(5,price);
    	stmt.setInt(6,length);
    	stmt.setInt(7,svr_order);
    	stmt.setString(8,svr_id);
    	stmt.executeUpdate();
    	stmt.close();
    	connectionPool.returnConn(conn);
    	
    	
    }

}
