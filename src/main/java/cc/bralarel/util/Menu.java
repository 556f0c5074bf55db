/*
 * Builds the navigation menu as a DOM document from rightindex rows and renders it through an XSL
 * stylesheet into a JSP page. showMenu drives the flow: it loads rows into _menu, for the ALL flag
 * loads the edited user's granted rights into _userRight, and turns the rows into menu, category,
 * operation and app elements with getMenuDoc. It then localizes the show texts and transforms.
 * _userRight must be filled before getMenuDoc, since createElement reads it to mark granted ids as
 * checked.
 */
package cc.bralarel.util;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.user.UserInformation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Menu extends DebugOutput{
	/**
	 * Rows from the last successful getUserMenu or getCompleteMenu call; null until one of them
	 * succeeds.
	 */
	ArrayList _menu = null;
	/**
	 * Maps each right_id granted to the user named in the username request parameter to that
	 * username; only the keys are read.
	 */
	HashMap _userRight = new HashMap();
	String _lastGet = "";
	private Element createTag(Document doc, String show, String tagname) {
		Element eshow = doc.createElement(tagname);
		eshow.appendChild(doc.createTextNode(show));
		return eshow;
	}

	/**
	 * Wraps the text in a show child; the id attribute is set only for a non-null id, and
	 * checked="yes" is added when that id is in _userRight.
	 */
	private Element createElement(Document doc, String ElementName, String id, String category) {
		Element ecategory = doc.createElement(ElementName);
		Element eshow = createTag(doc, category, "show");
		ecategory.appendChild(eshow);
		Attr attr = doc.createAttribute("id");
		if (id != null) {
			attr.setValue(id);
			ecategory.setAttributeNode(attr);
		}
		if (_userRight.containsKey(id)) {
			Attr attr2 = doc.createAttribute("checked");
			attr2.setValue("yes");
			ecategory.setAttributeNode(attr2);
		}
		return ecategory;
	}

	private void generateUserRight(HttpServletRequest request) {
		// Cleared first so rights loaded by an earlier call on this instance do not carry over.
		_userRight.clear();
		String username = request.getParameter("username");

		String sql = "select username, right_id from userright where username = ?";
		UConnPool connPool = new UConnPool();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		Misc util = new Misc();

		try {
			conn = connPool.getConn();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, username);
			dout(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				_userRight.put(rs.getString("right_id"), rs.getString("username"));
			}
			dout(_userRight);
		}
		catch(Exception e) {
			dout(e);
		}
		finally {
			try {
				rs.close();
				stmt.close();
				connPool.returnConn(conn);
			}
			catch (Exception ex) {
				dout(ex);
			}
		}
	}

	/**
	 * Returns null if building or joining the rights form throws.
	 */
	private Document addDataRight(Document menuDoc, HttpServletRequest request){
		Document doc = null;
		try{
			UserInformation ui = new UserInformation();
			FormUtil formUtil = new FormUtil();
			Document userRightDoc = ui.createRightForm(request.getParameter("username"));
			doc = formUtil.joinXml(menuDoc, userRightDoc);
		}
		catch (Exception e) {
			dout(e);
		}
		return doc;
	}
	
	public void showMenu (HttpServletRequest request, JspWriter wri, String flag) {
		UseCookie uc = new UseCookie();
		// Either case of all loads every menu row; any other flag loads only the rights granted to
		// the username cookie.
		if (flag.equals("all") || flag.equals("ALL")) {
			getCompleteMenu();
		}
		else {
			getUserMenu(uc.getCookie(request, "username"));
		}
		ReadProp prop = new ReadProp("cc.bralarel.base.config");
		String xsl = null;
		// Only the upper-case ALL selects 99b.xsl and the extras below; lower-case all shows the
		// full menu with the plain 99.xsl. flag must not be null.
		if (flag.equals("ALL")) {
			xsl = prop.getValue("xslpath") + "99b.xsl";
		}
		else {
			xsl = prop.getValue("xslpath") + "99.xsl";
		}
		String open = request.getParameter("open");
		if (open == null) open = "none";
		// Runs before getMenuDoc so granted operations come out checked; for other flags
		// _userRight keeps whatever an earlier ALL call on this instance loaded.
		if (flag.equals("ALL")) {
			generateUserRight(request);
		}
		Document menuDoc = getMenuDoc(_menu, open);
		if (flag.equals("ALL")) {
			menuDoc = addUserName(menuDoc, request);
			menuDoc = addDataRight(menuDoc, request);
			dout(menuDoc);
		}
		
		// Show texts are replaced by page 99 captions in the cookie's language, english when the
		// cookie is absent.
		String language = uc.getCookie(request, "language", "english");
		SelectLanguage selectLanguage = new SelectLanguage();
		HashMap langInfo = selectLanguage.get(language, 99);
		FormUtil fu = new FormUtil();
		menuDoc = fu.updateShow(menuDoc, langInfo);
		XmlTool.transform(xsl, menuDoc, wri);
	}

	private Document addUserName(Document doc, HttpServletRequest request) {
		Element menu = doc.getDocumentElement();
		// Takes the username request parameter, the same one generateUserRight queries, not the
		// cookie.
		Element eusername = createTag(doc, request.getParameter("username"), "username");
		menu.appendChild(eusername);
		return doc;
	}

	public Document getMenuDoc(ArrayList menu, String open) {
		HashMap rec = null;
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
			Element emenu = doc.createElement("menu");
			Element eopen = createTag(doc, open, "open");
			Element ecategory = doc.createElement("category");
			Element eoperation = null;
			Element eapp = null;
			Element elink = null;
			emenu.appendChild(eopen);
			String category = "";
			String id = "";
			String link = "";
			String show = "";

			for (int i=0; i<menu.size(); i++) {
				rec = (HashMap)menu.get(i);
				// A new category element starts whenever the category differs from the previous
				// row's, so each category should be contiguous: categories A, A, B, A give three
				// elements A, B, A.
				if (!category.equals((String)rec.get("category"))) {
					if (!category.equals("")) {
						emenu.appendChild(ecategory);
					}
					category = (String)rec.get("category");
					ecategory = createElement(doc, "category", category, category);
				}
				id = (String)rec.get("right_id");
				show = (String)rec.get("operation_name");
				eoperation = createElement(doc, "operation", id, show);
				link = (String)rec.get("link");
				elink = createTag(doc, link, "link");
				// Rows from getUserMenu have no application_id column, so their app elements get
				// no id attribute.
				id = (String)rec.get("application_id");
				show = (String)rec.get("application");
				eapp = createElement(doc, "app", id, show);
				eoperation.appendChild(elink);
				eoperation.appendChild(eapp);
				ecategory.appendChild(eoperation);
				dout((String)rec.get("application"));
			}
			// Appends the last group; for an empty menu this is the bare category element made
			// before the loop.
			emenu.appendChild(ecategory);
			doc.appendChild(emenu);
			dout(doc);
		}
		catch (Exception e) {
			// If menu is null the exception is only logged and the document comes back without a
			// root element.
			dout(e);
		}
		return doc;
	}

	public ArrayList getMenu() {
		return _menu;
	}

	public static void main(String[] args){
		Menu m = new Menu();
		m.getUserMenu("sampleuser");
		Document doc = m.getMenuDoc(m.getMenu(), "customer");
	}

	/**
	 * get customized menu for the user.
	 */
	public ArrayList getUserMenu(String username) {
		_lastGet = "getUserMenu";
		// Joins rightindex with the user's granted rights and keeps only rows with menu = 1, in
		// order_by order.
		String sql = "select a.application, a.right_id, a.operation_name, a.category, a.link from rightindex a, userright b where a.menu = 1 and b.username = ? " +
						"and a.right_id = b.right_id " +
						"order by a.order_by";
			UConnPool connPool = new UConnPool();
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;

			Misc util = new Misc();

			try {
				conn = connPool.getConn();
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, username);
				dout(sql);
				rs = stmt.executeQuery();
				// _menu is replaced only when the query succeeds; after a failure it keeps its
				// earlier rows.
				_menu = util.ResultSet2ArrayList(rs);
			}
			catch(Exception e) {
				dout(e);
			}
			finally {
				try {
					rs.close();
					stmt.close();
					connPool.returnConn(conn);
				}
				catch (Exception ex) {
					dout(ex);
				}
			}
			return _menu;
	}

	public synchronized ArrayList getCompleteMenu() {
		_lastGet = "getCompleteMenu";
		// menu >= 0 also takes rows with menu 0, which getUserMenu leaves out; with no parameters
		// a plain Statement is enough.
		String sql = "select * from rightindex where menu >= 0 order by order_by";
			UConnPool connPool = new UConnPool();
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;

			Misc util = new Misc();

			try {
				conn = connPool.getConn();
				stmt = conn.createStatement();
				dout(sql);
				rs = stmt.executeQuery(sql);
				_menu = util.ResultSet2ArrayList(rs);
			}
			catch(Exception e) {
				dout(e);
			}
			finally {
				try {
					rs.close();
					stmt.close();
					connPool.returnConn(conn);
				}
				catch (Exception ex) {
					dout(ex);
				}
			}
			return _menu;
	}
}
