package cc.bralarel.util;

import cc.bralarel.base.Abc;

import java.io.File;
import java.util.HashMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class TransformerContainer extends Abc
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
		Transformer transformer = (Transformer)_container.get(xsl);
        transformer.clearParameters();
		return transformer;
	}
	//----------------------- 私有模块 ----------------------------
	static HashMap _container = new HashMap();
	
	private void addNewTransformer(String xsl)
	{
		try
		{		
			File stylesheet = new File(xsl);
            TransformerFactory tFactory = TransformerFactory.newInstance();
            StreamSource stylesource = new StreamSource(stylesheet);
            Transformer transformer = tFactory.newTransformer(stylesource);
		    _container.put(xsl,transformer);
		}
		catch(Exception e)
		{
			dout(e);
		}
	}
	
}
