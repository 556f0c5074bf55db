/*
 * Builds purchase and material-issue forms, and records purchases, payments, plot receipts and
 * material withdrawals in the database. The form builders load a base XML form and fill its select
 * elements with options from Misc queries. The material views also append a Query element of Row
 * children, then run an XSL transform that writes to the given Writer. addPurchase numbers an
 * order and runs stocking, then plot, accounting and the order insert; each of the last three runs
 * only if the step before it returned true. pay and confirmPurchase do per-id work first and
 * collect UPDATE statements, which run as one batch only after every checked id succeeds.
 */
package cc.bralarel.crm;

import cc.bralarel.user.Validate;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.SelectLanguage;
import cc.bralarel.util.UseCookie;
import cc.bralarel.util.XmlAddData;
import cc.bralarel.util.XmlTool;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Calls inherited addStocking, setAccount, addAccounting and dout from Stocking or its ancestors.
 */
public class Purchase extends Stocking{
	/**
	 * 
	 * @param request	=Servlet Request
	 * @param hash		= key and values is from a legality hash
	 * @param mess		= messages array list
	 * @return Document
	 */
	public Document createPurchaseForm(HttpServletRequest request, HashMap hash, ArrayList mess){
		// Three full-table queries feed three lookups, which look for select elements named
		// account_id, handler_id and contact_id. The form must contain those elements for the
		// options to land anywhere.
		Right r = new Right();
		Misc mi = new Misc();
		String sql = "select account_id, account from account where account_type='distributor' order by account_id desc";
		String userSql = "select username, realname, user_id from userinfo";
		String contactSql = "select last_name, first_name, contact_id, account_id from contact";
		dout(sql);
		// The form is built before the lookups run because each helper searches this document for
		// its select element.
		Document doc = r.createFormWithRight(request, 69, hash, mess, null);
		ArrayList array = mi.connDatabase(sql);
		ArrayList userArray = mi.connDatabase(userSql);
		ArrayList contactArray = mi.connDatabase(contactSql);
		this.addAccountLookup(doc, array);
		this.addUserLookup(doc, userArray);
		this.addContactLookup(doc, contactArray);
		dout("================= add lookup ok =================");
		dout(doc);
		dout("================= add lookup ok =================");
		return doc;
	}
	
	/**
	 * Adds one show child per distributor account, with the account name as text and the id as the
	 * value attribute. The query orders rows by account_id descending, so the highest id appears
	 * first.
	 */
	private Document addAccountLookup(Document doc, ArrayList array){
		Node n = XmlTool.findNode(doc, "select", "name", "account_id");
		Element efield = (Element) n;
		for(int i=0; i < array.size(); i++){
			HashMap ha = (HashMap) array.get(i);
			String account_id = (String) ha.get("account_id");
			String account = (String) ha.get("account");
			XmlTool.setXmlTag(doc, "show", efield, account, "value", account_id);
		}
		return doc;
	}
	/**
	 * Each label is realname, then username in parentheses, with a trailing space; realname
	 * "Admin" and username "admin" give "Admin ( admin ) ". The material forms reuse this method
	 * too.
	 */
	private Document addUserLookup(Document doc, ArrayList userArray){
		Node userField = XmlTool.findNode(doc, "select", "name", "handler_id");
		Element userElement = (Element) userField;
		for(int i=0; i < userArray.size(); i++){
			HashMap ha = (HashMap) userArray.get(i);
			String username = ((String) ha.get("realname")) +" ( "+((String) ha.get("username")) + " ) ";
			String user_id = (String) ha.get("user_id");
			XmlTool.setXmlTag(doc, "show", userElement, username, "value", user_id);
		}
		return doc;
	}
	/**
	 * A null name part becomes empty text rather than the word null. For example, last name
	 * "Smith" with no first name gives "Smith ", and a contact with neither name gives " ".
	 */
	private Document addContactLookup(Document doc, ArrayList contactArray){
		Node contactField = XmlTool.findNode(doc, "select", "name", "contact_id");
		Element contactElement = (Element) contactField;
		for(int i=0; i < contactArray.size(); i++){
			HashMap ha = (HashMap) contactArray.get(i);
			String first_name = (String) ha.get("first_name");
			String last_name = (String) ha.get("last_name");
			String account_id = (String) ha.get("account_id");
			if(first_name==null) first_name = "";
			if(last_name==null) last_name = "";
			String contact = last_name +" "+ first_name;
			String contact_id =  (String) ha.get("contact_id");
			// This setXmlTag form returns the new show element, so createAttr can then put both
			// the value and account_id attributes on it.
			Element show = XmlTool.setXmlTag(doc, "show", contactElement, contact);
			XmlTool.createAttr(doc, show, "value", contact_id, "account_id", account_id);
		}
		return doc;
	}
	/**
	 * 
	 * @param request=	Servlet Request
	 * @param formInfo  = order form values
	 * @param commList  = commodity list 
	 * @return order_commodity_id
	 */
	public int addPurchase(HttpServletRequest request, HashMap formInfo, ArrayList commList){
		Plot plot = new Plot();
		float total = 0;
		// amount_total is rounded to a whole number and stored back as a string: "123.6" becomes
		// "124" and "12.5" becomes "13". If the value is null or unparseable, parseFloat throws
		// and the original value stays in formInfo.
		String amount_total = (String) formInfo.get("amount_total");
		try{
			total = Float.parseFloat(amount_total);
			formInfo.put("amount_total", String.valueOf(Math.round(total)));
		}catch(Exception ep){
			dout("dout from Purchase class addPurchase method: total can not parse to float");
		}
		dout("dout from Stocking class addPurchase method");
		dout(formInfo);
		dout("dout from Stocking class addPurchase method");
		Mysql mysql = new Mysql();
		// Two keys are drawn for order_commodity: order_commodity_id, which is also the return
		// value, and the id column.
		int order_commodity_id = mysql.getMinNextVal("order_commodity","order_commodity_id");
		int order_id = mysql.getMinNextVal("order_commodity","id");
		UseCookie uc = new UseCookie();
		String userid = uc.getCookie(request,"userid");
		formInfo.put("user_id", userid);
		formInfo.put("order_commodity_id", String.valueOf(order_commodity_id));
		formInfo.put("id", String.valueOf(order_id));
		// Account.addAdder and setAccount both return the map that every later step uses, so their
		// results must be reassigned.
		formInfo = Account.addAdder(request, formInfo);
		//------ set account_id value from account
		formInfo = this.setAccount(formInfo);
		//------ add stocking begin-----
		HashMap hash = this.addStocking(request, formInfo, commList);
		dout("add stocking ok");
		dout(formInfo);
		dout(hash);
		//------ add stocking end-----
		//------- add plot begin -----
		formInfo.put("order_or_sales", "purchase");
		// If addPlot or addAccounting returns false, the order row is not inserted, but stocking
		// work already done stays in place.
		if(plot.addPlot(formInfo, commList, hash, "stocking")){
			//------- add plot end -----
			if(this.addAccounting(formInfo,true))
				XmlAddData.insertData(formInfo, "order_commodity");
		
		}
		// The id is returned whether or not the order insert ran, so this value alone does not
		// tell the caller the purchase was stored.
		return order_commodity_id;
	}
	/**
	 * 
	 * @param request	=	Servlet Request
	 * @param formInfo  =	form values with the checked "dcb" boxes
	 * return  true
	 */
	public boolean pay(HttpServletRequest request, HashMap formInfo){
		Mysql m = new Mysql();
		XmlAddData data = new XmlAddData();
		Validate valid = new Validate();
		ArrayList al = Misc.getCheckboxInfo(formInfo, "dcb");
		ArrayList array = new ArrayList();
		try{
			// Nothing is paid unless Validate.judge accepts the request for this right code; a
			// refusal returns false.
			if(valid.judge(request, "1301115")){
				for(int i=0; i <al.size();i++){
					//----- update ------
					String order_commodity_id = (String) al.get(i);
					// A checked value that is not an integer ends the whole call with false before
					// the batch runs.
					if(!this.isId(order_commodity_id))
						return false;
					// The row is matched on the negated checked value, so checked "5" matches
					// order_commodity_id -5. payAmount uses the same negation, so both address the
					// same row.
					String sql = "update order_commodity set amount_paid=amount_actual, amount_owning=0 where order_commodity_id = -"+order_commodity_id;
					dout(sql);
					// payAmount must run before the batch because it reads amount_owning, which
					// the UPDATE sets to 0. With ids 5 and 7, both accounting rows are written,
					// then both updates run in one batch. If 7 fails, false is returned after the
					// row for 5 was written and no update has run.
					if(this.payAmount(request, formInfo, order_commodity_id))
						array.add(sql);
					else
						return false;
				}
				data.operationBatch(array);
				return true;
			}else{
				dout("*********************update failed!");
				return false;
			}
		}
		catch(Exception ep){
			dout(ep);
			dout("*********************update failed!");
			return false;
		}
	}
	/*
	 * record the owed amount of an order as a purchase accounting entry
	 */
	private boolean payAmount(HttpServletRequest request, HashMap formInfo, String order_id){
		// Reads the order's account and amount_owning and inserts one accounting row for that
		// amount. The row has in_out_flag "n" and type purchase, and points back to
		// order_commodity through the unnegated id. For id 5 the description is "5-" followed by
		// the account.
		UseCookie uc = new UseCookie();
		HashMap ha = new HashMap();
		Mysql mysql = new Mysql();
		try{
			String user_id = uc.getCookie(request, "username");
			String userid = uc.getCookie(request, "userid");
			// A fresh accounting id is drawn from the sequence before the row is built.
			int accounting_id = mysql.getNextVal("accounting_id");
			String sql = "select account, amount_owning from order_commodity where order_commodity_id=-"+order_id;
			HashMap hash = Misc.getHash(sql);
			String account = (String) hash.get("account");
			String amount = (String) hash.get("amount_owning");
			ha.put("accounting_id", String.valueOf(accounting_id));
			ha.put("handler_id", userid);
			ha.put("ref_id", order_id);
			ha.put("ref_table", "order_commodity");
			ha.put("in_out_flag", "n");
			ha.put("accounting_type", "purchase");
			ha.put("description", order_id+"-"+account);
			ha.put("amount", amount);
			ha = Account.addAdder(request, ha);
			XmlAddData.insertData(ha, "accounting");
			return true;
		}catch(Exception ep){
			dout(ep);
			return false;
		}
	}
	//-------------- for receiving request--------
	public boolean confirmPurchase(HttpServletRequest request, HashMap formInfo){
		// Uses "cb" as the default checkbox prefix; the three-argument form accepts any prefix.
		return confirmPurchase(request, formInfo, "cb");
	}
	public boolean confirmPurchase(HttpServletRequest request, HashMap formInfo, String checkboxHeader){
		Mysql m = new Mysql();
		XmlAddData data = new XmlAddData();
		Validate valid = new Validate();
		UseCookie uc = new UseCookie();
		String username = uc.getCookie(request, "username");
		ArrayList al = Misc.getCheckboxInfo(formInfo, checkboxHeader);
		ArrayList array = new ArrayList();
		try{
			for(int i=0; i <al.size();i++){
				//----- update ------
				String plot_id = (String) al.get(i);
				if(!this.isId(plot_id))
					return false;
				// Marks the plot receiveok and stamps the modifier with the escaped username
				// cookie and the database time.
				String sql = "update plot set status='receiveok', who_modify = '"+this.escape(username)+"', modified_time = now() where plot_id = "+plot_id;
				//add the received plot to the commodity inventory first
				if(this.setStockingsNum(request, plot_id)){
					dout(sql);
					array.add(sql);
				}else
					return false;
			}
			data.operationBatch(array);
			return true;
		}
		catch(Exception ep){
			dout(ep);
			dout("*********************update failed!");
			return false;
		}
	}
	/*
	 * add the received plot to the commodity inventory
	 */
	private boolean setStockingsNum(HttpServletRequest request, String plot_id){
		// Joins the plot to its commodity to get the name and commodity_type. Type "plot" adds
		// net_size to inventory, and type "reprocess" adds quantity. Any other type, or no row,
		// returns false, which stops confirmPurchase.
		String sql = "select commodity, commodity_type from commodity, plot where commodity.commodity_id = plot.commodity_id and plot_id = "+plot_id;
		HashMap hash = Misc.getHash(sql);
		String type = (String) hash.get("commodity_type");
		String commodity = (String) hash.get("commodity");
		// Both branches pass true as calArea to exsist, so the existence check also requires width
		// to equal print_width.
		if(type!=null && type.equals("plot")){
			this.dout("calArea is true");
			//inventory grows by the net size of the plot
			return this.add(request, commodity, plot_id, this.exsist(commodity, plot_id, true), true);
		}else if(type!=null && type.equals("reprocess")){
			this.dout("calArea is false");
			//inventory grows by the quantity of the plot
			return this.add(request, commodity, plot_id, this.exsist(commodity, plot_id, true), false);
		}else
			//neither plot nor reprocess, return false;
			return false;
	}
	/**
	 * judge if commodity is exsist
	 * @param commodity
	 * @param plot_id
	 * return ok
	 */
	private boolean exsist(String commodity, String plot_id, boolean calArea){
		// With calArea, the check needs a for-sale ('s') commodity of the same name whose width
		// equals this plot's print_width. So a same-named commodity at another width counts as
		// absent, and add creates a new one. A null or empty result means absent.
		String sql = "";
		if(calArea)
			sql = "select commodity from commodity, plot where plot_id = "+plot_id+" and commodity.for_sale = 's' and commodity = '"+this.escape(commodity)+"' and width = print_width";
		else
			sql = "select commodity from commodity where commodity = '"+this.escape(commodity)+"' and commodity.for_sale = 's'";
		dout(sql);
		HashMap hash = Misc.getHash(sql);
		dout("---------------- dout form exsist method ------------");
		dout(hash);
		dout("---------------- dout form exsist method ------------");
		
		if(hash==null||hash.isEmpty()){
			dout("it is does not exsist");
			return false;
		}
		else{
			dout("it is does exsist");
			return true;
		}
	}
	/**
	 * @param commodity
	 * if commodity is exsist, size of plot plus it
	 * else create an commodity
	 * return ok
	 * @param plot_id
	 * @param exsist	= the commodity is exsist or not
	 * @param calArea = different value represent diffirent meaning
	 * 				 so please be awareable, current_inventory value is sum of using net_size if calArea is true
	 * 			     else is the num of using quantity
	 * @return is ok or not
	 */
	private boolean add(HttpServletRequest request, String commodity, String plot_id, boolean exsist, boolean calArea){
		// For a commodity that does not exist yet, inserts a new row whose current_inventory is
		// seeded by makeHash. For an existing one, builds an UPDATE that adds net_size or quantity
		// to current_inventory and print_length to length. For example, inventory 40 plus net_size
		// 12.5 gives 52.5.
		UseCookie uc = new UseCookie();
		XmlAddData data = new XmlAddData();
		Mysql mysql = new Mysql();
		String username = uc.getCookie(request, "username");
		String update = "";
		String sql = "";
		sql = "select plot.commodity_id, print_width, net_size, quantity, commodity_type, measure, made_in, lowest_inventory, lowest_price, cost, useable_inventory, valid_till from plot, commodity where plot_id = "+plot_id+" and plot.commodity_id = commodity.commodity_id";
		HashMap hash = Misc.getHash(sql);
		// The select does not return the commodity name, so the caller's name is added before
		// makeHash copies it.
		hash.put("commodity", commodity);
		HashMap ha = this.makeHash(hash,calArea);
		Account.addAdder(request, ha);
		dout(ha);
		try{
			if(!exsist){
				dout("commodity does not exsist");
				//create an commodity
				int commodity_id = mysql.getNextVal("commodity_id");
				ha.put("commodity_id", String.valueOf(commodity_id));
				dout(mysql.insertSql(ha, "commodity"));
				XmlAddData.insertData(ha, "commodity");
			}else{
				dout("commodity does exsist");
				//if exsist, plus the size of plot
				if(calArea)
				update = "update commodity, plot set current_inventory = current_inventory + net_size, length = length + "
					+"print_length, commodity.who_modify = '"+this.escape(username)+"', commodity.modified_time = now() " 
					+ "where commodity = '" + this.escape(commodity) + "' and plot_id = " +plot_id
					+ " and width = print_width and for_sale = 's'";
				else
					update = "update commodity, plot set current_inventory = current_inventory + quantity, length = length + "
					+"print_length, commodity.who_modify = '"+this.escape(username)+"', commodity.modified_time = now() " 
					+ "where commodity = '" + this.escape(commodity) + "' and plot_id = " +plot_id
					+ " and width = print_width and for_sale = 's'";
				dout(update);
			}
			data.operationData(update);
			return true;
		}catch(Exception ep){
			return false;
		}
	}
	/**
	 * Maps the plot and commodity columns onto a new commodity row. width comes from print_width,
	 * and for_sale is forced to "s" so later exsist checks can find the row. current_inventory
	 * starts at net_size when calArea is set, otherwise at quantity.
	 */
	private HashMap makeHash(HashMap hash, boolean calArea){
		HashMap ha = new HashMap();
		ha.put("commodity", (String)hash.get("commodity"));
		ha.put("commodity_type", (String)hash.get("commodity_type"));
		ha.put("measure", (String)hash.get("measure"));
		ha.put("made_in", (String)hash.get("made_in"));
		ha.put("lowest_inventory", (String)hash.get("lowest_inventory"));
		ha.put("lowest_price", (String)hash.get("lowest_price"));
		ha.put("cost", (String)hash.get("cost"));
		ha.put("useable_inventory", (String)hash.get("useable_inventory"));
		ha.put("valid_till", (String)hash.get("valid_till"));
		ha.put("width", (String)hash.get("print_width"));
		ha.put("for_sale", "s");
		if(calArea)
			ha.put("current_inventory", (String)hash.get("net_size"));
		else
			ha.put("current_inventory", (String)hash.get("quantity"));
		
		return ha;
	}
	//-------------- ok for receiving request--------
	/*
	 * for create material sale form
	 * */
	public Document showSelected(HttpServletRequest request, String getMaterialId, String xsl, Writer out){
		HashMap ha = new HashMap();
		// Parsing to long and back normalizes the id, so " 0042 " becomes "42". A non-numeric id
		// throws NumberFormatException out of this method.
		getMaterialId = String.valueOf(Long.parseLong(getMaterialId.trim()));
		String sql = "select * from getmaterial where getmaterial_id = "+getMaterialId;
		String sql2 = "select * from getmaterial_ref where getmaterial_id = "+ getMaterialId;
		ha = Misc.getHash(sql);
		ArrayList al = Misc.connDatabase(sql2);
		Document doc = this.showSelected(request, al, ha, xsl, out);//<Query><Row><commodity_id> ...........
		return doc;
	}
	
	/*
	 * for create material sale form
	 * */
	private Document showSelected(HttpServletRequest request, ArrayList al, HashMap hash, String xsl, Writer out){
		// Loads the saved header values into the form, adds the user lookup and builds Query rows
		// from the saved ref rows. It then transforms the document into out, returning it after it
		// has been written.
		XmlTool xt = new XmlTool();
		FormUtil formUtil = new FormUtil();
		String userSql = "select username, realname, user_id from userinfo";
		ArrayList userArray = Misc.connDatabase(userSql);
		Document doc = formUtil.updateAndTransform(request, 106, hash, null);
		this.addUserLookup(doc, userArray);
		getSelected(request, doc, al);
		String xslname = formUtil.getXsl(xsl);
		dout(doc);
		xt.transform(xslname, doc, out);
		return doc;
	}
	/*
	 * for create material sale form
	 * */
	public Document showSelected(HttpServletRequest request, HashMap hash, String xsl, Writer out){
		// Delegates with null messages.
		return this.showSelected(request, hash, null, xsl, out);
	}
	/*
	 * for servlet create material
	 * */
	public Document showSelected(HttpServletRequest request, HashMap hash, ArrayList mess, String xsl, Writer out){
		// Starts a new form with handler_id and who_get set to the current userid cookie. Its rows
		// come from the checked boxes in hash, not from saved data.
		XmlTool xt = new XmlTool();
		FormUtil formUtil = new FormUtil();
		HashMap formInfo = new HashMap();
		UseCookie uc = new UseCookie();
		String userid = uc.getCookie(request, "userid");
		formInfo.put("handler_id", userid);
		formInfo.put("who_get", userid);
		String userSql = "select username, realname, user_id from userinfo";
		ArrayList userArray = Misc.connDatabase(userSql);
		Document doc = formUtil.updateAndTransform(request, 106, formInfo, mess, null);
		this.addUserLookup(doc, userArray);
		getSelected(request, doc, hash);
		String xslname = formUtil.getXsl(xsl);
		dout(doc);
		xt.transform(xslname, doc, out);
		return doc;
	}
	
	
	/**
	 * Always appends a Query element, even when there are no rows. Otherwise a header row comes
	 * first, then one Row per saved ref row whose quantity parses as a float. Rows that fail the
	 * check are skipped silently, and each row uses its own saved commodity, measure and width
	 * without a further query.
	 */
	private Document getSelected(HttpServletRequest request, Document document, ArrayList al){
		Element rootElement = document.getDocumentElement();//root<record id="cn, en">
		Element query = document.createElement("Query");
		rootElement.appendChild(query);
		if( al == null || al.isEmpty()){
			// the stocking is empty
			return document;
		}else{
			this.dout("size: "+ al.size());
			Element firstrow = this.createFirstRow(request, document);//<Row><commodity_id><commodity>
			query.appendChild(firstrow);
			for(int i=0; i<al.size(); i++){
				HashMap hash = (HashMap) al.get(i);
				String id = (String) hash.get("commodity_id");
				String num = (String) hash.get("quantity");
				if(this.isNum(num)){
					Element row = this.createRow(document, hash, id, num);
					query.appendChild(row);
				}
			}
			return document;
			
		}
		
	}
	
	/**
	 * The quantity for checked id 17 is read from field "cb17". cb17 = "3.5" gives a row for
	 * commodity 17 with number 3.5, and createRow runs one query per accepted id.
	 */
	private Document getSelected(HttpServletRequest request, Document document, HashMap hash){
		ArrayList al = Misc.getCheckboxInfo(hash);
		Element rootElement = document.getDocumentElement();//root<record id="cn, en">
		Element query = document.createElement("Query");
		rootElement.appendChild(query);
		if( al == null || al.isEmpty()){
			// the stocking is empty
			return document;
		}else{
			this.dout("size: "+ al.size());
			Element firstrow = this.createFirstRow(request, document);//<Row><commodity_id><commodity>
			query.appendChild(firstrow);
			for(int i=0; i<al.size(); i++){
				String id = (String) al.get(i);
				String num = (String) hash.get("cb"+id);
				if(this.isNum(num) && this.isId(id)){
					Element row = this.createRow(document, id, num);
					query.appendChild(row);
				}
			}
			return document;
			
		}
		
	}
	/*
	 * is the string an integer id?
	 * */
	private boolean isId(String id){
		// Accepts whatever Long.parseLong accepts after trimming: " 12 " and "-3" pass, while
		// "12.0" and "" fail.
		if(id == null)
			return false;
		try{
			Long.parseLong(id.trim());
			return true;
		}catch(Exception ep){
			return false;
		}
	}
	/*
	 * quote a text value for a sql string literal
	 * */
	private String escape(String value){
		// Doubles backslashes and single quotes, so O'Neil\ becomes O''Neil\\. A null input
		// returns null, which Java concatenation then writes as the text null.
		if(value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	/*
	 * is the string is a num?
	 * */
	private boolean isNum(String num){
		// Null or "" is rejected before parsing. Otherwise anything Float.parseFloat accepts
		// passes, such as "2.5", "-3", "1e2" and "NaN".
		if(num == null || num.equals("")){
			this.dout("contains nothing");
			return false;
		}
		else{
			try{
				Float.parseFloat(num);
				return true;
			}catch(Exception ep){
				this.dout(" can not parse to float");
				return false;
			}
		}
	}
	/*
	 * create <Row> of <commodity_id><commodity><width><number><measure>
	 * */
	private Element createFirstRow(HttpServletRequest request, Document document){
		UseCookie uc = new UseCookie();
		// The language comes from the language cookie and defaults to "english". The label for the
		// number column is looked up under the key "num".
		String language = uc.getCookie(request, "language", "english");
		SelectLanguage selectLanguage = new SelectLanguage();
		HashMap langInfo = selectLanguage.get(language, 106);
		Element row = document.createElement("Row");
		Element comm_id = document.createElement("commodity_id");
		Element comm = document.createElement("commodity");
		Element width = document.createElement("width");
		Element number = document.createElement("number");
		Element emeasure = document.createElement("measure");
		comm_id.appendChild(document.createTextNode((String)langInfo.get("commodity_id")));
		comm.appendChild(document.createTextNode((String)langInfo.get("commodity")));
		width.appendChild(document.createTextNode((String)langInfo.get("width")));
		number.appendChild(document.createTextNode((String)langInfo.get("num")));
		emeasure.appendChild(document.createTextNode((String)langInfo.get("measure")));
		row.appendChild(comm_id);
		row.appendChild(comm);
		row.appendChild(width);
		row.appendChild(number);
		row.appendChild(emeasure);
		return row;
	}
	/*
	 * create <Row> of <commodity_id><commodity><width><number><measure>
	 * select commodity, measure, width from commodity where commodity_id
	 * */
	private Element createRow(Document document, String id, String num){
		// Runs one query per selected id to fetch the commodity's name, measure and width.
		String sql = "select commodity, measure, width from commodity where commodity_id = "+id;
		HashMap hash = Misc.getHash(sql);
		return this.createRow(document, hash, id, num);
	}
	/*
	 * create <Row> of <commodity_id><commodity><width><number><measure>
	 * */
	private Element createRow(Document document, HashMap hash, String id, String num){
		// The child order commodity_id, commodity, width, number, measure must match
		// createFirstRow so the data rows line up with the header.
		Element row = document.createElement("Row");
		String commodity = (String) hash.get("commodity");
		String measure = (String) hash.get("measure");
		String width = (String) hash.get("width"); 
		Element comm_id = document.createElement("commodity_id");
		Element comm = document.createElement("commodity");
		Element ewidth = document.createElement("width");
		Element number = document.createElement("number");
		Element emeasure = document.createElement("measure");
		comm_id.appendChild(document.createTextNode(id));
		comm.appendChild(document.createTextNode(commodity));
		ewidth.appendChild(document.createTextNode(width));
		number.appendChild(document.createTextNode(num));
		emeasure.appendChild(document.createTextNode(measure));
		row.appendChild(comm_id);
		row.appendChild(comm);
		row.appendChild(ewidth);
		row.appendChild(number);
		row.appendChild(emeasure);
		return row;
	}
	//-------------- ok for material--------
	/*
	 * for material
	 * */
	public int getMaterial(HttpServletRequest request, HashMap hash, HashMap hm){
		Mysql mysql = new Mysql();
		XmlAddData data = new XmlAddData();
		// Every statement goes into one operationBatch: the ref inserts and inventory decrements
		// from addSelectedInfo first, then the getmaterial header insert. The new id is returned
		// whatever the batch does, and insertSql is called a second time only for logging.
		int getmaterial_id = mysql.getNextVal("getmaterial_id");
		int getmaterial_ref_id  = mysql.getNextVal("getmaterial_ref_id");
		ArrayList array = this.addSelectedInfo(getmaterial_id, hm);
		hash.put("getmaterial_id", String.valueOf(getmaterial_id));
		hash = Account.addAdder(request, hash);
		array.add(mysql.insertSql(hash, "getmaterial"));
		dout(mysql.insertSql(hash, "getmaterial"));
		data.operationBatch(array);
		return getmaterial_id;
	}
	
	/*
	 * build the getmaterial_ref inserts and inventory updates
	 * for the selected commodities whose num is a number
	 * return ArrayList
	 * */
	private ArrayList addSelectedInfo(int getmaterial_id, HashMap hash){
		// Each checked id with a numeric quantity adds two statements, a getmaterial_ref insert
		// followed by an inventory decrement. For example, cb17 = "3" yields an insert with
		// quantity 3 and "current_inventory - 3" for commodity 17. An empty selection returns an
		// empty list, so only the header is inserted.
		ArrayList al = Misc.getCheckboxInfo(hash);
		ArrayList array = new ArrayList();
		if( al == null || al.isEmpty()){
			// the stocking is empty
			return array;
		}else{
			this.dout("size: "+ al.size());
			for(int i=0; i<al.size(); i++){
				String id = (String) al.get(i);
				String num = (String) hash.get("cb"+id);
				if(this.isNum(num) && this.isId(id)){
					//----- update ------
					String sql = "update commodity set current_inventory = current_inventory - "+num+" where commodity_id = "+id;
					array.add(this.addSelectedSql(getmaterial_id, id, num));
					this.dout(sql);
					array.add(sql);
				}
			}
			return array;
			
		}
		
	}
	
	/**
	 * true if taking num of any selected commodity leaves its
	 * inventory at or below lowest_inventory
	 * */
	public boolean lowerInventory(HashMap hash){
		// Runs one query per checked id and returns true at the first commodity whose inventory,
		// after deducting num, is at or below its minimum. For example, current 10, num 4 and
		// lowest 6 gives 6 <= 6, so the result is true. With no selection or no numeric quantities
		// it returns false.
		ArrayList al = Misc.getCheckboxInfo(hash);
		if( al == null || al.isEmpty()){
			// the stocking is empty
			return false;
		}else{
			this.dout("size: "+ al.size());
			for(int i=0; i<al.size(); i++){
				String id = (String) al.get(i);
				String num = (String) hash.get("cb"+id);
				//current_inventory - num <= lowest_inventory
				if(this.isNum(num) && this.isId(id)){
					String cur_sql = "select commodity_id from commodity where (current_inventory - "+num+") <= lowest_inventory";
					cur_sql = cur_sql + " and commodity_id ="+id;
					dout(cur_sql);
					ArrayList array = Misc.connDatabase(cur_sql);
					if(array != null && !array.isEmpty())
						return true;
				}
			}
			return false;
			
		}
		
	}
	
	/**
	 * Copies the commodity's columns into a getmaterial_ref row, adding the quantity and both ids.
	 * Each call draws its own getmaterial_ref_id from the sequence.
	 */
	private String addSelectedSql(int getmaterial_id, String id, String num){
		Mysql mysql = new Mysql();
		int getmaterial_ref_id  = mysql.getNextVal("getmaterial_ref_id");
		String sql = "select commodity, measure, width, commodity_type, commodity_id from commodity where commodity_id = "+id;
		HashMap hash = Misc.getHash(sql);
		hash.put("quantity", num);
		hash.put("getmaterial_id", String.valueOf(getmaterial_id));
		hash.put("getmaterial_ref_id", String.valueOf(getmaterial_ref_id));
		String insert = mysql.insertSql(hash, "getmaterial_ref");
		dout(insert);
		return insert;
	}
	//-------------- for material--------
}
