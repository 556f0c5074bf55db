/*
 * Keeps in-memory counters keyed by upper-cased TABLE:COLUMN. initSequences closes the start frame
 * and seeds eleven table/id pairs from each column's current maximum, both here and, through an
 * SQL call to setNextVal, on the database side. nextVal then increments a counter and returns it.
 * Run as a thread, the class seeds the sequences and then opens the login window or the
 * registration window, depending on the license check.
 */
package cc.bralarel.ic.util;

import cc.bralarel.ic.gui.DataServer.StartGUI;
import cc.bralarel.ic.gui.Login;
import cc.bralarel.ic.gui.RegisterFrame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public final class NextVal extends Thread {
	private static HashMap nextValues = new HashMap();

	public static void initSequences() {
		StartGUI.frame.dispose();
		setupSequence("userinfo", "user_id");
		setupSequence("userright", "right_id");
		setupSequence("client", "client_id");
		setupSequence("stock", "stock_id");
		setupSequence("orders", "orders_id");
		setupSequence("distributor", "distributor_id");
		setupSequence("quotation", "quotation_id");
		setupSequence("in_stock", "in_stock_id");
		setupSequence("out_stock", "out_stock_id");
		setupSequence("purchase", "purchase_id");
		setupSequence("ask_price", "ask_price_id");
	}

	public void run() {
		initSequences();
		if(Login.checkLicense()){
			new Login();
		}else{
			new RegisterFrame(); 
		}
	}

	/**
	 * Opens its own JDBC connection from the driver, URL, user and password in the base config.
	 */
	private static void setupSequence(String tableName, String columnName) {
		ReadPropIC rp = new ReadPropIC("cc.bralarel.ic.base.config");
		String sequenceValueQuery = "select max(" + columnName + ") from "
				+ tableName;
		Connection conn = null;
		Statement stmt = null;
		try {
			Class.forName(rp.getProperty("connDriver"));
			conn = DriverManager.getConnection(
					rp.getProperty("connectURL"),
					rp.getProperty("connectUSER"),
					rp.getProperty("connectPWD"));
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sequenceValueQuery);
			String nextVal = "0";
			while (rs.next()) {
				nextVal = rs.getString(columnName);
				// An empty table yields a null maximum, which is stored as 1, so the first nextVal
				// for that table returns 2.
				if (nextVal == null)
					nextVal = "1";
				System.out.println(nextVal);
				nextValues.put(tableName.toUpperCase() + ":"
						+ columnName.toUpperCase(), nextVal);
			}
			String sql = "select top 1 \"cc.bralarel.ic.util.NextVal.setNextVal\"('"
					+ tableName
					+ "', '"
					+ columnName
					+ "', '"
					+ nextVal
					+ "') from " + tableName;
			stmt.executeQuery(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Failures while closing are ignored, including the case where the connection never
			// opened.
			try {
				stmt.close();
				conn.close();
			} catch (Exception e1) {
			}
		}

	}

	/**
	 * 在数据库服务器的JVM中由SQL调用: 以表中的最大值初始化序列
	 */
	public static synchronized String setNextVal(String tableName, String columnName, String value) {
		nextValues.put(tableName.toUpperCase() + ":" + columnName.toUpperCase(), value);
		return value;
	}

	/**
	 * 在数据库服务器的JVM中由SQL调用: 返回序列的下一个值; 没有初始化的序列从1开始
	 */
	public static synchronized int nextVal(String tableName, String columnName) {
		String key = tableName.toUpperCase() + ":" + (columnName == null ? "" : columnName.toUpperCase());
		String value = (String) nextValues.get(key);
		// The stored text may be a decimal, so it is parsed as a float and truncated: "12.0" gives
		// 13, which is stored back as "13". An unseeded key starts at 1.
		int next = (value == null ? 0 : (int) Float.parseFloat(value)) + 1;
		nextValues.put(key, String.valueOf(next));
		return next;
	}

	public static void main(String[] args) {
		System.out.println("启动NEXTVAL!");
		NextVal.initSequences();
		System.out.println("已经启动!");
	}
}
