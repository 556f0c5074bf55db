/*
 * Builds SQL text for CRM search screens from submitted form fields and the table's own column
 * list, runs it, turns one page of the result rows into an XML Document and saves each search in a
 * query table for reuse. Column names and types come from running desc on the table, and per-user
 * access comes from the username cookie and that user's flag in userinfo: admins get a plain
 * query, other users a union of their own rows and rows granted through the data_right tables. In
 * search, getSql builds the text, getArrayList caches rows in a list shared by the instance until
 * reset, the requested page goes to XML, and saveQuery stores the text with % and quotes swapped
 * for markers. The other methods return fixed-shape queries for sales, purchase, plot and
 * accounting reports.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.UseCookie;
import cc.bralarel.util.XmlAddData;
import cc.bralarel.util.XmlTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Query extends BaseJB {

	/**
	 * Rows of the last query, one map per row; search pages through this list, and because
	 * getArrayList skips loading while it holds rows, a second search on the same instance reuses
	 * the old rows unless reset is called first.
	 */
	private ArrayList _queryArray = new ArrayList();

	// Loads the result rows only once; call reset() before running another query.
	public void getArrayList(String sql) {
		// A query that returned no rows leaves the list empty, so the next call runs its query
		// again instead of keeping the empty result.
		if (!this._queryArray.isEmpty()) {
			dout("---------------   null   ------------------");
			return;
		}
		this._queryArray = Misc.connDatabase(sql);
	}

	public void reset() {
		this._queryArray.clear();
	}

	/**
	 * Passes null through unchanged; any other value goes through Misc.toSqlStr2 before callers
	 * place it between quotes in SQL text.
	 */
	private String toSqlValue(String value) {
		if (value == null) {
			return null;
		}
		return new Misc().toSqlStr2(value);
	}

	/**
	 * Runs the search built from the form, returns the requested page as XML, and stores the
	 * search as a side effect.
	 */
	public Document search(HttpServletRequest request, int pageSize, int page, HashMap formInfo, String tableName)
			throws Exception {
		Misc misc = new Misc();

		String sql = getSql(request, formInfo, tableName);
		getArrayList(sql);

		if (page == 0) {
			page = 1;
		}
		// Positions are 1-based: with pageSize 10 and page 3 over 25 rows, from is 21 and to is
		// 30, which the next check clamps to 25.
		int from = pageSize * (page - 1) + 1;
		int to = pageSize * page;

		if (to > this._queryArray.size()) {
			to = this._queryArray.size();
		}

		// A pageSize of 0 means the whole list; this runs after the clamp, so it overrides both
		// bounds.
		if (pageSize == 0) {
			from = 1;
			to = this._queryArray.size();
			pageSize = this._queryArray.size();
		}

		Document doc = misc.ArrayList2Doc(request, this._queryArray, null, pageSize, from, to);
		XmlTool.write(doc, System.out);

		// saveQuery builds the SQL again from the same inputs and inserts a new row into query, so
		// each successful search leaves a saved entry.
		saveQuery(request, formInfo, tableName);

		return doc;
	}

	/**
	 * Appends one filter per table column that has a non-empty form value, following the column
	 * order that desc returns rather than the map's order; for example last_name=Li and sex=m on
	 * contact give " where contact.last_name like '%Li%' and contact.sex='m'".
	 */
	public String getBaseSql(HashMap formInfo, String tableName, String sql) {
		int j = 0;

		Misc misc = new Misc();

		// desc returns one row per column; each row map is read by the keys field and type.
		String getFieldsSql = "desc " + tableName;
		ArrayList fieldsArray = Misc.connDatabase(getFieldsSql);

		dout("============= size : " + fieldsArray.size());
		for (int k = 0; k < fieldsArray.size(); k++) {
			HashMap fieldHash = (HashMap) fieldsArray.get(k);
			String field = (String) fieldHash.get("field");
			String type = (String) fieldHash.get("type");
			
			dout(type);

			if (formInfo.containsKey(field)) {
				String value = (String) formInfo.get(field);
				
				// Blank or null inputs are skipped, so untouched form fields add no filter.
				if (value == null || value.equals("")) {
					continue;
				}

				// j counts filters already added, so only the first one opens the where clause.
				if (j != 0) {
					sql = sql + " and ";
				}
				else {
					sql = sql + " where ";
				}

				value = misc.toSqlStr2(value);
				dout("========== value : " + value);
				// Text columns are matched with "like", everything else (and sex) exactly.
				if (((type.startsWith("varchar")) || (type.startsWith("text"))) && (!field.equals("sex"))) {
					sql = sql + tableName + "." + field + " like " +
							"'" + "%" + value + "%" + "'";
				}
				else {
					sql = sql + tableName + "." + field + "=" +
							"'" + value + "'";
				}
				++j;
			}
		}

		dout(sql);
		return sql;
	}

	/**
	 * Matches the single content_to_search value against every column named in formInfo, joining
	 * the tests with or inside one pair of parentheses.
	 */
	public String getBaseSql2(HashMap formInfo, String tableName, String sql) {
		Misc misc = new Misc();
		String value = (String) formInfo.get("content_to_search");

		int j = 0;

		String getFieldsSql = "desc " + tableName;
		ArrayList fieldsArray = Misc.connDatabase(getFieldsSql);

		dout("============= size : " + fieldsArray.size());
		for (int k = 0; k < fieldsArray.size(); k++) {
			HashMap fieldHash = (HashMap) fieldsArray.get(k);
			String field = (String) fieldHash.get("field");
			String type = (String) fieldHash.get("type");
			// Only the presence of the key matters here; its own value is ignored, even when
			// empty.
			if (formInfo.containsKey(field)) {
				if (j != 0) {
					sql = sql + " or ";
				}
				else {
					// The opening parenthesis groups the or terms so that access conditions added
					// later with and apply to the whole group.
					sql = sql + " where (";
				}
				value = misc.toSqlStr2(value);

				if (((type.startsWith("varchar")) || (type.startsWith("text"))) && (!field.equals("sex"))) {
					sql = sql + tableName + "." + field + " like " +
							"'" + "%" + value + "%" + "'";
				}
				else {
					sql = sql + tableName + "." + field + "=" +
							"'" + value + "'";
				}
				++j;
			}
		}
		// The parenthesis is closed only if one was opened; with no matching column no where
		// clause is added at all.
		if (j != 0) {
			sql = sql + ")";
		}

		dout(sql);
		return sql;
	}

	/**
	 * Quick-search variant: filters by a phone number through the phone table when no_to_search is
	 * given, otherwise by content_to_search across the form's columns, then adds the same access
	 * rules as getSql.
	 */
	public String getQuickSql(HttpServletRequest request, HashMap formInfo, String tableName) {
		UseCookie cook = new UseCookie();

		String userName = toSqlValue(cook.getCookie(request, "username"));
		// If the row map has no flag, String.valueOf yields the text null, which is neither admin
		// nor close, so that user takes the ordinary-user branch.
		String valid = String.valueOf(Misc.getHash("select flag from userinfo where username='" + userName + "'").get("flag"));

		String sql = "";
		String sql1 = "";
		String sql2 = "";
		String no = toSqlValue((String) formInfo.get("no_to_search"));

		sql1 = addSqlFields(formInfo, tableName);
		sql1 = sql1 + " from " + tableName;

		// The containsKey test comes first, so a missing no_to_search, for which no is null, is
		// never dereferenced.
		if ((formInfo.containsKey("no_to_search")) && (!no.equals(""))) {
			sql1 = sql1 + ", phone ";
		}

		// sql2 copies the select list and from clause of sql1, including the phone join when
		// present, so both halves of the union return the same columns.
		if (!valid.equals("admin")) {
			sql2 = sql1 + ", user_data_right, data_right";
		}

		if ((formInfo.containsKey("no_to_search")) && (!no.equals(""))) {
			dout(" ------------ formInfo containsKey no_to_search ----------- ");
			sql1 = sql1 + " where phone.ref_table=" + "'" + tableName +
					"'" + " and phone.ref_id=" + tableName + "." + tableName +
					"_id" + " and phone.no like " + "'" + "%" + no + "%" +
					"'";
			sql2 = sql2 + " where phone.ref_table=" + "'" + tableName +
					"'" + " and phone.ref_id=" + tableName + "." + tableName +
					"_id" + " and phone.no like " + "'" + "%" + no + "%" +
					"'";
		}
		else {
			dout(" ------------ formInfo not containsKey no_to_search ----------- ");
			sql1 = getBaseSql2(formInfo, tableName, sql1);
			sql2 = getBaseSql2(formInfo, tableName, sql2);
		}

		// Non-admin users see their own rows plus rows granted through data rights.
		if (!valid.equals("admin")) {
			dout("============ user is no admin ============");
			// A where already present in sql1 means the access condition must be joined with and;
			// otherwise it opens the where clause.
			if (sql1.indexOf("where") > 0) {
				dout("========== sql1 ends with where =================");
				sql2 = sql2 + " and ";
				sql1 = sql1 + " and ";
			}
			else {
				dout("========== sql1 not ends with where =================");
				sql2 = sql2 + " where ";
				sql1 = sql1 + " where ";
			}
			// First half of the union: rows this user added.
			sql1 = sql1 + "(" + tableName + ".who_add=" + "'" +
					userName + "'" + ")";

			// Second half: rows of this table linked through data_right to an access_right that
			// user_data_right grants to this user.
			sql2 = sql2 +
					"(user_data_right.username=" +
					"'" +
					userName +
					"'" +
					" and user_data_right.access_right=data_right.access_right and data_right.ref_table=" +
					"'" + tableName + "'" + " and data_right.ref_id=" + tableName +
					"." + tableName + "_id)";

			// SQL union drops duplicate rows, so a row that is both owned and granted appears
			// once.
			sql = sql1 + " union " + sql2;
		}
		else {
			sql = sql1;
		}

		dout(sql);
		return sql;
	}

	/**
	 * Loads a saved query by name and table and turns its stored marker text back into runnable
	 * SQL.
	 */
	public String getSql(String queryName, String tableName) {
		Misc misc = new Misc();

		String sql = "select `sql` from query where query_name='" + toSqlValue(queryName) +
				"'" + " and table_name=" + "'" + tableName + "'";
		dout(sql);
		ArrayList sqlArray = Misc.connDatabase(sql);

		// Only the first matching row is used when several saved queries share the name; an empty
		// list makes get(0) throw IndexOutOfBoundsException.
		sql = (String) ((HashMap) sqlArray.get(0)).get("sql");
		dout(sql);

		sql = getOrigSql(sql);

		dout("====================== change sql to original =======================");
		dout(sql);
		return sql;
	}

	/**
	 * Per-field search: filters each filled form field by getBaseSql, then applies access rules
	 * from the user's flag.
	 */
	public String getSql(HttpServletRequest request, HashMap formInfo, String tableName) {
		UseCookie cook = new UseCookie();

		String userName = toSqlValue(cook.getCookie(request, "username"));
		String valid = String.valueOf(Misc.getHash("select flag from userinfo where username='" + userName + "'").get("flag"));

		String sql = "";
		String sql1 = "";
		String sql2 = "";

		sql1 = addSqlFields(formInfo, tableName);
		sql1 = sql1 + " from " + tableName;

		if (!valid.equals("admin")) {
			sql2 = sql1 + ", user_data_right, data_right";
		}

		sql1 = getBaseSql(formInfo, tableName, sql1);
		sql2 = getBaseSql(formInfo, tableName, sql2);

		// Three outcomes: ordinary users get the own-or-granted union, admin gets the unrestricted
		// sql1, and a close flag leaves sql as an empty string.
		if (!valid.equals("admin") && !valid.equals("close")) {
			if (sql1.indexOf("where") > 0) {
				dout("========== sql1 ends with where =================");
				sql1 = sql1 + " and ";
				sql2 = sql2 + " and ";
			}
			else {
				dout("========== sql1 not ends with where =================");
				sql1 = sql1 + " where ";
				sql2 = sql2 + " where ";
			}
			sql1 = sql1 + "(" + tableName + ".who_add=" + "'" +
					userName + "'" + ")";

			sql2 = sql2 +
					"(user_data_right.username=" +
					"'" +
					userName +
					"'" +
					" and user_data_right.access_right=data_right.access_right and data_right.ref_table=" +
					"'" + tableName + "'" + " and data_right.ref_id=" + tableName +
					"." + tableName + "_id)";

			sql = sql1 + " union " + sql2;
		}
		else if (!valid.equals("close")) {
			sql = sql1;
		}
		else {
			dout("-------- the user was closed ---------------");
		}

		dout(sql);
		return sql;
	}

	/**
	 * Builds a select list of the table's columns whose names are keys in formInfo, in desc order;
	 * with no match the result is only "select ".
	 */
	private String addSqlFields(HashMap formInfo, String tableName) {
		String sql = "select ";

		int j = 0;

		String getFieldsSql = "desc " + tableName;
		ArrayList fieldsArray = Misc.connDatabase(getFieldsSql);

		dout("============= size : " + fieldsArray.size());
		for (int k = 0; k < fieldsArray.size(); k++) {
			HashMap fieldHash = (HashMap) fieldsArray.get(k);
			String field = (String) fieldHash.get("field");

			if (formInfo.containsKey(field)) {
				String value = (String) formInfo.get(field);

				if (j != 0) {
					sql = sql + ", ";
				}
				// Backticks quote column names such as call that are also SQL keywords.
				sql = sql + '`' + field + '`';

				++j;
			}
		}

		return sql;
	}

	/**
	 * Multi-table form: collects matching columns from each table in list order, then lists the
	 * tables comma-separated after from.
	 */
	private String addSqlFields(HashMap formInfo, ArrayList tableArray) {
		String sql = "select ";

		int j = 0;
		for (int i = 0; i < tableArray.size(); ++i) {
			String tableName = (String) tableArray.get(i);

			String getFieldsSql = "desc " + tableName;
			ArrayList fieldsArray = Misc.connDatabase(getFieldsSql);

			dout("============= size : " + fieldsArray.size());
			for (int k = 0; k < fieldsArray.size(); k++) {
				HashMap fieldHash = (HashMap) fieldsArray.get(k);
				String field = (String) fieldHash.get("field");

				if (formInfo.containsKey(field)) {
					String value = (String) formInfo.get(field);

					if (j != 0) {
						sql = sql + ", ";
					}
					sql = sql + '`' + field + '`';

					++j;
				}
			}
		}

		for (int i = 0; i < tableArray.size(); ++i) {
			String tableName = (String) tableArray.get(i);

			if (i == 0) {
				sql = sql + " from ";
			}
			else {
				sql = sql + ", ";
			}
			sql = sql + tableName;
		}

		return sql;
	}

	// Restores the '%' and quote characters replaced by changeSql().
	private String getOrigSql(String sql) {
		dout("---------- changed sql ----------");
		dout(sql);
		Misc misc = new Misc();

		// The swap reverses changeSql only when the original text held neither marker, since any
		// marker text is turned into % or a quote as well.
		sql = misc.substitute(sql, "@#0-0#$@", "%");
		sql = misc.substitute(sql, "@#9-9#$@", "'");
		dout("---------- original sql ----------");

		return sql;
	}

	// Replaces '%' and quotes with markers so the sql can be stored as a string value.
	private String changeSql(String sql) {
		dout("---------- original sql ----------");

		Misc misc = new Misc();
		sql = misc.substitute(sql, "%", "@#0-0#$@");
		sql = misc.substitute(sql, "'", "@#9-9#$@");
		dout("---------- changed sql ----------");

		return sql;
	}

	/**
	 * Stores a given SQL text under a name for the cookie user, taking query_id from the query_id
	 * sequence and add_time from the database's now().
	 */
	public void saveQuery(HttpServletRequest request, String queryName, String sql, String tableName) {
		Mysql mysql = new Mysql();
		int query_id = mysql.getNextVal("query_id");
		UseCookie cook = new UseCookie();
		String userName = toSqlValue(cook.getCookie(request, "username"));
		queryName = toSqlValue(queryName);

		// The text is encoded so its quotes do not end the quoted `sql` value in the insert
		// statement.
		sql = changeSql(sql);

		String insertSql = "insert into query (who_add, query_name, add_time, table_name, query_id, `sql`) values ( '" +
				userName + "'" + ", " + "'" + queryName + "'" +
				" , now(), " + "'" + tableName + "'" + ", " + query_id +
				", " + "'" + sql + "'" + " )";

		dout("------------ insert query sql : ");
		dout(insertSql);

		XmlAddData data = new XmlAddData();
		data.operationData(insertSql);
	}

	/**
	 * Same insert as the other saveQuery, but the name comes from query_name in the form and the
	 * SQL is rebuilt by getSql.
	 */
	public void saveQuery(HttpServletRequest request, HashMap formInfo, String tableName) {
		Mysql mysql = new Mysql();
		int query_id = mysql.getNextVal("query_id");

		String queryName = (String) formInfo.get("query_name");

		String sql = getSql(request, formInfo, tableName);
		sql = changeSql(sql);

		UseCookie cook = new UseCookie();
		String userName = toSqlValue(cook.getCookie(request, "username"));

		String insertSql = "insert into query (who_add, query_name, add_time, table_name, query_id, `sql`) values ( '" +
				userName + "'" + ", " + "'" + toSqlValue(queryName) + "', now(), " + "'" + tableName +
				"'" + ", " + query_id + ", " + "'" + sql + "'" +
				")";

		dout("------------ insert query sql : ");
		dout(insertSql);

		XmlAddData data = new XmlAddData();
		data.operationData(insertSql);
	}

	/**
	 * Fills the select element named query_name_search in doc with one entry per query that the
	 * given user saved for this table.
	 */
	public Document addQueryLookup(Document doc, String username, String tableName) {
		Misc misc = new Misc();
		Node selectNode = XmlTool.findNode(doc, "select", "name", "query_name_search");
		Element select = (Element) selectNode;

		String sql = "select query_name from query where who_add='" + toSqlValue(username) +
				"'" + " and table_name=" + "'" + tableName + "'";
		dout(sql);
		ArrayList array = Misc.connDatabase(sql);
		for (int i = 0; i < array.size(); ++i) {
			String queryname = (String) ((HashMap) array.get(i)).get("query_name");
			XmlTool.setXmlTag(doc, "show", select, queryname, "name", queryname);
		}
		return doc;
	}

	/**
	 * Defaults upzero to false, so unpaid and paid sales are both listed.
	 */
	public String searchReport(HashMap ha) {
		return searchReport(ha, false);
	}

	/**
	 * Lists sales and sales orders whose account or order id contains search_content, sorted by
	 * account then order date.
	 */
	public String searchReport(HashMap ha, boolean upzero) {
		String content = toSqlValue((String) ha.get("search_content"));

		String sql = "select order_commodity_id, id, account_id, account, amount_actual, amount_paid, amount_owning, date_ordered, status, order_or_sales from order_commodity where (order_or_sales='sales' or order_or_sales='sales_order')";

		sql = sql + " and (account like" + "'" + "%" + content +
				"%" + "'" + " or order_commodity_id like " + "'" + "%" +
				content + "%" + "'" + ")";

		// upzero keeps only orders that still have an amount owing.
		if (upzero) {
			sql = sql + " and amount_owning > 0";
		}

		sql = sql + " order by account, date_ordered";

		dout(sql);
		return sql;
	}

	/**
	 * Purchase counterpart of searchReport, with no amount_owning filter.
	 */
	public String searchReport2(HashMap ha) {
		String content = toSqlValue((String) ha.get("search_content"));

		String sql = "select order_commodity_id, id, account_id, account, amount_actual, amount_paid, amount_owning, date_ordered, status, order_or_sales from order_commodity where (order_or_sales='purchase' or order_or_sales='purchase_order')";

		sql = sql + " and (account like" + "'" + "%" + content +
				"%" + "'" + " or order_commodity_id like " + "'" + "%" +
				content + "%" + "'" + ")";

		sql = sql + " order by account, date_ordered";

		dout(sql);
		return sql;
	}

	/**
	 * Joins purchase orders that still owe money to their plot rows, matching account, material or
	 * order id and leaving out cancelled orders.
	 */
	public String searchPurchase(HashMap ha) {
		String content = toSqlValue((String) ha.get("search_content"));

		String sql = "select order_commodity.order_commodity_id, account_id, account, amount_actual, amount_paid, amount_owning, date_ordered, date_delivered, order_commodity.status, order_or_sales, plot_id, print_method, account, plot.status, stocking_id, plot.order_commodity_id, contract_no, plot.sales_person, quantity, left_white, button, n_v_join, coating, print_width, print_length, subtotal, design_requirement, media, material, commodity_id, resolution, designner, supervisor, checker, operator, finish_date, deliver_date, print_content, net_size, material_size, person_in_charge, planner from order_commodity, plot where order_commodity.order_commodity_id=plot.order_commodity_id and (order_or_sales='purchase' or order_or_sales='purchase_order') and amount_owning>0";

		sql = sql + " and (account like" + "'" + "%" + content +
				"%" + "'" + " or material like" + "'" + "%" + content +
				"%" + "'" + " or order_commodity.order_commodity_id like " + "'" +
				"%" + content + "%" + "'" + ")";

		sql = sql +
				" and order_commodity.status<>'cancel' order by date_ordered, order_commodity.order_commodity_id";

		dout(sql);
		return sql;
	}

	public String searchPlot(HashMap ha) {
		return searchPlot(ha, true);
	}

	/**
	 * search_type chooses the filter: plot id and order id match exactly, account matches by
	 * substring through a join with order_commodity; every choice keeps only plots with status
	 * done.
	 */
	public String searchPlot(HashMap ha, boolean all) {
		String type = (String) ha.get("search_type");
		String content = toSqlValue((String) ha.get("search_content"));

		String sql = "";

		if ((type != null) && (type.equals("32plot_id"))) {
			sql = "select * from plot where plot_id=" + "'" + content +
					"'";
		}
		else if ((type != null) && (type.equals("32order_id"))) {
			sql = "select * from plot where order_commodity_id=" + "'" + content +
					"'";
		}
		else if ((type != null) && (type.equals("32account"))) {
			sql = "select * from order_commodity, plot where order_commodity.order_commodity_id=plot.order_commodity_id and account like'%" +
					content + "%" + "'";
		}

		// Each branch above already opens a where clause, so this condition is joined with and.
		sql = sql + " and plot.status = 'done'";

		// Limit to plots finished within the last seven days.
		if (!all) {
			Date cur_date = new Date();
			// The cutoff is formatted as yyyy-MM-dd so it compares with finish_date as a date, and
			// now() bounds the range above.
			String before = Misc.dateFormat(Misc.dateCalc(cur_date, -7), "yyyy-MM-dd");

			sql = sql + " and plot.finish_date >= " + "'" + before +
					"'" + " and plot.finish_date <=now()";
		}

		dout(sql);
		return sql;
	}

	/**
	 * Builds the listing query for level2 accounting entries matching search_content and returns
	 * it under the key sql, together with the totals from Accounting.getSum.
	 */
	public HashMap searchAccounting(HashMap ha) {
		Accounting accounting = new Accounting();
		HashMap hash = new HashMap();
		HashMap hm = new HashMap();

		String content = toSqlValue((String) ha.get("search_content"));

		String sql = "select accounting_id, ref_id, ref_table, amount, in_out_flag, description, bill_no, user_id, realname as handler_id, bill_date, status, accounting_type, accounting.add_time from accounting left join userinfo on user_id = handler_id where status = 'level2' and (accounting.description like'%" +
				content + "%" + "'" + " or accounting.accounting_id like " + "'" +
				"%" + content + "%" + "'" + ")";

		sql = sql + " order by in_out_flag, accounting.add_time";

		// Income and expense totals use the same search filter as the listing, split by
		// in_out_flag y and n.
		String income = "select sum(amount) as total_income from accounting where status = 'level2' and in_out_flag='y' and (accounting.description like'%" +
				content + "%" + "'" + " or accounting.accounting_id like " + "'" +
				"%" + content + "%" + "'" + ")";
		String expencess = "select sum(amount) as total_expencess from accounting where status = 'level2' and in_out_flag='n' and (accounting.description like'%" +
				content + "%" + "'" + " or accounting.accounting_id like " + "'" +
				"%" + content + "%" + "'" + ")";

		dout(sql);
		dout(income);
		dout(expencess);

		hash = accounting.getSum(income, expencess);

		hm.put("sql", sql);

		// putAll runs after put, so a sql key in the totals map would replace the listing query.
		hm.putAll(hash);

		dout(hm);

		return hm;
	}

	public static void main(String[] args) {
		Query query = new Query();
		HashMap hash = new HashMap();

		hash.put("contact_id", "");
		hash.put("last_name", "");
		hash.put("first_name", "");
		hash.put("sex", "");
		hash.put("title", "");
		hash.put("call", "");
		hash.put("job_title", "");
		hash.put("no_to_search", "2697");
	}
}
