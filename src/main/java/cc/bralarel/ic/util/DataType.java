/*
 * Builds a shared static cache that maps each listed table to a map of lowercase column name to
 * lowercase database type name, read from result-set metadata. Constructing an instance queries
 * the fixed table list through a pooled connection and replaces that cache. getColumns then reads
 * from it, so an instance must be built before the first lookup.
 */
package cc.bralarel.ic.util;

import cc.bralarel.ic.base.conn.ConnPoolIC;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public final class DataType {
	static HashMap tableColumns = null;

	public DataType() {
		ArrayList tables = new ArrayList();
		tables.add("stock");
		tables.add("orders");
		tables.add("dummy");
		tables.add("orders_detail");
		tables.add("quotation");
		tables.add("quotation_detail");
		tables.add("userinfo");
		tables.add("client");
		tables.add("userright");
		tables.add("in_stock");
		tables.add("in_stock_detail");
		tables.add("distributor");
		tables.add("accounting");
		tables.add("out_stock");
		tables.add("out_stock_detail");
		tables.add("purchase");
		tables.add("purchase_detail");
		tables.add("other");
		tables.add("ask_price");
		tables.add("ask_price_detail");
		tableColumns = loadColumns(tables);
	}

	/**
	 * Returns null for a table that is not in the list, and the cache itself is null until the
	 * constructor has run.
	 */
	public static HashMap getColumns(String name) {
		return (HashMap) tableColumns.get(name);
	}

	public HashMap loadColumns(ArrayList names) {
		HashMap results = new HashMap();
		Connection conn = null;
		Statement stmt = null;
		ConnPoolIC connectionPool = new ConnPoolIC();
		try {
			conn = connectionPool.getConnection();
			stmt = conn.createStatement();
			for (int i = 0; i < names.size(); i++) {
				HashMap table = new HashMap();
				// Only the result's metadata is read, so a single row is enough to learn every
				// column's name and type.
				String strSQL = "select top 1 * from " + names.get(i);
				// Each table has its own try, so a failing query prints the error and still stores
				// an empty map for that table.
				try {
					ResultSet rs = stmt.executeQuery(strSQL);
					int columns = rs.getMetaData().getColumnCount();
					for (int j = 1; j <= columns; j++) {
						String columnName = rs.getMetaData().getColumnName(j);
						String typeName = rs.getMetaData().getColumnTypeName(j);
						table.put(columnName.toLowerCase(), typeName
								.toLowerCase());
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
				results.put((String) names.get(i), table);
			}
			stmt.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		} finally {
			// Returns the connection to the pool even when the statement could not be created.
			connectionPool.releaseConnection(conn);
		}
		return results;
	}

	public static void main(String[] args) {
		DataType dt = new DataType();
	}
}
