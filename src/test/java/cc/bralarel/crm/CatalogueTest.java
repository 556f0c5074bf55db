/*
 * Tests the category tree and commodities through Category and Commodity, as the admin request.
 * Top-level category codes are expected to be three-digit numbers, with one "-NNN" segment per
 * level, numbered in insertion order under each parent. Moving a category is expected to rewrite
 * the codes of its whole subtree. Deleting a category is expected to remove its descendants and
 * references and back them up, while deleting a commodity only marks its row.
 */
package cc.bralarel.crm;

import static cc.bralarel.crm.CrmRequest.count;
import static cc.bralarel.crm.CrmRequest.form;
import static cc.bralarel.crm.CrmRequest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class CatalogueTest {
	static MockHttpServletRequest request;

	@BeforeClass
	public static void servers() throws Exception {
		request = CrmRequest.admin();
	}

	/**
	 * Adds a commodity-type category under parent ("0" for top level) and returns the id that
	 * addCategory writes back into the form.
	 */
	static String addCategory(String name, String parent) {
		HashMap form = form("category", name, "parent_category_id", parent, "category_type", "commodity");
		new Category().addCategory(request, form);
		return (String) form.get("category_id");
	}

	static String code(String id) {
		return (String) row("select category_code from category where category_id=" + id).get("category_code");
	}

	@Test
	public void categoriesAreCodedMovedRecodedAndDeleted() {
		String paper = addCategory("paper", "0");
		String ink = addCategory("ink", "0");
		String a4 = addCategory("A4", paper);
		String a4white = addCategory("A4 white", a4);
		String a3 = addCategory("A3", paper);
		String top = code(paper);
		assertEquals(3, top.length());
		// ink is added right after paper at the top level, so its code is one higher: if paper is
		// 003, ink is 004.
		assertEquals(Integer.parseInt(top) + 1, Integer.parseInt(code(ink)));
		// The first child of paper gets "-001", that child's first child gets "-001-001", and
		// paper's second child gets "-002".
		assertEquals(top + "-001", code(a4));
		assertEquals(top + "-001-001", code(a4white));
		assertEquals(top + "-002", code(a3));

		StringWriter html = new StringWriter();
		new Category().createCategoryForm(request, null, null, "commodity", html);
		// The selection form built without a current record is expected to list every category as
		// an option, keyed by its id.
		assertTrue(html.toString(), html.toString().contains("<option value=\"" + a4 + "\">A4</option>"));

		// Moving A4 under ink is expected to recode A4 and its child A4 white together, keeping
		// their relative segments.
		new Category().modifyCategory(request, form("category_id", a4, "category", "A4 paper", "parent_category_id", ink));
		assertEquals(code(ink) + "-001", code(a4));
		assertEquals(code(ink) + "-001-001", code(a4white));
		assertEquals("A4 paper", row("select category from category where category_id=" + a4).get("category"));

		// Links commodity ref 901 to A3, then points it at ink; exactly one reference row naming
		// ink is then expected.
		new Category().addCategoryRef(request, "commodity", 901, a3);
		new Category().modiCategoryRef(request, "commodity", 901, ink);
		assertEquals(ink, row("select category_id from category_ref where ref_table='commodity' and ref_id=901").get("category_id"));

		// Deleting ink is expected to take A4, now its child, with it, drop the 901 reference and
		// write both to backup.
		new Category().deleteCategory(request, form("cb" + ink, "on"));
		assertEquals(0, count("select category_id from category where category_id in (" + ink + "," + a4 + ")"));
		assertEquals(0, count("select category_ref_id from category_ref where ref_id=901"));
		assertEquals(1, count("select backup_id from backup where tablename='category' and content like '%A4 paper%'"));
		assertEquals(1, count("select backup_id from backup where tablename='category_ref' and content like '%901%'"));
	}

	@Test
	public void commoditiesAreAddedChangedCombinedListedAndDeleted() throws Exception {
		String labels = addCategory("labels", "0");
		StringWriter html = new StringWriter();
		new Commodity().createCommodityForm(request, null, null, html);
		assertTrue(html.toString(), html.toString().contains(">labels</option>"));

		HashMap sticker = form("commodity", "sticker", "commodity_type", "plot", "measure", "m2", "cost", "2.5", "category_id", labels);
		// addCommodity returns true on success and writes commodity_id back into the map.
		assertTrue(new Commodity().addCommodity(request, sticker));
		String id = (String) sticker.get("commodity_id");
		HashMap roll = form("commodity", "roll", "commodity_type", "reprocess", "cost", "1", "category_id", labels);
		new Commodity().addCommodity(request, roll);
		new Commodity().modiCommodity(request, form("commodity_id", id, "cost", "3", "category_id", labels));
		HashMap loaded = new Commodity().getCommodityHashMap(Integer.parseInt(id));
		assertEquals("3", loaded.get("cost"));
		assertEquals(labels, loaded.get("category_id"));

		// The "commodity" field holds a count and an id, "2 <roll id>", and the count 2 is
		// expected in composite for sticker.
		assertTrue(new Commodity().combine(request, form("commodity_id", id, "commodity", "2 " + roll.get("commodity_id"))));
		assertEquals("2", row("select number from composite where commodity_id=" + id).get("number"));

		html = new StringWriter();
		new Commodity().listCategory(request, null, "commodity", html, true);
		assertTrue(html.toString(), html.toString().contains("labels</li>"));

		// The expected totals equal the product of the four numbers, 1.5 x 2 x 1 x 2.5 = 7.5 and 1
		// x 1 x 4 x 3 = 12.0, and calUnit's 3.0 is 1.5 x 2 x 1.
		assertEquals("7.5", new Commodity().calTol("1.5", "2", "1", "2.5", "plot"));
		assertEquals("12.0", new Commodity().calTol("1", "1", "4", "3", "reprocess"));
		assertEquals("3.0", new Commodity().calUnit("1.5", "2", "1", "plot"));
		// Amounts are expected to come back with two decimals, so 12.5 becomes 12.50; the empty
		// amount_owning is passed but not checked.
		HashMap amounts = new Commodity().changeFormat(form("amount_actual", "12.5", "amount_owning", ""));
		assertEquals("12.50", amounts.get("amount_actual"));

		new Commodity().deleteCommodity(request, form("cb" + id, "on"));
		// Deleting a commodity keeps its row and sets for_sale to "d".
		assertEquals("d", row("select for_sale from commodity where commodity_id=" + id).get("for_sale"));
	}
}
