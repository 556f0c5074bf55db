/*
 * Drives the UntreadGoods return panel: look up an order or purchase by number, select its line,
 * enter a count and press 退货. The class setup seeds client 600 with order 600, whose RET-1 line is
 * fully delivered (5 of 5), plus stock row 600 holding 10 RET-1, and signs in admin with the 超级用户
 * right. Customer returns raise reimbursement_number and add to stock, while returns to a supplier
 * take from stock. ClientPanel's sales table is read afterwards to see the returned count.
 */
package cc.bralarel.ic.gui.StockMana;

import static org.junit.Assert.assertEquals;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.gui.Client.ClientPanel;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SalesTableModel;
import cc.bralarel.ic.util.SqlBuilderUtil;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class UntreadGoodsTest {

	@BeforeClass
	public static void seed() throws Exception {
		IcServer.start();
		SqlBuilderUtil sql = new SqlBuilderUtil();
		sql.runUpdate("insert into client (client_id,company,contact,add_person,add_time) values(600,'退货客户','王','admin','now')");
		sql.runUpdate("insert into orders (orders_id,client_id,company,finished,add_time) values(600,600,'退货客户','n','now')");
		sql.runUpdate("insert into orders_detail (orders_id,product_model,number,delivered_number,price,add_time) values(600,'RET-1',5,5,3.0,'now')");
		sql.runUpdate("insert into stock (stock_id,product_model,number,add_time) values(600,'RET-1',10,'now')");
		MainWindow.userName = "admin";
		MainWindow.userRights.clear();
		MainWindow.userRights.add("超级用户");
	}

	static String value(String column, String sql) {
		// Builds "select " + column + sql and reads the row under the key column, so column must
		// be the bare column name used as the result key.
		return (String) DbQuery.queryRow("select " + column + sql).get(column);
	}

	@Test
	public void returnOfDeliveredLineRaisesReturnedCountAndStock() {
		UntreadGoods panel = new UntreadGoods();
		panel.orderField.setText("600");
		((JButton) StockPanelTest.find(panel, JButton.class, "查找")).doClick();
		// Order 600 has one line, RET-1.
		assertEquals(1, panel.lineTable.getRowCount());
		panel.lineTable.setRowSelectionInterval(0, 0);
		panel.numberField.setText("2");
		((JButton) StockPanelTest.find(panel, JButton.class, "退货")).doClick();
		// Returning 2 sets reimbursement_number to 2 and lifts stock from 10 to 12.
		assertEquals("2", value("reimbursement_number", " from orders_detail where orders_id=600"));
		assertEquals("12", value("number", " from stock where stock_id=600"));

		// more than was delivered is refused
		panel.lineTable.setRowSelectionInterval(0, 0);
		// 2 already returned plus 4 more is 6, above the 5 delivered, so reimbursement_number must
		// stay at 2.
		panel.numberField.setText("4");
		((JButton) StockPanelTest.find(panel, JButton.class, "退货")).doClick();
		assertEquals("2", value("reimbursement_number", " from orders_detail where orders_id=600"));

		ClientPanel clients = new ClientPanel();
		JTableIC table = (JTableIC) StockPanelTest.find(clients, JTableIC.class, null);
		// Reloads the client list and selects the row whose client_id is 600. mouseClicked(null)
		// then fills SalesTableModel with that client's order lines.
		new RecordTableController().reloadTable(table);
		for (int i = 0; i < RecordTableController.records.size(); i++) {
			if ("600".equals(((HashMap) RecordTableController.records.get(i)).get("client_id"))) {
				table.setRowSelectionInterval(i, i);
			}
		}
		clients.mouseClicked(null);
		// Column 3 of the first sales row must show 2, the count returned above.
		assertEquals("2", ((Vector) SalesTableModel.rows.get(0)).get(3));
	}

	@Test
	public void goodsSentBackToSupplierLeaveStock() {
		SqlBuilderUtil sql = new SqlBuilderUtil();
		sql.runUpdate("insert into purchase (purchase_id,company,finished,add_time) values(610,'供货商','n','now')");
		sql.runUpdate("insert into purchase_detail (purchase_id,product_model,number,delivered_number,add_time) values(610,'RET-2',4,4,'now')");
		sql.runUpdate("insert into stock (stock_id,product_model,number,add_time) values(610,'RET-2',4,'now')");
		UntreadGoods panel = new UntreadGoods();
		// Index 1 of typeBox switches the lookup from orders to purchases.
		panel.typeBox.setSelectedIndex(1);
		panel.orderField.setText("610");
		((JButton) StockPanelTest.find(panel, JButton.class, "查找")).doClick();
		panel.lineTable.setRowSelectionInterval(0, 0);
		panel.numberField.setText("3");
		((JButton) StockPanelTest.find(panel, JButton.class, "退货")).doClick();
		assertEquals("3", value("reimbursement_number", " from purchase_detail where purchase_id=610"));
		// Sending 3 of the 4 back to the supplier leaves 4 − 3 = 1 in stock row 610.
		assertEquals("1", value("number", " from stock where stock_id=610"));
	}
}
