/*
 * Exercises the supplier screens against the shared test database: ProviderPanel's add, edit,
 * search and delete with a supplier's purchase lines, DocumentSearchPanel's purchase order, goods
 * receipt, inquiry, document list and add-supplier dialog, and PurchaseReceivablePanel's search
 * and payment. Each test inserts its own rows with distinct ids, then reads results through
 * RecordTableController.records, table cells and SQL lookups with value. distributorBox is static,
 * so every DocumentSearchPanel shares it.
 */
package cc.bralarel.ic.gui.ProvideMana;

import static cc.bralarel.ic.IcServer.click;
import static cc.bralarel.ic.IcServer.find;
import static cc.bralarel.ic.IcServer.sql;
import static cc.bralarel.ic.IcServer.type;
import static cc.bralarel.ic.IcServer.user;
import static cc.bralarel.ic.IcServer.value;
import static cc.bralarel.ic.IcServer.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SalesTableModel;
import cc.bralarel.ic.util.StatusPanel;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class SupplierJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		IcServer.start();
	}

	/**
	 * Joins the company of each record from the last query, each followed by ';', so two matches
	 * read "A;B;" in query order.
	 */
	static String companies() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < RecordTableController.records.size(); i++) {
			names.append(((HashMap) RecordTableController.records.get(i)).get("company")).append(';');
		}
		return names.toString();
	}

	static void searchProviders(ProviderPanel panel, String model, String name, String button) {
		// The model field is child 1 and the name field child 3 of the bar, which is the panel's
		// second child; button picks 精确查找 or 模糊查找.
		JPanel bar = (JPanel) panel.getComponent(1);
		((JTextField) bar.getComponent(1)).setText(model);
		((JTextField) bar.getComponent(3)).setText(name);
		click(panel, button);
	}

	@Test
	public void supplierListAddsEditsDeletesAndShowsWhatWasBought() {
		user("admin", "超级用户");
		ProviderPanel panel = new ProviderPanel();
		JTableIC table = (JTableIC) find(panel, JTableIC.class, null);
		// The edit form is the panel's fifth child; type fills its fields by name before 增加 and 修改
		// are pressed.
		JPanel form = (JPanel) panel.getComponent(4);
		type(form, "company", "列表供货商");
		type(form, "contact", "周");
		type(form, "tel", "1");
		click(panel, "增加");
		// The new supplier's id is read back so the seeded purchase 900 can point at it through
		// distributor_id.
		String id = value("select distributor_id from distributor where company='列表供货商'");
		sql("insert into purchase (purchase_id,distributor_id,company,finished,add_time) values(900," + id + ",'列表供货商','n','2026-03-04 00:00:00')",
				"insert into purchase_detail (purchase_id,product_model,number,price,add_time) values(900,'PV-A',7,1.5,'now')");

		searchProviders(panel, "", "列表供货商", "精确查找");
		assertEquals("列表供货商;", companies());
		table.setRowSelectionInterval(0, 0);
		// The supplier row outlives this call: the later 修改 and 删除 steps still find it.
		table.deleteSelectedRow(form);
		// With a null event, mouseClicked loads the selected supplier's purchase lines into
		// purchaseTable, here the one PV-A line with its add time in column 7.
		panel.mouseClicked(null);
		assertEquals(1, panel.purchaseTable.getRowCount());
		assertEquals("PV-A", panel.purchaseTable.getValueAt(0, 1));
		assertEquals("2026-03-04", ((String) panel.purchaseTable.getValueAt(0, 7)).substring(0, 10));

		type(form, "contact", "吴");
		click(panel, "修改");
		assertEquals("吴", value("select contact from distributor where company='列表供货商'"));

		// A model search goes through the purchase lines: 模糊查找 on the prefix PV- and 精确查找 on PV-A
		// both find the supplier, and the matched lines fill SalesTableModel.rows.
		searchProviders(panel, "PV-", "", "模糊查找");
		assertEquals("列表供货商;", companies());
		assertEquals("PV-A", ((Vector) SalesTableModel.rows.get(0)).get(1));
		searchProviders(panel, "PV-A", "", "精确查找");
		assertEquals("列表供货商;", companies());
		// a model bought from two suppliers finds both
		sql("insert into distributor (distributor_id,company,contact,tel,add_person,add_time) values(905,'第二供货商','钱','2','admin','now')",
				"insert into purchase (purchase_id,distributor_id,company,finished,add_time) values(905,905,'第二供货商','n','now')",
				"insert into purchase_detail (purchase_id,product_model,number,price,add_time) values(905,'PV-A',1,1.5,'now')");
		// With 905 also buying PV-A the exact model search returns both companies; the check does
		// not depend on their order.
		searchProviders(panel, "PV-A", "", "精确查找");
		assertTrue(companies(), companies().contains("列表供货商;") && companies().contains("第二供货商;"));

		searchProviders(panel, "", "列表供货商", "精确查找");
		table.setRowSelectionInterval(0, 0);
		// 删除 acts on the selected row, which is why the exact name search and selection come
		// first.
		click(panel, "删除");
		assertEquals("0", value("select count(*) from distributor where company='列表供货商'"));
	}

	/**
	 * Opens a fresh DocumentSearchPanel, runs a fuzzy product search for model and selects
	 * supplier in the static distributorBox; the product field is child 1 of the panel's second
	 * child.
	 */
	static DocumentSearchPanel purchasing(String model, String supplier) {
		DocumentSearchPanel panel = new DocumentSearchPanel();
		((JTextField) ((JPanel) panel.getComponent(1)).getComponent(1)).setText(model);
		click(panel, "模糊查找");
		DocumentSearchPanel.distributorBox.setSelectedItem(supplier);
		return panel;
	}

	@Test
	public void purchaseIsSavedReceivedAndListed() {
		sql("insert into distributor (distributor_id,company,contact,tel,add_person,add_time) values(910,'进货商','郑','1','admin','now')",
				"insert into stock (stock_id,product_model,number,stock_price,manufacture,add_time) values(910,'PU-1',5,2.0,'厂乙','now')");
		user("admin", "超级用户");
		DocumentSearchPanel panel = purchasing("PU-1", "进货商");
		// Column 7 of a found line shows the stock row's manufacture.
		assertEquals("厂乙", panel.mainTable.getValueAt(0, 7));
		panel.mainTable.setValueAt("3", 0, 2);
		panel.mainTable.setValueAt("2.0", 0, 3);
		// With quantity 3 in column 2 and price 2.0 in column 3, recalcTotal writes 3 x 2.0 = 6.0
		// into the first field of the price panel.
		panel.recalcTotal();
		JPanel prices = (JPanel) panel.getComponent(4);
		assertEquals("6.0", ((JTextField) prices.getComponent(1)).getText());
		panel.recalcOnEdit(); // a key typed while no quantity or price is being edited
		assertEquals("6.0", ((JTextField) prices.getComponent(1)).getText());
		((JTextField) prices.getComponent(3)).setText("1");
		// The 1 typed in the price panel's third field is booked by 生成订单 as an accounting row of
		// -1.0 against the supplier.
		click(panel, "生成订单");
		String id = value("select purchase_id from purchase where distributor_id=910");
		assertEquals("-1.0", value("select money from accounting where payment_porsen='进货商'"));

		// Confirming the follow-up window receives the goods: delivered_number becomes 3, a second
		// PU-1 stock row is added beside the seeded one, and an in_stock header with a matching
		// detail row is written.
		click(window("ok"), "ok");
		assertEquals("3", value("select delivered_number from purchase_detail where purchase_id=" + id));
		assertEquals("2", value("select count(*) from stock where product_model='PU-1'"));
		String header = value("select in_stock_id from in_stock where purchase_id=" + id);
		assertEquals(header, value("select in_stock_id from in_stock_detail where product_model='PU-1'"));

		// an inquiry of the same line
		panel = purchasing("PU-1", "进货商");
		panel.mainTable.setValueAt("1", 0, 2);
		panel.mainTable.setValueAt("2.0", 0, 3);
		panel.recalcTotal();
		// 生成报价单 stores an ask_price header for supplier 910 with a PU-1 detail row.
		click(panel, "生成报价单");
		assertEquals("PU-1", value("select b.product_model from ask_price a,ask_price_detail b where a.ask_price_id=b.ask_price_id and a.distributor_id=910"));

		// the lower list shows the purchase; clicking it loads its lines and the total
		((JComboBox) ((JPanel) panel.getComponent(1)).getComponent(6)).setSelectedItem("采购单");
		// Switching the document combo, child 6 of the bar, to 采购单 lists purchases in detailTable,
		// whose column 1 holds the document id.
		for (int i = 0; i < panel.detailTable.getRowCount(); i++) {
			if (id.equals(panel.detailTable.getValueAt(i, 1))) {
				panel.detailTable.setRowSelectionInterval(i, i);
			}
		}
		panel.showDetailRows();
		assertEquals("PU-1", panel.mainTable.getValueAt(0, 1));
		// The total is the saved order's 6.0, not the 1 x 2.0 of the inquiry line entered just
		// before.
		assertEquals("6.0", ((JTextField) prices.getComponent(1)).getText());
	}

	@Test
	public void addSupplierDialogAddsOnceAndPutsItFirst() {
		user("admin", "超级用户");
		DocumentSearchPanel panel = new DocumentSearchPanel();
		click(panel, "加");
		JFrame dialog = window("确定");
		click(dialog, "确定"); // nothing filled in: the dialog stays open to be filled
		assertTrue(dialog.isDisplayable());
		type(dialog, "company", "新供货商");
		type(dialog, "contact", "王");
		type(dialog, "tel", "2");
		click(dialog, "确定");
		assertEquals("1", value("select count(*) from distributor where company='新供货商'"));
		// The new supplier goes to index 0 of distributorBox and the status line is left as a
		// single space.
		assertEquals("新供货商", DocumentSearchPanel.distributorBox.getItemAt(0));
		assertEquals(" ", StatusPanel.getStatusText());

		click(panel, "加");
		dialog = window("确定");
		type(dialog, "company", "新供货商");
		type(dialog, "contact", "王");
		type(dialog, "tel", "2");
		// The same company again is refused: the count stays 1 and the status shows the duplicate
		// message.
		click(dialog, "确定");
		assertEquals("1", value("select count(*) from distributor where company='新供货商'"));
		assertEquals("此供应商已经存在!", StatusPanel.getStatusText());
		dialog.dispose();
	}

	@Test
	public void clickingADocumentAgainShowsOnlyItsLines() {
		sql("insert into purchase (purchase_id,distributor_id,company,total_price,amount_paid,finished,add_person,add_time) values(915,915,'再点商',45,0,'n','admin','now')",
				"insert into purchase_detail (purchase_id,product_model,number,price,add_time) values(915,'RE-1',3,15.0,'now')");
		user("admin", "超级用户");
		DocumentSearchPanel panel = new DocumentSearchPanel();
		((JComboBox) ((JPanel) panel.getComponent(1)).getComponent(6)).setSelectedItem("采购单");
		for (int i = 0; i < panel.detailTable.getRowCount(); i++) {
			if ("915".equals(panel.detailTable.getValueAt(i, 1))) {
				panel.detailTable.setRowSelectionInterval(i, i);
			}
		}
		panel.showDetailRows();
		// The second showDetailRows must replace the lines, not add to them: one RE-1 row and the
		// stored total 45.0, which is 3 x 15.0.
		panel.showDetailRows();
		assertEquals(1, panel.mainTable.getRowCount());
		assertEquals("45.0", ((JTextField) ((JPanel) panel.getComponent(4)).getComponent(1)).getText());
	}

	@Test
	public void payableFindsAPurchaseByItsNumberAlone() {
		sql("insert into purchase (purchase_id,distributor_id,company,total_price,amount_paid,pay_type,finished,add_person,add_time) values(9103,922,'单号商',10,0,'现金','n','admin','now')");
		user("admin", "超级用户");
		PurchaseReceivablePanel panel = new PurchaseReceivablePanel();
		JPanel search = (JPanel) panel.getComponent(0);
		((JTextField) search.getComponent(1)).setText("9103");
		((JComboBox) search.getComponent(3)).setSelectedItem("");
		// With no supplier chosen, the exact search still finds 9103 by its number.
		click(panel, "精确查找");
		assertEquals("单号商;", companies());
	}

	@Test
	public void payablePaymentLowersTheBalance() {
		sql("insert into purchase (purchase_id,distributor_id,company,total_price,amount_paid,pay_type,finished,add_person,add_time) values(920,920,'应付商',80,0,'现金','n','admin','now')",
				"insert into purchase (purchase_id,distributor_id,company,total_price,amount_paid,pay_type,finished,add_person,add_time) values(921,921,'另一商',40,0,'现金','n','admin','now')");
		user("admin", "超级用户");
		PurchaseReceivablePanel panel = new PurchaseReceivablePanel();
		JPanel search = (JPanel) panel.getComponent(0);
		((JComboBox) search.getComponent(3)).setSelectedItem("另一商");
		// The fuzzy search here runs on the supplier combo alone and returns only 另一商.
		click(panel, "模糊查找");
		assertEquals("另一商;", companies());
		((JTextField) search.getComponent(1)).setText("920");
		((JComboBox) search.getComponent(3)).setSelectedItem("应付商");
		click(panel, "精确查找");
		assertEquals("应付商;", companies());
		JTableIC table = (JTableIC) find(panel, JTableIC.class, null);
		assertEquals("920", table.getValueAt(0, 0));

		// The amount field is named after the balance expression total_price-amount_paid; typing
		// 20 there sets the sum to pay.
		type(panel, "total_price-amount_paid", "20");
		click(panel, "付款"); // no row chosen: nothing is paid
		assertEquals("0.0", value("select amount_paid from purchase where purchase_id=920"));
		// Once row 920 is selected the payment raises amount_paid from 0.0 to 20.0 and books -20.0
		// against the supplier, the same negative sign as the purchase order's -1.0.
		table.setRowSelectionInterval(0, 0);
		type(panel, "total_price-amount_paid", "20");
		click(panel, "付款");
		assertEquals("20.0", value("select amount_paid from purchase where purchase_id=920"));
		assertEquals("-20.0", value("select money from accounting where payment_porsen='应付商'"));
		assertNotNull(find(panel, StatusPanel.class, null));
	}
}
