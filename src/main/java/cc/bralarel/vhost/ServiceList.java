package cc.bralarel.vhost;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.ConnPool;
import cc.bralarel.util.Misc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceList extends BaseJB
{
	static String comment = "";
	
	// keeps service list in memory
	static ArrayList _srvList = null;
	
	HashMap _formInfo = new HashMap();
	Misc _util = new Misc();
    
    
	public ServiceList()
		throws SQLException

	{		
		if(_srvList==null)
		{
			initSvrList();
		}
	}
	
	
	/**
	 * Return service list belongs to the category which the requested service belongs to 
	 * @param formInfo HashMap containing the category ids under "cat_id"
	 * @return ArrayList contains service info belongs to the category from the in-Memory arraylist
	 * @throws Exception
	 */
	public ArrayList serviceList(HashMap formInfo)
		throws Exception
	{
		String cat_ids = (String) formInfo.get("cat_id");

		ArrayList subList = new ArrayList();
		
		HashMap rec = null;
		for(int i=0; i<_srvList.size(); i++)
		{
			rec = (HashMap) _srvList.get(i);
			if(java.util.Arrays.asList(cat_ids.split("\\D+")).contains(rec.get("cat_id")))
			{
				subList.add(rec);
			}
		}
		
		return subList;
	}
	
	
	/**
	 * Check if there are services selected or not
	 * @param formInfo HashMap containing info from the form post
	 * @return true if there are services selected
	 */
	public boolean chkSelection(HashMap formInfo)
	{
		_formInfo = formInfo;
		Object[] fi = formInfo.keySet().toArray();
		for(int i=0; i<fi.length; i++)
			if(((String)fi[i]).startsWith("svr_id"))
			{
				return true;
			}
		
		return false;
	}
	
	
	public ArrayList getSelection()
	{
		ArrayList al = new ArrayList();
		HashMap rec = null;
		for(int i=0; i<_srvList.size(); i++)
		{
			rec = (HashMap) _srvList.get(i);
			if(
				_formInfo.containsKey("svr_id"+rec.get("svr_id"))
			)
				al.add(rec);
		}
		
		return al;
	}
	
	public String getComment()
	{
	    comment = (String)_formInfo.get("comment");
	 	return comment;
	}
	
	public String getCat_name()
	{ 
	    
		return (String)_formInfo.get("cat_id");
	}
	public String getId()
	{
		return (String)_formInfo.get("id");
	}
	
	
	public void initSvrList()
		throws SQLException
	{
		ConnPool connectionPool = new ConnPool();
    	
    	String sql = "select svr_id, svr_id2, svr_name, category.cat_id, cat_name, svr_content, price, length from service "
			+ "left  "
			+ "join category on category.cat_id=service.cat_id";
		Connection conn = connectionPool.getConn();
    	Statement stmt = conn.createStatement();

    	dout(sql);	
    	
    	ResultSet rset = stmt.executeQuery(sql);
		_srvList = _util.ResultSet2ArrayList(rset);

		stmt.close();
		connectionPool.returnConn(conn);		
	}

	
}
