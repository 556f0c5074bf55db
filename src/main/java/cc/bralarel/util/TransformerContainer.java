/*
 * Caches compiled XSL stylesheets as Templates in a static synchronized map keyed by file path and
 * shared by all instances, and hands out a fresh Transformer per call. When the config's
 * systemstate is "debug", the stylesheet is recompiled on every call so edits show at once; a
 * missing value counts as "production".
 */
package cc.bralarel.util;

import cc.bralarel.base.DebugOutput;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class TransformerContainer extends DebugOutput
{
	
	//----------------------- 接口模块 ----------------------------
	public TransformerContainer()
	{

	}
	public Transformer getTransformer(String xsl)
	{
		String systemState;
		ReadProp rp = new ReadProp("cc.bralarel.base.config");
		systemState=rp.getValue("systemstate");
		if(systemState==null)
		{
			systemState = "production";
		}
		
		// A cached entry is reused only outside debug mode.
		if((_container.containsKey(xsl))&&(!systemState.equals("debug")))
		{
			dout("xslxslxslxslxslxslxslxslxsl "+xsl+" in cache");
		}
		else
		{
			try
			{
			   _container.remove(xsl);
			}
			catch(Exception e)
			{
			}
			dout("xslxslxslxslxslxslxslxslxsl " + xsl + " adding new xsl ");
			this.addNewTransformer(xsl);
		}
		Transformer transformer = null;
		try
		{
			// A new Transformer is made per call from the shared Templates; if compiling failed
			// there is no entry, the exception is logged and null is returned.
			transformer = ((Templates)_container.get(xsl)).newTransformer();
		}
		catch(Exception e)
		{
			dout(e);
		}
		return transformer;
	}
	//----------------------- 私有模块 ----------------------------
	static Map _container = Collections.synchronizedMap(new HashMap());
	
	private void addNewTransformer(String xsl)
	{
		try
		{		
			File stylesheet = new File(xsl);
            TransformerFactory tFactory = TransformerFactory.newInstance();
            StreamSource stylesource = new StreamSource(stylesheet);
		    _container.put(xsl,tFactory.newTemplates(stylesource));
		}
		catch(Exception e)
		{
			dout(e);
		}
	}
	
}
