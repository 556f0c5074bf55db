/*
 * Gives a second process-wide pool, configured by the umaxConn, uconnectURL, uconnDriver and
 * uverifyConn keys and held in static fields. Every call goes through one shared static
 * ConnPoolBase, so its monitor and the map lock are common to all instances. Unlike ConnPool,
 * getConn waits: it polls for up to ten seconds through getConnWait, then returns null.
 * Connections are never closed through this class.
 */
package cc.bralarel.base.conn;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.util.ReadProp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A connection pool that waits for a free connection.
 * Miltithreaded, and can get and return connection, and test if the connection is usable
 */
public class UConnPool extends DebugOutput {
  /**
   * Created once per class load, so the wait in getConnWait and the synchronized methods all use
   * this single object.
   */
  private static ConnPoolBase cbase = new ConnPoolBase();
  private static SortedMap _connList = new TreeMap();
  private static String _connectURL = null;
  private static String _connDriver = null;
  private static String _verifyConn = null;
  private static int _maxConn = 0;


  public UConnPool() {
    // Setup runs only while the map is empty, so if every connection failed to open, the next
    // construction tries again.
    if (_connList.size() == 0) {
      ReadProp rp = new ReadProp("cc.bralarel.base.config");
      _maxConn = Integer.parseInt(rp.getValue("umaxConn"));
      _connectURL = rp.getValue("uconnectURL");
      _connDriver = rp.getValue("uconnDriver");
      _verifyConn = rp.getValue("uverifyConn");
      _connList = cbase.initPool(_maxConn, _connectURL, _connDriver);
    }
  }

  public Connection getConn() {
    // A connection obtained here must be passed back to returnConn, or it stays marked as using.
    // It can then be reclaimed only after three seconds through getBadConn.
    return cbase.getConnWait(_connList, _connDriver, _connectURL, _verifyConn);
  }

  public void returnConn(Connection conn) {
    cbase.returnConn(conn, _connList, _connDriver, _connectURL);
  }

  public void chkStatus() {
    cbase.chkStatus(_connList);
  }

  public void releaseConn() {
    // pooled connections are kept open
  }

  /**
   * Runs the check sequence against a ConnPool: take a connection, query purchase, take a second
   * one, return both, then release in finally.
   */
  public static void main(String arg[]) {
    ConnPool cp = null;
    try {
      cp = new ConnPool();
      cp.chkStatus();
      Connection conn = cp.getConn();

      Statement st = conn.createStatement();
      ResultSet rec = st.executeQuery("select * from purchase");
      while (rec.next()) {
        System.out.println(rec.getString("purchase_id") + "\n" +
                           rec.getString("username"));
      }
      st.close();

      Connection conn2 = cp.getConn();
      cp.chkStatus();

      cp.returnConn(conn);
      cp.returnConn(conn2);
      new ConnPool();
      cp.chkStatus();
    }
    catch (Exception e) {
      cp.dout(e);
    }
    finally {
      try {
        cp.releaseConn();
      }
      catch (Exception e) {
        cp.dout(e);
      }
    }
  }
}
