/*
 * Follows one purchase from order to stock issue, as the admin request. addPurchase returns a
 * negative order id and opens a ticket in "stocking" status. Paying posts "dcb" with the positive
 * id, and confirming receipt adds the ticket's area to inventory. lowerInventory then checks the
 * stock against its floor, and getMaterial takes stock out.
 */
package cc.bralarel.crm;

import static cc.bralarel.crm.CrmRequest.count;
import static cc.bralarel.crm.CrmRequest.form;
import static cc.bralarel.crm.CrmRequest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.util.XmlTool;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class PurchaseTest {
	static MockHttpServletRequest request;

	@BeforeClass
	public static void servers() throws Exception {
		request = CrmRequest.admin();
	}

	@Test
	public void aPurchaseIsOrderedPaidReceivedAndIssued() throws Exception {
		HashMap supplier = form("account", "Film Supplier", "account_type", "distributor");
		new Account().addAccount(request, supplier);
		// createPurchaseForm returns a DOM, and its select named account_id is expected to list
		// the new supplier.
		assertTrue(XmlTool.findNode(new Purchase().createPurchaseForm(request, form(), null), "select", "name", "account_id")
				.getTextContent().contains("Film Supplier"));
		// The film starts with no stock and a lowest_inventory of 1, which the stock checks below
		// are measured against.
		HashMap film = form("commodity", "film", "commodity_type", "plot", "width", "1.5", "current_inventory", "0",
				"lowest_inventory", "1", "category_id", "37");
		new Commodity().addCommodity(request, film);
		String filmId = (String) film.get("commodity_id");

		// Same line-key convention as the ticket tests: "1" followed by the commodity id.
		String line = "1" + filmId;
		HashMap order = form("account_id", (String) supplier.get("account_id"), "amount_total", "40", "amount_actual", "40",
				"amount_paid", "0", "amount_owning", "40", "type" + line, "plot", "_commodityid_" + line + "_unit_price", "4",
				"_commodityid_" + line + "_quantity", "2", "_commodityid_" + line + "_print_length", "5",
				"_commodityid_" + line + "_print_width", "1.5");
		ArrayList lines = new ArrayList();
		lines.add(filmId);
		int id = new Purchase().addPurchase(request, order, lines);
		// Purchase orders are stored under negative ids, so SQL uses id as it is, while the posted
		// key and the accounting ref_id use -id.
		assertTrue(id < 0);
		assertEquals("purchase", row("select order_or_sales from order_commodity where order_commodity_id=" + id).get("order_or_sales"));
		String plot = (String) row("select plot_id from plot where order_commodity_id=" + id).get("plot_id");
		assertEquals("stocking", row("select status from plot where plot_id=" + plot).get("status"));

		// The full 40 is expected to move into amount_paid and to create a purchase ledger entry
		// with in_out_flag "n".
		assertTrue(new Purchase().pay(request, form("dcb" + (-id), "on")));
		assertEquals("40", row("select amount_paid from order_commodity where order_commodity_id=" + id).get("amount_paid"));
		assertEquals("n", row("select in_out_flag from accounting where accounting_type='purchase' and ref_id=" + (-id)).get("in_out_flag"));

		assertTrue(new Purchase().confirmPurchase(request, form("cb" + plot, "on")));
		assertEquals("receiveok", row("select status from plot where plot_id=" + plot).get("status"));
		// Receiving adds quantity x length x width, 2 x 5 x 1.5 = 15, to the film's stock.
		assertEquals("15", row("select current_inventory from commodity where commodity_id=" + filmId).get("current_inventory"));

		HashMap take = form("cb" + filmId, "4");
		StringWriter html = new StringWriter();
		new Purchase().showSelected(request, take, null, "106", html);
		assertTrue(html.toString(), html.toString().contains("<th>Quantity</th>"));
		assertTrue(html.toString().contains("<td>film</td>"));
		// Taking 4 would leave 11, above the floor of 1, so false is expected; taking 14.5 would
		// leave 0.5, below it, so true.
		assertFalse(new Purchase().lowerInventory(take));
		assertTrue(new Purchase().lowerInventory(form("cb" + filmId, "14.5")));
		// getMaterial records who takes the stock and returns the issue id; stock then drops to 15
		// - 4 = 11.
		int issue = new Purchase().getMaterial(request, form("who_get", "Li", "handler_id", "1"), take);
		assertEquals("11", row("select current_inventory from commodity where commodity_id=" + filmId).get("current_inventory"));
		assertEquals("4", row("select quantity from getmaterial_ref where getmaterial_id=" + issue).get("quantity"));
		html = new StringWriter();
		// This showSelected overload renders an issue already stored, looked up by its id.
		new Purchase().showSelected(request, String.valueOf(issue), "106", html);
		assertTrue(html.toString(), html.toString().contains("<td>film</td>"));
	}
}
