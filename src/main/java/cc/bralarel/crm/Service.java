/*
 * Creates and maintains service request rows in service_requests for ordered commodities.
 * createServiceForm builds the rights-enabled form 30 through Right, attaches a user lookup to its
 * service_person select and optionally renders it. addService writes one row per selected
 * commodity whose type is service, reading fields via getServiceHash from keys of the form
 * _commodityid_, an index and commodity suffix, then the field name. One updateService rewrites a
 * single row by service_id; the other deletes all rows of an order commodity and calls addService
 * to reinsert them.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.user.UserInformation;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.Misc;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.XmlAddData;
import cc.bralarel.util.XmlTool;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Service extends BaseJB {

	public Document createServiceForm(HttpServletRequest request,HashMap formInfo,
			ArrayList errMessage,Writer out)throws Exception 
	{
		Right right = new Right();
		UserInformation user= new UserInformation();
		// A null writer stops Right from rendering, so the lookup is added before the addservice
		// stylesheet is applied below.
		Document doc = right.createFormWithRight(request,30,formInfo,
				errMessage,null);
		Node select=XmlTool.findNode(doc,"select","name","service_person");
		doc=user.addUserLookup(doc,(Element)select);
		XmlTool.write(doc,System.out);
		if(out!=null)
		{//That means requester want to do transform.
			FormUtil formUtil = new FormUtil();
			String xsl = formUtil.getXsl("addservice");
			XmlTool.transform(xsl,doc,out);
		}
		return doc;
	}
	
	public void updateService(HttpServletRequest request,HashMap formInfo)
	{
		Mysql mysql=new Mysql();
		XmlAddData data = new XmlAddData();
		// An empty id makes the keys read as _commodityid__title and so on, the single-record
		// naming that also supplies _commodityid__service_id.
		HashMap hash = getServiceHash(formInfo,"");
		hash.put("service_id",(String)formInfo.get("_commodityid__service_id"));
		hash=Account.addModifier(request,hash);
		dout(hash);
		String updateSql = mysql.updateSql(hash,"service_requests","service_id");
		dout("-*- -*- -*- -*- -*- -*- " + updateSql);
		data.operationData(updateSql);
		dout("==========  update ok ===========");
	}

	public void updateService(HashMap formInfo, ArrayList commList) {

		String order_id=(String)formInfo.get("order_commodity_id");
		// Every row of the order commodity is deleted first, so commodities no longer selected
		// lose their service rows when addService reinserts.
		String sql="delete from service_requests where order_commodity_id="+sqlValue(order_id);
		XmlAddData data = new XmlAddData();
		data.operationData(sql);
		dout("-*- -*- -*- -*- -*- -*- " + sql);
		addService(formInfo,commList);
		dout("------ update finished ------");
	}

	public boolean addService(HashMap formInfo, ArrayList array) {
		// 此 ArrayList 中从 0 始存放 的是复选框的字符
		try {
			Mysql mysql = new Mysql();
			HashMap hash = new HashMap();
			for (int i = 0; i < array.size(); i++) {
				// A service_id is drawn for every entry, including ones not inserted; an exception
				// anywhere returns false and keeps rows already inserted.
				int service_id = mysql.getNextVal("service_id");
				// The suffix is the 1-based position followed by the checkbox text, so entry 0
				// with value abc gives 1abc, read as type1abc and _commodityid_1abc_title.
				String id = (i + 1) + (String) array.get(i);
				dout("------------------>>>>>>>>>>>>>");
				dout(id);
				String type = (String) formInfo.get("type" + id);
				if (type != null && type.equals("service")) {
					hash = getServiceHash(formInfo,id);
					hash.put("service_id", String.valueOf(service_id));
					hash.put("account_id", (String) formInfo
							.get("distributor_id"));
					hash.put("order_commodity_id", (String) formInfo
							.get("order_commodity_id"));
					hash.put("add_time", (String) formInfo.get("add_time"));
					hash.put("who_add", (String) formInfo.get("who_add"));
					dout(hash);
					XmlAddData.insertData(hash, "service_requests");
					dout("insert data to service_requests ok");
				}
			}
		
		} catch (Exception ep) {
			dout(ep);
			return false;
		}
		return true;
	}
	
	/**
	 * 此方法的参数 必须为 该记录在 可以标识 其身份的域 ID， 如 service_id ,必须是 数字
	 * 
	 * @param id
	 * @return
	 */
	public HashMap getServiceHash(String id) {
		String sql = "select service_id, title, content, comment, feed_back, "
				+ "satisfaction_rank, service_type, service_person, request_service_time, "
				+ "service_start_time, service_end_time, record_time, "
				+ "service_comment, service_requests.account_id, account.account "
				+ "as account from service_requests, account where "
				+ "account.account_id=service_requests.account_id "
				+ "and service_id=" + sqlValue(id);
		HashMap hash = Misc.getHash(sql);
		dout(hash);
		return hash;
	}

	/**
	 * 
	 * @param formInfo
	 * @param id 需要记录进 数据库的那些项的序号 
	 * @return
	 */
	public HashMap getServiceHash(HashMap formInfo, String id) {
		// Each column comes from _commodityid_ + id + _field; absent keys are stored as null.
		HashMap hash = new HashMap();
		hash
				.put("title", (String) formInfo.get("_commodityid_" + id
						+ "_title"));
		hash.put("content", (String) formInfo.get("_commodityid_" + id
				+ "_content"));
		hash.put("comment", (String) formInfo.get("_commodityid_" + id
				+ "_comment"));
		hash.put("request_service_time", (String) formInfo.get("_commodityid_"
				+ id + "_request_service_time"));

		hash.put("service_start_time", (String) formInfo.get("_commodityid_"
				+ id + "_service_start_time"));
		hash.put("service_end_time", (String) formInfo.get("_commodityid_" + id
				+ "_service_end_time"));
		hash.put("feed_back", (String) formInfo.get("_commodityid_" + id
				+ "_feed_back"));
		hash.put("satisfaction_rank", (String) formInfo.get("_commodityid_"
				+ id + "_satisfaction_rank"));
		hash.put("service_person", (String) formInfo.get("_commodityid_" + id
				+ "_service_person"));
		hash.put("record_time", (String) formInfo.get("_commodityid_" + id
				+ "_record_time"));
		hash.put("service_comment", (String) formInfo.get("_commodityid_" + id
				+ "_service_comment"));
		// 服务类型
		hash.put("service_type", (String) formInfo.get("_commodityid_" + id
				+ "_service_type"));
		
		
		return hash;
	}
	
	/**
	 * 解析形如 (commodity_id)commodity 的字符串
	 * @param string
	 * 
	 */
	public HashMap parseString(String string) 
	{
		HashMap hash =new HashMap();
		// The text between the first ( and the first ) is the id and the rest after ) is the name,
		// so (12)Widget gives 12 and Widget; a ) must follow the first ( or substring throws.
		int i=string.indexOf("(");
		int j=string.indexOf(")");
		String commodity_id=string.substring(i + 1, j);
		String commodity = string.substring(j + 1, string.length());
		dout("(((( ..................");
		dout(commodity_id);
		dout(commodity);
		dout(" .................. ))))");
		hash.put("commodity_id",commodity_id);
		hash.put("commodity",commodity);
		return hash;
	}

	// 将值写成 SQL 字符串常量, null 保持为 SQL 的 null
	private static String sqlValue(String value) {
		// null stays a bare SQL null; other values are quoted with backslashes and single quotes
		// doubled, so it's becomes 'it''s'.
		if (value == null)
			return "null";
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
