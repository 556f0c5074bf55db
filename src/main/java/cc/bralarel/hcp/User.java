/*
 * Builds the user form document through FormUtil.updateAndTransform and adds the "area" category
 * lookup to it. It prints the result to standard output. When a writer is given, it also renders
 * the document into that writer with the form's XSL. It returns the document in both cases.
 */
package cc.bralarel.hcp;

import cc.bralarel.base.BaseJB;
import cc.bralarel.crm.Category;
import cc.bralarel.util.FormUtil;
import cc.bralarel.util.HashArrayList;
import cc.bralarel.util.XmlTool;

import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public class User extends BaseJB
{
	public Document createUserForm(HttpServletRequest request, int formid, HashMap formInfo, ArrayList message, Writer out) throws Exception
	{
		FormUtil formUtil=new FormUtil();
		Document document=formUtil.updateAndTransform(request,formid,formInfo,message,null);

		/*
		 * 添加 area 信息 
		 */
		Category category=new Category();
		HashArrayList hashArray=category.getCategoryList("area");
		HashMap top=(HashMap)hashArray.getTopLevel();
		System.out.println("========================");
		System.out.println(top);
		System.out.println("========================");
		// The lookup is built from the top level of the area list, and the returned document
		// replaces the earlier one.
		document=category.addCategoryLookup(hashArray,top,document,"area");
		XmlTool.write(document,System.out);

		// With a null writer, no XSL step runs and the caller gets only the document.
		if(out!=null){
			dout("=========== transform ============");
			String xslName=formUtil.getXsl(formid);
			XmlTool.transform(xslName,document,out);
		}
		return document;
	}
}
