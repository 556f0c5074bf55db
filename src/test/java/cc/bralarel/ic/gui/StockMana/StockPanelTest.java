/*
 * Tests StockPanel's fuzzy and exact model search, paging, rights-dependent price columns and
 * deletion against twelve seeded QRY- stock rows. search resets MainWindow.userRights to the
 * single given right, builds a fresh panel, types the model into its first text field and presses
 * the named button. Results are then read from the static RecordTableController and
 * ReadOnlyTableModel fields.
 */
package cc.bralarel.ic.gui.StockMana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.ReadOnlyTableModel;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.SqlBuilderUtil;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class StockPanelTest {

	@BeforeClass
	public static void seed() throws Exception {
		IcServer.start();
		SqlBuilderUtil sql = new SqlBuilderUtil();
		// Ids run 701 to 712, and models are zero-padded so they sort and match as text: i = 7
		// gives 'QRY-07', i = 12 gives 'QRY-12'.
		for (int i = 1; i <= 12; i++) {
			sql.runUpdate("insert into stock (stock_id,product_model,number,stock_price,cost_price,add_time) values("
					+ (700 + i) + ",'QRY-" + (i < 10 ? "0" : "") + i + "',5,1.5,2.5,'now')");
		}
	}

	/**
	 * Wraps IcServer.find so UntreadGoodsTest in this package can reuse it as StockPanelTest.find.
	 */
	static Component find(Container c, Class type, String name) {
		return IcServer.find(c, type, name);
	}

	static StockPanel search(String rights, String model, String button) {
		MainWindow.userRights.clear();
		MainWindow.userRights.add(rights);
		StockPanel panel = new StockPanel();
		((JTextField) find(panel, JTextField.class, null)).setText(model);
		((JButton) find(panel, JButton.class, button)).doClick();
		return panel;
	}

	static int countStock(String where) {
		// The count comes back as a String under alias n. where is appended as is, so it must
		// begin with a space or be empty.
		return Integer.parseInt((String) DbQuery.queryRow("select count(*) as n from stock" + where).get("n"));
	}

	@Test
	public void searchesPageThroughMatchingModels() {
		StockPanel panel = search("超级用户", "QRY-", "模糊查找");
		JTableIC table = (JTableIC) find(panel, JTableIC.class, null);
		assertEquals(12, RecordTableController.totalCount);
		// The first page holds pageSize rows and the next page holds 12 − pageSize. This holds
		// only while pageSize is at least 6 and under 12, so there are exactly two pages.
		assertEquals(RecordTableController.pageSize, ReadOnlyTableModel.rows.size());
		new RecordTableController().nextPage(table);
		assertEquals(12 - RecordTableController.pageSize, ReadOnlyTableModel.rows.size());
		// Column 5 is titled 进货价 for a user with the 超级用户 right.
		assertEquals("进货价", table.getColumnName(5));

		search("超级用户", "QRY-07", "精确查找");
		assertEquals(1, RecordTableController.totalCount);
		assertEquals("QRY-07", ((java.util.Vector) ReadOnlyTableModel.rows.get(0)).get(0));

		// An empty model with 精确查找 must count every stock row, the same figure as an unfiltered
		// count(*).
		search("超级用户", "", "精确查找");
		assertEquals(countStock(""), RecordTableController.totalCount);
	}

	@Test
	public void userWithoutPriceRightsDoesNotSeePrices() {
		StockPanel panel = search("普通用户", "QRY-", "模糊查找");
		JTableIC table = (JTableIC) find(panel, JTableIC.class, null);
		for (int c = 0; c < table.getColumnCount(); c++) {
			assertFalse(table.getColumnName(c).equals("进货价") || table.getColumnName(c).equals("成本价"));
		}
		// Without price rights, each row holds 11 values and neither price column is titled.
		assertEquals(11, ((java.util.Vector) ReadOnlyTableModel.rows.get(0)).size());
	}

	@Test
	public void deleteRemovesFoundRowsAfterConfirmation() throws Exception {
		new SqlBuilderUtil().runUpdate("insert into stock (stock_id,product_model,number,add_time) values(790,'DEL-1',1,'now')");
		StockPanel panel = search("超级用户", "DEL-1", "精确查找");
		((JButton) find(panel, JButton.class, "删除")).doClick();
		// Answers the confirmation window; the rows are deleted only after 确定 is pressed.
		IcServer.click(IcServer.window("确定"), "确定");
		// Polls for up to 5 s (50 × 100 ms) before the final assert, which then reports the
		// remaining count.
		for (int i = 0; i < 50 && countStock(" where product_model='DEL-1'") > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, countStock(" where product_model='DEL-1'"));
		// Deleting the exact DEL-1 match must leave all twelve QRY- rows.
		assertTrue(countStock(" where product_model like 'QRY-%'") == 12);
	}
}
