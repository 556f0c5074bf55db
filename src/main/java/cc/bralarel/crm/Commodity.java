/*
 * Manages commodity records: it builds the commodity input form and category lists as XML
 * documents, adds, modifies and soft-deletes commodity rows together with their data-right and
 * category-reference entries, and builds a priced table of chosen line items from posted form
 * fields. In the pricing path, listCommodityChoosed loops over chosen ids, and changeValue reads
 * each line's fields, quotes them with checkStr, derives units and subtotal through calUnit and
 * calTol, and adds to amount_total in the shared formInfo map. Each line becomes one SELECT, and
 * the SELECTs are joined by union for ShowTable. combine replaces a commodity's composite parts
 * from a "count id;" list.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.HashArrayList;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.ShowTable;
import cc.bralarel.util.XmlAddData;
import cc.bralarel.util.XmlTool;

import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Commodity  extends BaseJB{

	private int _level = 0;
	ArrayList _arraylist = new ArrayList();

	public Document createCommodityForm(HttpServletRequest request,HashMap formInfo,ArrayList message,java.io.Writer out) throws Exception{
		Right right = new Right();
		// Builds form 23 through Right using the current request, then merges in category lookup
		// options for "commodity" starting from the top level of the category list.
		Document doc = right.createFormWithRight(request,23,formInfo,message,null);
		Category category = new Category();
		HashArrayList categoryList = category.getCategoryList("commodity");
		HashMap map = (HashMap)categoryList.getTopLevel();
		System.out.println("========================");
		System.out.println(map);
		System.out.println("========================");
		// addCategoryLookup returns the document, and the reassignment makes the later write and
		// transform use that result.
		doc = category.addCategoryLookup(categoryList,map,doc);
		XmlTool.write(doc,System.out);
		// With a null writer the XSL step is skipped and the caller only gets the document back.
		if(out != null){
			dout("=========== transform ============");
			FormUtil fu = new FormUtil();
			String xsl = fu.getXsl("addcommodity");
			XmlTool.transform(xsl,doc,out);
		}
		
		return doc;
	}

	public void deleteCommodity(HttpServletRequest request,HashMap formInfo){
		// Each checked id is parsed as an int; a non-numeric one throws, is caught below, and
		// stops the loop, while ids already handled stay changed.
		ArrayList commoArray = Misc.getCheckboxInfo(formInfo);
		Right right = new Right();

		UConnPool connPool = new UConnPool();
		Connection connt = null;
		try{
			connt = connPool.getConn();
			for(int i=0;i<commoArray.size();i++){
				int commodity_id = Integer.parseInt((String)commoArray.get(i));
				String sql = "select * from commodity where commodity_id="+commodity_id;
				// Deletion is soft: only when the backup of the current row succeeds are the data
				// right updated and for_sale set to 'd', the value getCommodityList excludes.
				if(XmlAddData.backup(request,sql,"commodity")){
					right.updateDataRight(null,"commodity",commodity_id,null);
					String sql2 = "update commodity set for_sale='d' where commodity_id="+commodity_id;
					dout(sql2);
					PreparedStatement ps = connt.prepareStatement(sql2);
					ps.executeUpdate();
					ps.close();
					dout("delete commodity is ok");
				}
			}
		}catch(Exception ep){
			dout(ep);
		}finally{
			try{
				// Runs in finally so the connection goes back to the pool after a failure too;
				// connt is still null if getConn threw.
				connPool.returnConn(connt);
			}catch(Exception ep){
				dout(ep);
			}
		}
	}

	/**
	 * The next commodity_id is reserved first so the data right, the category reference and the
	 * inserted row all share it; any exception returns false, and steps already done are not
	 * undone.
	 */
	public boolean addCommodity(HttpServletRequest request, HashMap formInfo){
		try{
			Mysql mysql = new Mysql();
			int commodity_id = mysql.getNextVal("commodity_id");
			formInfo.put("commodity_id",String.valueOf(commodity_id));
			// Uses the map returned by addAdder for every later step.
			formInfo = Account.addAdder(request,formInfo);
			String category_id = (String)formInfo.get("category_id");
			Right right = new Right();
			right.addDataRight(request,"commodity",commodity_id,formInfo);

			Category category = new Category();
			category.addCategoryRef(request,"commodity",commodity_id,category_id);
			
			XmlAddData.insertData(formInfo,"commodity");
			return true;
		}catch(Exception ep){
			dout(ep);
			return false;
		}
	}
	
	/**
	 * commodity_id must be present and numeric, or NumberFormatException leaves the method; the
	 * update SQL is built first, but it runs only after rights and category references are
	 * changed.
	 */
	public void modiCommodity(HttpServletRequest request,HashMap formInfo){
		Mysql mysql = new Mysql();
		formInfo = Account.addModifier(request,formInfo);
		String category_id = (String)formInfo.get("category_id");
		int commodity_id = Integer.parseInt((String)formInfo.get("commodity_id"));
		
		String sql = mysql.updateSql(formInfo,"commodity","commodity_id");
		dout(sql);

		Right right = new Right();
		right.updateDataRight(request,"commodity",commodity_id,formInfo);
		Category category = new Category();
		category.modiCategoryRef(request,"commodity",commodity_id,category_id);
		
		XmlAddData xa = new XmlAddData();
		xa.operationData(sql);
	}

	/**
	 * Merges the commodity row, its category_id from category_ref and the data-right fields into
	 * one map; later putAll calls win on duplicate keys, so right fields overwrite commodity
	 * columns of the same name.
	 */
	public HashMap getCommodityHashMap(int commodity_id){
		String sql = "select * from commodity where commodity_id="+commodity_id;
		String categorySql = "select category_id from category_ref where ref_table='commodity' and ref_id="+commodity_id;
		Misc misc = new Misc();
		HashMap formInfo = misc.getHash(sql);
		HashMap cateInfo = misc.getHash(categorySql);
		Right right = new Right();
		HashMap rightInfo = right.getDataRight("commodity",commodity_id);
		formInfo.putAll(cateInfo);
		formInfo.putAll(rightInfo);
		return formInfo;
	}

	public void getCommodityList(){
		Misc misc = new Misc();
		// Joins category_ref to commodity on ref_id and leaves out rows soft-deleted with for_sale
		// 'd'.
		String sql = "select category_id, category_ref_id, ref_id, commodity_id, commodity, commodity_type, measure, current_inventory, made_in, lowest_inventory, lowest_price, cost, valid_till, for_sale from category_ref a, commodity b where a.ref_table='commodity' and a.ref_id=b.commodity_id and b.for_sale <> 'd'";
		ArrayList al = misc.connDatabase(sql);
	}

	//get list of categories
	public Document listCategory(HttpServletRequest request,ArrayList message,String category_type,java.io.Writer out,boolean displayonly) throws Exception{
	
		FormUtil fu = new FormUtil();
		Document doc = fu.updateAndTransform(request,25,null,message,null);
		Category category = new Category();
		HashArrayList categoryList = category.getCategoryList(category_type);
		HashMap map = (HashMap)categoryList.getTopLevel();
		System.out.println("========================");
		System.out.println(map);
		System.out.println("========================");
		// Finds the form element whose formid is "25" and names its select category_id so the
		// chosen category posts under that field; displayonly adds a flag tag to the same element.
		Node n = XmlTool.findNode(doc,"whichform","formid","25");
		XmlTool.setXmlTag(doc,"select",(Element)n,"name","category_id");
		doc = category.addCategoryLookup(categoryList,map,doc);
		if(displayonly)
			XmlTool.setXmlTag(doc,"displayonly",(Element)n,"true");
		XmlTool.write(doc,System.out);
		if(out != null){
			dout("=========== transform ============");
			String xsl = fu.getXsl("categorylist");
			XmlTool.transform(xsl,doc,out);
		}
		
		return doc;
	}

	/**
	 * Returns a SQL literal: anything Float.parseFloat accepts passes through unquoted, null or
	 * empty becomes a quoted blank placeholder, and other text is quoted. For example, "12.5"
	 * stays 12.5 and O'Neil becomes 'O''Neil'.
	 */
	public String checkStr(String s){
		if(s==null || s.equals(""))
			s = "'            '";
		try{
			Float.parseFloat(s);
		}catch(Exception ep){
			// The blank placeholder passes isQuotedLiteral, so it is kept as it is instead of
			// being quoted a second time.
			if(!isQuotedLiteral(s))
				s = quoteLiteral(s);
		}
		return s;
	}

	/**
	 * True only for text of at least two characters wrapped in single quotes whose inner part
	 * holds no single quote and no backslash.
	 */
	private static boolean isQuotedLiteral(String s){
		if(s.length() < 2 || !s.startsWith("'") || !s.endsWith("'"))
			return false;
		String inner = s.substring(1,s.length()-1);
		return inner.indexOf('\'') < 0 && inner.indexOf('\\') < 0;
	}

	/**
	 * Doubles each single quote and each backslash, then wraps the text in single quotes, so a\b
	 * becomes 'a\\b'.
	 */
	private static String quoteLiteral(String s){
		StringBuffer sb = new StringBuffer(s.length()+2);
		sb.append('\'');
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c == '\'')
				sb.append("''");
			else if(c == '\\')
				sb.append("\\\\");
			else
				sb.append(c);
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * Passes amount_actual and amount_owning through checkStr and numFormat with two decimals, and
	 * writes both back into the same map it returns.
	 */
	public HashMap changeFormat(HashMap formInfo){
		float actual = 0,owning = 0;
		String amount_actual = (String)formInfo.get("amount_actual");
		String amount_owning = (String)formInfo.get("amount_owning");
		amount_actual = checkStr(amount_actual);
		amount_owning = checkStr(amount_owning);
		amount_actual = Misc.numFormat(amount_actual,"##########0.00");
		amount_owning = Misc.numFormat(amount_owning,"##########0.00");
		formInfo.put("amount_actual",String.valueOf(amount_actual));	
		formInfo.put("amount_owning",String.valueOf(amount_owning));	
		dout("dout from Commodity class changeFormat method");
		dout(formInfo);
		return formInfo;
	}
	
	/**
	 * Uses page id 42 by default.
	 */
	public Document listCommodityChoosed(HttpServletRequest request,ArrayList commList,HashMap formInfo) throws Exception{
		return listCommodityChoosed(request,commList,formInfo,42);
	}

	public Document listCommodityChoosed(HttpServletRequest request,ArrayList commList,HashMap formInfo,int pageId) throws Exception{
		ShowTable st = new ShowTable();
		String sql = "";
		float total = 0;
		
		// Resets amount_total to 0; changeValue then adds each line's subtotal to it through
		// formInfo, since the float it receives is overwritten there.
		formInfo.put("amount_total",String.valueOf(total));
		formInfo = changeFormat(formInfo);
		if(!commList.isEmpty() && commList.size()!=0){
			for(int i=0;i<commList.size();i++){
				dout("=8=8=8=8=8=8=8=8= commList size is : "+commList.size());
				// Puts the 1-based position in front of the id, so position 0 with id "57" gives
				// "157", which matches field names such as _commodityid_157_unit_price and
				// type157.
				String comm_id = (i+1)+(String)commList.get(i);
				String commodity_id = (String)commList.get(i);
				dout("******************** commodity id : "+commodity_id);
				// Null or "-1" ids are skipped; union is added only when i is not 0, so a skipped
				// first entry leaves the SQL starting with " union ", which is cut off below.
				if(commodity_id != null && !commodity_id.equals("-1")){
					int commodity_id_int = Integer.parseInt(commodity_id);
					if(i!=0)
						sql = sql+" union ";
					sql = sql+changeValue(formInfo,comm_id,total);
					sql = sql+" where commodity_id="+commodity_id_int;
					dout(sql);
				}
				else{
					dout("------------- break ------------");
				}
			}
			// Rounds the total of all lines to a whole number.
			formInfo.put("amount_total",String.valueOf(Math.round(Float.parseFloat((String)formInfo.get("amount_total")))));
		}
		else{
			// With no chosen ids, both union branches filter on stocking.commodity_id=-1, one for
			// plot and one for reprocess, and give the same column names as the per-line queries.
			sql = "select 0 as 'commodity_id', stocking.commodity_id as 'id', commodity, commodity_type, measure, made_in, unit_price, print_length, print_width, plot_id, (print_width*print_length*quantity) as 'number_of_unit', (unit_price*print_width*print_length*quantity) as 'subtotal' from stocking, commodity, plot where commodity.commodity_id=stocking.commodity_id and commodity_type='plot' and stocking.commodity_id=plot.commodity_id and stocking.commodity_id=-1 union select 0 as 'commodity_id', stocking.commodity_id as 'id', commodity, commodity_type, measure, made_in, unit_price, print_length, print_width, plot_id, 0 as 'number_of_unit', (unit_price*quantity) as 'subtotal' from stocking, commodity, plot where commodity.commodity_id=stocking.commodity_id and commodity_type='reprocess' and stocking.commodity_id=plot.commodity_id and stocking.commodity_id=-1";
		}
		if(sql.startsWith(" union")){
			dout("dout from commodity class listcommoditychoosed method: sql begin with union");
			// Cuts off the seven characters of " union ".
			sql = sql.substring(7,sql.length());
		}
		
		dout("-------------- sql ---------------");
		dout(sql);
		// The page id must be set before showTable.
		st.setPageId(pageId);
		Document doc = st.showTable(request,sql,1000000,1,null);

		XmlTool.write(doc,System.out);

		return doc;
	}

	// Method : changeValue
	// Desc : change form value to sql
	// Input : formInfo from request, comm_id of the form line, running total
	// Output : select statement for one line; adds the line's subtotal to amount_total in formInfo
	private String changeValue(HashMap formInfo,String comm_id,float total){
		String sql;
		
		dout(comm_id);
		
		// Each line's fields are keyed _commodityid_<comm_id>_<field>, while its type comes from
		// type<comm_id>.
		String price = (String)formInfo.get("_commodityid_"+comm_id+"_unit_price");
		String length = (String)formInfo.get("_commodityid_"+comm_id+"_print_length");
		String width = (String)formInfo.get("_commodityid_"+comm_id+"_print_width");
		String coating = (String)formInfo.get("_commodityid_"+comm_id+"_coating");
		String button = (String)formInfo.get("_commodityid_"+comm_id+"_button");
		String quantity = (String)formInfo.get("_commodityid_"+comm_id+"_quantity");
		String left_white = (String)formInfo.get("_commodityid_"+comm_id+"_left_white");
		String resolution = (String)formInfo.get("_commodityid_"+comm_id+"_resolution");
		String print_content = (String)formInfo.get("_commodityid_"+comm_id+"_print_content");
		String plot_id = (String)formInfo.get("_commodityid_"+comm_id+"_plot_id");
		String type = (String)formInfo.get("type"+comm_id);

		dout("************************ >>> price :"+price);
		dout("************************ >>> length :"+length);
		dout("************************ >>> width :"+width);
		dout("************************ >>> coating :"+coating);
		dout("************************ >>> button :"+button);
		dout("************************ >>> quantity :"+quantity);
		dout("************************ >>> left_white :"+left_white);
		dout("************************ >>> plot_id :"+plot_id);
		dout("************************ >>> type :"+type);
		
		// Values are quoted before the arithmetic: numbers stay parseable, and missing ones become
		// the placeholder, which then fails to parse in calUnit and calTol, so those return their
		// own placeholder.
		price = checkStr(price);
		length = checkStr(length);
		width = checkStr(width);
		button = checkStr(button);
		coating = checkStr(coating);
		quantity = checkStr(quantity);
		left_white = checkStr(left_white);
		plot_id = checkStr(plot_id);
		
		// Example: a plot line with length 2, width 1.5, quantity 3 and price 10 gives unit 9.0
		// and subtotal 90.0.
		String unit = calUnit(length,width,quantity,type);
		String subtotal = calTol(length,width,quantity,price,type);
		unit = checkStr(unit);
		// resolution and print_content take no part in the arithmetic, so they are only quoted
		// here.
		resolution = checkStr(resolution);
		print_content = checkStr(print_content);
		
		subtotal = checkStr(subtotal);
		price = Misc.numFormat(price,"##########0.00");
		length = Misc.numFormat(length,"##########0.0000");
		width = Misc.numFormat(width,"##########0.0000");
		unit = Misc.numFormat(unit,"##########0.00");
		subtotal = Misc.numFormat(subtotal,"##########0.00");

		// Adds this line's formatted subtotal to the amount_total stored so far and writes the sum
		// back below, which carries the running total between calls.
		total = Float.parseFloat((String)formInfo.get("amount_total")) + Float.parseFloat(subtotal);
		String total_str = Misc.numFormat(String.valueOf(total),"##########0.00");
		
		dout("************************ >>> price :"+price);
		dout("************************ >>> length :"+length);
		dout("************************ >>> width :"+width);
		dout("************************ >>> coating :"+coating);
		dout("************************ >>> button :"+button);
		dout("************************ >>> quantity :"+quantity);
		dout("************************ >>> unit :"+unit);
		dout("************************ >>> left_white :"+left_white);
		dout("************************ >>> plot_id :"+plot_id);
		dout("************************ >>> total :"+total);
		dout("************************ >>> type :"+type);
		
		formInfo.put("amount_total",String.valueOf(total));
		// Every column is a constant except the commodity fields; the caller appends the where
		// clause that picks the row.
		sql = "select "+comm_id+" as 'commodity_id', commodity_id as 'id', commodity, commodity_type, measure, made_in, "+price+" as 'unit_price', "+length+" as 'print_length', "+width+" as 'print_width', "+unit+" as 'number_of_unit', "+quantity+" as 'quantity', "+subtotal+" as 'subtotal', "+plot_id+" as 'plot_id', "+left_white+" as 'left_white', "+button+" as 'button', "+resolution+" as 'resolution', "+print_content+" as 'print_content', "+coating+" as 'coating' from commodity";
		dout(sql);
		return sql;
	}
	
	/**
	 * For plot the total is length times width times quantity times price; for reprocess it is
	 * quantity times price, though length and width must still parse. Any other type keeps the
	 * placeholder.
	 */
	public String calTol(String length,String width,String quantity,String price,String type){
		String tol = "'           '";
		if(length != null && !length.equals("") && width != null && !width.equals("") && quantity != null && !quantity.equals("") && price != null && !price.equals("") ){
			try{
				float l,w,q,p;
				l = Float.parseFloat(length);
				w = Float.parseFloat(width);
				q = Float.parseFloat(quantity);
				p = Float.parseFloat(price);
				// A null type throws inside the try and is caught, leaving the placeholder.
				if(type.equals("plot")){
					dout("type is plot");
					float u = l*w*q*p;
					tol = String.valueOf(u);
				}
				else if(type.equals("reprocess")){
					dout("type is reprocess");
					// Example: quantity 4 and price 2.5 give 10.0.
					float u = q*p;
					tol = String.valueOf(u);
				}
			}catch(Exception ep){
				// non-numeric input keeps the blank placeholder
			}
		}
		return tol;
	}

	/**
	 * Only plot gives a value, length times width times quantity; reprocess and other types keep
	 * the placeholder.
	 */
	public String calUnit(String length,String width,String quantity,String type){
		String unit = "'           '";
		if(length != null && !length.equals("") && width != null && !width.equals("") && quantity != null && !quantity.equals("") ){
			try{
				float l,w,q;
				l = Float.parseFloat(length);
				w = Float.parseFloat(width);
				q = Float.parseFloat(quantity);
				if(type.equals("plot")){
					dout("type is plot");
					float u = l*w*q;
					unit = String.valueOf(u);
				}
				else if(type.equals("reprocess")){
					dout("type is reprocess");
				}
			}catch(Exception ep){
				// non-numeric input keeps the blank placeholder
			}
		}
		return unit;
	}

	/**
	 * Builds a map with checkbox-style keys and calls nothing with it.
	 */
	public static void main(String args[]) throws Exception{
		Commodity c = new Commodity();
		HashMap hash = new HashMap();
		hash.put("cb13","");
		hash.put("cb14","");
		hash.put("cb15","");
	}

	/**
	 * The "commodity" value holds pairs of count and part id split by a space and ended by
	 * semicolons, such as "2 15;1 16;". Any non-integer value or unknown part commodity returns
	 * false before the delete runs.
	 */
	public boolean combine(HttpServletRequest request,HashMap hash){
		String string = (String)hash.get("commodity");
		String parent_id = (String)hash.get("commodity_id");
		Mysql mysql = new Mysql();
		Misc misc = new Misc();
		XmlAddData xa = new XmlAddData();
		ArrayList sqlArray = new ArrayList();
		HashMap compositeHash = new HashMap();

		compositeHash.put("commodity_id",parent_id);

		try{
			Integer.parseInt(parent_id);
		}
		catch(Exception ep){
			dout(ep);
			return false;
		}
		String delete = "delete from composite where commodity_id="+parent_id;
		dout("----------- delete sql : "+delete);
		// Makes the list end with the separator before it is split.
		if(!string.endsWith(";"))
			string += ";";

		try{
			ArrayList sep = misc.parseString(string,";");
			for(int i=0;i<sep.size();i++){
				// A sequence value is taken before the pair is checked, so a pair that fails still
				// uses up an id.
				int composite_id = mysql.getNextVal("composite_id");
				String str = (String)sep.get(i);
				String number = misc.getSubstring(str," ","before");
				String part_commodity_id = misc.getSubstring(str," ","after");
				try{
					int number_int = Integer.parseInt(number);
					int part_commodity_id_int = Integer.parseInt(part_commodity_id);
				}
				catch(Exception ep){
					dout(ep);
					return false;
				}
				String sql = "select commodity from commodity where commodity_id="+part_commodity_id;
				ArrayList nameArr = Misc.connDatabase(sql);
				if(nameArr==null || nameArr.isEmpty()){
					return false;
				}
				// The same map is reused for each pair: the per-part keys are overwritten, and
				// commodity_id stays the parent.
				compositeHash.put("composite_id",String.valueOf(composite_id));
				compositeHash.put("part_commodity_id",part_commodity_id);
				compositeHash.put("number",number);
				compositeHash = Account.addAdder(request,compositeHash);
				dout("@_@ @_@ @_@ @_@ @_@ @_@ @_@ @_@ @_@ @_@");
				dout(compositeHash);
				dout("@_@ @_@ @_@ @_@ @_@ @_@ @_@ @_@ @_@ @_@");
				String insert = mysql.insertSql(compositeHash,"composite");
				sqlArray.add(insert);
			}
			// The old composite rows are deleted only after every pair has been checked, and then
			// all inserts run as one batch.
			xa.operationData(delete);
			xa.operationBatch(sqlArray);
			return true;
		}catch(Exception ep){
			dout(ep);
			return false;
		}
	}
}
