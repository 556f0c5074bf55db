/*
 * Swing tests for the client list, sales and receivable panels, run in this JVM against the data
 * server that IcServer.start launches once. Each test seeds rows with sql, logs in a user with a
 * rights string through user, builds a panel, reaches its parts by type, name or child position,
 * and presses buttons by their labels. Results are read from the database through value or from
 * static row lists the panels fill, above all RecordTableController.records, SalesTableModel.rows,
 * ItemTableModel.rows and ReadOnlyTableModel.rows. These lists, RecordTableController.pageSize and
 * QuotationOrderPanel's static tables are shared, so each check reads what the last action left
 * there, and seeded rows stay in the database for later tests in the run.
 */
package cc.bralarel.ic.gui.Client;

import static cc.bralarel.ic.IcServer.click;
import static cc.bralarel.ic.IcServer.find;
import static cc.bralarel.ic.IcServer.sql;
import static cc.bralarel.ic.IcServer.type;
import static cc.bralarel.ic.IcServer.user;
import static cc.bralarel.ic.IcServer.value;
import static cc.bralarel.ic.IcServer.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.util.ItemTableModel;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.ReadOnlyTableModel;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SalesTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClientJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		IcServer.start();
	}

	/**
	 * The company of every record RecordTableController holds, in table order; most assertions
	 * compare this list or its text.
	 */
	static ArrayList companies() {
		ArrayList names = new ArrayList();
		for (int i = 0; i < RecordTableController.records.size(); i++) {
			names.add(((HashMap) RecordTableController.records.get(i)).get("company"));
		}
		return names;
	}

	static void selectRecord(JTable table, String company) {
		// If the company is not listed, indexOf gives -1 and the selection call throws, failing
		// the test.
		int row = companies().indexOf(company);
		table.setRowSelectionInterval(row, row);
	}

	@Test
	public void clientListAddsEditsAndDeletesAClient() {
		// 超级用户 is the rights string used for admin here; the paging tests use 普通用户 instead.
		user("admin", "超级用户");
		ClientPanel panel = new ClientPanel();
		JTableIC table = (JTableIC) find(panel, JTableIC.class, null);
		// Child 4 of the panel is the form holding the text fields named company, contact and tel.
		JPanel form = (JPanel) panel.getComponent(4);
		type(form, "company", "列表客户");
		type(form, "contact", "赵");
		type(form, "tel", "123");
		click(panel, "增加");
		// The add records the logged-in user as add_person.
		assertEquals("admin", value("select add_person as v from client where company='列表客户'"));

		// Pressing 增加 again with the same company leaves one row.
		click(panel, "增加");
		assertEquals("1", value("select count(*) as v from client where company='列表客户'"));

		// The row is selected and deleteSelectedRow is given the form before the contact changes,
		// and 修改 then saves the new contact.
		selectRecord(table, "列表客户");
		table.deleteSelectedRow(form);
		type(form, "contact", "钱");
		click(panel, "修改");
		assertEquals("钱", value("select contact as v from client where company='列表客户'"));

		// 删除 acts on the selected row and removes it from the database.
		selectRecord(table, "列表客户");
		click(panel, "删除");
		assertEquals("0", value("select count(*) as v from client where company='列表客户'"));
	}

	@Test
	public void clientListPagesAndShowsOnlyOwnClientsToOthers() {
		// 25 clients belong to pager, and one more, added below, belongs to admin.
		for (int i = 0; i < 25; i++) {
			sql("insert into client (client_id,company,contact,tel,add_person,add_time) values(" + (800 + i) + ",'页客户" + i + "','c','1','pager','now')");
		}
		sql("insert into client (client_id,company,contact,tel,add_person,add_time) values(830,'别人的客户','c','1','admin','now')");
		user("pager", "普通用户");
		// pageSize is static and stays set after this test; the scroll bar test sets its own.
		RecordTableController.pageSize = 10;
		ClientPanel panel = new ClientPanel();
		JTableIC table = (JTableIC) find(panel, JTableIC.class, null);
		new RecordTableController().reloadTable(table);
		assertEquals(RecordTableController.pageSize, RecordTableController.records.size());
		ArrayList seen = companies();
		// With a page size of 10 this calls nextPage twice, at shown 10 and 20, adding pages of 10
		// and 5 to the first 10 for 25 in all.
		for (int shown = RecordTableController.pageSize; shown < 25; shown += RecordTableController.pageSize) {
			new RecordTableController().nextPage(table);
			seen.addAll(companies());
		}
		assertEquals(25, seen.size());
		// pager's list never includes a client added by admin.
		assertEquals(-1, seen.indexOf("别人的客户"));
	}

	@Test
	public void theFirstScrollBarMoveShowsThatPage() throws Exception {
		for (int i = 0; i < 25; i++) {
			sql("insert into client (client_id,company,contact,tel,add_person,add_time) values(" + (870 + i) + ",'滚客户" + i + "','c','1','scroller','now')");
		}
		user("scroller", "普通用户");
		// With 11 rows a page, moving the scroll bar to 11 should show the second page.
		RecordTableController.pageSize = 11;
		ClientPanel panel = new ClientPanel();
		new RecordTableController().reloadTable(panel.clientTable);
		ArrayList first = companies();
		panel.clientScrollBar.setValue(11);
		// The pause and the empty invokeAndWait let work queued on the event thread by the scroll
		// bar change run before the check.
		Thread.sleep(600);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(11, companies().size());
		// A full page that no longer holds the first page's top company.
		assertEquals(-1, companies().indexOf(first.get(0)));
	}

	@Test
	public void searchByModelFindsTheClientWhoBoughtIt() {
		// Two clients with one order each, and each order with one line whose model is SRCH-A or
		// SRCH-B.
		sql("insert into client (client_id,company,contact,tel,add_person,add_time) values(850,'甲公司','甲','1','admin','now')",
				"insert into client (client_id,company,contact,tel,add_person,add_time) values(851,'乙公司','乙','1','admin','now')",
				"insert into orders (orders_id,client_id,company,finished,add_time) values(850,850,'甲公司','n','2026-01-05 00:00:00')",
				"insert into orders (orders_id,client_id,company,finished,add_time) values(851,851,'乙公司','n','2026-02-06 00:00:00')",
				"insert into orders_detail (orders_id,product_model,number,price,add_time) values(850,'SRCH-A',1,1,'now')",
				"insert into orders_detail (orders_id,product_model,number,price,add_time) values(851,'SRCH-B',2,1,'now')");
		user("admin", "超级用户");
		ClientPanel panel = new ClientPanel();
		// In the search panel, child 1 is the model field and child 3 the second field used below.
		JPanel search = (JPanel) panel.getComponent(1);
		((JTextField) search.getComponent(1)).setText("SRCH-B");
		click(panel, "精确查找");
		assertEquals("[乙公司]", companies().toString());
		// Exact search by model lists only the client who bought it and puts that model in column
		// 1 of the first sales row.
		assertEquals("SRCH-B", ((Vector) SalesTableModel.rows.get(0)).get(1));

		((JTextField) search.getComponent(1)).setText("RCH-B");
		// Fuzzy search finds the same client from the substring RCH-B.
		click(panel, "模糊查找");
		assertEquals("[乙公司]", companies().toString());

		((JTextField) search.getComponent(1)).setText("");
		((JTextField) search.getComponent(3)).setText("甲");
		// Text in the second field alone, with the model field empty, finds 甲公司.
		click(panel, "精确查找");
		assertEquals("[甲公司]", companies().toString());

		// clicking the client shows its order lines with the order's date
		panel.clientTable.setRowSelectionInterval(0, 0);
		// The click handler is called directly with no event; the selected client's lines fill
		// SalesTableModel.rows.
		panel.mouseClicked(null);
		Vector line = (Vector) SalesTableModel.rows.get(0);
		assertEquals("SRCH-A", line.get(1));
		// Only the first 10 characters are compared, so any time part after the date does not
		// matter.
		assertEquals("2026-01-05", ((String) line.get(7)).substring(0, 10));

		((JTextField) search.getComponent(3)).setText("");
		click(panel, "精确查找"); // both fields empty: every client again
		assertTrue(companies().toString(), companies().size() > 1);
	}

	/**
	 * Builds a sales panel, fuzzy-searches the stock for the model to fill the item table and
	 * selects the client in the static clientBox; a null client leaves no company chosen.
	 */
	static QuotationOrderPanel sales(String model, String client) {
		QuotationOrderPanel panel = new QuotationOrderPanel();
		((JTextField) ((JPanel) panel.getComponent(1)).getComponent(1)).setText(model);
		click(panel, "模糊查找");
		QuotationOrderPanel.clientBox.setSelectedItem(client);
		return panel;
	}

	@Test
	public void orderIsSavedWithItsPaymentAndShipped() {
		sql("insert into client (client_id,company,contact,tel,add_person,add_time) values(860,'订货公司','丙','1','admin','now')",
				"insert into stock (stock_id,product_model,number,stock_price,manufacture,add_time) values(860,'SO-1',10,2.0,'厂甲','now')");
		user("admin", "超级用户");
		QuotationOrderPanel panel = sales("SO-1", "订货公司");
		// Exactly one stock row matches the model.
		assertEquals(1, ItemTableModel.rows.size());
		// Column 9 of the item row shows the stock's manufacture.
		assertEquals("厂甲", QuotationOrderPanel.itemTable.getValueAt(0, 9));
		// Column 2 is the quantity and column 3 the price.
		QuotationOrderPanel.itemTable.setValueAt("4", 0, 2);
		QuotationOrderPanel.itemTable.setValueAt("3.0", 0, 3);
		JPanel footer = (JPanel) panel.getComponent(4);
		((JComboBox) footer.getComponent(3)).setSelectedItem("0.17");
		// recalcTotals gives 4 × 3.0 = 12, and 12 × (1 - 0.17) = 9.96.
		panel.recalcTotals();
		// 4 x 3.0 less the 0.17 tax share
		assertEquals("9.96", ((JTextField) footer.getComponent(1)).getText());
		panel.recalcEditingTotals(); // a key typed while no quantity or price is being edited
		assertEquals("9.96", ((JTextField) footer.getComponent(1)).getText());
		((JTextField) footer.getComponent(5)).setText("5");
		// 生成订单 saves the order, its line and the 5 paid as an accounting row.
		click(panel, "生成订单");
		String id = value("select orders_id as v from orders where client_id=860");
		assertEquals("5.0", value("select money as v from accounting where payment_porsen='订货公司'"));
		assertEquals("4", value("select number as v from orders_detail where orders_id=" + id));

		// Saving opens a window with an ok button; clicking it ships the line: stock falls from 10
		// to 6, the line is marked 4 delivered, and the out_stock header and detail share one id.
		JFrame confirm = window("ok");
		click(confirm, "ok");
		assertEquals("6", value("select number as v from stock where stock_id=860"));
		assertEquals("4", value("select delivered_number as v from orders_detail where orders_id=" + id));
		String header = value("select out_stock_id as v from out_stock where orders_id=" + id);
		assertEquals(header, value("select out_stock_id as v from out_stock_detail where product_model='SO-1'"));
	}

	@Test
	public void quotationIsSavedAndListedBelow() {
		sql("insert into client (client_id,company,contact,tel,add_person,add_time) values(870,'询价公司','丁','1','admin','now')",
				"insert into stock (stock_id,product_model,number,stock_price,add_time) values(870,'QU-1',10,2.0,'now')");
		user("admin", "超级用户");
		QuotationOrderPanel panel = sales("QU-1", "询价公司");
		QuotationOrderPanel.itemTable.setValueAt("2", 0, 2);
		QuotationOrderPanel.itemTable.setValueAt("5", 0, 3);
		panel.recalcTotals();
		// 生成报价单 saves a quotation and its detail line but no order.
		click(panel, "生成报价单");
		String id = value("select quotation_id as v from quotation where client_id=870");
		assertEquals("QU-1", value("select product_model as v from quotation_detail where quotation_id=" + id));
		assertNull(value("select orders_id as v from orders where client_id=870"));

		((JComboBox) ((JPanel) panel.getComponent(1)).getComponent(6)).setSelectedItem("报价单");
		JTableIC records = panel.recordTable;
		int row = -1;
		for (int i = 0; i < records.getRowCount(); i++) {
			if (id.equals(records.getValueAt(i, 1))) {
				row = i;
			}
		}
		// If no row matched, row stays -1 and the selection throws, failing the test.
		records.setRowSelectionInterval(row, row);
		// The selected quotation's lines load back into the item table.
		panel.showSelectedDetails();
		assertEquals("QU-1", QuotationOrderPanel.itemTable.getValueAt(0, 1));
		assertEquals("10", QuotationOrderPanel.itemTable.getValueAt(0, 5));

		// Focus is allowed only on the record table before 删除 is pressed, and the listed rows then
		// shrink by one.
		int shown = ReadOnlyTableModel.rows.size();
		QuotationOrderPanel.itemTable.setFocusable(false);
		records.setFocusable(true);
		click(panel, "删除");
		assertEquals(shown - 1, ReadOnlyTableModel.rows.size());
	}

	@Test
	public void userWithoutPriceRightsSeesCellsUnderTheirHeaders() {
		// A stock row with all three price columns filled, seen by a user with 普通用户 rights.
		sql("insert into stock (stock_id,product_model,number,stock_price,cost_price,referrence_price,add_time) values(880,'RT-1',3,1.0,2.0,9.5,'now')");
		user("clerk", "普通用户");
		sales("RT-1", null);
		JTable items = QuotationOrderPanel.itemTable;
		// Each model row has one cell per table column, so the reference price 9.5 sits in column
		// 6 under the 参考价 header.
		assertEquals(items.getColumnCount(), ((Vector) ItemTableModel.rows.get(0)).size());
		assertEquals("参考价", items.getColumnName(6));
		assertEquals("9.5", items.getValueAt(0, 6));
	}

	@Test
	public void addClientDialogAddsOnceAndPutsTheClientFirst() {
		user("admin", "超级用户");
		QuotationOrderPanel panel = new QuotationOrderPanel();
		// 加 opens a dialog; window finds the newest visible frame with a 确定 button.
		click(panel, "加");
		JFrame dialog = window("确定");
		type(dialog, "company", "新加客户");
		type(dialog, "contact", "戊");
		type(dialog, "tel", "9");
		click(dialog, "确定");
		assertEquals("1", value("select count(*) as v from client where company='新加客户'"));
		// The new client becomes the first item of clientBox.
		assertEquals("新加客户", QuotationOrderPanel.clientBox.getItemAt(0));

		click(panel, "加");
		dialog = window("确定");
		type(dialog, "company", "新加客户");
		type(dialog, "contact", "戊");
		type(dialog, "tel", "9");
		click(dialog, "确定");
		// A second add with the same company leaves one row.
		assertEquals("1", value("select count(*) as v from client where company='新加客户'"));
		dialog.dispose();

		click(panel, "加");
		dialog = window("确定");
		type(dialog, "company", "缺电话");
		type(dialog, "contact", "戊");
		click(dialog, "确定");
		// Without a tel nothing is stored.
		assertEquals("0", value("select count(*) as v from client where company='缺电话'"));
	}

	@Test
	public void receivableFindsAnOrderByItsNumberAlone() {
		// Order 9102 names a client id that has no row in client.
		sql("insert into orders (orders_id,client_id,company,total_price,amount_paid,pay_type,finished,add_time) values(9102,892,'单号公司',10,0,'现金','n','now')");
		user("admin", "超级用户");
		ReceivablePanel panel = new ReceivablePanel();
		JPanel search = (JPanel) panel.getComponent(0);
		((JTextField) search.getComponent(1)).setText("9102");
		((JComboBox) search.getComponent(3)).setSelectedItem("");
		click(panel, "精确查找");
		assertEquals("[单号公司]", companies().toString());
	}

	@Test
	public void receivablePaymentLowersTheBalance() {
		sql("insert into orders (orders_id,client_id,company,total_price,amount_paid,pay_type,finished,add_time) values(890,890,'欠款公司',100,0,'现金','n','now')",
				"insert into orders (orders_id,client_id,company,total_price,amount_paid,pay_type,finished,add_time) values(891,891,'别家',50,0,'现金','n','now')");
		user("admin", "超级用户");
		ReceivablePanel panel = new ReceivablePanel();
		JPanel search = (JPanel) panel.getComponent(0);
		((JTextField) search.getComponent(1)).setText("890");
		((JComboBox) search.getComponent(3)).setSelectedItem("欠款公司");
		click(panel, "精确查找");
		assertEquals("[欠款公司]", companies().toString());
		((JTextField) search.getComponent(1)).setText("");
		((JComboBox) search.getComponent(3)).setSelectedItem("别家");
		// Fuzzy search by company alone finds the other company's order.
		click(panel, "模糊查找");
		assertEquals("[别家]", companies().toString());

		((JComboBox) search.getComponent(3)).setSelectedItem("欠款公司");
		click(panel, "模糊查找");
		JTableIC table = (JTableIC) find(panel, JTableIC.class, null);
		// The pay field is named after the expression total_price-amount_paid.
		type(panel, "total_price-amount_paid", "30");
		click(panel, "收款"); // no row chosen: nothing is paid
		assertEquals("0.0", value("select amount_paid as v from orders where orders_id=890"));
		// With the row selected the same 30 is paid: amount_paid becomes 30.0 and an accounting
		// row of 30.0 names the company.
		table.setRowSelectionInterval(0, 0);
		type(panel, "total_price-amount_paid", "30");
		click(panel, "收款");
		assertEquals("30.0", value("select amount_paid as v from orders where orders_id=890"));
		assertEquals("30.0", value("select money as v from accounting where payment_porsen='欠款公司'"));
		assertNotNull(find(panel, cc.bralarel.ic.util.StatusPanel.class, null));
	}
}
