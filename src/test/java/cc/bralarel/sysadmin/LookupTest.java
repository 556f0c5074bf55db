/*
 * Drives the Lookup admin only through processForm, the way a posted form would. Three items are
 * added to the "color" category, then one change form renames and moves one item and deletes
 * another. The list order is checked after each step. The servers are started once before the
 * class so that Lookup has a database to write to.
 */
package cc.bralarel.sysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class LookupTest {

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
	}

	/**
	 * Joins each row's "name" value with single spaces and trims the trailing space, so an empty
	 * list gives an empty string.
	 */
	static String names(ArrayList rows) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < rows.size(); i++) {
			s.append(((HashMap) rows.get(i)).get("name")).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void itemsAreAddedRenamedReorderedAndDeleted() {
		Lookup lookup = new Lookup();
		HashMap add = new HashMap();
		add.put("ADD_NEW", "1");
		add.put("category", "color");
		add.put("name", "red");
		add.put("orderby", "1");
		// The same map is reused and re-posted after each edit.
		lookup.processForm(add);
		add.put("name", "blue");
		add.put("orderby", "2");
		lookup.processForm(add);
		// The later "9__del" key relies on this third item being stored under lookup_id 9.
		add.put("lookup_id", "9");
		add.put("name", "green");
		add.put("orderby", "3");
		lookup.processForm(add);
		ArrayList items = lookup.getCategoryDetail("color");
		assertEquals("red blue green", names(items));
		assertTrue(lookup.getCategories().toString().contains("{category=color}"));

		String red = (String) ((HashMap) items.get(0)).get("lookup_id");
		HashMap changes = new HashMap();
		changes.put("DO_CHANGES", "1");
		// Change keys are prefixed with the row's lookup_id. Giving crimson an orderby of 9 puts
		// it after blue (orderby 2), hence "blue crimson".
		changes.put(red + "_name", "crimson");
		changes.put(red + "_orderby", "9");
		changes.put("9__del", "on");
		lookup.processForm(changes);
		assertEquals("blue crimson", names(lookup.getCategoryDetail("color")));
	}
}
