/*
 * Reads every service row, ordered by cat_id and then svr_order, and returns them as a list built
 * by ResultSet2ArrayList, inherited from Misc.
 */
package cc.bralarel.vhost;

import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Misc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ServiceView extends Misc
{
	public ServiceView()
	{		
		dout("ok");
	}
	
	// show all service records
	public ArrayList showsql() throws SQLException
	{
		ArrayList arrayView = null;
		ConnPool connectionPool = new ConnPool();
    	Connection conn = connectionPool.getConn();
    	Statement stmt = conn.createStatement();
    	dout("doing query...");

    	ResultSet rset = 
			stmt.executeQuery("select * from service order by cat_id, svr_order");

		// Rows are copied before the statement is closed, since closing a statement also closes
		// its result set.
		arrayView = ResultSet2ArrayList(rset);
		
		stmt.close();
		connectionPool.returnConn(conn);
		
		return arrayView;
	}
	
}
