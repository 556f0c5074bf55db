/*
 * Drives the purchase stock-in panel and the order stock-out panel against the server started by
 * IcServer. Each test seeds a purchase or order and its lines by SQL, sets the acting user and
 * selects the document in the panel's upper list through selectDocument. It then loads the
 * document's lines into the panel's static grid, edits quantity and price cells and clicks the
 * action button. Finally it checks delivered counts, stock numbers and that header and detail rows
 * share one id. EditableTableModel.rows is static, and the stock-out tests clear it when they
 * finish.
 */
package cc.bralarel.ic.gui.StockMana;

import static cc.bralarel.ic.IcServer.click;
import static cc.bralarel.ic.IcServer.sql;
import static cc.bralarel.ic.IcServer.user;
import static cc.bralarel.ic.IcServer.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.gui.ListTable.InStockPanel;
import cc.bralarel.ic.gui.ListTable.OutStockPanel;
import cc.bralarel.ic.util.EditableTableModel;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class StockInOutTest {

	/**
	 * Runs once before any test, because sql, value and every panel here read and write through
	 * the started server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		IcServer.start();
	}

	/** Shows the open documents in the upper list and selects the one with that id; false if it is not listed. */
	static boolean selectDocument(JTableIC list, String id) {
		new RecordTableController().reloadTable(list);
		list.updateUI();
		for (int i = 0; i < list.getRowCount(); i++) {
			if (id.equals(list.getValueAt(i, 0))) {
				list.setRowSelectionInterval(i, i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Takes the panel's component 1 as the filter bar and puts the handler into the bar's
	 * component 1 combo, so both positions must match the panel layout. It then presses 查找 and
	 * returns the size of the static RecordTableController.records that the search filled.
	 */
	static int listed(JPanel listPanel, String handler) {
		JPanel bar = (JPanel) listPanel.getComponent(1);
		((JComboBox) bar.getComponent(1)).setSelectedItem(handler);
		click(listPanel, "查找");
		return RecordTableController.records.size();
	}

	@Test
	public void stockInReceivesPartOfALineIntoTheStockRoom() {
		// Purchase 930 has two undelivered lines: IN-1 with 5 ordered and IN-2 with 1.
		sql("insert into purchase (purchase_id,company,finished,add_time) values(930,'入库商','n','now')",
				"insert into purchase_detail (purchase_id,product_model,number,delivered_number,price,add_time) values(930,'IN-1',5,0,2.5,'now')",
				"insert into purchase_detail (purchase_id,product_model,number,delivered_number,price,add_time) values(930,'IN-2',1,0,1.0,'now')");
		user("keeper", "超级用户");
		PurchaseStockInPanel panel = new PurchaseStockInPanel();
		// purchaseTable is a static field, so the grid is read from the class rather than from the
		// panel instance.
		JTable grid = PurchaseStockInPanel.purchaseTable;
		selectDocument(panel.detailTable, "930");
		panel.loadSelectedDetails();
		// Both lines of 930 are loaded. Row 1 is IN-2, and removing it from the grid leaves IN-1
		// alone in row 0.
		assertEquals(2, grid.getRowCount());
		grid.setRowSelectionInterval(1, 1);
		grid.setFocusable(true);
		click(panel, "删除");
		assertEquals(1, grid.getRowCount());

		// Column 7 takes the quantity to receive: 2 of the 5 ordered. delivered_number must then
		// be 2, and the 真实库存 room must hold 2.
		grid.setValueAt("2", 0, 7);
		click(panel, "入库");
		assertEquals("2", value("select delivered_number from purchase_detail where product_model='IN-1'"));
		assertEquals("2", value("select number from stock where product_model='IN-1' and storage_room='真实库存'"));
		// The in_stock header written for purchase 930 and the detail line for IN-1 must carry the
		// same in_stock_id.
		assertEquals(value("select in_stock_id from in_stock where purchase_id=930"),
				value("select in_stock_id from in_stock_detail where product_model='IN-1'"));

		// 930 is still open: IN-1 has 3 of 5 left, and IN-2 was only removed from the grid, so
		// reloading brings back both rows.
		selectDocument(panel.detailTable, "930");
		panel.loadSelectedDetails();
		// Receiving 3 more of IN-1 (2 + 3 = 5) and 1 of IN-2 completes every line, so 930 must no
		// longer be listed.
		grid.setValueAt("3", 0, 7);
		grid.setValueAt("1", 1, 7);
		click(panel, "入库");
		assertEquals(false, selectDocument(panel.detailTable, "930"));

		// Three equals the lines received under keeper across both presses: one in the first and
		// two in the second.
		assertEquals(3, listed(new InStockPanel(), "keeper"));
	}

	@Test
	public void stockInOfOnlyALaterLineWritesItsHeader() {
		sql("insert into purchase (purchase_id,company,finished,add_time) values(932,'后行商','n','now')",
				"insert into purchase_detail (purchase_id,product_model,number,delivered_number,price,add_time) values(932,'IN-A',5,0,1.0,'now')",
				"insert into purchase_detail (purchase_id,product_model,number,delivered_number,price,add_time) values(932,'IN-B',5,0,1.0,'now')");
		user("admin", "超级用户");
		PurchaseStockInPanel panel = new PurchaseStockInPanel();
		selectDocument(panel.detailTable, "932");
		panel.loadSelectedDetails();
		// Row 0 is left blank, so only row 1 (IN-B) is received. The header must still be written
		// and match the detail's in_stock_id.
		PurchaseStockInPanel.purchaseTable.setValueAt("", 0, 7);
		PurchaseStockInPanel.purchaseTable.setValueAt("1", 1, 7);
		click(panel, "入库");
		String header = value("select in_stock_id from in_stock where purchase_id=932");
		assertEquals(header, value("select in_stock_id from in_stock_detail where purchase_id=932"));
		assertNotNull(header);
	}

	@Test
	public void stockOutOfOnlyALaterLineWritesItsHeader() {
		sql("insert into orders (orders_id,client_id,company,finished,add_time) values(945,945,'后行客户','n','now')",
				"insert into orders_detail (orders_id,product_model,number,delivered_number,price,add_time) values(945,'OUT-A',5,0,4.0,'now')",
				"insert into orders_detail (orders_id,product_model,number,delivered_number,price,add_time) values(945,'OUT-B',5,0,4.0,'now')",
				"insert into stock (stock_id,product_model,number,stock_price,storage_room,add_time) values(946,'OUT-B',10,3.0,'真实库存','now')");
		user("admin", "超级用户");
		StockOutPanel panel = new StockOutPanel();
		selectDocument(panel.stockTable, "945");
		panel.loadOrderDetails();
		JTable grid = StockOutPanel.orderTable;
		// Row 0 gets no quantity, so only OUT-B goes out. Column 9 carries the chosen price, which
		// equals the seeded stock_price of 3.0.
		grid.setValueAt("", 0, 7);
		grid.setValueAt("3.0", 0, 9);
		grid.setValueAt("1", 1, 7);
		grid.setValueAt("3.0", 1, 9);
		click(panel, "出库");
		String header = value("select out_stock_id from out_stock where orders_id=945");
		assertEquals(header, value("select out_stock_id from out_stock_detail where orders_id=945"));
		assertNotNull(header);
		// Clears the static rows so the grid does not carry these lines into later tests.
		EditableTableModel.rows.clear();
	}

	@Test
	public void stockOutTakesTheChosenPriceOfTheOrderedModel() {
		sql("insert into orders (orders_id,client_id,company,finished,add_time) values(940,940,'出库客户','n','now')",
				"insert into orders_detail (orders_id,product_model,number,delivered_number,price,sale_person,add_time) values(940,'OUT-1',5,0,4.0,'shipper','now')",
				"insert into stock (stock_id,product_model,number,stock_price,storage_room,add_time) values(941,'OUT-X',10,3.0,'真实库存','now')",
				"insert into stock (stock_id,product_model,number,stock_price,storage_room,add_time) values(942,'OUT-1',10,3.0,'真实库存','now')");
		user("admin", "超级用户");
		StockOutPanel panel = new StockOutPanel();
		selectDocument(panel.stockTable, "940");
		panel.loadOrderDetails();
		// Loading the same order twice must still show its single line, not a duplicate.
		panel.loadOrderDetails();
		JTable grid = StockOutPanel.orderTable;
		assertEquals(1, grid.getRowCount());
		grid.setValueAt("9", 0, 7); // more than the 5 ordered: refused, and the line stays to be corrected
		grid.setValueAt("3.0", 0, 9);
		click(panel, "出库");
		// The refused 9 leaves stock row 942 at its seeded 10.
		assertEquals("10", value("select number from stock where stock_id=942"));
		assertEquals(1, grid.getRowCount());
		grid.setValueAt("2", 0, 7);
		grid.setValueAt("3.0", 0, 9);
		click(panel, "出库");
		// 2 units out of 942 gives 10 − 2 = 8, while 941 at the same price but another model stays
		// at 10. delivered_number becomes 2 of the 5 ordered.
		assertEquals("8", value("select number from stock where stock_id=942"));
		assertEquals("10", value("select number from stock where stock_id=941"));
		assertEquals("2", value("select delivered_number from orders_detail where orders_id=940"));
		assertEquals(value("select out_stock_id from out_stock where orders_id=940"),
				value("select out_stock_id from out_stock_detail where orders_id=940"));

		// OutStockPanel filtered by handler shipper, the sale_person on the order line, must list
		// exactly one record.
		assertEquals(1, listed(new OutStockPanel(), "shipper"));
		EditableTableModel.rows.clear();
	}
}
