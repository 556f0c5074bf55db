/*
 * Builds the rights section of record forms and stores and evaluates per-record data rights in the
 * data_right table. addRightForm appends a personal checkbox and one checkbox per department to an
 * XML form. createFormWithRight builds that form through FormUtil and can render it with XSL.
 * addDataRight and updateDataRight turn the checked boxes into data_right rows for one ref_table
 * and ref_id. The getDataRight overloads read those rows back and combine them with the cookie
 * username, the userinfo flag and user_data_right rows to return modifiable, accessonly or
 * notaccessable.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.user.Validate;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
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

public class Right extends BaseJB {
	/*
	 * 在表单 xml 的第一个表单节点下, 添加 personal 复选框,
	 * 以及 userinfo 表中各部门(dept)对应的复选框
	 */
	public Document addRightForm(Document doc) {
		dout(doc);
		Element formxml = doc.getDocumentElement();
		dout(formxml.getNodeName() + " 1");
		// Only the first child of the root receives the checkboxes, and it must be an element
		// because it is cast to Element below.
		Node whichform1 = formxml.getFirstChild();
		dout(whichform1.getNodeName() + " 2");
		Element whichform = (Element) whichform1;
		dout(2);
		Element personal = XmlTool.setXmlTag(doc, "personal", "checkbox",
				"personal", "");
		dout(3);
		whichform.appendChild(personal);
		dout(4);
		String deptSql = "select distinct dept from userinfo";
		dout(deptSql);
		ArrayList deptArray = Misc.connDatabase(deptSql);
		// The query yields one column, so the key of the first row names it for every row; at
		// least one userinfo row is required because get(0) runs before the loop.
		HashMap deptHash = (HashMap) deptArray.get(0);
		Object[] fields = deptHash.keySet().toArray();
		String tag = (String) (fields[0]);
		for (int i = 0; i < deptArray.size(); i++) {
			String dept = (String) ((HashMap) deptArray.get(i)).get(tag);
			dout(dept);
			Element field = XmlTool.setXmlTag(doc, dept, "checkbox", dept, "");
			whichform.appendChild(field);
		}
		return doc;
	}

	/**
	 * Builds the same document as the four-argument overload and renders it with the stylesheet
	 * FormUtil gives for formid, but only when out is non-null.
	 */
	public Document createFormWithRight(HttpServletRequest request, int formid,
			HashMap formInfo, ArrayList errMessage, Writer out) {
		FormUtil formUtil = new FormUtil();
		String xslName = formUtil.getXsl(formid);
		Document doc = createFormWithRight(request, formid, formInfo, errMessage);
		if (out != null) {
			dout("=========== transform ============");
			XmlTool.transform(xslName, doc, out);
		}
		return doc;
	}
	
	public Document createFormWithRight(HttpServletRequest request, int formid,
			HashMap formInfo, ArrayList errMessage) {
		dout("= = = = = form Right createFormWithRight = = = = ");
		dout(formInfo);
		FormUtil formUtil = new FormUtil();
		Document doc = formUtil.createXml(formid);
		doc = this.addRightForm(doc);
		HashMap langInfo = formUtil.getLangInfo(request, formid);
		doc = formUtil.updateForm(doc, formInfo,langInfo, errMessage);
		return doc;
	}
	
	/**
	 * 添加实际数据权限
	 * @param ref_table
	 * @param ref_id
	 * @param formInfo
	 */
	public void addDataRight(HttpServletRequest request,String ref_table,
			int ref_id, HashMap formInfo) {
		// 利用表单中的复选框产生 data_right(实际数据权限表) 中的记录
		ArrayList checkInfo = Misc.getCheckboxInfo(formInfo);
		
		// 未选任何复选框时, 默认为个人权限
		if(checkInfo==null)
			checkInfo=new ArrayList();
		// An absent or empty selection becomes the single entry #a#personal, so a record with no
		// boxes ticked still gets a personal row.
		if(checkInfo.isEmpty())
			checkInfo.add("#a#personal");
		// The first three characters are a prefix: #a# grants an access right and #m# marks one
		// modifiable, and the rest is the access_right value, so #a#sales gives sales. When
		// personal is present, only the personal row is inserted and any other #a# entries are not
		// written.
		if (!checkInfo.contains("#a#personal")) {
			for (int i = 0; i < checkInfo.size(); i++) {
				Mysql mysql = new Mysql();
				int data_right_id = mysql.getNextVal("data_right_id");
				String dept = (String) checkInfo.get(i);
				if (dept.startsWith("#a#")) {
					HashMap hash = new HashMap();
					hash.put("data_right_id", String.valueOf(data_right_id));
					hash.put("ref_id", String.valueOf(ref_id));
					hash.put("ref_table", ref_table);
					hash.put("access_right", dept.substring(3, dept.length()));
					hash.put("modifiable", "n"); // 默认添加为不可修改
					hash=Account.addAdder(request,hash);
					XmlAddData.insertData(hash, "data_right");
				}
			}
		} else {// 如果含有 "#a#personal"则创建一条 data_right 记录; 添加个人 data_right
			Mysql mysql = new Mysql();
			int data_right_id = mysql.getNextVal("data_right_id");
			HashMap hash = new HashMap();
			hash.put("data_right_id", String.valueOf(data_right_id));
			hash.put("ref_id", String.valueOf(ref_id));
			hash.put("ref_table", ref_table);
			hash.put("access_right", "personal");
			hash.put("modifiable", "n");
			hash=Account.addAdder(request,hash);
			hash=Account.addModifier(request,hash);
			XmlAddData.insertData(hash, "data_right");
		}
		// 在上面 添加 有#a#的对应的data_right 数据后，
		// 如果同时还有#m# 就应该把 modifiable改为 ’y‘
		for (int i = 0; i < checkInfo.size(); i++) {
			String dept = (String) checkInfo.get(i);
			if (dept.startsWith("#m#")) {
				String updateSql = "update data_right set modifiable='y' where ref_table='"
						+ escapeSql(ref_table)
						+ "'"
						+ " and ref_id="
						+ ref_id
						+ " and access_right="
						+ "'" + escapeSql(dept.substring(3, dept.length())) + "'";
				XmlAddData data = new XmlAddData();
				data.operationData(updateSql);
			}

		}
	}

	/**
	 * 更新实际数据权限,　在更新前，先把数据权限都删除，然后对数据权限重新新加，通过调用　addDataRight　来实现. data_right 表
	 * 
	 * @param request
	 * @param ref_table
	 * @param ref_id
	 * @param formInfo
	 */
	public void updateDataRight(HttpServletRequest request,String ref_table,
			int ref_id, HashMap formInfo) {
		// All rights of the record are deleted before being rebuilt from the form, so a null
		// request or formInfo leaves the record with no data_right rows.
		String deleteSql = "delete from data_right where ref_table='"
				+ escapeSql(ref_table) + "'" + " and ref_id=" + ref_id;
		XmlAddData data = new XmlAddData();
		data.operationData(deleteSql);
		if(request!=null&&formInfo!=null)
			addDataRight(request,ref_table, ref_id, formInfo);
	}

	public String getDataRight(HttpServletRequest request,String right_id,String rs)
	{
		Validate validate= new Validate();
		UseCookie cookie=new UseCookie();
		String flag=(String)Misc.getHash("select flag from userinfo where username='"+escapeSql(cookie.getCookie(request,"username"))+"'").get("flag");
		String right="";
		// When validate.judge rejects right_id, admins and modifiable both drop to accessonly,
		// notaccessable stays, and any other rs gives an empty string; when it passes, admins get
		// modifiable and all others get rs unchanged.
		if(!validate.judge(request,right_id))
		{
			if(flag!=null&&flag.equals("admin"))
					right="accessonly";
			else if(rs.equals("notaccessable"))
					right="notaccessable";
			else if(rs.equals("modifiable"))
					right="accessonly";//set modifiable right accessonly
			else if(rs.equals("accessonly"))
					right="accessonly";
		}
		else
			{
			if(flag!=null&&flag.equals("admin"))
					right="modifiable";
			else
				right=rs;
			}
		return right;
	}

	public String getDataRight(HttpServletRequest request, String ref_table,
			int ref_id) {
		UseCookie cookie=new UseCookie();
		// The record's access_right to modifiable map gets the creator added under _who_add, and
		// the map-based overload makes the decision.
		HashMap hash = getDataRight(ref_table, ref_id);
		String username = cookie.getCookie(request,"username");
		String right="";
		String flag=cookie.getCookie(request,"flag");
		String modifiable = "";
		String who_add = getWhoAdd(ref_table, ref_id);
		hash.put("_who_add", who_add);
		dout("------------------- from getDataRight ----------------");
		dout(hash);
		right = getDataRight(request,hash);
		dout(" * * * * from Right.getDataRight : " + right);
		return right;
	}

	/**
	 * 
	 * @param formInfo 
	 * 				必须有 _who_add 域 (添加该记录的用户名)
	 * @return
	 */
	public String getDataRight(HttpServletRequest request,HashMap formInfo) {
		String right = "";
		UseCookie cookie=new UseCookie();
		String userName = cookie.getCookie(request,"username");
		String sql = "select access_right from user_data_right "
				+ "where username='" + escapeSql(userName) + "'";
		String usr = "select flag from userinfo where username='"
				+ escapeSql(userName) + "'";
		ArrayList al=Misc.connDatabase(sql);
		HashMap ha=Misc.getHash(usr);
		String flag=(String)ha.get("flag");
		// The userinfo flag is checked first: admin yields modifiable and close yields
		// notaccessable, whatever the record's rights are.
		if(flag!=null&&flag.equals("admin"))
		{
			right="modifiable";
			return right;
		}
		if(flag!=null&&flag.equals("close"))
		{
			right="notaccessable";
			return right;
		}
		// The user's access rights are tried in query order and the first one that is a key of
		// formInfo decides: value y gives modifiable, anything else accessonly. Example: rights
		// [sales, hr] with formInfo {hr=y} returns modifiable.
		for(int i=0; i<al.size(); i++)
		{
			String accessRight = (String)((HashMap)al.get(i)).get("access_right");
			if (formInfo.containsKey(accessRight)) {
				String modifiable = (String) formInfo.get(accessRight);
				if (modifiable.equals("y")) {
					right = "modifiable";
					return right;
				}
				right = "accessonly";
				return right;
			}
		}
		    // With no matching department, only a record holding the personal key is reachable,
		    // and only for the user equal to _who_add.
		    String who_add = (String) formInfo.get("_who_add");
			if(formInfo.containsKey("personal"))
			{
				if(who_add.equals(userName))
					right="modifiable";
				else
					right="notaccessable";
			}
			else
				right="notaccessable";
		dout(" * * * * from Right.getDataRight : " + right);
		return right;
	}

	/**
	 * 按 ref_table 表的 ref_table_id 域取该记录的 who_add
	 * 
	 * @param ref_table
	 * @param ref_id
	 * @return
	 */
	private String getWhoAdd(String ref_table, int ref_id) {
		String sql="select who_add from " + ref_table + " where "
		+ ref_table + "_id=" + ref_id;
		dout(sql);
		HashMap ha = Misc.getHash(sql);
		dout(ha);
		String who_add = (String) ha.get("who_add");
		return who_add;
	}

	/**
	 * 取记录的 data_right, 键为 access_right, 值为 modifiable
	 * @param ref_table
	 * @param ref_id
	 * @return
	 */
	public HashMap getDataRight(String ref_table, int ref_id) {
		String selectSql = "select access_right, modifiable "
				+ "from data_right where ref_table='" + escapeSql(ref_table) + "'"
				+ " and ref_id=" + ref_id;
		ArrayList rightArray = Misc.connDatabase(selectSql);
		HashMap dataInfo = new HashMap();
		for (int i = 0; i < rightArray.size(); i++) {
			HashMap rightHash = (HashMap) rightArray.get(i);
			dataInfo.put(rightHash.get("access_right"), rightHash
					.get("modifiable"));
		}
		dout(dataInfo);
		return dataInfo;
	}

	// 转义拼入 SQL 字符串常量中的值
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		// Backslashes and single quotes are doubled, so a\b's becomes a\\b''s; null comes back as
		// null.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
