package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Mysql;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Purchase extends BaseJB {
  public void addPurchase(HashMap userInfo, ArrayList selection) {
    HashMap rec = null;
  	for (int i = 0; i < selection.size(); i++)  {
  		rec = (HashMap) selection.get(i);
  		userInfo.put("udate", "now()");
        userInfo.putAll(rec);
  		addPurchase(userInfo);
  	}
  }
  private void addPurchase(HashMap purchaseInfo) {
  	Mysql mysql = new Mysql();
  	HashMap purchaseStruct  = mysql.getStruct("purchase"); 
  	String sql = mysql.insertSql(purchaseStruct, purchaseInfo, "purchase");
         
      dout(sql);
	  
      ConnPool cp = new ConnPool();

	  Connection conn = cp.getConn();
	 
      try  {
      	Statement stmt = conn.createStatement();
      	stmt.executeUpdate(sql);
       	stmt.close();
       } catch (Exception e) {
            dout(e);
	   }  finally  {
			cp.returnConn(conn);
	   }
  }
}
