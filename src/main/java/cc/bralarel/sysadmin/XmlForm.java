/*
 * Reads and edits form definitions kept as rows of the xmlform table, and their translations in
 * the language table. Read methods build SQL around ids normalized by toNumber, run it through
 * Misc.connDatabase and return its list of row maps; an id that does not parse as a long yields an
 * empty list instead of a query. processForm routes a submitted parameter map to one writer by a
 * marker key. Each writer borrows a UConnPool connection, queues the statements it builds into one
 * batch, executes it and returns the connection in finally; exceptions inside the try are only
 * passed to dout, so a failed batch still reaches the normal return value.
 */
package cc.bralarel.sysadmin;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class XmlForm extends DebugOutput {
	/**
	 * Returns every xmlform row of one form, sorted by order_by; for example " 12 " is queried as
	 * formid 12.
	 */
	public ArrayList getFormDetail( String formId) {
		String id = toNumber(formId);
		if (id == null) return new ArrayList();
		Misc m = new Misc();
		String sql = new StringBuffer("select * from xmlform where formid = ").
				append(id).append(" order by order_by").toString();
		ArrayList formDetail = Misc.connDatabase(sql);
		return formDetail;
	}

	public ArrayList getFormTables( String formId ) {
		String id = toNumber(formId);
		if (id == null) return new ArrayList();
		Misc m = new Misc();
		// In SQL LIKE the leading underscore matches any single character, so this selects every
		// field_name whose second to sixth characters are "table", not only names beginning with
		// "_table".
		String sql = new StringBuffer("select sdefault from xmlform where formid = ").
				append(id).append("  and field_name like '_table%'").toString();
		ArrayList formTables = Misc.connDatabase(sql);
		ArrayList formTables2 = new ArrayList();
		// The result always starts with an empty string, so its size is one more than the number
		// of matching rows: two table rows give ["", t1, t2].
		formTables2.add("");
		HashMap rec = new HashMap();
		for (int j = 0; j < formTables.size(); j++) {
			rec = (HashMap)formTables.get(j);
			formTables2.add(rec.get("sdefault"));
		}
		return formTables2;
	}

	/**
	 * Marker keys are tested in this fixed order and only the first one present runs, so a map
	 * holding both DO_CHANGES and TRANSLATION only applies doChanges; with no marker the result is
	 * "".
	 */
	public String processForm(HashMap formInfo) {
		String returnValue = "";
		if (formInfo.containsKey("DO_CHANGES")) {
			returnValue = doChanges(formInfo);
		}
		else if (formInfo.containsKey("ADD_NEW_DATA_FIELDS")) {
			returnValue = addNewDataFields(formInfo);
		}
		else if (formInfo.containsKey("ADD_NEW_NONDATA_FIELDS")) {
			returnValue = addNewNonDataFields(formInfo);
		}
		else if (formInfo.containsKey("ADD_NEW_FORM")) {
			returnValue = addNewForm(formInfo);
		}
		else if (formInfo.containsKey("TRANSLATION")) {
			returnValue = updateTranslation(formInfo);
		}
		return( returnValue );
	}
	
	private String updateTranslation(HashMap formInfo) {
		// rec starts as a shallow copy of every submitted parameter and is reused across
		// iterations, so each statement is built from that whole map with content, language and
		// language_id overwritten.
		HashMap rec = (HashMap)formInfo.clone();
		Object[] fields = formInfo.keySet().toArray();
		String sql = "";
		Mysql mysql = new Mysql();
		String field = "";
		int pos = 0;
		String langId = "";
		UConnPool connPool = new UConnPool();
		Connection conn1 = connPool.getConn();			
		Statement stmt = null;

		try {
			stmt = conn1.createStatement();

			// "content_0..." fields are inserted as new rows, other "content_<id>" fields update existing ones
			for(int i = 0; i < fields.length; i++) {
				field = (String)fields[i];
				if (field.startsWith("content_0")) {
					// langId is everything after the first underscore: "content_05" gives "05",
					// whose language is read from "language_05".
					pos = field.indexOf("_") + 1;
					langId = field.substring(pos);
					dout("---------->>>"+langId);
					
					rec.put("content", formInfo.get(field));
					rec.put("language", formInfo.get("language_" + langId));
					// Removing language_id keeps an id left by an earlier update iteration, or a
					// submitted one, out of this insert.
					rec.remove("language_id");
					sql = mysql.insertSql(rec, "language");
					if (!rec.get("content").equals("") ){
					dout(sql);
						stmt.addBatch(sql);
					}
				} else
				if (field.startsWith("content_")) {
					pos = field.indexOf("_") + 1;
					langId = field.substring(pos);
					dout("---------->>>"+langId);
					
					rec.put("content", formInfo.get(field));
					rec.put("language", formInfo.get("language_" + langId));
					// The suffix doubles as the primary key, so "content_17" updates the language
					// row with language_id 17.
					rec.put("language_id", langId);
					sql = mysql.updateSql(rec, "language", "language_id");
					if (!rec.get("content").equals("") ){
						dout(sql);
						stmt.addBatch(sql);
					}
				}
			}
			// Nothing is written until here; an exception while building statements skips this
			// call and no statement runs.
			stmt.executeBatch();
		} catch(Exception e) {
			dout(e);
		} finally {
			try {
				stmt.close();
				connPool.returnConn(conn1);
			} catch (Exception e1) {
				dout(e1);
			}
		}
		return "ok";
	}
	
	/**
	 * Inserts one xmlform row for each slot suffix _0 to _4 whose field_name is present and
	 * non-empty, copying field_show, field_type, order_by and sdefault from the same slot.
	 */
	private String addNewNonDataFields(HashMap formInfo) {
		String suffix = "";
		HashMap rec = new HashMap();
		String sql = "";
		Mysql mysql = new Mysql();
		UConnPool connPool = new UConnPool();
		Connection conn1 = connPool.getConn();			
		Statement stmt = null;
		int upperLimit = 5;
		try {
			stmt = conn1.createStatement();
			for (int i = 0; i < upperLimit; i++) {
				suffix = new StringBuffer("_").append(String.valueOf(i)).toString();
				if (formInfo.get(new StringBuffer("field_name").append(suffix).toString()) != null && !formInfo.get(new StringBuffer("field_name").append(suffix).toString()).equals("") ) {
					// rec is reused across slots, but all six keys are overwritten each time, so
					// no value leaks from an earlier slot.
					rec.put("formid", formInfo.get("formid"));
					rec.put("field_name", formInfo.get(new StringBuffer("field_name").append(suffix).toString()));
					rec.put("field_show", formInfo.get(new StringBuffer("field_show").append(suffix).toString()));
					rec.put("field_type", formInfo.get(new StringBuffer("field_type").append(suffix).toString())); 
					rec.put("order_by", formInfo.get(new StringBuffer("order_by").append(suffix).toString())); 
					rec.put("sdefault", formInfo.get(new StringBuffer("sdefault").append(suffix).toString())); 
					sql = mysql.insertSql(rec, "xmlform");
					dout(sql);
					stmt.addBatch(sql);
				}
			}
			stmt.executeBatch();
		} catch(Exception e) {
			dout(e);
		} finally {
			try {
				stmt.close();
				connPool.returnConn(conn1);
			} catch (Exception e1) {
				dout(e1);
			}
		}
		return "ok";
	}
	
	/**
	 * Creates a form only if formid parses as an int and no xmlform row uses it yet, then inserts
	 * up to three hidden rows from suffixes _1 to _3, skipping those with an empty sdefault.
	 */
	private String addNewForm(HashMap formInfo) {
		String returnValue = "ok<br><br>";
		Misc m = new Misc();
		HashMap rec = new HashMap();
		String suffix = "";
		Mysql mysql = new Mysql();
		String sql = null;
		String formid = (String)formInfo.get("formid");
		int cnt = 0;
		try {
			// The parsed value is discarded; the check only ensures the formid concatenated into
			// the query below is numeric.
			Integer.parseInt(formid);
		} catch (Exception e) {
			returnValue = "Adding new form failed, formid is not a number<br><br>";
			return returnValue;
		}
		
		sql = new StringBuffer("select formid, field_name from xmlform where formid =").append(formid).toString();
		ArrayList al = m.connDatabase(sql);
		// Any existing row for this formid rejects the request before a connection is taken from
		// the pool.
		if (al.size() > 0) return new StringBuffer("Adding new form failed, formid: ").append(formid).append(" is in use<br><br>").toString();

		UConnPool connPool = new UConnPool();
		Connection conn1 = connPool.getConn();			
		Statement stmt = null;
		int upperLimit = 3;
		try {
			stmt = conn1.createStatement();
			rec.put("formid", formid);
			rec.put("field_type", "hidden");
			for (int i = 0; i < upperLimit; i++) {
				suffix = new StringBuffer("_").append(String.valueOf(i+1)).toString();
				rec.put("field_name", formInfo.get(new StringBuffer("field_name").append(suffix).toString()));
				rec.put("sdefault", formInfo.get(new StringBuffer("sdefault").append(suffix).toString()));
				if (!rec.get("sdefault").equals("") ) {
					sql = mysql.insertSql(rec, "xmlform");
					dout(sql);
					cnt++;
					// The message is rewritten per queued row, so it ends with the total: two
					// non-empty slots give "2 rows inserted", set before executeBatch runs.
					returnValue = cnt + " rows inserted into the database<br><br>";
					stmt.addBatch(sql);
				}
			}
			stmt.executeBatch();
		} catch(Exception e) {
			dout(e);
		} finally {
			try {
				stmt.close();
				connPool.returnConn(conn1);
			} catch (Exception e1) {
				dout(e1);
			}
		}
		return returnValue;
	}
	
	/**
	 * Keys shaped "<xmlform_id>_<column>" are grouped by id; for each id an update is built from
	 * the columns xmlform actually has, or a delete if "<id>_del_" was submitted.
	 */
	private String doChanges(HashMap formInfo) {
		ArrayList xmlFormStruct = getStruct("xmlform");
		Object[] fields = formInfo.keySet().toArray();
		int sepIndex = 0;
		String id = "";
		HashSet xmlformIds = new HashSet();
		// keys look like "<xmlform_id>_<field>"; collect the positive numeric ids
		for(int i = 0; i < fields.length; i++) {
			// For "12_field_show" the id is "12"; a key with no underscore makes substring throw
			// and a leading underscore gives an empty id that fails parseInt, both landing in the
			// catch. The HashSet keeps one entry per id, so each id gets one statement.
			sepIndex = ((String)fields[i]).indexOf("_");
			try {
				id = ((String)fields[i]).substring(0, sepIndex);
				if (sepIndex > 0 && Integer.parseInt(id) > 0) {
					xmlformIds.add(id);
				}
			} catch(Exception e) {
				dout("not a number");
			}
		}
		Mysql mysql = new Mysql();
		Iterator ids = xmlformIds.iterator();
		HashMap rec = null;
		String field = null;
		HashMap newrec = new HashMap();
		String sql = null;
		UConnPool connPool = new UConnPool();
		Connection conn1 = connPool.getConn();			
		Statement stmt = null;
		
		try {
			stmt = conn1.createStatement();
			while(ids.hasNext()) {
				id = (String)ids.next();
				dout("++++++++++======>>>"+id);
				// newrec is shared across ids, so clearing it keeps columns of the previous id out
				// of this update.
				newrec.clear();
				newrec.put("xmlform_id", id);
				for (int j = 0; j < xmlFormStruct.size(); j++) {
					rec = (HashMap)xmlFormStruct.get(j);
					// Only columns reported by getStruct are copied, so keys naming columns
					// xmlform lacks are ignored.
					field = (String)rec.get("field");
					if (formInfo.get(new StringBuffer(id).append("_").append(field).toString()) != null)
						newrec.put(field, formInfo.get(new StringBuffer(id).append("_").append(field).toString()));
				}
				if (formInfo.containsKey(id + "_del_"))
					sql = new StringBuffer("delete from xmlform where xmlform_id = ").append(id).toString();
				else
					sql = mysql.updateSql(newrec, "xmlform", "xmlform_id");
				dout(sql);
				stmt.addBatch(sql);
			}
			stmt.executeBatch();
		} catch(Exception e) {
			dout(e);
		} finally {
			try {
				stmt.close();
				connPool.returnConn(conn1);
			} catch (Exception e1) {
				dout(e1);
			}
		}
		return "ok";
	}
	
	/**
	 * Table names come from the values of keys starting with "_table"; a checkbox-style key
	 * "<table>__<column>" then selects each column, which is inserted as a text row whose
	 * field_name and field_show are both the column name.
	 */
	private String addNewDataFields(HashMap formInfo) {
		ArrayList tables = new ArrayList();
		Object[] fields = formInfo.keySet().toArray();
		String field = "";
		for (int i = 0; i < fields.length; i++) {
			field = (String)fields[i];
			if (field.startsWith("_table")) 
				tables.add(formInfo.get(fields[i]));
		}
		String tn = "";
		ArrayList tabStruct;
		HashMap rec = null;
		HashMap fieldRec = new HashMap();
		String sql = "";
		Mysql mysql = new Mysql();
		UConnPool connPool = new UConnPool();
		Connection conn1 = connPool.getConn();			
		Statement stmt = null;
		
		try {
			stmt = conn1.createStatement();
			for (int i = 0; i < tables.size(); i++) {
				tn = (String)tables.get(i);
				dout("*************"+tn);
				tabStruct = getStruct(tn);
				for (int j = 0; j < tabStruct.size(); j++) {
					rec = (HashMap)tabStruct.get(j);
					field = (String)rec.get("field");
					if (formInfo.containsKey(new StringBuffer(tn).append("__").append(field).toString())) {
						// fieldRec is reused, but every key is rewritten for each selected column.
						fieldRec.put("formid", formInfo.get("formid"));
						fieldRec.put("field_name", field);
						fieldRec.put("field_show", field);
						fieldRec.put("field_type", "text");
						fieldRec.put("table_name", tn);
						sql = mysql.insertSql(fieldRec, "xmlform");
						dout(sql);
						stmt.addBatch(sql);
					}
				}
			}
			stmt.executeBatch();
		} catch(Exception e) {
			dout(e);
		} finally {
			try {
				stmt.close();
				connPool.returnConn(conn1);
			} catch (Exception e1) {
				dout(e1);
			}
		}
		return "ok";
	}
		
	public ArrayList getStruct( String tableName ) {
		// Doubling backticks keeps the name one quoted identifier: a`b becomes `a``b`. Callers
		// read each row's "field" entry as the column name.
		String sql = new StringBuffer("show columns from `").append(tableName.replace("`", "``")).append("`").toString();
		Misc m = new Misc(); 
		ArrayList tableStruct = m.connDatabase(sql);
		return tableStruct;
	}

	public ArrayList getAllTables() {
		Misc m = new Misc();
		String sql = "show tables";
		ArrayList allTables = m.connDatabase(sql);
		return allTables;
	}
	public ArrayList getFormList() {
		Misc m = new Misc(); 
		// Lists the form-name and table rows of every form, newest formid first, so a form's rows
		// arrive together.
		String sql = "select formid, field_name, sdefault, field_type from xmlform where field_name = '_formname' or field_name like '_table%' order by formid desc, field_name";
		ArrayList formList = m.connDatabase(sql);
		return formList;
	}

	public ArrayList getTranslation2(String lookupid) {
		String id = toNumber(lookupid);
		if (id == null) return new ArrayList();
		Misc m = new Misc(); 
		// Joins a lookup entry to its language rows by name, limited to page 0.
		String sql = "select a.category, a.name as field_show, b.language, b.content, b.page, b.name, b.language_id from lookup as a, language as b where b.page = 0 and a.name = b.name and lookup_id = " + id;
		ArrayList translation = m.connDatabase(sql);
		return translation;
	}

	public ArrayList getFormId2(String lookupid) {
		String id = toNumber(lookupid);
		if (id == null) return new ArrayList();
		Misc m = new Misc(); 
		// The constant 0 as formid gives the same columns as getFormId, with 0 matching the page
		// used by getTranslation2.
		String sql = "select category, name as field_show, 0 as formid from lookup where lookup_id = " + id;
		ArrayList xmlform = m.connDatabase(sql);
		return xmlform;
	}
	
	public ArrayList getTranslation(String xmlformid) {
		String id = toNumber(xmlformid);
		if (id == null) return new ArrayList();
		Misc m = new Misc(); 
		// A language row belongs to a form field when its page equals the form id and its name
		// equals the field's field_show.
		String sql = "select a.field_name, a.field_show, a.sdefault, b.language, b.content, b.page, b.name, b.language_id from xmlform as a, language as b where a.formid = b.page and a.field_show = b.name and xmlform_id = " + id;
		ArrayList translation = m.connDatabase(sql);
		return translation;
	}

	public ArrayList getFormId(String xmlformid) {
		String id = toNumber(xmlformid);
		if (id == null) return new ArrayList();
		Misc m = new Misc(); 
		String sql = "select field_name, field_show, sdefault, formid from xmlform where xmlform_id = " + id;
		ArrayList xmlform = m.connDatabase(sql);
		return xmlform;
	}

	/**
	 * Trims and parses as a long, returning its canonical decimal text: " 007 " gives "7". Null,
	 * non-numeric or out-of-range input gives null, which every caller turns into an empty list.
	 */
	private static String toNumber(String value) {
		if (value == null) return null;
		try {
			return String.valueOf(Long.parseLong(value.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
