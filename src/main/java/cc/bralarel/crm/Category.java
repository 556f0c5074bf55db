/*
 * Keeps a tree of categories whose codes spell their path: a top-level row gets three digits such
 * as "001", and a child gets its parent's code plus "-" and three digits, such as "001-002".
 * Adding picks the next free code among siblings, and changing a parent rewrites the codes of the
 * moved row and everything under its old code. getCategoryList builds a parent-to-children
 * HashArrayList under a synthetic top entry, which addCategoryLookup walks depth first into select
 * options using _level as the depth. Deletes back rows up first, and category_ref rows tie
 * categories to rows of other tables.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.HashArrayList;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.UseCookie;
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

public class Category extends BaseJB{

	/**
	 * Depth of the current addCategoryLookup recursion, raised before each child's subtree and
	 * lowered after; as shared instance state, one instance should not run two lookups at once.
	 */
	private int _level = 0;
	
	/**
	 * Builds form 20: categories of category_type go into the parent_category_id select, then
	 * submitted values and error messages are filled in when given, and labels come from the
	 * request's language data. The "addcategory" XSL output is written only when out is not null;
	 * the XML is also printed to System.out every time and returned.
	 */
	public Document createCategoryForm(HttpServletRequest request, HashMap formInfo,
			ArrayList errMessage, String category_type, Writer out) {


    	FormUtil formUtil = new FormUtil();
    	
    	HashMap langInfo = formUtil.getLangInfo(request, 20);
    	
    	Document xmlDoc =formUtil.createXml(20);
    	
    	xmlDoc = setCategoryLookup(xmlDoc, category_type);
    	
    	if(formInfo != null){
    		xmlDoc = formUtil.updateFormXml(xmlDoc, formInfo, "content");
    	}
    	
    	if(errMessage != null) {
    		xmlDoc = formUtil.addErrMessage(xmlDoc, errMessage);
    	}
    	
    	xmlDoc = formUtil.updateShow(xmlDoc, langInfo);
    	
    	if(out != null){
    		String xsl = formUtil.getXsl("addcategory");
    		
    		XmlTool.transform(xsl, xmlDoc, out);
    	}
    	
    	try{
    		XmlTool.write(xmlDoc, System.out);
    	}catch(Exception ep){
    		ep.printStackTrace();
    	}
    			
		return xmlDoc;
	}
	private Document setCategoryLookup(Document document, String category_type){
		
		String categorySql = "select category_id, category from category where category_type='"+category_type+"'";
		
		Misc m = new Misc();
		ArrayList categoryArray = m.connDatabase(categorySql);
		
		Node select = XmlTool.findNode(document, "select", "name","parent_category_id");
		
		dout("============= "+select.getNodeName());
		
		addLookup(document, select, categoryArray);
		
		return document;
	}
	/**
	 * Each row becomes a show element whose value attribute is category_id and whose name
	 * attribute and text are category, appended in query order.
	 */
	private Document addLookup(Document document, Node select, ArrayList categoryArray){
		
		for(int i=0;i<categoryArray.size();i++){
			String category =(String) ((HashMap)categoryArray.get(i)).get("category");
			String category_id= (String) ((HashMap)categoryArray.get(i)).get("category_id");
			Element show = document.createElement("show");
			XmlTool.createAttr(document, show, "value", category_id, "name", category); 
			
			show.appendChild(document.createTextNode(category));
			
			select.appendChild(show);
		}
		
		return document;
	}
	
	/**
	 * The code is derived from parent_category_id, so that field should be in formInfo before this
	 * call; missing or empty means top level.
	 */
	public void addCategory(HttpServletRequest request, HashMap formInfo) {
		
		Mysql mysql = new Mysql();
    	
    	int category_id = mysql.getNextVal("category_id");
    	
    	formInfo.put("category_id", String.valueOf(category_id));
    	
    	formInfo = Account.addAdder(request,formInfo);
		
    	formInfo = addCategoryCode(formInfo);
    	
    	XmlAddData.insertData(formInfo, "category");
		
	}
	private HashMap addCategoryCode(HashMap formInfo){
		
		String category_code = "";
		
		String parent_id = (String)formInfo.get("parent_category_id");
		
		dout("dout from addCategoryCode method : "+parent_id);
		
		category_code = getNextCode(parent_id);
		
		formInfo.put("category_code", category_code);
		
		return formInfo;
	}
	/**
	 * Reached only when a parent has no children yet: parent "001-002" gives "001-002-001". The
	 * parent row must exist, as get(0) on an empty result throws.
	 */
	private String getFirstCode(String parent_id){
		
		String presql = "select category_code from category where category_id="+parent_id;
		
		
		ArrayList preCodeArray = Misc.connDatabase(presql);
		
		String code = (String)((HashMap)preCodeArray.get(0)).get("category_code");
		
		code =code+"-001"; 
		
		dout("dout from getFirstCode:"+code);
		
		return code;
	}
	/**
	 * Null, empty and "0" all mean top level. With no siblings the code is "001" at top level or
	 * the parent's code plus "-001"; otherwise it is one past the highest sibling number.
	 */
	private String getNextCode(String parent_id){
		
		String category_code = "";
		
		if(parent_id==null||parent_id.equals("")){
			parent_id = "0";
		}
		
		String sql = "select category_code from category where parent_category_id='"+new Misc().toSqlStr(parent_id)+"'";
		
		dout(sql);
		
		ArrayList codeArray = Misc.connDatabase(sql);
		
		if(parent_id.equals("0")){
			//first level
			if(codeArray==null||codeArray.isEmpty()){
				dout("it is the first code of the first level");
				
				category_code= "001";
			}else{
				dout("it is not the first code of the first level");
			
				category_code = getNextCode(codeArray);
			}
		}else{
			if(codeArray==null||codeArray.isEmpty()){
				//it is the first code but not in the first level 
				dout("it is the first code but not in the first level");
				category_code = getFirstCode(parent_id);
			}else{
				//it is not the first code and not in the first level
				dout("it is not the first code and not in the first level");
				category_code = getNextCode(codeArray);
			}
		}
		
		dout(category_code);
		
		return category_code;
	}
	/**
	 * The prefix is the last code scanned minus its final three characters, keeping the trailing
	 * dash, and the number is the largest last segment: siblings "001-003" and "001-007" give
	 * prefix "001-", big 7, result "001-008". A null or empty code ends the scan, and a segment
	 * that is not a number is skipped.
	 */
	private String getNextCode(ArrayList codeArray){
		
		String nextCode="";
		String preCode = "";
		
		int big=0;
		
		for(int i=0;i<codeArray.size();i++){
			String code = (String)((HashMap)codeArray.get(i)).get("category_code");
			
			dout(" -- "+code);
			
			if(code==null||code.equals("")){
				break;
			}
			preCode = code.substring(0, code.length()-3);
			dout("precode is : "+preCode);
			int position = code.indexOf("-");
			
			// Cuts up to each dash in turn, leaving the last segment: "001-003-012" becomes
			// "003-012", then "012".
			while(position>=0){
				dout("position is :"+position);
				code = code.substring(position+1);
				position = code.indexOf("-");
				dout(code);
			}
			
			try{
				int l = Integer.parseInt(code);
				
				if(big<l)big=l;
			}catch(Exception ep){
				dout("it can not parse to integer");
			}
			
		}
		dout(big);
		nextCode = preCode+getCode(big);
		
		dout("dout from getNextCode method:"+nextCode);
		
		return nextCode;
	}
	/**
	 * Value 9 gives "010" and 99 gives "100"; from 999 on the result has four or more digits,
	 * since no branch pads it.
	 */
	public String getCode(int value){
		
		dout(value);
		String str = "";
		// pad the next number (value+1) to three digits
		if(value+1<10){
			str = "00";
		}else if(value+1>=10&&value+1<100){
			str = "0";
		}
		str = str + String.valueOf(value+1);
		
		dout("dout from getCode:"+str);
		
		return str;
	}
	/**
	 * Order matters: updateCode compares the submitted parent with the stored one and picks a code
	 * among the new siblings, so it must run before this row's update is executed.
	 */
	public void modifyCategory(HttpServletRequest request, HashMap formInfo) {
		Mysql mysql = new Mysql();
		
		formInfo = Account.addModifier(request,formInfo);
		
    	String updateSql = mysql.updateSql(formInfo, "category", "category_id");

    	updateCode(formInfo);
    	
    	XmlAddData data = new XmlAddData();
    	
    	data.operationData(updateSql);
		
	}
	private void updateCode(HashMap formInfo){
		XmlAddData data = new XmlAddData();
		
		String parent_id = (String)formInfo.get("parent_category_id");
		String category_id = (String)formInfo.get("category_id");
		
		String category_code = getNextCode(parent_id);
		
		dout("dout from updateCode: category_code is "+category_code);
		
		String old_code = getOldCode(category_id);
		
		if(isParentChanged(category_id, parent_id)){
			//parent_category_id is changed
			// update child's category_code
			dout("parent_category_id is changed");
			// Every code starting with old_code is rewritten by appending the part after old_code
			// and its dash to the new code: with old "001-002" and new "003-001", "001-002-004"
			// becomes "003-001-004". The moved row itself leaves an empty rest, which nullif turns
			// into null, so concat_ws yields just "003-001".
			String updateSql ="update category set category_code="
								+"concat_ws('-', '"+category_code+"'"
								+", nullif(substring(category_code from length('"+old_code+"-')+1), ''))"
								+" where category_code like "+"'"+old_code+"%"+"'";
			dout(updateSql);
			data.operationData(updateSql); 
		}
	}
	/**
	 * Returns true when parent_id is null or differs from the stored parent_category_id, including
	 * when the stored value is null.
	 */
	private boolean isParentChanged(String category_id,String parent_id){
		
		String sql = "select parent_category_id from category where category_id="+category_id;
		
		HashMap ha = Misc.getHash(sql);
		String parent_category_id = (String)ha.get("parent_category_id");
		
		if(parent_id!=null&&parent_id.equals(parent_category_id)){
			return false;
		}else{
			return true;
		}
	}
	private String getOldCode(String category_id){
		String sql = "select category_code from category where category_id="+category_id;
		
		HashMap ha = Misc.getHash(sql);
		String old_code = (String)ha.get("category_code");
		
		dout("dout from getOldCode method : old_code is "+old_code);
		
		return old_code;
		
	}
	/**
	 * Each selected id removes its own row, the rows whose parent it is, and its category_ref
	 * rows, after both backups succeed. Rows two or more levels below are not matched by this
	 * delete. A non-numeric id ends the loop through the outer catch.
	 */
	public void deleteCategory(HttpServletRequest request, HashMap formInfo) {
    	ArrayList categoryArray = Misc.getCheckboxInfo(formInfo);
    	
    	UConnPool p = new UConnPool();
    	Connection conn = null;
    	PreparedStatement ps = null;
    	
    	try{
    		conn = p.getConn();
        	for(int i=0;i<categoryArray.size();i++){
        		int category_id = Integer.parseInt((String)categoryArray.get(i));
        		//backup delete data
        	    String bSql = " select * from category where category_id="+category_id+" or parent_category_id="+category_id;
        	    String bSql2 = "select * from category_ref where category_id="+category_id;
        	    if(XmlAddData.backup(request, bSql, "category")&&XmlAddData.backup(request, bSql2, "category_ref"))
            	{	
        	    	dout("------------ backup ok!");
        	    	
        	    	//delete category and the modules which is bellow it
                    String deleteSql = "delete from category where category_id="+category_id+" or parent_category_id="+category_id;
                    
                    String deleteCategory_refSql = "delete from category_ref where category_id="+category_id;
                    
                    dout(deleteSql);
                    dout(deleteCategory_refSql);
                    ps = conn.prepareStatement(deleteSql);
            		ps.executeUpdate();
            		
            		ps = conn.prepareStatement(deleteCategory_refSql);
            		ps.executeUpdate();
            		dout("delete category is ok");
                }
        		
        	}
    	}catch(Exception e){
    		dout(e);
    	}finally{
    		try{
    			p.returnConn(conn);
    		}catch(Exception e){dout(e);}
    	}

		
		
	}
	
	        
	
	public void addCategoryRef(HttpServletRequest request, String ref_table, int ref_id, String category_id){
		Mysql mysql = new Mysql();
    	
    	int category_ref_id = mysql.getNextVal("category_ref_id");
    	
    	HashMap formInfo = new HashMap();
    	
    	formInfo.put("category_ref_id", String.valueOf(category_ref_id));
    	formInfo.put("category_id", category_id);
    	formInfo.put("ref_table", ref_table);
    	formInfo.put("ref_id", String.valueOf(ref_id));
    	
    	formInfo = Account.addAdder(request,formInfo);
    	
    	XmlAddData.insertData(formInfo, "category_ref");
	}
	/**
	 * Sets the category and modifier on every category_ref row with this ref_table and ref_id; the
	 * modifier comes from the username cookie, and a missing cookie is written as the text "null".
	 */
	public void modiCategoryRef(HttpServletRequest request, String ref_table, int ref_id, String category_id){
		UseCookie cok = new UseCookie();
    	String userName = cok.getCookie(request, "username");
		
		Mysql mysql = new Mysql();
    	
    	int category_ref_id = mysql.getNextVal("category_ref_id");
    	
    	
		String updateSql = "update category_ref set "+"category_id='"+new Misc().toSqlStr(category_id)+"'"+","+" who_modify="+"'"+new Misc().toSqlStr(String.valueOf(userName))+"'"+","+" modified_time="+"now()"+" where ref_table="+"'"+new Misc().toSqlStr(ref_table)+"'"+" and ref_id="+"'"+ref_id+"'";
		dout(updateSql);
		XmlAddData data = new XmlAddData();
		data.operationData(updateSql);
    	
	}

	public Document addCategoryLookup(HashArrayList hashArray, Object top,
			Document document) throws Exception {
		
		Document doc = addCategoryLookup(hashArray, top, document, "category_id");
		return doc;
	}
	/**
	 * For each entry whose parent equals top, appends an option with value, level and code
	 * attributes, then recurses with that entry as top, so children follow their parent and direct
	 * children of top get level 1. HashMap equality compares contents, so top can be a fresh map
	 * equal to getCategoryList's synthetic entry. Every call scans all lists and prints the
	 * document.
	 */
	public Document addCategoryLookup(HashArrayList hashArray, Object top,
			Document document, String nodeName) throws Exception {
		
		dout("*********** top ************");
		dout((HashMap)top);
		dout("********** top *************");
		dout("nodeName ---> "+nodeName);
		Node select = XmlTool.findNode(document, "select", "name",nodeName);
		
		Object[] fields = hashArray.keySet().toArray();
		
		Object parent=null,child=null;
		ArrayList al = null;
		for(int i=0;i<fields.length;i++){
			al = (ArrayList) hashArray.get(fields[i]);
			for(int j=0;j<al.size();j++){
				child = al.get(j);
				parent = hashArray.findParent(child);
				if(parent!=null&&parent.equals(top)){
					_level++;
					System.out.println(child);
					HashMap hash = (HashMap) child;
					String category = (String)hash.get("category");
					String category_id = (String)hash.get("category_id");
					String category_code = (String)hash.get("category_code");
					String level = String.valueOf(_level);
					dout("##################");
					dout(hash);
					
					Element show = document.createElement("show");
					XmlTool.createAttr(document, show, "value", category_id, "level", level);
					XmlTool.createAttr(document, show, "code", category_code);
					dout("#######**###########");
					dout("######000000############"+select.getNodeName());
					dout("##################"+show.getNodeName()+"##################");
					select.appendChild(show);
					
					show.appendChild(document.createTextNode(category));
					
					document = addCategoryLookup(hashArray,child,document,nodeName);
					// If the recursive call throws, this decrement is skipped and _level stays
					// raised on the instance.
					_level--;
				}
			}
		}
		XmlTool.write(document, System.out);
		return document;
		
	}

	/**
	 * A null category_type reads every category. The synthetic top entry has category_id "-1" and
	 * a null parent and code.
	 */
	public HashArrayList getCategoryList(String category_type) {
		
		String categorySql = "select category_id, category, parent_category_id, category_code from category";
		if(category_type!=null){
			categorySql = categorySql+" where category_type="+"'"+new Misc().toSqlStr(category_type)+"'";
		}
		
		HashMap ha = new HashMap();
		ha.put("category_id", "-1");
		ha.put("category", "top");
		ha.put("parent_category_id", null);
		ha.put("category_code", null);
		
		ArrayList categoryArray = Misc.connDatabase(categorySql);
		HashArrayList hashArray = new HashArrayList();
		for(int i=0;i<categoryArray.size();i++){
			HashMap categoryHash = (HashMap)categoryArray.get(i);
			
			String category_id = (String)categoryHash.get("category_id");
			// Row j is added under row i when its parent is i; a row whose parent is null, empty
			// or "0" goes under top, and that branch is reached once per outer row, so add is
			// called for it as many times as there are rows.
			for(int j=0;j<categoryArray.size();j++){
				HashMap hash = (HashMap)categoryArray.get(j);
				String parent_id = (String)hash.get("parent_category_id");
				if(parent_id!=null&&parent_id.equals(category_id))
				{
					hashArray.add(categoryHash, hash);
				}else if(parent_id==null||parent_id.equals("")||parent_id.equals("0")){
					hashArray.add(ha, hash);
				}
			}
		}
		
		hashArray.print();
		return hashArray;
	}
}
