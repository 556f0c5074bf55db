/*
 * Keeps one connection pool in static fields shared by every instance. The first instance that
 * finds the pool empty fills it using the "cc.bralarel.ic.base.config" properties. Borrowing,
 * returning, status logging and closing are delegated to ConnectionPoolBase together with the
 * stored settings.
 */
package cc.bralarel.ic.base.conn;

import cc.bralarel.ic.util.ReadPropIC;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ConnPoolIC extends ConnectionPoolBase {
	// Connection pool
	private static SortedMap pool = new TreeMap();

	private static String connectUrl = null;

	private static String driverClass = null;

	private static String verifySql = null;

	private static int maxConn = 0;

	private static String userName = null;

	private static String password = null;

	@SuppressWarnings("unchecked")
	public ConnPoolIC() {

		// The configuration is reread and the pool rebuilt whenever the pool is empty, for example
		// when no connection could be opened before. maxConn must parse as an integer, otherwise
		// NumberFormatException propagates.
		if (pool.size() == 0) {
			ReadPropIC props = new ReadPropIC("cc.bralarel.ic.base.config");

			maxConn = Integer.parseInt(props.getProperty("maxConn"));

			connectUrl = props.getProperty("connectURL");

			driverClass = props.getProperty("connDriver");

			verifySql = props.getProperty("verifyConn");
			    
			userName = props.getProperty("connectUSER");

			password = props.getProperty("connectPWD");

			pool = createPool(maxConn, connectUrl, driverClass, userName,
					password);
		}
	}

	/*
	 * get a available connection from pool
	 */
	public Connection getConnection() {
		// Returns null when no entry is available and no lent connection is older than 3000 ms.
		return super.borrowConnection(pool, driverClass, connectUrl, verifySql,
				userName, password);
	}
	
	/*
	 * release a connection back to the pool
	 */
	public void releaseConnection(Connection con) {
		super.returnConnection(con,pool,driverClass,connectUrl,userName,password);
	}

	public void dumpPool() {
		super.logPoolStatus(pool);
	}

	public void closePool(){
		super.closeAllConnections(pool);
	}

	/**
	 * Manual check: prints rows from the purchase table on one connection, borrows a second,
	 * returns both, then shows that a second manager reuses the already filled static pool.
	 */
	public static void main(String[] args) {
		ConnPoolIC poolManager = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			poolManager = new ConnPoolIC();
			poolManager.dumpPool();
			conn = poolManager.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from purchase");

			while (rs.next()) {
				System.out.println(rs.getString("purchase_id") + "\n"
						+ rs.getString("username"));
			}
			stmt.close();
			
			Connection conn2 = poolManager.getConnection();
			poolManager.dumpPool();
			poolManager.releaseConnection(conn);
			poolManager.releaseConnection(conn2);
			ConnPoolIC poolManager2 = new ConnPoolIC();
			poolManager.dumpPool();
		} catch (Exception e) {
			poolManager.logError(e);
		}finally{
			try {
				poolManager.closePool();
			} catch (Exception e) {
				poolManager.logError(e);
			}
		}
	}
}
