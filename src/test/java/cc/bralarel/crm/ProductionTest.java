/*
 * Tests print tickets (Plot), service requests and ledger entries (Accounting) against the live
 * database. Tickets and services are created from an order map and a list of commodity ids. Each
 * line's fields in the map are keyed "_commodityid_<line>_<field>", plus a "type<line>" entry.
 * Status changes are posted as "cb"+id=on and checked per user: clerk() builds a user holding only
 * the given right codes, so the same call can be tried as that user and as admin. Totals are read
 * from getSumHash over Stocking's time range, before and after the changes.
 */
package cc.bralarel.crm;

import static cc.bralarel.crm.CrmRequest.count;
import static cc.bralarel.crm.CrmRequest.form;
import static cc.bralarel.crm.CrmRequest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.util.Misc;
import cc.bralarel.util.XmlAddData;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ProductionTest {
	static MockHttpServletRequest request;

	@BeforeClass
	public static void servers() throws Exception {
		request = CrmRequest.admin();
	}

	/** A user holding only the given rights. */
	static MockHttpServletRequest clerk(String name, String... rights) throws Exception {
		// Writes the user straight into userinfo with password "pw" and flag "user", then adds one
		// userright row per code.
		XmlAddData data = new XmlAddData();
		// The id is 500 plus the name's length, so "printer" gets 507.
		int id = 500 + name.length();
		data.operationData("insert into userinfo (user_id, username, password, flag, realname, dept) values (" + id + ", '" + name
				+ "', 'pw', 'user', '" + name + "', 'sales')");
		for (int i = 0; i < rights.length; i++) {
			data.operationData("insert into userright values ('" + name + "', " + rights[i] + ")");
		}
		// admin() starts the servers and builds the request; its cookies are then replaced with
		// the clerk's own.
		MockHttpServletRequest clerk = CrmRequest.admin();
		clerk.setCookies(new Cookie("username", name), new Cookie("password", "pw"), new Cookie("flag", "user"),
				new Cookie("userid", String.valueOf(id)), new Cookie("language", "english"));
		return clerk;
	}

	@Test
	public void ticketsAreAddedUpdatedFinishedAndReported() throws Exception {
		StringWriter html = new StringWriter();
		new Plot().createPlotForm(request, null, null, html);
		// The planner select is expected to offer user 1, Administrator, as its first option.
		assertTrue(html.toString(), html.toString().contains("<select name=\"planner\"><option value=\"1\">Administrator</option>"));

		HashMap account = form("account", "Ticket Buyer");
		new Account().addAccount(request, account);
		HashMap sign = form("commodity", "sign", "commodity_type", "plot", "category_id", "36");
		new Commodity().addCommodity(request, sign);
		// The line key is "1" followed by the commodity id, and every per-line field below is
		// built from it.
		String line = "1" + sign.get("commodity_id");
		HashMap order = form("order_commodity_id", "7001", "add_time", "now()", "type" + line, "plot", "_commodityid_" + line + "_quantity", "2",
				"_commodityid_" + line + "_print_length", "2", "_commodityid_" + line + "_print_width", "1.5",
				"_commodityid_" + line + "_contract_no", "C-1");
		ArrayList lines = new ArrayList();
		lines.add(sign.get("commodity_id"));
		// Prefixing "0" makes an empty area parse as 0 and leaves a number's value unchanged,
		// since "012.5" is still 12.5.
		float before = Float.parseFloat("0" + new Plot().getPlotArea("plot"));
		float done = Float.parseFloat(new Plot().getSumHash(new Stocking().getTimeHash()).get("total_plot").toString());
		// Quantity 2 at length 2 and width 1.5 gives a net size of 2 x 2 x 1.5 = 6, the amount the
		// plot area is expected to grow by.
		assertTrue(new Plot().addPlot(order, lines, form(line, "88")));
		String plot = (String) row("select plot_id from plot where order_commodity_id=7001").get("plot_id");
		assertEquals("6", new Plot().getPlotHash(plot).get("net_size"));
		assertEquals(before + 6, Float.parseFloat(new Plot().getPlotArea("plot")), 0.001);

		new Plot().updatePlot(request, form("plot_id", plot, "contract_no", "C-2"));
		assertEquals("C-2", new Plot().getPlotHash(plot).get("contract_no"));

		// A clerk holding only right 1501100 is expected to be refused the first finish step;
		// admin passes it and the status becomes finish_plot.
		assertFalse(new Plot().finishConfirm2(clerk("printer", "1501100"), form("cb" + plot, "on")));
		assertTrue(new Plot().finishConfirm2(request, form("cb" + plot, "on")));
		assertEquals("finish_plot", new Plot().getPlotHash(plot).get("status"));
		// finishConfirm then moves finish_plot to done, after which total_plot is expected to be 6
		// above its earlier value.
		assertTrue(new Plot().finishConfirm(request, form("cb" + plot, "on")));
		assertEquals("done", new Plot().getPlotHash(plot).get("status"));
		assertEquals(done + 6, Float.parseFloat(new Plot().getSumHash(new Stocking().getTimeHash()).get("total_plot").toString()), 0.001);

		// Inserts a sales order directly, so getAccountSum has a known 50 actual and 20 owing for
		// this account.
		new XmlAddData().operationData("insert into order_commodity (order_commodity_id, order_or_sales, account_id, amount_actual, "
				+ "amount_owning, date_ordered) values (7002, 'sales', " + account.get("account_id") + ", 50, 20, now())");
		HashMap statement = new Plot().getAccountSum(new Stocking().getTimeHash(), (String) account.get("account_id"));
		// The account total comes back with two decimals, while owing amounts per order are keyed
		// by order id, as in amount_owning_7002, and keep their stored form.
		assertEquals("50.00", statement.get("amount_actual"));
		assertEquals("20", statement.get("amount_owning_7002"));
	}

	@Test
	public void servicesAreFormedAddedUpdatedAndLoaded() throws Exception {
		StringWriter html = new StringWriter();
		new Service().createServiceForm(request, null, null, html);
		assertTrue(html.toString(), html.toString().contains("<select name=\"service_person\"><option value=\"1\">"));
		HashMap account = form("account", "Service Buyer");
		new Account().addAccount(request, account);
		// The line key 19 is "1" followed by commodity id 9 from the list, the same convention as
		// in the ticket test.
		HashMap order = form("order_commodity_id", "7101", "distributor_id", (String) account.get("account_id"), "type19",
				"service", "_commodityid_19_title", "repair", "_commodityid_19_content", "printer head");
		ArrayList lines = new ArrayList();
		lines.add("9");
		assertTrue(new Service().addService(order, lines));
		String id = (String) row("select service_id from service_requests where order_commodity_id=7101").get("service_id");
		// updateService reads its fields with an empty line key, "_commodityid__<field>", and
		// service_id is one of them.
		new Service().updateService(request, form("_commodityid__service_id", id, "_commodityid__title", "repair",
				"_commodityid__content", "new printer head"));
		HashMap service = new Service().getServiceHash(id);
		assertEquals("new printer head", service.get("content"));
		// The loaded service is expected to carry the name of the account passed as
		// distributor_id.
		assertEquals("Service Buyer", service.get("account"));
	}

	@Test
	public void ledgerEntriesAreConfirmedInTwoLevelsCancelledAndSummed() throws Exception {
		StringWriter html = new StringWriter();
		new Accounting().createAccountingForm(request, null, null, html);
		assertTrue(html.toString(), html.toString().contains("<select name=\"in_out_flag\">"));
		// Judging by the sums checked below, the "y" entry counts toward total_paid and the "n"
		// entries toward total_owning.
		HashMap rent = form("amount", "300", "in_out_flag", "n", "description", "rent");
		new Accounting().addAccounting(request, rent);
		HashMap fee = form("amount", "500", "in_out_flag", "y", "description", "fee");
		new Accounting().addAccounting(request, fee);
		HashMap lunch = form("amount", "20", "in_out_flag", "n", "description", "lunch");
		new Accounting().addAccounting(request, lunch);
		String rentId = (String) rent.get("accounting_id");
		// searchReport returns SQL, and filtering by accounting_id is expected to match exactly
		// this entry.
		assertEquals(1, count(new Accounting().searchReport(form("accounting_id", rentId))));

		// A clerk holding right 1093410 can take an entry to level1 but is refused a cancel.
		MockHttpServletRequest level1 = clerk("cashier", "1093410");
		assertTrue(new Accounting().confirm(level1, form("cb" + rentId, "on")));
		assertEquals("level1", row("select status from accounting where accounting_id=" + rentId).get("status"));
		assertFalse(new Accounting().cancelAccounting(level1, form("cb" + lunch.get("accounting_id"), "on")));
		// Admin confirming rent again lifts it to level2, and fee is confirmed in the same post.
		assertTrue(new Accounting().confirm(request, form("cb" + rentId, "on", "cb" + fee.get("accounting_id"), "on")));
		assertEquals("level2", row("select status from accounting where accounting_id=" + rentId).get("status"));

		// The cancel is expected to succeed overall but change only lunch: rent, already at
		// level2, keeps its status.
		assertTrue(new Accounting().cancelAccounting(request, form("cb" + lunch.get("accounting_id"), "on", "cb" + rentId, "on")));
		assertEquals("cancel", row("select status from accounting where accounting_id=" + lunch.get("accounting_id")).get("status"));
		assertEquals("level2", row("select status from accounting where accounting_id=" + rentId).get("status"));

		// With lunch cancelled, total_paid is fee 500, total_owning is rent 300 and total_actual
		// is 500 - 300 = 200. The returned sql is expected to list those two entries.
		HashMap sums = new Accounting().getSumHash(new Stocking().getTimeHash());
		assertEquals("500.00", sums.get("total_paid"));
		assertEquals("300.00", sums.get("total_owning"));
		assertEquals("200.00", sums.get("total_actual"));
		assertEquals(2, Misc.connDatabase((String) sums.get("sql")).size());
	}
}
