/*
 * Checks the SQL text that Mysql builds from record maps, with column types read from the
 * commodity table or passed in a separate map. It also checks that ids from getNextVal come in
 * order and that backslashes survive a round trip through XmlAddData.insertData and Misc.getHash.
 */
package cc.bralarel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.base.WebServers;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class MysqlTest {

	@BeforeClass
	public static void servers() throws Exception {
		WebServers.start();
	}

	/**
	 * Mixes value kinds on purpose: an id with a letter, a text with an apostrophe, a decimal, a
	 * non-number for a column the update writes as 0, a date, the now() call and a key that is not
	 * a column.
	 */
	static HashMap commodity() {
		HashMap rec = new HashMap();
		rec.put("commodity_id", "12x");
		rec.put("commodity", "O'Brien");
		rec.put("cost", "1.5");
		rec.put("width", "wide");
		rec.put("valid_till", "2024-05-06");
		rec.put("add_time", "now()");
		rec.put("not_a_column", "x");
		return rec;
	}

	@Test
	public void insertFormatsEachValueByColumnType() {
		// With only a table name, column types come from the commodity table. The assertions show
		// that an unknown key is dropped, apostrophes are doubled, dates are quoted, now() stays
		// bare, and neither 12x nor wide appears.
		String sql = new Mysql().insertSql(commodity(), "commodity");
		assertTrue(sql, sql.startsWith("insert into commodity ("));
		assertTrue(sql.contains("'O''Brien'"));
		assertTrue(sql.contains("1.5"));
		assertTrue(sql.contains("'2024-05-06'"));
		assertTrue(sql.contains("now()"));
		assertTrue(!sql.contains("not_a_column") && !sql.contains("12x") && !sql.contains("wide"));

		HashMap struct = new HashMap();
		struct.put("n", "tinyint(4)");
		struct.put("price", "decimal(10,2)");
		struct.put("seen", "timestamp");
		struct.put("body", "longtext");
		HashMap rec = new HashMap();
		rec.put("n", "3");
		rec.put("price", "9.50");
		rec.put("seen", "2024-05-06 10:00:00");
		rec.put("body", "b");
		// This overload takes the column types from the struct map instead of the table.
		sql = new Mysql().insertSql(struct, rec, "t");
		// Splitting on the ", \n" separator after " values (" must leave only non-empty,
		// comma-free pieces, so no value carries a stray comma such as the one in the
		// decimal(10,2) type.
		for (String value : sql.substring(sql.indexOf(" values (") + 9).split(", \n")) {
			assertTrue(sql, value.matches("[^,]+"));
		}
		// With key n, the decimal stays unquoted while the timestamp and longtext values are
		// quoted.
		sql = new Mysql().updateSql(struct, rec, "t", "n");
		assertTrue(sql, sql.contains("`price` = 9.50") && sql.contains("`seen` = '2024-05-06 10:00:00'") && sql.contains("`body` = 'b'"));
	}

	@Test
	public void updateSetsEveryGivenColumnButTheKey() {
		HashMap rec = commodity();
		rec.put("commodity_id", "7");
		// The key column goes into the where clause and is left out of the set list, as the last
		// check shows.
		String sql = new Mysql().updateSql(rec, "commodity", "commodity_id");
		assertTrue(sql, sql.endsWith(" where commodity_id = 7"));
		assertTrue(sql.contains("`commodity` = 'O''Brien'"));
		assertTrue(sql.contains("`width` = 0"));
		assertTrue(sql.contains("`add_time` = now()"));
		assertTrue(!sql.contains("commodity_id = 7,"));
	}

	@Test
	public void nextIdsComeFromTheServerInOrder() {
		Mysql mysql = new Mysql();
		// Two calls for the same name must return consecutive numbers.
		int first = mysql.getNextVal("faq_id");
		assertTrue(first > 0);
		assertEquals(first + 1, mysql.getNextVal("faq_id"));
	}

	@Test
	public void backslashesAreStoredAsTyped() {
		// A fresh id from the sequence keeps the inserted row from colliding with rows left by
		// earlier runs.
		String id = String.valueOf(new Mysql().getNextVal("faq_id"));
		HashMap rec = new HashMap();
		rec.put("faq_id", id);
		// Each \\ in the Java literal is one backslash. MySQL string literals treat a backslash as
		// an escape by default, so these values come back unchanged only if the insert escapes
		// them.
		rec.put("title", "it's a note \\ here");
		rec.put("content", "C:\\temp\\");
		XmlAddData.insertData(rec, "faq");
		HashMap row = Misc.getHash("select title, content from faq where faq_id=" + id);
		assertEquals("it's a note \\ here", row.get("title"));
		assertEquals("C:\\temp\\", row.get("content"));
	}
}
