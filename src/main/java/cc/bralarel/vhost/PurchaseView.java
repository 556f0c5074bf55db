/*
 * Lists all purchases with their category names, ordered by purchase id, as the list built by
 * Misc.ResultSet2ArrayList.
 */
package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Misc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PurchaseView extends BaseJB {
  public PurchaseView() {
	  dout("ok");

  }
  /**
   * Query errors reach the caller as SQLException. Only purchases whose cat_id matches a category
   * row appear, because of the join condition in the where clause.
   */
  public ArrayList showSql() throws SQLException {
	 	Misc misc = new Misc();
	 	ArrayList arrayView = null;
		ConnPool connectionPool = new ConnPool();
		Connection conn  = connectionPool.getConn();
		Statement  stmt = conn.createStatement();
		ResultSet rset ;
		String sql ;
		dout("doing query...");
	   	sql =  "select purchase_id,username,address,cat_name,svr_name,sdate,udate,stran_id " +
			"from purchase,category " +
			"where purchase.cat_id=category.cat_id " +
			"order by purchase_id";
		rset = stmt.executeQuery(sql);
		arrayView  = misc.ResultSet2ArrayList(rset);

		stmt.close();
		connectionPool.returnConn(conn);
		return arrayView;
      }
}
