/*
 * Records purchased items: each selected record is merged into the user's map, and one purchase
 * row is inserted, built from the current column list of the purchase table.
 */
package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Mysql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Purchase extends BaseJB {
  public void addPurchase(HashMap userInfo, ArrayList selection) {
    HashMap rec = null;
  	for (int i = 0; i < selection.size(); i++)  {
  		rec = (HashMap) selection.get(i);
  		// The same userInfo map is reused for every record, so keys from an earlier record remain
  		// when a later one lacks them; udate is reset to the text "now()" each time.
  		userInfo.put("udate", "now()");
        userInfo.putAll(rec);
  		addPurchase(userInfo);
  	}
  }
  private void addPurchase(HashMap purchaseInfo) {
  	Mysql mysql = new Mysql();
      ConnPool cp = new ConnPool();

	  Connection conn = cp.getConn();
	 
      try  {
      	Statement stmt = conn.createStatement();
      	// the purchase table of the vhost database (Mysql.getStruct reads the CRM database)
      	HashMap purchaseStruct = new HashMap();
      	ResultSet rs = stmt.executeQuery("show columns from purchase");
      	while (rs.next())
      		purchaseStruct.put(rs.getString("field"), rs.getString("type"));
      	// Column names mapped to their SQL types are passed with the data to build the insert. Any
      	// failure is only logged, and the row is skipped without telling the caller.
      	String sql = mysql.insertSql(purchaseStruct, purchaseInfo, "purchase");
      	dout(sql);
      	stmt.executeUpdate(sql);
       	stmt.close();
       } catch (Exception e) {
            dout(e);
	   }  finally  {
			cp.returnConn(conn);
	   }
  }
}
