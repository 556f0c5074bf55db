/*
 * Seeds ledger, sales and purchase rows once, then drives three list screens through their filter
 * bars and checks which records each query leaves in the shared RecordTableController.records,
 * along with the totals and cells shown. filter writes the bar's controls and presses the search
 * button, and ids reads back the ids of whatever query ran last, on any panel.
 */
package cc.bralarel.ic.gui.ListTable;

import static cc.bralarel.ic.IcServer.click;
import static cc.bralarel.ic.IcServer.find;
import static cc.bralarel.ic.IcServer.sql;
import static cc.bralarel.ic.IcServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.JTableIC;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessListsTest {

	@BeforeClass
	public static void seed() throws Exception {
		IcServer.start();
		sql("insert into accounting values(960,100,'现金','流水甲','出纳','2026-05-10 10:00:00')",
				"insert into accounting values(961,-40,'现金','流水甲','出纳','2026-05-11 10:00:00')",
				"insert into accounting values(962,25,'现金','流水甲','出纳','2026-05-12 10:00:00')",
				"insert into accounting values(963,7,'现金','流水乙','出纳','2026-05-12 10:00:00')",
				"insert into accounting values(964,9,'现金','流水甲','出纳','2026-07-01 10:00:00')",
				"insert into orders (orders_id,client_id,company,total_price,sale_person,finished,add_time) values(970,970,'列表甲',10,'sp1','n','2026-06-10 12:00:00')",
				"insert into orders (orders_id,client_id,company,total_price,sale_person,finished,add_time) values(971,971,'列表乙',20,'sp2','n','2026-06-12 12:00:00')",
				"insert into orders_detail (orders_id,product_model,number,price,sale_person,add_time) values(970,'LIST-1',2,5,'sp1','now')",
				"insert into orders_detail (orders_id,product_model,number,price,sale_person,add_time) values(971,'LIST-2',4,5,'sp2','now')",
				"insert into purchase_detail (purchase_id,product_model,number,price,add_person,add_time) values(980,'LIST-3',1,30,'pp1','now')",
				"insert into purchase_detail (purchase_id,product_model,number,price,add_person,add_time) values(981,'LIST-4',1,40,'pp2','now')",
				"insert into purchase (purchase_id,company,total_price,add_person,finished,add_time) values(980,'采列甲',30,'pp1','n','2026-06-10 12:00:00')",
				"insert into purchase (purchase_id,company,total_price,add_person,finished,add_time) values(981,'采列乙',40,'pp2','n','2026-06-12 12:00:00')");
		user("admin", "超级用户");
	}

	/** Sets the two filter combos and the date range of a list's filter bar, then presses 查找. */
	static String filter(JPanel list, String first, String second, String from, String to) {
		// The bar is the list's second child, with the two combos at 1 and 3 and the date fields
		// at 5 and 7; any change to the bar's layout breaks every caller.
		JPanel bar = (JPanel) list.getComponent(1);
		((JComboBox) bar.getComponent(1)).setSelectedItem(first);
		((JComboBox) bar.getComponent(3)).setSelectedItem(second);
		((JTextField) bar.getComponent(5)).setText(from);
		((JTextField) bar.getComponent(7)).setText(to);
		click(list, "查找");
		return ids();
	}

	static String ids() {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < RecordTableController.records.size(); i++) {
			HashMap row = (HashMap) RecordTableController.records.get(i);
			// Rows carry orders_id, purchase_id or accounting_id depending on the list, checked in
			// that order; each id is followed by ';', so no rows give "" and the single row 970
			// gives "970;".
			ids.append(row.containsKey("orders_id") ? row.get("orders_id") : row.containsKey("purchase_id") ? row.get("purchase_id") : row.get("accounting_id")).append(';');
		}
		return ids.toString();
	}

	@Test
	public void wasteBookFiltersAndTotalsIncomeAndExpense() {
		WasteBookPanel panel = new WasteBookPanel();
		// Of the 流水甲 rows only 960, 961 and 962 fall in the range: 963 belongs to 流水乙 and 964 is
		// dated after it.
		assertEquals("960;961;962;", filter(panel, "流水甲", "-------", "2026-05-01", "2026-05-31"));
		// Income 125.0 is 100 + 25 and expense 40.0 is the single -40 row.
		assertTrue(StatusPanel.getStatusText(), StatusPanel.getStatusText().matches("收入汇总:125.0\\s+支出汇总:40.0"));
		JTableIC table = (JTableIC) find(panel, JTableIC.class, null);
		assertEquals("出纳", table.getValueAt(0, 3));
		// 付款 in the second combo keeps only the negative row 961.
		assertEquals("961;", filter(panel, "流水甲", "付款", "2026-05-01", "2026-05-31"));
		// a from date that does not parse drops the filter instead of leaving half a where clause
		assertTrue(filter(panel, "流水甲", "-------", "5月1日", "2026-05-31").length() > 0);
	}

	@Test
	public void salesListFiltersByClientSalespersonAndDatesAndShowsLines() {
		OrderListPanel panel = new OrderListPanel();
		// The first combo filters by salesperson and the second by client; a dash entry leaves
		// that condition off.
		assertEquals("970;", filter(panel, "----------------", "列表甲", "2026-06-01", "2026-06-30"));
		assertEquals("971;", filter(panel, "sp2", "----------------", "2026-06-01", "2026-06-30"));
		// Pulling the end of the range back drops 971, which was added the day after the new end.
		assertEquals("", filter(panel, "sp2", "----------------", "2026-06-01", "2026-06-11"));

		filter(panel, "sp1", "----------------", "2026-06-01", "2026-06-30");
		panel.orderTable.setRowSelectionInterval(0, 0);
		// Two handleTableClick calls on the selected row open a window with the order's lines,
		// taken here as the newest frame; column 1 holds the product model.
		panel.handleTableClick();
		panel.handleTableClick();
		Frame[] frames = Frame.getFrames();
		JTable lines = (JTable) find(frames[frames.length - 1], JTable.class, null);
		assertEquals("LIST-1", lines.getValueAt(0, 1));
		frames[frames.length - 1].dispose();
	}

	@Test
	public void purchaseListFiltersBySupplierWithTheOtherConditions() {
		PurchaseListPanel panel = new PurchaseListPanel();
		// Here the first combo holds the adding person and the second the supplier; both
		// conditions apply together, so pp2 with 采列甲 matches nothing.
		assertEquals("980;", filter(panel, "pp1", "采列甲", "2026-06-01", "2026-06-30"));
		assertEquals("", filter(panel, "pp2", "采列甲", "2026-06-01", "2026-06-30"));
		filter(panel, "----------------", "采列乙", "2026-06-01", "2026-06-30");
		assertEquals("40.0", panel.table.getValueAt(0, 1));
		// back to every supplier
		((JComboBox) ((JPanel) panel.getComponent(1)).getComponent(3)).setSelectedIndex(0);
		assertTrue(ids().contains("980;") && ids().contains("981;"));
	}

	@Test
	public void defaultDatesAreZeroPadded() {
		// Each field has a fixed width, so single-digit months, days and hours must carry a
		// leading zero.
		assertTrue(DbQuery.currentTimeString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
