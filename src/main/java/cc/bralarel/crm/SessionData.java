/*
 * Holds per-user working state for the CRM pages: ids, folder and link markers, report and order
 * choices, messages, and maps and lists of form data. Each item has a getter, a setter and a clear
 * method that restores its starting value. The map setters merge with putAll and the list setters
 * append, so values build up across calls until the matching clear method runs. Getters return the
 * internal map and list objects themselves, so a caller's changes are seen by every later reader.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionData extends BaseJB
{
	/**
	 * clearAccountId and clearId restore this same -100 start value.
	 */
	private String _account_id="-100";
	private String _id="-100";
	/**
	 * _aid starts at 0, and clearAId resets it to 0 rather than null.
	 */
	private String _aid="0";
	private String _folder=null;
	private String _afolder=null;
	private String _linkfrom=null;
	private String _flag=null;
	private String _jspfolder=null;
	private String _category_type=null;
	private String _category_id=null;
	private String _stocking_id=null;
	private String _sql=null;
	private String _orderKind=null;
	private String _reportKind=null;
	private String _sumKind=null;
	/**
	 * clearStatus returns _status to doing, _mess and _plotkind reset to empty strings, and the
	 * other string fields reset to null.
	 */
	private String _status="doing";
	private String _mess="";
	private String _plotkind="";
	/**
	 * The maps are created once and never replaced; set methods merge into them and clear methods
	 * empty them, so a reference taken from a getter stays live.
	 */
	private HashMap _sqlHash=new HashMap();
	private HashMap _orderHash=new HashMap();
	private HashMap _pHash=new HashMap();
	private HashMap _serviceHash=new HashMap();
	private HashMap _searchHash=new HashMap();
	private HashMap _activityHash=new HashMap();
	private HashMap _accountHash=new HashMap();
	/**
	 * Filled only with the from and to entries through setTimeHash.
	 */
	private HashMap _timeHash=new HashMap();//for time
	
	/**
	 * Both lists are only appended to or emptied, never replaced.
	 */
	private ArrayList _errList=new ArrayList();
	private ArrayList _commList=new ArrayList();
	
	public SessionData()
	{}
	
	public ArrayList getComm()
	{
		return _commList;
	}
    
	/**
	 * Appends each element cast to String after the earlier entries, so passing the same list
	 * twice stores its items twice; a non-String element throws ClassCastException.
	 */
	public void setComm2(ArrayList comm)
	{
		for(int i=0; i<comm.size(); i++)
				{
					String commItem=(String)comm.get(i);
					_commList.add(commItem);
					dout("$$$$$$$$ add comm choosed :" + commItem);
				}
     }
     
	/**
	 * Extracts the checked boxes through Misc.getCheckboxInfo and appends them, so clearComm must
	 * run first to replace a selection rather than extend it.
	 */
	public void setComm(HashMap commChoosed)
	{
		ArrayList comm=Misc.getCheckboxInfo(commChoosed);
		setComm2(comm);
	}
	
	public void clearComm()
	{
		_commList.clear();
	}
	
	public ArrayList getErr()
	{
		return _errList;
	}
	
	/**
	 * Appends rather than replaces, so messages pile up until clearErr.
	 */
	public void setErr(ArrayList err)
	{
		for(int i=0; i<err.size(); i++)
		{
			String errItem=(String)err.get(i);
			_errList.add(errItem);
		}
	}
	
	public void clearErr()
	{
		_errList.clear();
	}
	
	public HashMap getTimeHash()
	{
		return _timeHash;
	}
	
	/**
	 * Copies only from and to; other keys are ignored and a missing one is stored as null.
	 */
	public void setTimeHash(HashMap timeHash)
	{
		_timeHash.put("from",(String)timeHash.get("from"));
		_timeHash.put("to",(String)timeHash.get("to"));
	}
	
	public void clearTimeHash()
	{
		_timeHash.clear();
	}

	public HashMap getAccountHash()
	{
		return _accountHash;
	}
	
	/**
	 * putAll overwrites same-named keys and keeps the rest, so {a=1} then {b=2} leaves {a=1, b=2}.
	 */
	public void setAccountHash(HashMap accountHash)
	{
		_accountHash.putAll(accountHash);
		dout("============= from session ========");
		dout(accountHash);
	}
	
	public void clearAccountHash()
	{
		_accountHash.clear();
	}
	
	public HashMap getActivityHash()
	{
		return _activityHash;
	}
	
	public void setActivityHash(HashMap activityHash)
	{
		_activityHash.putAll(activityHash);
	}
	
	public void clearActivityHash()
	{
		_activityHash.clear();
	}
	
	public HashMap getSearchHash()
	{
		return _searchHash;
	}
	
	public void setSearchHash(HashMap searchHash)
	{
		_searchHash.putAll(searchHash);
	}
	
	public void clearSearchHash()
	{
		_searchHash.clear();
	}
	
	public HashMap getServiceHash()
	{
		return _serviceHash;
	}
	
	public void setServiceHash(HashMap serviceHash)
	{
		_serviceHash.putAll(serviceHash);
	}
	
	public void clearServiceHash()
	{
		_serviceHash.clear();
	}
	
	/**
	 * The commodity map lives in the field named _pHash.
	 */
	public HashMap getCommHash()
	{
		return _pHash;
	}
	
	public void setCommHash(HashMap pHash)
	{
		_pHash.putAll(pHash);
	}
	
	public void clearCommHash()
	{
		_pHash.clear();
	}
	
	public HashMap getOrderHash()
	{
		return _orderHash;
	}
	
	public void setOrderHash(HashMap orderHash)
	{
		_orderHash.putAll(orderHash);
	}
	
	public void clearOrderHash()
	{
		_orderHash.clear();
	}
	
	public HashMap getSqlHash()
	{
		return _sqlHash;
	}
	
	public void setSqlHash(HashMap sqlHash)
	{
		_sqlHash.putAll(sqlHash);
	}
	
	public void clearSqlHash()
	{
		_sqlHash.clear();
	}
	
	public String getPlotkind()
	{
		return _plotkind;
	}
	
	public void setPlotkind(String plotkind)
	{
		_plotkind=plotkind;
	}
	
	public void clearPlotkind()
	{
		_plotkind="";
	}
	
	public String getMess()
	{
		return _mess;
	}
	
	public void setMess(String mess)
	{
		_mess=mess;
	}
	
	public void clearMess()
	{
		_mess="";
	}
	
	public String getStatus()
	{
		return _status;
	}
	
	public void setStatus(String status)
	{
		_status=status;
	}
	
	public void clearStatus()
	{
		_status="doing";
	}
	
	public String getSumKind()
	{
		return _sumKind;
	}
	
	public void setSumKind(String sumKind)
	{
		_sumKind=sumKind;
	}
	
	public void clearSumKind()
	{
		_sumKind=null;
	}
	
	public String getReportKind()
	{
		return _reportKind;
	}
	
	public void setReportKind(String reportKind)
	{
		_reportKind=reportKind;
	}
	
	public void clearReportKind()
	{
		_reportKind=null;
	}
	

	public String getOrderKind()
	{
		return _orderKind;
	}
	
	public void setOrderKind(String orderKind)
	{
		_orderKind=orderKind;
	}
	
	public void clearOrderKind()
	{
		_orderKind=null;
	}
	
	public String getSql()
	{
		return _sql;
	}
	
	public void setSql(String sql)
	{
		_sql=sql;
	}
	
	public void clearSql()
	{
		_sql=null;
	}
	
    public String getJspfolder()
    {
        return _jspfolder;
    }
    
    public void setJspfolder(String jspfolder)
    {
        _jspfolder=jspfolder;
    }
    
    public void clearJspfolder()
    {
    	_jspfolder=null;
    }
    
	public String getFlag()
	{
		return _flag;
	}
	
	public void setFlag(String flag)
	{
		_flag=flag;
	}
	
	public void clearFlag()
	{
		_flag=null;
	}
	
	public String getLinkfrom()
	{
		return _linkfrom;
	}
	
	public void setLinkfrom(String linkfrom)
	{
		_linkfrom=linkfrom;
	}
	
	public void clearLinkfrom()
	{
		_linkfrom=null;
	}
	
	public String getStockingId()
	{
		return _stocking_id;
	}
	
	public void setStockingId(String stocking_id)
	{
		this._stocking_id=stocking_id;
	}
	
	public void clearStockingId()
	{
		_stocking_id=null;
	}
	
	public String getCategoryId()
	{
		return _category_id;
	}
	
	public void setCategoryId(String categoryId)
	{
		_category_id=categoryId;
	}
	
	public void clearCategoryId()
	{
		_category_id=null;
	}
	
	public String getCategoryType()
	{
		return _category_type;
	}
	
	public void setCategoryType(String categoryType)
	{
		_category_type=categoryType;
	}
	
	public void clearCategoryType()
	{
		_category_type=null;
	}
	
	public String getAFolder()
	{
		return _afolder;
	}
	
	public void setAFolder(String folder)
	{
		_afolder=folder;
	}
	
	public void clearAFolder()
	{
		_afolder=null;
	}
	
	
	public String getFolder()
	{
		return _folder;
	}
	
	public void setFolder(String folder)
	{
		_folder=folder;
	}
	
	public void clearFolder()
	{
		_folder=null;
	}
	
	public String getAId()
	{
		return _aid;
	}
	
	public void setAId(String id)
	{
		_aid=id;
	}
	
	public void clearAId()
	{
		_aid="0";
	}
	
	public String getId()
	{
		return _id;
	}
	
	public void setId(String id)
	{
		_id=id;
	}
	
	public void clearId()
	{
		_id="-100";
	}
	
	public String getAccountId()
	{
		return _account_id;
	}
	
	public void setAccountId(String account_id)
	{
		_account_id=account_id;
	}
	
	/**
	 * Restores the -100 value the field starts with.
	 */
	public void clearAccountId()
	{
		_account_id="-100";
	}
}
