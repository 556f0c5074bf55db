/*
 * Records returned goods for delivered detail lines of sales ("orders") or purchases ("purchase"),
 * chosen in the combo. The list can be limited to one order id. A return raises the line's
 * returned count by the entered number and changes that model's stock in one transaction: +number
 * for a sales return, −number for a purchase return. loadLines refills the same rows vector the
 * table was built on and then fires a data change, so the table shows the new rows.
 */
package cc.bralarel.ic.gui.StockMana;

import cc.bralarel.ic.base.conn.ConnPoolIC;
import cc.bralarel.ic.gui.Login;
import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.StatusPanel;
import cc.bralarel.ic.util.TableColumnWidths;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * 退货面板: 对已发货的销售明细(退回入库)或采购明细(退回供货商,出库)登记退货数量
 */
public final class UntreadGoods extends JPanel implements ActionListener {
	Vector rows = new Vector();
	JComboBox typeBox = new JComboBox(new String[]{"销售退货","采购退货"});
	JTextField orderField = new JTextField(10);
	JTextField numberField = new JTextField(6);
	JTable lineTable;

	public UntreadGoods(){
		Vector columns = new Vector();
		String[] names = {"明细号","单号","型号","数量","已发数量","退货数量","单价","日期"};
		for(int i=0;i<names.length;i++){
			columns.add(names[i]);
		}
		// JTable(Vector, Vector) builds a DefaultTableModel, which the cast in loadLines relies
		// on.
		lineTable = new JTable(rows,columns);
		TableColumnWidths.setColumnWidths(columns, lineTable);
		JPanel searchBar = new JPanel(new FlowLayout());
		searchBar.add(typeBox);
		searchBar.add(new JLabel("单号:"));
		searchBar.add(orderField);
		addButton(searchBar,"查找","find_o.jpg");
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(new JLabel("退货数量:"));
		buttonPanel.add(numberField);
		addButton(buttonPanel,"退货","in_s_o.jpg");
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		add(new StatusPanel());
		add(searchBar);
		add(new JScrollPane(lineTable));
		add(buttonPanel);
		ComponentStyler.makeTransparent(this);
		loadLines();
	}

	public void addButton(JPanel panel,String name,String icon){
		JButton button = new JButton(new ImageIcon(Images.class.getResource(icon)));
		button.setName(name);
		button.setPreferredSize(new Dimension(60,30));
		button.addActionListener(this);
		panel.add(button);
	}

	//销售退货对应orders,采购退货对应purchase
	public String tableName(){
		// Index 0 of the combo is the sales return.
		return typeBox.getSelectedIndex()==0?"orders":"purchase";
	}

	/**
	 * 列出已发货的明细,单号不为空时只列这一单
	 */
	public void loadLines(){
		rows.clear();
		String t = tableName();
		String sql = "select * from "+t+"_detail where delivered_number>0";
		String orderId = orderField.getText().trim();
		// Without an order id, the query has no parameters and lists every delivered line.
		String[] params = {};
		try{
			if(orderId.length()>0){
				// parseLong rejects non-numbers and normalises the id, e.g. "0042" becomes "42". A
				// bad id shows an error but still lists all delivered lines, unfiltered.
				params = new String[]{String.valueOf(Long.parseLong(orderId))};
				sql += " and "+t+"_id=?";
			}
		}catch(NumberFormatException e){
			StatusPanel.showError("单号无效!");
		}
		ArrayList list = Login.queryRows(sql,params);
		for(int i=0;i<list.size();i++){
			HashMap m = (HashMap)list.get(i);
			Vector row = new Vector();
			// Column order must match the header names; returnGoods reads indexes 0, 2, 4 and 5.
			row.add(m.get(t+"_detail_id"));
			row.add(m.get(t+"_id"));
			row.add(m.get("product_model"));
			row.add(m.get("number"));
			row.add(m.get("delivered_number"));
			row.add(m.get("reimbursement_number"));
			row.add(m.get("price"));
			row.add(m.get("add_time"));
			rows.add(row);
		}
		((DefaultTableModel)lineTable.getModel()).fireTableDataChanged();
	}

	/**
	 * 在一个批处理中增加明细的退货数量,并把货物放回库存(销售退货)或从库存中减去(采购退货)
	 */
	public void returnGoods(){
		int row = lineTable.getSelectedRow();
		if(row==-1){
			StatusPanel.showError("请选择退货的明细!");
			return;
		}
		Vector line = (Vector)rows.get(row);
		int number;
		try{
			number = Integer.parseInt(numberField.getText().trim());
		}catch(NumberFormatException e){
			// Unparseable input becomes 0, which the range check below rejects.
			number = 0;
		}
		int delivered = Integer.parseInt((String)line.get(4));
		String returnedStr = (String)line.get(5);
		int returned = returnedStr==null||returnedStr.length()==0?0:Integer.parseInt(returnedStr);
		// Example: with 10 delivered and 3 already returned, 7 more is accepted but 8 (total 11)
		// is rejected.
		if(number<=0||returned+number>delivered){
			StatusPanel.showError("退货数量无效,不能超过已发数量!");
			return;
		}
		String t = tableName();
		Integer count = new Integer(number);
		ArrayList stock;
		if(t.equals("orders")){
			// A sales return needs any stock row of the model. A purchase return needs one holding
			// at least the returned quantity, and its stock change is negated.
			stock = Login.queryRows("select top 1 stock_id from stock where product_model=?",new String[]{(String)line.get(2)});
		}else{
			stock = Login.queryRows("select top 1 stock_id from stock where product_model=? and number>=?",new String[]{(String)line.get(2),String.valueOf(number)});
			count = new Integer(-number);
		}
		if(stock.size()==0){
			StatusPanel.showError("库存中没有足够的此型号!");
			return;
		}
		// The first statement sets the returned count to its new absolute total; the second adds
		// the signed count to stock.
		String[] sqls = {"update "+t+"_detail set reimbursement_number=? where "+t+"_detail_id=?",
				"update stock set number=number+? where stock_id=?"};
		Object[][] params = {{new Integer(returned+number),line.get(0)},{count,((HashMap)stock.get(0)).get("stock_id")}};
		if(!updateAll(sqls,params)){
			StatusPanel.showError("操作不成功，请检察数据库是否启动！");
		}else{
			StatusPanel.showInfo("已完成退货!");
			loadLines();
		}
	}

	//以参数方式在一个事务中执行各条更新,成功返回true
	static boolean updateAll(String[] sqls,Object[][] params){
		// Runs the statements with autocommit off, each one bound with params at the same index.
		// Any exception rolls everything back and returns false. If getConnection itself fails,
		// conn is null and the rollback throws, which the inner catch logs. The finally block
		// restores autocommit and returns the connection to the pool.
		ConnPoolIC pool = new ConnPoolIC();
		Connection conn = null;
		try{
			conn = pool.getConnection();
			conn.setAutoCommit(false);
			for(int i=0;i<sqls.length;i++){
				PreparedStatement ps = prepare(conn,sqls[i],params[i]);
				ps.executeUpdate();
				ps.close();
			}
			conn.commit();
			return true;
		}catch(Exception e){
			pool.logError(e);
			try{
				conn.rollback();
			}catch(Exception e2){
				pool.logError(e2);
			}
			return false;
		}finally{
			if(conn!=null){
				try{
					conn.setAutoCommit(true);
				}catch(SQLException e){
					pool.logError(e);
				}
				pool.releaseConnection(conn);
			}
		}
	}

	static PreparedStatement prepare(Connection conn,String sql,Object[] params) throws SQLException{
		// Parameters are bound 1-based in array order, and setObject chooses the SQL type from
		// each Java type.
		PreparedStatement ps = conn.prepareStatement(sql);
		for(int i=0;i<params.length;i++){
			ps.setObject(i+1,params[i]);
		}
		return ps;
	}

	public void actionPerformed(ActionEvent e){
		String name = ((JButton)e.getSource()).getName();
		if(name.equals("查找")){
			loadLines();
		}else if(name.equals("退货")){
			returnGoods();
		}
	}
}
