/*
 * Drives the sales-order flow of Stocking against a live database through an admin request. A
 * class-wide setup makes one customer account and two commodities, a plot and a service, and keeps
 * their ids in static fields that every test shares. order builds the flat form of one order and
 * fills the list of commodity ids to match it. The first test walks one order through entry,
 * change, payment, confirmation, printing and the sales sums, checking tables through the row and
 * count helpers. The second test cancels an unpaid order, checks its backups and then deletes it.
 */
package cc.bralarel.crm;

import static cc.bralarel.crm.CrmRequest.count;
import static cc.bralarel.crm.CrmRequest.form;
import static cc.bralarel.crm.CrmRequest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.util.Misc;
import cc.bralarel.util.XmlTool;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Document;

public class SalesOrderTest {
	/**
	 * Set once in servers and read by order and both tests; account, banner and setup hold ids,
	 * not names.
	 */
	static MockHttpServletRequest request;
	static String account;
	static String banner;
	static String setup;

	@BeforeClass
	public static void servers() throws Exception {
		request = CrmRequest.admin();
		HashMap form = form("account", "Print Buyer", "account_type", "customer");
		new Account().addAccount(request, form);
		// addAccount reports the new id by putting account_id into the same map it was given, so
		// the id is read from form after the call; addCommodity does the same with commodity_id.
		account = (String) form.get("account_id");
		HashMap commodity = form("commodity", "banner", "commodity_type", "plot", "category_id", "36");
		new Commodity().addCommodity(request, commodity);
		banner = (String) commodity.get("commodity_id");
		commodity = form("commodity", "setup", "commodity_type", "service", "category_id", "36");
		new Commodity().addCommodity(request, commodity);
		setup = (String) commodity.get("commodity_id");
	}

	/** An order of 2 banners of 1 x 1.5 at 10 (30.00) and a setup service. */
	static HashMap order(ArrayList lines) {
		// Line keys join a position digit to the commodity id: with a banner id of 12, the banner
		// line is type112, _commodityid_112_unit_price and so on. The subtotal follows as 2 × 10 ×
		// 1 × 1.5 = 30, which is also amount_total and, with nothing paid, amount_owning.
		String b = "1" + banner;
		String s = "2" + setup;
		HashMap form = form("account_id", account, "order_or_sales", "sales", "date_ordered", Misc.mysqlNow(),
				"amount_total", "30", "amount_actual", "30", "amount_paid", "0", "amount_owning", "30",
				"type" + b, "plot", "_commodityid_" + b + "_unit_price", "10", "_commodityid_" + b + "_quantity", "2",
				"_commodityid_" + b + "_print_length", "1", "_commodityid_" + b + "_print_width", "1.5", "_commodityid_" + b + "_subtotal", "30",
				"type" + s, "service", "_commodityid_" + s + "_title", "setup", "_commodityid_" + s + "_content", "on site");
		// The list order matches the position digits: banner first for 1, setup second for 2.
		lines.add(banner);
		lines.add(setup);
		return form;
	}

	@Test
	public void anOrderIsEnteredChangedPaidPrintedAndSummed() throws Exception {
		// The new sales form must list the account made in servers among the account_id options.
		Document form = new Stocking().createStockingForm(request, form("order_or_sales", "sales"), null);
		assertTrue(XmlTool.findNode(form, "select", "name", "account_id").getTextContent().contains("Print Buyer"));
		ArrayList lines = new ArrayList();
		HashMap info = order(lines);
		// A clone is passed, so any key that listCommodityChoosed adds to or removes from its map
		// does not reach info, which addOrder uses next.
		Document chosen = new Commodity().listCommodityChoosed(request, lines, (HashMap) info.clone());
		assertTrue(XmlTool.getChildNode(chosen.getDocumentElement(), "Total") != null);
		assertTrue(chosen.getElementsByTagName("Row").getLength() > 1);

		// Sums taken before the order is added, so the final check compares differences rather
		// than absolute totals.
		HashMap before = new Stocking().getSumHash("sales");
		int id = new Stocking().addOrder(request, info, lines);
		assertEquals("Print Buyer", row("select account from order_commodity where order_commodity_id=" + id).get("account"));
		assertEquals("on site", row("select content from service_requests where order_commodity_id=" + id).get("content"));
		HashMap loaded = new Stocking().getOrderHash(id);
		// Reloaded, the lines come back as setup then banner, so the banner's keys now carry
		// position 2, as the subtotal key below shows.
		assertEquals(Arrays.asList(setup, banner), new Stocking().getOrderArray(id));
		assertEquals("30", loaded.get("_commodityid_2" + banner + "_subtotal"));

		loaded.put("order_commodity_id", String.valueOf(id));
		// The reloaded map lacks the order id and user, so they are put back; amount 10 is a
		// payment made with this change.
		loaded.put("amount", "10");
		loaded.put("user_id", "1");
		loaded.put("_commodityid_2" + banner + "_contract_no", "C-7");
		new Stocking().updateOrder(request, loaded, new Stocking().getOrderArray(id));
		assertEquals("C-7", row("select contract_no from plot where order_commodity_id=" + id).get("contract_no"));
		HashMap saved = row("select amount_paid, amount_owning from order_commodity where order_commodity_id=" + id);
		assertEquals("10", saved.get("amount_paid"));
		// 30 owed less the 10 just paid leaves 20, and the payment is booked as one accounting
		// row.
		assertEquals("20", saved.get("amount_owning"));
		assertEquals(1, count("select accounting_id from accounting where ref_table='order_commodity' and ref_id=" + id));
		loaded = new Stocking().getOrderHash(id); // changed again with no new payment: nothing is booked
		loaded.put("order_commodity_id", String.valueOf(id));
		loaded.put("user_id", "1");
		new Stocking().updateOrder(request, loaded, new Stocking().getOrderArray(id));
		assertEquals(1, count("select accounting_id from accounting where ref_table='order_commodity' and ref_id=" + id));
		// This order has a payment booked, unlike the unpaid order in the second test, and
		// cancelOrder returns false for it.
		assertFalse(new Stocking().cancelOrder(request, form("dcb" + id, "on")));

		// The checkbox key is dcb, the position digit 1 and the banner id; the banner's entry
		// becomes -1 rather than being removed, so setup keeps its place in the list.
		assertEquals("[-1, " + setup + "]", new Stocking().deleteCommodity(lines, form("dcb1" + banner, "on")).toString());

		// Confirming books the rest: owning falls from 20 to 0 and a second accounting row
		// appears.
		assertTrue(new Stocking().confirm(request, form("cb" + id, "on")));
		assertEquals("0", row("select amount_owning from order_commodity where order_commodity_id=" + id).get("amount_owning"));
		assertEquals(2, count("select accounting_id from accounting where ref_table='order_commodity' and ref_id=" + id));

		StringWriter html = new StringWriter();
		new Stocking().printStockingForm(String.valueOf(id), html);
		assertTrue(html.toString(), html.toString().contains("<td>banner</td>"));
		assertTrue(html.toString().contains("<td>Print Buyer</td>"));

		HashMap sums = new Stocking().getSumHash("sales");
		// Actual and paid sales each grow by 30, the 10 paid on change plus the 20 booked on
		// confirmation; the floats are compared to within 0.001.
		assertEquals(Float.parseFloat((String) before.get("total_actual")) + 30, Float.parseFloat((String) sums.get("total_actual")), 0.001);
		assertEquals(Float.parseFloat((String) before.get("total_paid")) + 30, Float.parseFloat((String) sums.get("total_paid")), 0.001);
	}

	@Test
	public void anUnpaidOrderIsCancelledWithBackupsAndDeleted() {
		ArrayList lines = new ArrayList();
		int id = new Stocking().addOrder(request, order(lines), lines);
		assertTrue(new Stocking().cancelOrder(request, form("dcb" + id, "on")));
		assertEquals("cancel", row("select status from order_commodity where order_commodity_id=" + id).get("status"));
		assertEquals("cancel", row("select status from plot where order_commodity_id=" + id).get("status"));
		// The like pattern wraps the id in > and <, so it matches it only as the whole text of an
		// element: id 5 matches >5< but not >15<.
		assertEquals(1, count("select backup_id from backup where tablename='plot' and content like '%>" + id + "<%'"));
		// Deleting removes the order row and its service request rows as well.
		new Stocking().deleteOrder(request, form("dcb" + id, "on"));
		assertEquals(0, count("select id from order_commodity where order_commodity_id=" + id));
		assertEquals(0, count("select service_id from service_requests where order_commodity_id=" + id));
	}
}
