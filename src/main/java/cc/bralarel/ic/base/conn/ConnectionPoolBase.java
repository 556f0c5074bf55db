/*
 * Keeps JDBC connections in a caller-supplied SortedMap whose values are HashMaps holding "conn",
 * "status" ("available" or "using") and "since" in epoch milliseconds. createPool opens the
 * initial entries. borrowConnection marks the newest available entry as "using"; failing that, it
 * reclaims one lent out for more than 3000 ms, and it can probe the result with verifyConnection.
 * returnConnection marks an entry available again, or replaces it when its connection is null or
 * closed.
 */
package cc.bralarel.ic.base.conn;

import cc.bralarel.ic.base.DebugLogger;
import cc.bralarel.ic.gui.Other.StartupFrame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConnectionPoolBase extends DebugLogger {

	@SuppressWarnings("unchecked")
	protected synchronized SortedMap createPool(int maxConn, String connectUrl,
			String driverClass, String userName, String password) {
		// Opens maxConn connections. Any that fail to open are skipped, so the pool may hold fewer
		// entries, or none.
		SortedMap pool = new TreeMap();
		for (int i = 0; i < maxConn; i++) {
			debugLog("time " + String.valueOf(System.currentTimeMillis()));
			debugLog("Openning ... " + i);
			addConnection(pool, "available", driverClass, connectUrl, userName,
					password);
		}

		return pool;
	}

	@SuppressWarnings("unchecked")
	private Long addConnection(SortedMap pool, String status,
			String driverClass, String connectUrl, String userName,
			String password) {

		Connection conn = null;
		Long timeStamp = null;

		if (password == null) {
			password = "";
		}
		try {
			// Loads and instantiates the driver class so DriverManager can find it. Any failure
			// here or while connecting is caught below, and the method then returns null.
			Class.forName(driverClass).newInstance();
			conn = DriverManager.getConnection(connectUrl, userName, password);
			HashMap<String,Object> aconn = new HashMap<String,Object>();

			aconn.put("conn", conn);
			aconn.put("status", status);
			aconn.put("since", new Long(System.currentTimeMillis()));

			logPoolStatus(pool);
			debugLog(status + ":" + conn.hashCode());

			// negated creation time, used as the pool key
			timeStamp = new Long(-1 * System.currentTimeMillis());
			// The key is the negated creation time, so newer entries sort first. Opened at 1000
			// and 2000 ms, the keys are -1000 and -2000, and the TreeMap iterates -2000 first, so
			// every scan starts at the newest entry.
			pool.put(timeStamp, aconn);

			logPoolStatus(pool);
			// Only verifyConnection adds entries as "using"; after such an add this waits 100 ms.
			if (status.equals("using")) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
			logError(e);
			// On failure, a StartupFrame with a database-connection error message opens when
			// StartupFrame.getStatus() equals the given status value.
			if (StartupFrame.getStatus().equals("未启动"))
				new StartupFrame("数据库联接错误，请确保服务器端已启动及网络正常！");

		}
		return timeStamp;
	}

	@SuppressWarnings("unchecked")
	protected synchronized Connection borrowConnection(SortedMap pool,
			String driverClass, String connectUrl, String verifySql,
			String userName, String password) {
		
		Connection conc = null;
		// The first "available" entry in key order, the newest one, is taken. Its "since" is
		// stamped so the timeout in findTimedOutConnection counts from now.
		Object[] aconnectionKeys = pool.keySet().toArray();

		// Look for an available connection in the pool
		for (int i = 0; i < pool.size(); i++) {
			HashMap<String,Object> aconn = (HashMap<String,Object>) pool.get(aconnectionKeys[i]);

			if (aconn.get("status").equals("available")) {

				aconn.put("status", "using");
				aconn.put("since", new Long(System.currentTimeMillis()));
				conc = (Connection) aconn.get("conn");
				break;
			}
		}
		if (conc == null) {
			debugLog("*************** out of connection ***************");
			// When nothing is available, a connection still marked "using" may be handed to this
			// caller as well.
			conc = findTimedOutConnection(pool);
			debugLog("*************** out of connection ***************");
		}
		
		// verifySql comes from the verifyConn property; only "yes" turns on the probe. The probe
		// may swap conc for a fresh connection, or for null.
		if(conc != null && verifySql.equals("yes")){
			conc=verifyConnection(conc,pool,driverClass,connectUrl,userName,password);
		}
		
		return conc;
	}

	@SuppressWarnings("unchecked")
	protected synchronized void returnConnection(Connection conn, SortedMap pool,
			String driverClass, String connectUrl, String userName,	String password) {
		
		try {
			// A null or closed connection is dropped from the pool and a new "available" one
			// opened in its place. The pool keeps its size unless that open fails.
			if (conn == null || conn.isClosed()) {
				for (Object key : pool.keySet().toArray()) {
					if (((HashMap) pool.get(key)).get("conn") == conn) pool.remove(key);
				}
				conn = null;
				addConnection(pool, "available", driverClass, connectUrl,
						userName, password);
				return;
			}
		} catch (Exception e) {
			logError(e);
		}

		HashMap aconnection = null;
		Object[] aconnectionKeys = pool.keySet().toArray();

		for (int i = 0; i < pool.size(); i++) {
			aconnection = (HashMap) pool.get(aconnectionKeys[i]);

			// Matches by hashCode and leaves "since" as it was set at borrowing. A connection not
			// found in the pool changes nothing.
			if (aconnection.get("conn").hashCode() == conn
					.hashCode()) {
				aconnection.put("status", "available");
				break;
			}
		}
	}

	/**
	 * Called from the synchronized borrowConnection. Example: an entry lent at 10,000 ms and
	 * scanned at 13,500 ms has diff 3500, which is over 3000. It is returned with "since" reset,
	 * and its status stays "using".
	 */
	@SuppressWarnings("unchecked")
	protected Connection findTimedOutConnection(SortedMap pool) {
		HashMap aconnection = null;
		Object[] aconnectionKeys = null;
		Connection conn = null;
		long currentTime = 0;
		long makeTime = 0;
		long diff = 0;

		aconnectionKeys = pool.keySet().toArray();

		for (int i = 0; i < pool.size(); i++) {
			aconnection = (HashMap) pool.get(aconnectionKeys[i]);
			debugLog(i + "  " + (String) aconnection.get("status") + "   "
					+ aconnectionKeys[i] + "    "
					+ aconnection.get("conn").hashCode());
			// how long the connection has been lent out
			diff = System.currentTimeMillis() - (Long) aconnection.get("since");
			debugLog("the diff is ========>> " + diff);
			if (diff > 3000 && aconnection.get("status").equals("using")) {
				aconnection.put("since", new Long(System.currentTimeMillis()));
				conn = (Connection) aconnection.get("conn");
				return conn;
			}

		}

		return null;
	}

	/**
	 * Writes one debugLog line per entry (index, status, key, connection hashCode), so nothing
	 * appears unless logMode is "debug".
	 */
	@SuppressWarnings("unchecked")
	protected void logPoolStatus(SortedMap pool) {
		HashMap aconnection = null;
		Object[] aconnectionKeys = null;
		aconnectionKeys = pool.keySet().toArray();

		for (int i = 0; i < pool.size(); i++) {
			aconnection = (HashMap) pool.get(aconnectionKeys[i]);
			debugLog(i + "  " + (String) aconnection.get("status") + "   "
					+ aconnectionKeys[i] + "    "
					+ aconnection.get("conn").hashCode());

		}
	}

	@SuppressWarnings("unchecked")
	private synchronized Connection verifyConnection(Connection conn,
			SortedMap pool, String driverClass, String connectUrl,
			String userName, String password) {
		int i = 0;
		HashMap myConnection = null;

		try {
			// Any exception from this probe query sends the connection down the replacement path.
			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery("select * from verify");

			while (rs.next()) {
				debugLog("=====>> verify connection: " + rs.getString("id"));
			}

			stmt.close();

		} catch (Exception e) {

			printMessage("********** recycling connection ***********" + (++i));
			myConnection = null;
			
			debugLog("exe"+(++i));
			
			
			Object[] aconnectionKeys = pool.keySet().toArray();

			debugLog("exe"+(++i));
			
			
			// Removes the first entry whose connection has the same hashCode as conn.
			for (int j = 0; j < pool.size(); j++) {
				HashMap aconnection = (HashMap) pool.get(aconnectionKeys[j]);

				if (aconnection.get("conn").hashCode() == conn
						.hashCode()) {
					myConnection = null;
					pool.remove(aconnectionKeys[j]);
					break;
				}
			}
			
			debugLog("exe"+(++i));

			// The replacement is added already marked "using" because it goes straight to the
			// borrower. A null key means it could not be opened.
			Long timeKey = addConnection(pool, "using", driverClass, connectUrl,
					userName, password);
			if (timeKey == null) return null;
			
			debugLog("exe"+(++i));
			
			HashMap theConnection = (HashMap) pool.get(timeKey);

			debugLog("exe"+(++i));
			conn = (Connection) theConnection.get("conn");

			debugLog("exe"+(++i));
		}

		return conn;
	}

	/**
	 * Closes each connection, logs any failure and moves on to the next. The entries stay in the
	 * map.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	protected void closeAllConnections(SortedMap pool) {
		HashMap aconnection = null;
		Object[] aconnectionKeys = pool.keySet().toArray();

		for (int j = 0; j < pool.size(); j++) {
			try {
				Connection aconn = (Connection) ((HashMap) pool
						.get(aconnectionKeys[j])).get("conn");
				debugLog("Closing..."+j);
				aconn.close();
			} catch (Exception e) {
                logError(e);
			}
		}
	}

}
