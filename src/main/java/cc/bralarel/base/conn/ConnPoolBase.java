/*
 * Keeps pooled JDBC connections in a SortedMap. Each entry maps a Long key to a HashMap holding
 * conn, status ("available" or "using") and since, the time of the last hand-out. Keys are
 * negative creation times, so the TreeMap lists the newest connection first. Callers pass in their
 * own map and settings on every call, so one instance can serve any pool. getConn marks a free
 * entry as using and returnConn marks it available again, while getBadConn and verifyConn reclaim
 * or replace connections.
 */
package cc.bralarel.base.conn;

import cc.bralarel.base.DebugOutput;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConnPoolBase extends DebugOutput {

  /**
   * initialize the connections
   */
  protected synchronized SortedMap initPool(int maxConn, String connectURL,
                                            String connDriver) {
    SortedMap connList = new TreeMap();
    // A connection that fails to open is skipped, so the map can hold fewer than maxConn entries,
    // and none when maxConn is zero.
    for (int i = 0; i < maxConn; i++) {
      dout("time " + String.valueOf(System.currentTimeMillis()));
      dout("Openning ... " + i);
      initOneConn(connList, "available", connDriver, connectURL);
    }
    return connList;
  }

  /**
   * init a connection
   * @return the key of the new connection, or null if it could not be opened
   */
  private Long initOneConn(SortedMap connList, String status, String connDriver,
                           String connectURL) {
    Long key = null;
    try {
      Class.forName(connDriver).newInstance();
      Connection conn = DriverManager.getConnection(connectURL);
      HashMap connPkg = new HashMap();
      connPkg.put("conn", conn);
      connPkg.put("status", status);
      connPkg.put("since", new Long(System.currentTimeMillis()));
      chkStatus(connList);
      dout(status + ":" + String.valueOf(conn.hashCode()));
      // For example, a connection opened at 1000 ms gets key -1000 and sorts after one opened at
      // 1005 ms, which gets key -1005; a second put within the same millisecond replaces the
      // earlier entry.
      key = new Long(System.currentTimeMillis() * -1);
      connList.put(key, connPkg);
      chkStatus(connList);
      if (status.equals("using")) {
        Thread.sleep(100);
      }
    }
    catch (Exception e) {
      dout(e);
    }
    return key;
  }

  /**
   * find available connection
   * @return an connection
   */
  protected Connection getConnWait(SortedMap connList, String connDriver,
                                   String connectURL, String verifyConn) {
    Connection conn = null;
    long start = System.currentTimeMillis();
    while (true) {
      conn = this.getConn(connList, connDriver, connectURL, verifyConn);
      if (conn != null) {
        return conn;
      }
      else {
        dout("************ out of connection, wait for one ...***********");
        try {
          synchronized (this) {
            this.wait(300);
          }
        }
        catch (Exception e) {
          dout(e);
        }
      }
      long end = System.currentTimeMillis();
      if (end - start > (10 * 1000)) {
        dout("************ out of connection, give up waiting! ***********");
        return null;
      }
    }
  }

  protected synchronized Connection getConn(SortedMap connList,
                                            String connDriver,
                                            String connectURL,
                                            String verifyConn) {
    // Locking the map as well as this serialises callers that reach the same map through different
    // ConnPoolBase instances.
    synchronized (connList) {
    HashMap connPkg = null;
    Connection conn = null;
    Object[] keys = connList.keySet().toArray();
    for (int i = 0; i < connList.size(); i++) {
      connPkg = (HashMap) connList.get(keys[i]);
      if (((String) connPkg.get("status")).equals("available")) {
        connPkg.put("status", "using");
        connPkg.put("since", new Long(System.currentTimeMillis()));
        conn = (Connection) connPkg.get("conn");
        break;
      }
    }
    // The reclaimed connection stays marked using, so two callers may now share it.
    if (conn == null) { //if we can't find a free connection, take one held too long...
      dout("*************** out of connection ***************");
      conn = this.getBadConn(connList);
      dout("*************** out of connection ***************");
    }
    // verifyConn is checked on every hand-out, so with verifyConn set to yes each getConn runs a
    // query first.
    if (conn != null && verifyConn.equals("yes")) {
      conn = this.verifyConn(conn, connList, connDriver, connectURL);
    }
    return conn;
    }
  }

  /**
   * return the connection
   * @param conn need to return the connection
   */
  protected synchronized void returnConn(Connection conn, SortedMap connList,
                                         String connDriver, String connectURL) {
    synchronized (connList) {
    try {
      // A null or closed connection is dropped from the map and a fresh available one is opened,
      // keeping the pool size unchanged.
      if (conn == null || conn.isClosed()) {
        for (Object key : connList.keySet().toArray()) {
          if (((HashMap) connList.get(key)).get("conn") == conn) connList.remove(key);
        }
        conn = null;
        initOneConn(connList, "available", connDriver, connectURL);
        return;
      }
    }
    catch (Exception e) {
      dout(e);
    }
    HashMap connPkg = null;
    Object[] keys = connList.keySet().toArray();
    for (int i = 0; i < connList.size(); i++) {
      connPkg = (HashMap) connList.get(keys[i]);
      long hc = connPkg.get("conn").hashCode();
      // Entries are matched by hashCode rather than identity, and a connection not found in the
      // map is ignored.
      if (hc == conn.hashCode()) {
        connPkg.put("status", "available");
        break;
      }
    }
    }
  }

  /**
   * find some uses pool for long time
   * @return a BAD connection
   */
  protected Connection getBadConn(SortedMap connList) {
    HashMap connPkg = null;
    Object[] keys = connList.keySet().toArray();
    long oldtime = 0;
    long diff = 0;
    for (int i = 0; i < connList.size(); i++) {
      connPkg = (HashMap) connList.get(keys[i]);
      dout(i + "  " + connPkg.get("status") + "   " + keys[i] + "    " + connPkg.get("conn").hashCode());
      oldtime = ( (Long) connPkg.get("since")).longValue();
      diff = System.currentTimeMillis() - oldtime;
      dout("the diff is ========>> " + diff);
      // For example, an entry handed out at 10000 ms and checked at 15000 ms has diff 5000, which
      // is over 3000, so it is reclaimed and its since is reset to now.
      if ( (diff > 3000) &&
          connPkg.get("status").equals("using")) {
        connPkg.put("since", new Long(System.currentTimeMillis()));
        return

            (Connection) connPkg.get("conn");
      }
    }
    return null;
  }

  protected void chkStatus(SortedMap connList) {
    HashMap connPkg = null;
    Object[] keys = connList.keySet().toArray();
    for (int i = 0; i < connList.size(); i++) {
      connPkg = (HashMap) connList.get(keys[i]);
      dout(i + "  " + connPkg.get("status") + "   " + keys[i] + "    " + connPkg.get("conn").hashCode());
    }
  }

  /**
   * verify connection avaliable or being usable
   * @param conn to check need verify
   * @return need verify or new connection
   */
  private synchronized Connection verifyConn(Connection conn, SortedMap
                                             connList, String connDriver,
                                             String connectionURL) {
    int j = 0;
    // Any failure of the probe query on the verify table, including a dead link, sends the
    // connection down the replace path below.
    try {
      Statement st = conn.createStatement();
      ResultSet rec = st.executeQuery("select * from verify");
      while (rec.next()) {
        dout("=====>> verify connection: " + rec.getString("id"));
      }
      st.close();
      return conn;
    }
    catch (Exception e) {
      derr("********** recycling connection ***********" + (++j));
      HashMap connPkg = null;
      dout("exe" + (++j));
      Object[] keys = connList.keySet().toArray();
      dout("exe" + (++j));
      for (int i = 0; i < connList.size(); i++) {
        connPkg = (HashMap) connList.get(keys[i]);
        long hc = connPkg.get("conn").hashCode();
        if (hc == conn.hashCode()) {
          conn = null;
          connList.remove(keys[i]);
          break;
        }
      }
      dout("exe" + (++j));
      // The replacement is opened with status using, since it goes straight to the caller; null is
      // returned if it cannot be opened.
      Long key = initOneConn(connList, "using", connDriver, connectionURL);
      if (key == null) return null;
      dout("exe" + (++j));
      connPkg = (HashMap) connList.get(key);
      dout("exe" + (++j));
      conn = (Connection) connPkg.get("conn");
      dout("exe" + (++j));
      return conn;
    }
  }

  /**
   * release all connections
   */
  protected void releaseConn(SortedMap connList) {
    HashMap connPkg = null;
    Object[] keys = connList.keySet().toArray();
    // A connection that fails to close is logged and the loop carries on; entries stay in the map,
    // so the pool still looks full afterwards.
    for (int i = 0; i < connList.size(); i++) {
      try {
        connPkg = (HashMap) connList.get(keys[i]);
        Connection conn = (Connection) connPkg.get("conn");
        dout("Closing..." + i);
        conn.close();
      }
      catch (Exception e) {
        dout(e);
      }
    }
  }
}
