/*
 * Looks up rows by id in three tables (purchase by purchase_id, domain and pmail by id) and
 * returns them as lists built by Misc.ResultSet2ArrayList; UpdatePur uses showPurSql to return a
 * purchase row after changing it. Each method binds the id as a string, borrows a connection from
 * a new ConnPool, and returns it once the rows are copied.
 */
package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Misc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class UserView extends BaseJB
{
	public UserView()
	{		
		dout("ok");
	}
	
	
	// show the purchase record with the given id
	public ArrayList showPurSql(String sPid) 
	    throws SQLException
	{
	    Misc misc = new Misc();
		ArrayList arrayView = null;
		ConnPool connectionPool = new ConnPool();
    	Connection conn = connectionPool.getConn();
    	PreparedStatement stmt = conn.prepareStatement("select * from purchase where purchase_id=?");
    	stmt.setString(1,sPid);
    	dout("doing query...");

    	ResultSet rset = 
			stmt.executeQuery();

		// The rows must be copied before the statement is closed, because closing a statement also
		// closes its result set.
		arrayView = misc.ResultSet2ArrayList(rset);

		stmt.close();
		connectionPool.returnConn(conn);
		
		return arrayView;
	}
	
	/**
	 * Same lookup as showPurSql, on the domain table's id column.
	 */
	public ArrayList showDomSql(String sPid) 
	    throws SQLException
	{
	    Misc misc = new Misc();
		ArrayList arrayView = null;
		ConnPool connectionPool = new ConnPool();
    	Connection conn = connectionPool.getConn();
    	PreparedStatement stmt = conn.prepareStatement("select * from domain where id=?");
    	stmt.setString(1,sPid);
    	dout("doing query...");

    	ResultSet rset = 
			stmt.executeQuery();

		arrayView = misc.ResultSet2ArrayList(rset);

		stmt.close();
		connectionPool.returnConn(conn);
		
		return arrayView;
	}
	/**
	 * Same lookup again, on the pmail table's id column.
	 */
	public ArrayList showPmSql(String sPid) 
	    throws SQLException
	{
	    Misc misc = new Misc();
		ArrayList arrayView = null;
		ConnPool connectionPool = new ConnPool();
    	Connection conn = connectionPool.getConn();
    	PreparedStatement stmt = conn.prepareStatement("select * from pmail where id=?");
    	stmt.setString(1,sPid);
    	dout("doing query...");

    	ResultSet rset = 
			stmt.executeQuery();

		arrayView = misc.ResultSet2ArrayList(rset);

		stmt.close();
		connectionPool.returnConn(conn);
		
		return arrayView;
	}
	
	
}
