/*
 * Handles income and expense records in the accounting table. It adds records with a positive
 * amount, confirms selected records to status level1 or level2 according to the user's permission,
 * cancels records not yet confirmed, and builds SQL and totals for reports. Checked ids are
 * dropped unless isInt accepts them, and the cookie user name and report dates pass through
 * escapeSql before going inside quoted literals. Changes to several records are gathered as SQL
 * strings and run together by XmlAddData.operationBatch. Report totals count only level2 records
 * whose add_time lies in a from/to range, which defaults to the range Stocking.getTimeHash
 * supplies.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.user.UserInformation;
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

/**
 * 
 * 用来处理收支信息
 *
 */
public class Accounting extends BaseJB {
    
    //审核: 有 1093420 权限的确认到 level2, 有 1093410 权限的确认到 level1
    public boolean confirm(HttpServletRequest request, HashMap formInfo) {
    		// Returns true once the batch is passed to operationBatch, even if no checked id was
    		// numeric and the batch is empty. Returns false when the user holds neither permission
    		// or anything throws.
    		XmlAddData data = new XmlAddData();
    		Validate valid = new Validate();
    		ArrayList al = Misc.getCheckboxInfo(formInfo);
    		ArrayList array = new ArrayList();
    		UseCookie cook = new UseCookie();
    		String username = escapeSql(cook.getCookie(request, "username"));
    		try {
    			//根据权限判断审核级别, 然后把数据库里的信息的status, modified_time, who_modify, level?_confirm相应地做修改;
    			 if (valid.judge(request, "1093420")) {
    				 for (int i = 0; i < al.size(); i++) {
    					 String id = (String)al.get(i);
    					 // Non-numeric ids are skipped, because each id is appended unquoted after
    					 // accounting_id=.
    					 if (!isInt(id)) {
    						 continue;
    					 }
     				    String sql = "update accounting set modified_time=now(), who_modify=" +
     					             "'" + username + "'" +
     					             ", status='level2', level2_confirm=" +
     					             "'" + username + "'" +
     				                 " where accounting_id=" + id;
     				     dout("sql statement:" + sql);
     				     array.add(sql);
    				 }
 				     data.operationBatch(array);
 				     return true;
    			 } else if (valid.judge(request, "1093410")) {
    				 for (int i = 0; i < al.size(); i++) {
    					 String id = (String)al.get(i);
    					 if (!isInt(id)) {
    						 continue;
    					 }
     				    String sql = "update accounting set modified_time=now(), who_modify=" +
     					             "'" + username + "'" +
     					             ", status='level1', level1_confirm=" +
     					             "'" + username + "'" +
     				                 " where accounting_id=" + id;
     				     dout("sql statement:" + sql);
     				     array.add(sql);
    				 }
 				     data.operationBatch(array);
    				 return true;
    			 } else {
	 	
					   dout("*********************update failed!");
	     			   
	     			   return false;
    			 }
    		} catch (Exception ep) {
    			dout(ep);
    			dout("*********************update failed!");
		
    			return false;
    		}
    }
    public HashMap getSumHash() {
    		HashMap hash = getSumHash(null);
    		return hash;
    }
    /**
     * A null or empty bound is taken from a fresh Stocking.getTimeHash, and timeHash is then
     * replaced by that new map. So the caller's map is filled only when it held both bounds, and
     * callers should use the returned map.
     */
    public HashMap getSumHash(HashMap timeHash) {
		HashMap totalHash = new HashMap();
		Stocking stocking = new Stocking();
		if (timeHash == null) {
			timeHash = stocking.getTimeHash();
		}
		 String from = (String)timeHash.get("from");
		 String to = (String)timeHash.get("to");
		 if (from == null || from.equals("")) {
			 timeHash = stocking.getTimeHash();
			 from = (String)timeHash.get("from");
		 }
		 if (to == null || to.equals("")) {
			 timeHash = stocking.getTimeHash();
			 to = (String)timeHash.get("to");
		 }
		 // A date-only end value gains ' 23:59:59', so records from the whole last day are
		 // counted. A value that already ends that way is left as is.
		 if (!to.endsWith("23:59:59"))
			 to = to + " 23:59:59";
		 from = escapeSql(from);
		 to = escapeSql(to);
		 	 //得到格式化的"已收款", “已付款”, “线上余额”;
		 String sql = "select accounting_id, ref_id, ref_table, amount, in_out_flag, description, bill_no, user_id, realname as handler_id, " +
		 "bill_date, status, accounting_type, accounting.add_time from accounting left join userinfo on " +
		 "user_id = handler_id where status = 'level2' and accounting.add_time >= " +
		 "'" + from + "'" +
		 " and accounting.add_time <= " +
		 "'" + to + "'";
		 // This detail query is not run here. It is returned under the key "sql" for the caller to
		 // execute.
		 sql = sql + " order by in_out_flag, accounting.add_time";
		 String income = "select sum(amount) as total_income from accounting where status = 'level2' and in_out_flag='y' and add_time >= " +
		 "'" + from + "'" +
		 " and add_time <= " +
		 "'" + to + "'";
		 
		 String expencess = "select sum(amount) as total_expencess from accounting where status = 'level2' and in_out_flag='n' and add_time >= " +
		 "'" + from + "'" +
		 " and add_time <= " +
		 "'" + to + "'";
		 totalHash = getSum(income, expencess, from, to);
		 timeHash.putAll(totalHash);
		 timeHash.put("sql", sql);
		 dout("*_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_*");
		 dout(timeHash);
		 dout("*_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_* *_*");
		 return timeHash;
    }
    public HashMap getSum(String income, String expencess) {
    		return getSum(income, expencess, null, null);
    }
    /**
     * A null or empty sum, as when no rows match, counts as 0. Income is stored under total_paid
     * and expenses under total_owning. For example, income 1500.5 and expenses 200 give ac =
     * 1300.5 before formatting with the two-decimal pattern.
     */
    public HashMap getSum(String income, String expencess, String from, String to) {
    	
    		HashMap totalHash = new HashMap();
    		String total_actual = "0";
    		HashMap incomeHash = Misc.getHash(income);
    		HashMap exHash = Misc.getHash(expencess);
    		String total_income = (String)incomeHash.get("total_income");
    		String total_expencess = (String)exHash.get("total_expencess");
    		double in = 0;
    		double ex = 0;
    		if (total_income != null && !total_income.equals("")) {
			in = Double.parseDouble(total_income);
    		} else {
    			in = 0f;
    		}
    		if (total_expencess != null && !total_expencess.equals("")) {
    			ex = Double.parseDouble(total_expencess);
    		} else {
    			ex = 0f;
    		}
			double ac = in - ex;
			total_actual = Misc.numFormat(String.valueOf(ac), "##########0.00");
			total_income = Misc.numFormat(total_income, "##########0.00");
			total_expencess = Misc.numFormat(total_expencess, "##########0.00");
			totalHash.put("total_paid", total_income);
			totalHash.put("total_owning", total_expencess);
			totalHash.put("total_actual", total_actual);
			dout(totalHash);
		 return totalHash;
    }
    
    /**
     * Inserts only when amount parses as a float greater than zero. A zero, negative, missing or
     * non-numeric amount is only logged. The id is still drawn and the data right registered,
     * because both happen before the check.
     */
    public void addAccounting(HttpServletRequest request, HashMap formInfo) {
	 	 
	 XmlAddData data = new XmlAddData();//用来施行对数据库的操作的对象
	 
	 Mysql mysql = new Mysql();
	 //得到下一个id:
	 int accounting_id = mysql.getNextVal("accounting_id");
	 Right right = new Right();
	 //对好当前操作者的权限信息;
	 right.addDataRight(request, "accounting", accounting_id, formInfo);
	 formInfo.put("accounting_id", String.valueOf(accounting_id));
	 //把用户名, 系统当前时间等一些相关信息加入到传入的hash:
	 formInfo = Account.addAdder(request, formInfo);
	 //根据hash里面的数据, 拼接相应的sql语句:
	 String insertSql = mysql.insertSql(formInfo, "accounting");
	 dout("$$$$$$$$$$$$$$$$ sql : " + insertSql);
	 String amount = (String)formInfo.get("amount");
	 try {
		 float money = Float.parseFloat(amount);
		 if (money > 0) {
			 data.operationData(insertSql);
		 } else {
			 dout( "amount should bigger than zero" );
		 }
	} catch (Exception ep) {
		dout("amount is not float");
	}
    }
    /**
     * Builds the form with Right.createFormWithRight, then hands the handler_id select node to
     * addUserLookup, whose result replaces doc. The XSL transform writes only when out is
     * non-null, and the document is returned either way.
     */
    public Document createAccountingForm(HttpServletRequest request, HashMap formInfo, ArrayList message, Writer out) {
    	
    		FormUtil formUtil = new FormUtil();
	 UserInformation	user = new UserInformation();
    		Right right = new Right();
    		
		Document doc = right.createFormWithRight(request, 43, formInfo, message, null);
		Node handler_id = XmlTool.findNode(doc, "select", "name", "handler_id");
		 doc = user.addUserLookup(doc, (Element)handler_id);
		if (out != null) {
			String xsl = formUtil.getXsl("addAccounting");
			XmlTool.transform(xsl, doc, out);
		}
		dout(doc);
		return doc;
    }
  
    /**
     * Without permission 1093435 it returns false before reading any ids. Each numeric id from the
     * cb checkboxes is queued only when its backup succeeds. The where clause leaves level1 and
     * level2 records unchanged, and true is returned even when ids were skipped or matched no row.
     */
    public boolean cancelAccounting(HttpServletRequest request, HashMap formInfo) {
    		Validate validate = new Validate();
    		if(!(validate.judge(request, "1093435"))) {
    			return false;
    		}
    		try {
    			XmlAddData data = new XmlAddData();
    			ArrayList array = new ArrayList();
    			
    			ArrayList al = Misc.getCheckboxInfo(formInfo, "cb");
    			for (int i = 0; i < al.size(); i++) {
    				String id = (String)al.get(i);
    				if (!isInt(id)) {
    					continue;
    				}
    				String backup = "select * from accounting where accounting_id = " + id;
    				String sql = "update accounting set status = 'cancel' where accounting_id = " +
    				                               id + " and status <> 'level2' and status <> 'level1'";
    				dout(sql);
    				if(XmlAddData.backup(request, backup, "accounting")) {
    					array.add(sql);
    				}
    			}
    			data.operationBatch(array);
    		} catch (Exception ep) {	
    			return false;
    		}
    		return true;
    }
	/**
	 * escapes a value for use inside a quoted sql string literal
	 * @param value
	 */
	private static String escapeSql(String value) {
		// Doubles backslashes and single quotes, so a'b\c becomes a''b\\c. Null passes through as
		// null.
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'') {
				sb.append("''");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * judge the num to see whether it's an int
	 * @param num
	 */
	public boolean isInt(String num) {
		// Null and empty input return false before parsing. Values beyond int range such as
		// 2147483648, decimals or embedded spaces fail parseInt and also return false. A leading
		// sign is accepted, so -5 passes.
		if (num != null && !num.equals("")) {
			try {
				Integer.parseInt(num);
			} catch (Exception ep) {
				dout(" can not parse to int");
				return false;
			}
		} else {
			dout("contains nothing");
			return false;
		}
		return true;
	}
	//未完成的支出记录的查询语句, 可按accounting_id过滤
	public String searchReport(HashMap formInfo) {
		// Unfinished here means any status other than level2 or cancel, so level1 records are
		// included. A missing or non-numeric accounting_id drops the filter, and only the SQL text
		// is returned.
		String accounting_id = (String)formInfo.get("accounting_id");
		String sql = "select accounting_id, ref_id, ref_table, a.add_time, amount, " +
		              		"in_out_flag, description, bill_no, " +
		              		"bill_date, accounting_type, status, b.realname as handler_id from accounting a left join userinfo b on b.user_id = a.handler_id where status<>'level2' and status<>'cancel' and in_out_flag = 'n'";
		if (isInt(accounting_id)) {
			sql = sql +
			                        " and accounting_id=" + accounting_id;
		} 
		sql = sql +
		                        " order by add_time";
		dout(sql);
		return sql;
	}
}
