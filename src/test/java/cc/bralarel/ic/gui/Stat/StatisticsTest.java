/*
 * Seeds a salesperson, a client, three orders with one line each and one purchase, then runs three
 * statistics screens over the seeded range and checks the figures in their result labels. summary
 * fills the date fields, optionally picks the combo entry, presses 查找 and flattens the result
 * panel's labels into one string that the tests search for label:value pairs.
 */
package cc.bralarel.ic.gui.Stat;

import static cc.bralarel.ic.IcServer.click;
import static cc.bralarel.ic.IcServer.sql;
import static cc.bralarel.ic.IcServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.util.RecordTableController;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sales and purchases of March 2025, apart from every other test's rows. */
public class StatisticsTest {

	@BeforeClass
	public static void seed() throws Exception {
		IcServer.start();
		sql("insert into userinfo (user_id,name,pwd,level) values(1100,'statman','1','普通用户')",
				"insert into client (client_id,company,contact,add_person,add_time) values(1100,'统计客户','c','admin','now')",
				"insert into orders (orders_id,client_id,company,total_price,amount_paid,pay_type,sale_person,finished,add_time) values(1100,1100,'统计客户',100,60,'现金','statman','n','2025-03-10 12:00:00')",
				"insert into orders (orders_id,client_id,company,total_price,amount_paid,pay_type,sale_person,finished,add_time) values(1101,1100,'统计客户',50,50,'支票','statman','n','2025-03-10 12:00:00')",
				"insert into orders (orders_id,client_id,company,total_price,amount_paid,pay_type,sale_person,finished,add_time) values(1102,1102,'散客',30,0,'现金','admin','n','2025-03-12 12:00:00')",
				"insert into orders_detail (orders_id,product_model,number,stock_price,sale_person,add_time) values(1100,'ST-1',2,20,'statman','2025-03-10 12:00:00')",
				"insert into orders_detail (orders_id,product_model,number,stock_price,sale_person,add_time) values(1101,'ST-2',1,10,'statman','2025-03-10 12:00:00')",
				"insert into orders_detail (orders_id,product_model,number,stock_price,sale_person,add_time) values(1102,'ST-3',1,5,'admin','2025-03-12 12:00:00')",
				"insert into purchase (purchase_id,company,total_price,amount_paid,pay_type,sale_person,finished,add_time) values(1100,'统计供货商',80,30,'现金','statman','n','2025-03-11 12:00:00')");
		user("admin", "超级用户");
	}

	static String labels(Container c) {
		StringBuilder text = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				// Whitespace inside each label is removed so spacing between label and value
				// cannot break a match; labels are separated by '|'.
				text.append(((JLabel) child).getText().replaceAll("\\s", "")).append('|');
			}
		}
		return text.toString();
	}

	/** Runs a statistic for March 2025 with the given choice in the screen's combo box. */
	static String summary(JPanel screen, String choice) {
		// The query bar is the screen's second child, with date fields at 1 and 3 and the combo at
		// 5; results sit in the third child.
		JPanel query = (JPanel) screen.getComponent(1);
		((JTextField) query.getComponent(1)).setText("2025-03-01");
		((JTextField) query.getComponent(3)).setText("2025-03-31");
		// null keeps the combo as it is, which the company summary uses since it has no choice to
		// make.
		if (choice != null) {
			((JComboBox) query.getComponent(5)).setSelectedItem(choice);
		}
		click(screen, "查找");
		return labels((Container) screen.getComponent(2));
	}

	@Test
	public void companySummaryAddsUpSalesCostAndPurchases() {
		String text = summary(new SalesSummaryPanel(), null);
		// The expected figures follow from the seeds: sales 100 + 50 + 30 = 180, cost 2 x 20 + 1 x
		// 10 + 1 x 5 = 55, margin 180 - 55 = 125, 60 cash and 50 cheque received, leaving 180 -
		// 110 = 70 owed, and purchases of 80 with 30 paid, leaving 50.
		for (String part : new String[] {"总销售:180.0", "应收金额:70.0", "已收现金:60.0", "已收支票:50.0", "总成本:55.0",
				"毛利:125.0", "应收:110.0", "应付:30.0", "总采购:80.0", "应付金额:50.0", "已付现金:30.0"}) {
			assertTrue(part + " in " + text, text.contains(part));
		}
	}

	@Test
	public void clientSummaryCountsOnlyThatClientsOrderLines() {
		String text = summary(new OrderStatPanel(), "统计客户");
		// Only orders 1100 and 1101 belong to 统计客户: 100 + 50 = 150, cost 2 x 20 + 10 = 50, margin
		// 150 - 50 = 100.
		for (String part : new String[] {"总销售:150.0", "已收现金:60.0", "已收支票:50.0", "总成本:50.0", "毛利:100.0"}) {
			assertTrue(part + " in " + text, text.contains(part));
		}
		// Both the total count and the loaded records are 2, the client's two orders.
		assertEquals(2, RecordTableController.totalCount);
		assertEquals(2, RecordTableController.records.size());
	}

	@Test
	public void salespersonSummaryCountsOnlyTheirOrders() {
		String text = summary(new SalesStatPanel(), "statman");
		// statman's orders are the same 1100 and 1101 with 150 in sales and 50 in cost, and
		// purchase 1100 carries sale_person statman, giving 总采购 80.
		for (String part : new String[] {"总销售:150.0", "总成本:50.0", "毛利:100.0", "总采购:80.0"}) {
			assertTrue(part + " in " + text, text.contains(part));
		}
		assertEquals(2, RecordTableController.records.size());
	}
}
