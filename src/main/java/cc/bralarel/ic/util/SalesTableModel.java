/*
 * Table model whose rows, headers and table type are static and shared. The constructor picks the
 * header for a table type and empties the rows. The static search methods build SQL that joins a
 * master table with its _detail table. loadRows runs that SQL and turns each result map into a row
 * vector in the field order from getFieldNames, which must line up with the header chosen for the
 * same type.
 */
package cc.bralarel.ic.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public final class SalesTableModel extends AbstractTableModel {
	public static Vector rows = new Vector();
	static Vector columnNames = new Vector();
	static String tableType = "";

	/**
	 * Rows are always cleared, but the header is replaced only for orders, purchase, salestat and
	 * stock; any other type keeps the previous header.
	 */
	public SalesTableModel(String ttype) {
		rows.clear();
		tableType = ttype;
		if (tableType.equals("orders") || tableType.equals("purchase")) {
			columnNames.clear();
			columnNames.add("ID号");
			columnNames.add("产品型号");
			columnNames.add("数量");
			columnNames.add("退货数量");
			columnNames.add("单价");
			columnNames.add("金额");
			columnNames.add("客户");
			columnNames.add("日期");
			columnNames.add("销售人");
		} else if (tableType.equals("salestat")) {
			columnNames.clear();
			columnNames.add("订单号");
			columnNames.add("销售额");
			columnNames.add("进价");
			columnNames.add("毛利");
			columnNames.add("日期");
			columnNames.add("客户名称");
		} else if (tableType.equals("stock")) {
			columnNames.clear();
			columnNames.add("型号");
			columnNames.add("数量");
			columnNames.add("单价");
			columnNames.add("小计");
		}
	}

	public SalesTableModel() {
	}

	/*
	 * @see TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.size();
	}

	public String getColumnName(int column) {
		return (String) columnNames.get(column);
	}

	/*
	 * @see TableModel#getRowCount()
	 */
	public int getRowCount() {
		return rows.size();
	}

	public Object getValueAt(int row, int column) {
		return ((Vector) rows.get(row)).get(column);
	}

	public boolean isCellEditable(int row, int column) {
		boolean isEditable = false;
		return isEditable;
	}

	/**
	 * Replaces a cell by inserting the value before the old one and then removing the old one,
	 * which now sits at column+1.
	 */
	public void setValueAt(Object value, int row, int column) {
		((Vector) rows.get(row)).add(column, value);
		((Vector) rows.get(row)).remove(column+1);
	}

	// doubles single quotes so search text cannot end the SQL string literal
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	/**
	 * Matches the model exactly and the company as a substring. tableName is inserted as written,
	 * so orders joins orders.orders_id to orders_detail.orders_id.
	 */
	public static void searchByModel(String model, String sales_company, String tableName){
		model = escapeSql(model);
		sales_company = escapeSql(sales_company);
		loadRows("select distinct "+tableName+"_detail_id,product_model,number,reimbursement_number,"
			 +"price,total_amount,company,"+tableName+".add_time,provide_shang,sale_person from "+tableName+","+tableName+"_detail"
			 +" where "+" "+tableName+"."+tableName+"_id="+tableName+"_detail."+tableName+"_id and "+tableName
			 +"_detail.product_model='"+model+"' and ("+tableName+".company like('%"+sales_company+"%'))");
	}
	
	public static void searchByFilters(String model, String sales_company, String tableName){
		String sql = "";
		model = escapeSql(model);
		sales_company = escapeSql(sales_company);
		// Builds one of three queries: both filters as substrings, only the model, or only the
		// company. When both filters are empty, no query runs and the current rows stay.
		if (model.length()>0&&sales_company.length()>0)
			sql = "select distinct "+tableName+"_detail_id,product_model,number,reimbursement_number,"
				 +"price,total_amount,company,"+tableName+".add_time,provide_shang,sale_person from "+tableName+","+tableName+"_detail"
				 +" where "+" "+tableName+"."+tableName+"_id="+tableName+"_detail."+tableName
				 +"_id and product_model like('%"+model+"%') and("+tableName+".company like('%"+sales_company+"%'))";
		else if (model.length()>0)
			sql = "select distinct "+tableName+"_detail_id,product_model,number,reimbursement_number,"
				 +"price,total_amount,company,"+tableName+".add_time,provide_shang,sale_person from "+tableName+","+tableName+"_detail"
				 +" where "+" "+tableName+"."+tableName+"_id="+tableName+"_detail."+tableName
				 +"_id and product_model like('%"+model+"%')";
		else if (sales_company.length()>0)
			sql = "select distinct "+tableName+"_detail_id,product_model,number,reimbursement_number,"
				 +"price,total_amount,company,"+tableName+".add_time,provide_shang,sale_person from "+tableName+","+tableName+"_detail"
				 +" where "+" "+tableName+"."+tableName+"_id="+tableName+"_detail."+tableName+"_id and "+tableName
				 +"."+"company like('%"+sales_company+"%')";
		if (sql.length()>0)
			loadRows(sql);
	}
	
	public static void loadRows(String strSQL) {
		System.out.println(strSQL);
		// Rows are emptied before the query runs, so the table is left empty if the query returns
		// nothing.
		rows.clear();
		ArrayList arr = DbQuery.queryList(strSQL);
		for (int i = 0; i < arr.size(); i++) {
			HashMap tmpMap = (HashMap) arr.get(i);
			rows.add(toRow(tmpMap));
		}
	}

	/**
	 * Copies only the columns named by getFieldNames, in that order. Columns such as provide_shang
	 * are dropped, and an absent key gives a null cell.
	 */
	public static Vector toRow(HashMap ht) {
		Vector fieldnames = getFieldNames();
		Vector row = new Vector();
		for (int i = 0; i < fieldnames.size(); i++) {
			row.add(ht.get(fieldnames.get(i)));
		}
		return row;
	}

	/**
	 * The order here must match the constructor's header: for orders, nine fields line up with
	 * nine headers. Any type other than orders, purchase or salestat returns an empty list, so
	 * rows loaded for it are empty.
	 */
	public static Vector getFieldNames() {
		Vector result = new Vector();
		if (tableType.equals("orders") || tableType.equals("purchase")) {
			result.clear();
			result.add(tableType + "_detail_id");
			result.add("product_model");
			result.add("number");
			result.add("reimbursement_number");
			result.add("price");
			result.add("total_amount");
			result.add("company");
			result.add("add_time");
			result.add("sale_person");
		} else if (tableType.equals("salestat")) {
			result.clear();
			result.add("orders_id");
			result.add("total_price");
			result.add("price");
			result.add("kkk");
			result.add("add_time");
			result.add("sale_person");
		}
		return result;
	}
}
