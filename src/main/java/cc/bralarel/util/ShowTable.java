/*
 * Runs a SQL query, turns the result rows into a DOM document through Misc, and, when a Writer is
 * given, transforms that document with an XSL stylesheet onto it. Most showTable overloads fill in
 * defaults and pass down to the eleven-argument version, which slices the rows into a page; two
 * other overloads query the database themselves and skip paging. That paged path keeps its rows in
 * _arraylist through getArrayList, so an instance keeps reusing the first query's rows until reset
 * is called. The page id from setPageId is given to each Misc before it builds a document.
 */
package cc.bralarel.util;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;

import java.io.Writer;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShowTable extends BaseJB{
	/**
	 * Cached query rows for the paged path; filled by getArrayList and emptied only by reset.
	 */
	private ArrayList _arraylist;
	private int _pageId ;
	
	public ShowTable()
	{
		_arraylist = new ArrayList();
		_pageId = 0;
	}
	public void setPageId(int pageId)
	{
		_pageId = pageId;
	}
	public Document showTable( HttpServletRequest request, String sql,int pageSize,int page,final Writer wri)
	{
		Document doc = this.showTable(request,sql,"rs2Doc",pageSize,page,wri);
		return doc;
	}
	/**
	 * Uses the "rs2Doc" stylesheet and 20 rows per page.
	 */
	public Document showTable(HttpServletRequest request, String sql,int page,final Writer wri)
	{
		Document doc = this.showTable(request,sql,"rs2Doc",20,page,wri);
		return doc;
	}
	public Document showTable(HttpServletRequest request,String sql, String xslName,int pageSize,int page,final Writer wri)
	{
		Document doc = this.showTable(request,sql,null,xslName,pageSize,page,wri);
		return doc;
	}
	public Document showTable(HttpServletRequest request, String sql, String queryName,String xslName,int pageSize,int page,int formid,final Writer wri)
	{
		Document doc = this.showTable(request,sql,queryName,xslName,null,pageSize,page,formid,wri);
		return doc;
	}
	public Document showTable(HttpServletRequest request,String sql,String queryName,String xslName,String search,int pageSize,int page,int formid,final Writer wri)
	{
		Document doc = this.showTable(request,sql,queryName,xslName,search,pageSize,page,formid,null,null,wri);
		return doc;
	}
	/**
	 * Builds one page of rows, optionally merged with a form document and a search term, and
	 * returns that document whether or not it is transformed.
	 */
	public Document showTable(HttpServletRequest request,String sql, String queryName,String xslName,String search,int pageSize,int page,int formid,HashMap formInfo,ArrayList errArray,final Writer wri)
	{
		
		XmlTool  xmlTool = new XmlTool();
		Misc misc= new Misc();
		Document doc = null;
		Document document = null;
		// Page 0 is treated as page 1, so the row range below starts at 1.
		if(page==0)
		{
			page = 1;
		}
		// Inclusive 1-based row range; for example pageSize 20 and page 3 give from 41 and to 60.
		int from = pageSize*(page-1)+1;
		int to   = pageSize*page;
		try
		{
		  ReadProp prop = new ReadProp("cc.bralarel.base.config");
		  
		  dout("---------------   "+sql+"   ------------------");
		  // When rows are already cached, sql is not run again, so a new query needs reset first.
		  this.getArrayList(sql);
		  // Clamps the last page; with 45 rows, page 3 of size 20 ends at row 45.
		  if(to>_arraylist.size())
		  {
			  to = _arraylist.size();
		  }
		  // A pageSize of 0 means the whole result on one page.
		  if(pageSize==0)
		  {
			  from = 1;
			  to = _arraylist.size();
			  pageSize = _arraylist.size();
		  }
		  // use the submitted data fields to update the form file
		  if(formid!=-1)
		  {
		  	FormUtil  fu = new FormUtil();
		  	doc = fu.updateAndTransform(request,formid,xslName,formInfo,errArray,null);
		  }
		
		  // ArrayList2Doc is handed doc, which stays null when formid is -1.
		  misc.setPageId(_pageId);
		  
		  document = misc.ArrayList2Doc(request,_arraylist, queryName,doc,pageSize,from,to);
		  // The stylesheet path is the configured xslpath followed by the name and ".xsl".
		  String xsl = prop.getValue("xslpath")+xslName+".xsl";
		  // With a form the search element goes under the Query node, otherwise directly under the
		  // root element.
		  if(search!=null)
		  {
			  Element element = document.createElement("search");
			  Element rootElement = document.getDocumentElement();
		      if(formid!=-1)
			  {
				  Node queryNode = xmlTool.findNode(rootElement,"Query");
				  ((Element) queryNode).appendChild(element);
				  element.appendChild(document.createTextNode(search));
			  }
			  else
			  {
				  rootElement.appendChild(element);
				  element.appendChild(document.createTextNode(search));
			  }
		  }
		  xmlTool.write(document,System.out);
		  // A null writer skips the transform; the document is still returned.
		  if(wri!=null)
		  {	
			  xmlTool.transform(xsl,document,wri);
		  }
		}
		catch (Exception ep)
		{
			// Failures are only logged; the caller gets the document as far as it was built, null
			// if the failure came before ArrayList2Doc.
			dout(ep);
		}
		return document;
	}
	
	public Document showTable( HttpServletRequest request,String sql, String queryName,String xslName, int pageSize,int page,final Writer wri)
	{
		// A formid of -1 means no form document is built.
		Document doc = this.showTable(request,sql,queryName,xslName,pageSize,page,-1,wri);
		return doc;
	}
	
	/**
	 * Fetches every row without the cache or paging and builds the document with the one-argument
	 * ArrayList2Doc.
	 */
	public Document showTable(String sql,String xslName,final Writer wri)
	{
		ArrayList array = null;
		UConnPool uconnpool = new UConnPool();
		Connection connt = null;
		connt=uconnpool.getConn();
		
		Misc misc = new Misc();
		misc.setPageId(_pageId);
		
		Document doc = null;
		try
		{
			array = misc.connDatabase(sql);
		    doc = misc.ArrayList2Doc(array);
		}
		catch (Exception ep)
		{
			ep.printStackTrace();
		}
		finally
		{
			try
			{
				uconnpool.returnConn(connt);
			}
			catch(Exception ep)
			{
				uconnpool.dout(ep);
			}
		}
		
		
		XmlTool  xmlTool = new XmlTool();		
		try
		{
		  xmlTool.write(doc,doc);
		  xmlTool.write(doc,System.out);
	    }
		catch(Exception ep)
		{
			dout(ep);
		}
		
		if(wri!=null)
		{
		  // The config is read only when a transform is needed.
		  ReadProp prop = new ReadProp("cc.bralarel.base.config");
		  String xsl = prop.getValue("xslpath")+xslName+".xsl";
		  xmlTool.transform(xsl,doc,wri);
		}
		return doc;
	}
	
	/**
	 * Fetches all rows as a single page, builds the form document for formid, fills its labels in
	 * the user's language, and nests the query document under the form's root.
	 */
	public Document showTable(HttpServletRequest request, int formid,String sql,String xslName,final Writer wri)
	{
		XmlTool  xmlTool = new XmlTool();	
		FormUtil formUtil = new FormUtil();
		ArrayList array = null;
		UConnPool uconnpool = new UConnPool();
		Connection connt = null;
		connt=uconnpool.getConn();
		
		Misc misc = new Misc();
		misc.setPageId(_pageId);
		
		Document doc = null;
		try
		{
			array = misc.connDatabase(sql);
		    // One page holding every row; if the query fails, doc stays null and the query part is
		    // left out below.
		    doc = misc.ArrayList2Doc(request,array,"",array.size(),1,array.size());
		}
		catch (Exception ep)
		{
			ep.printStackTrace();
		}
		finally
		{
			try
			{
				uconnpool.returnConn(connt);
			}
			catch(Exception ep)
			{
				uconnpool.dout(ep);
			}
		}
		
		Document formDoc = formUtil.createXml(formid);
		
		//-------------------- language for query head add begin -------------------------------
		UseCookie useCookie = new UseCookie();
		// The language comes from the "language" cookie, defaulting to "english".
		String language = useCookie.getCookie(request,"language","english");
		SelectLanguage selectLanguage = new SelectLanguage();
		
		//  form head language get
		HashMap langInfo = selectLanguage.get(language,formid);
		
		//  form Query head language get
		HashMap langInfo2 = selectLanguage.get(language,0);
		// Labels for this form are merged with those of form 0; on a shared key, form 0's value
		// wins because putAll overwrites.
		langInfo.putAll(langInfo2);
		
		dout("----------------------------- dout languageinfo ----------------");
		dout(langInfo);
		  
		formUtil.updateShow(formDoc,langInfo);
		//-------------------- language add end -------------------------------
		
		if(doc!=null)
		{
		    Element formxml = formDoc.getDocumentElement();
			Element  query  = doc.getDocumentElement();
		    // A node must be imported, here deeply, before it can be appended to a different
		    // Document.
		    query = (Element) formDoc.importNode(query, true);
	        formxml.appendChild(query);		
		}
		
		try
		{
	      xmlTool.write(doc,System.out);
		  xmlTool.write(formDoc,System.out);
	    }
		catch(Exception ep)
		{
			dout(ep);
		}
		
		if(wri!=null)
		{
		  ReadProp prop = new ReadProp("cc.bralarel.base.config");
		  String xsl = prop.getValue("xslpath")+xslName+".xsl";
		  xmlTool.transform(xsl,formDoc,wri);
		}
		// Returns the form document, which contains the query document, not the query document
		// alone.
		return formDoc;
	}
	
	
	/** getArrayList(String sql)
	  *  从数据库里面取数据
	  **/
	public int getArrayList(String sql)
	{
		if(!_arraylist.isEmpty())
		{
			dout("---------------   null   ------------------");
			return _arraylist.size();
		}
		_arraylist = Misc.connDatabase(sql);
		return _arraylist.size();
	}
	/** reset()
	  * 重置数据
	  **/
	public void reset()
	{
		// Must be called before running a different query on the same instance.
		_arraylist.clear();
	}
}
