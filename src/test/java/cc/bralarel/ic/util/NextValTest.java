/*
 * Checks NextVal sequences: a primed value is followed by the next integer, names match regardless
 * of case, an unprimed pair starts at 1 and a null column keeps its own count. It also checks the
 * SQL nextval function that DbQuery queries reach through the started server.
 */
package cc.bralarel.ic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;

import org.junit.Test;

public class NextValTest {

	@Test
	public void sequenceContinuesAfterPrimedMaximum() {
		// Primed at 41, the next call gives 42 even with upper-case names, and the following call
		// gives 43.
		NextVal.setNextVal("t_primed", "t_id", "41");
		assertEquals(42, NextVal.nextVal("T_PRIMED", "T_ID"));
		assertEquals(43, NextVal.nextVal("t_primed", "t_id"));
	}

	@Test
	public void unprimedSequenceStartsAtOne() {
		assertEquals(1, NextVal.nextVal("t_empty", "t_id"));
	}

	@Test
	public void oneArgumentFormKeepsItsOwnSequence() {
		// With a null column, t_single_id counts on its own: 1, then 2.
		assertEquals(1, NextVal.nextVal("t_single_id", null));
		assertEquals(2, NextVal.nextVal("t_single_id", null));
	}

	@Test
	public void sqlHandsOutDifferentIdsInARow() throws Exception {
		IcServer.start();
		// Two runs of the same query must return ids one apart. The one-argument SQL form only has
		// to return a positive id.
		String sql = "select limit 0 1 nextval('client','client_id') as id from nouse";
		int first = Integer.parseInt((String) DbQuery.queryRow(sql).get("id"));
		int second = Integer.parseInt((String) DbQuery.queryRow(sql).get("id"));
		assertEquals(first + 1, second);
		String one = (String) DbQuery.queryRow("select limit 0 1 nextVal('accounting_id') as id from nouse").get("id");
		assertTrue(Integer.parseInt(one) > 0);
	}
}
