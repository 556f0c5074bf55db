/*
 * Writes a time string into one date column of a purchase row, then returns that row read again
 * through UserView.showPurSql.
 */
package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class UpdatePur extends BaseJB
{
	public UpdatePur()
	{		
		dout("ok");
	}
	
	
	public ArrayList updateSql(String time,String pid,int cho) //cho为1时更新sdate,为2时更新udate,值为time
	    throws SQLException
	{
		ArrayList arrayView = null;
		ConnPool connectionPool = new ConnPool();
    	Connection conn = connectionPool.getConn();
    	dout("doing query...");
    	
    	String sql1="update purchase set sdate=? where purchase_id=?";
    	String sql2="update purchase set udate=? where purchase_id=?";
    	try {
    	// Any cho other than 1 or 2 updates nothing, but the row is still read and returned.
    	if(cho==1){
    	    PreparedStatement stmt = conn.prepareStatement(sql1);
    	    stmt.setString(1,time);
    	    stmt.setString(2,pid);
    	    stmt.executeUpdate();
    	    stmt.close();
    	}
    	if(cho==2){
    	    PreparedStatement stmt = conn.prepareStatement(sql2);
    	    stmt.setString(1,time);
    	    stmt.setString(2,pid);
    	    stmt.executeUpdate();
    	    stmt.close();
    	}

    	} finally {
		connectionPool.returnConn(conn);
    	}
		// the updated purchase row
		arrayView = new UserView().showPurSql(pid);
		return arrayView;
	}
}
