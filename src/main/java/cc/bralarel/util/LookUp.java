/*
 * Reads and edits lookup rows, grouped by category, and their per-language captions in the
 * language table. Lookup rows are cached once in the static _arraylist, which getLookUp(String)
 * turns into a DOM select element. The form-driven methods instead query or change the database
 * directly through pooled connections. Names are stored with a leading "0" that addLookUp,
 * updateLookUp and deleteLookUp prepend and getLookUp(HashMap) strips, so callers pass and get the
 * bare name.
 */
package cc.bralarel.util;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LookUp extends BaseJB{
	/**
	 * Shared by all instances; each element is one lookup row as a column-name map, sorted by
	 * category then orderby. Nothing in this class clears it, so rows changed later through this
	 * class do not show up in it.
	 */
	static ArrayList _arraylist = new ArrayList();
	public LookUp() {
		loadLookUp();
	}
	public Element getLookUp(String name) {
		Document document = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needs at least one cached row, since get(0) throws on an empty list.
		HashMap hash = (HashMap) _arraylist.get(0);
		Object[] fields = hash.keySet().toArray();

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();
		}
		catch (Exception ep) {
			dout(ep);
		}

		Element select = document.createElement("select");
		XmlTool.createAttr(document, select, "name", name);
		for (int i = 0; i < _arraylist.size(); i++) {
			// Each cached row whose category equals name becomes one show element carrying its
			// lookup_id and name.
			if (((String)((HashMap)_arraylist.get(i)).get("category")).equals(name)) {
				Element show = document.createElement("show");
				XmlTool.createAttr(document, show, "value", (String)((HashMap)_arraylist.get(i)).get("lookup_id"),
								  "name", (String)((HashMap)_arraylist.get(i)).get("name"));
				show.appendChild(document.createTextNode((String)((HashMap)_arraylist.get(i)).get("name")));
				select.appendChild(show);
			}
		}
		document.appendChild(select);
		XmlTool xmltool = new XmlTool();
		try {
			// The built document is also written to standard output; a write failure is only
			// logged and the element is still returned.
			xmltool.write(document, System.out);
		}
		catch (Exception ep) {
			dout(ep);
		}
		return select;
	}

	public HashMap getLookUp(HashMap formInfo) {
		// The category entry is a lookup id; the name of that row is then the form key under which
		// the chosen lookup id sits.
		String catId = (String)formInfo.get("category");
		String getCatNameSql = "select name from lookup where id=?";
		HashMap hash = queryHash(getCatNameSql, new String[] {catId});
		String lookup = (String)formInfo.get((String)hash.get("name"));
		String getNameSql = "select name from lookup where id=?";
		HashMap hashName = queryHash(getNameSql, new String[] {lookup});
		String selectLookUpSql = "select * from lookup where id=?";
		// hashName and hashLookUp read the same row; queryHash gives an empty map when nothing
		// matches, so the later gets yield null.
		HashMap hashLookUp = queryHash(selectLookUpSql, new String[] {lookup});
		String languageId = (String)formInfo.get("language");
		dout("languageId ------------------");
		dout("languageId ------------------"+languageId);

		String getLangName = "select name from lookup where id=?";
		// The form's language is also a lookup id; its name and the lookup's stored name select
		// the matching language row.
		HashMap langName = queryHash(getLangName, new String[] {languageId});
		dout("language -----------------"+(String)langName.get("name"));
 		String langSql = "select * from language where language=?"+
		                 " and name=?";
		HashMap lang = queryHash(langSql, new String[] {(String)langName.get("name"), (String)hashName.get("name")});
		// att = language, content

		hashLookUp.putAll(lang);
		String lookupName = (String)hashLookUp.get("name");
		// Drops the first character, the "0" prefix, so a stored "0red" comes back as "red"; a
		// missing or empty name throws here.
		lookupName = lookupName.substring(1,lookupName.length());
		hashLookUp.put("name", lookupName);
		return hashLookUp;
	}

	/**
	 *add lookup and language form into the data base
	 *get in :category, orderby, name, show, language
	 */
	public void addLookUp(HashMap formInfo) {
		String cate = (String)formInfo.get("category");
		String order = (String)formInfo.get("orderby");
		// String concatenation, not a sum: category "3" and orderby "5" give id "35".
		String id = cate+order;
		HashMap lookup = new HashMap();
		HashMap language = new HashMap();
		// get category name
		String categorySql = "select name from lookup where category=\"category\" and lookup_id=?";
		// The form's category is the lookup_id of a row in the category named category; that row's
		// name is stored as the new row's category.
		HashMap category = queryHash(categorySql, new String[] {cate});

		lookup.put("category",(String)category.get("name"));
		lookup.put("id",id);
		lookup.put("name","0"+(String)formInfo.get("name"));
		lookup.put("orderby",order);
		// _table1 passes the table name to XmlAddData.insertData alongside the column values.
		lookup.put("_table1", "lookup");

		language.put("language",(String)formInfo.get("language"));
		language.put("content", (String)formInfo.get("show"));
		language.put("page", "0");
		language.put("name", "0"+(String)formInfo.get("name"));
		language.put("_table1", "language");
	    XmlAddData add = new XmlAddData();
		add.insertData(lookup);
		add.insertData(language);
	}

	public void updateLookUp(HashMap formInfo) {
		String language = (String)formInfo.get("language");
		String name = "0"+(String)formInfo.get("name");
		String content = (String)formInfo.get("content");

		String updateLookUpSql = "update lookup set orderby=? where category=? and name=?";
		dout("---------------------"+updateLookUpSql);
		// The caption is replaced by deleting the old language row here and inserting a fresh one
		// after the connection is returned.
		String deleteLangSql = " delete from language where language=? and page=0 and name=?";
		UConnPool connPool = new UConnPool();
		Connection connt = null;
	    connt = connPool.getConn();
		try {
			PreparedStatement st = connt.prepareStatement(updateLookUpSql);
			PreparedStatement langSt = connt.prepareStatement(deleteLangSql);
			st.setString(1, (String)formInfo.get("orderby"));
			st.setString(2, (String)formInfo.get("category"));
			st.setString(3, name);
			st.executeUpdate();
			dout("updateOk~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~``");
			langSt.setString(1, language);
			langSt.setString(2, name);
			langSt.executeUpdate();
			st.close();
			langSt.close();
		}
		catch (Exception ep)
		{
			// A failure is only logged, and the insert below still runs.
			dout(ep);
		}
		finally
		{
			connPool.returnConn(connt);
		}
		HashMap langInfo = new HashMap();
		langInfo.put("language",language);
		langInfo.put("content",content);
		langInfo.put("page","0");
		langInfo.put("name",name);
		langInfo.put("_table1", "language");
		XmlAddData add = new XmlAddData();
		add.insertData(langInfo);
	}

	public void deleteLookUp(HashMap formInfo) {

		String language = (String)formInfo.get("language");
		String name = "0"+(String)formInfo.get("name");
		String category = (String)formInfo.get("category");
		// Removes the lookup row and its page 0 caption for one language; captions in other
		// languages stay in place.
		String deleteLookUpSql = "delete from lookup where category=? and name=?";
		String deleteLangSql = " delete from language where language=? and page=0 and name=?";
		UConnPool connPool = new UConnPool();
		Connection connt = null;
		connt = connPool.getConn();
		try {
			PreparedStatement st = connt.prepareStatement(deleteLookUpSql);
			PreparedStatement langSt = connt.prepareStatement(deleteLangSql);
			st.setString(1, category);
			st.setString(2, name);
			st.executeUpdate();
			langSt.setString(1, language);
			langSt.setString(2, name);
			langSt.executeUpdate();
			st.close();
			langSt.close();
		}
		catch (Exception ep)
		{
			dout(ep);
		}
		finally
		{
			connPool.returnConn(connt);
		}
	}

	/**
	 * Runs one parameterized query on its own pooled connection and returns the first row as a
	 * column map, or an empty map when there are no rows or the query fails.
	 */
	private HashMap queryHash(String sql, String[] params) {
		HashMap hash = new HashMap();
		UConnPool connPool = new UConnPool();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = connPool.getConn();
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			ArrayList list = new Misc().ResultSet2ArrayList(rs);
			if (list != null && !list.isEmpty()) {
				hash = (HashMap)list.get(0);
			}
		}
		catch (Exception ep) {
			dout(ep);
		}
		finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				connPool.returnConn(conn);
			}
			catch (Exception ex) {
				dout(ex);
			}
		}
		return hash;
	}

	private void loadLookUp() {
		// Loads only while the cache is empty, so the first constructor pays for the query; an
		// empty result means the next constructor queries again.
		if (!_arraylist.isEmpty()) {
			return;
		}
		String sql = "select * from lookup order by category, orderby";
		_arraylist = Misc.connDatabase(sql);
	}

}
