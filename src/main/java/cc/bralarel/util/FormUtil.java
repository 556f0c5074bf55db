/*
 * Builds XML form documents and fills them from requests. A form's XML is read from a cache file
 * under xmlpath, or built once from its xmlform rows and written there; updateAndTransform then
 * loads that document, copies submitted values into field content, appends error messages,
 * replaces show labels with the language chosen by cookie, and, when a Writer is given, passes it
 * to XmlTool.transform with the XSL file under xslpath named after the form. joinXml and insertXml
 * graft one document into another before the same kind of transform. Documents are changed in
 * place and also echoed to System.out.
 */
package cc.bralarel.util;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FormUtil extends BaseJB{

    /**
     * Appends an element named tagName, holding action as its text, as the last child of the root.
     */
    public Document insertActionTag(Document doc, String action, String  tagName ){
        dout("***************** abc ****************");
            
        Element formxml = doc.getDocumentElement();
        dout( "----- name " + formxml.getNodeName() );
        dout(doc);
        Element eaction = doc.createElement(tagName);
        eaction.appendChild( doc.createTextNode( action ) );
        formxml.appendChild(eaction);
        
        return doc;
    }

    public Document insertActionTag(Document doc, String action ){
        // The arguments shift here: action becomes the element name and the text is empty, so
        // insertActionTag(doc, "save") appends an empty save element.
        return insertActionTag( doc, "", action );
    }

    public String getXsl(int formid){
        ReadProp prop = new ReadProp("cc.bralarel.base.config");
        String stringFormid = String.valueOf(formid);
        // The path is xslpath from the config followed by the form id and .xsl, e.g. form 12 gives
        // xslpath + 12.xsl; no separator is added, so xslpath must end with one.
        String xsl = prop.getValue("xslpath")+stringFormid+".xsl";
        return xsl;
    }

    public String getXsl( String xslName ){
        ReadProp prop = new ReadProp("cc.bralarel.base.config");
        String xsl = prop.getValue("xslpath")+xslName+".xsl";
        return xsl;
    }

    /**
     * A cached file is parsed as is, and if parsing fails the error is printed and null returned
     * instead of rebuilding; only a missing file leads to createXml, which also writes the cache.
     */
    public Document getXml( int formid ){
        ReadProp prop = new ReadProp("cc.bralarel.base.config");
        String  stringFormid= String.valueOf(formid);
        File    xmlFile     = new File( prop.getValue("xmlpath")+stringFormid+".xml" );

        Document doc = null;
        if ( xmlFile.exists() ){
            DocumentBuilderFactory      factory = DocumentBuilderFactory.newInstance();
            try{
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse( xmlFile );
                XmlTool.write (doc, System.out);
            }catch (Exception ep)
            {
                ep.printStackTrace();
            }
        }else{
            doc = createXml(formid);
        }
        return doc;
    }

    public Document createAndTransform( HttpServletRequest request,int formid, Writer wri ){
        // Passes no form values and an empty error list, so the stored form keeps its defaults and
        // only its show labels are translated.
        Document xmlDoc = updateAndTransform(request, formid, null, wri);
		return xmlDoc;
    }

    public Document createXml( int formid ){
        UConnPool connPool = new UConnPool();
        Document document = null;
        Connection connt = null;
        connt = connPool.getConn();
        Misc misc = new Misc();
        ArrayList arrayView = null;
        try{
            Statement stmt = connt.createStatement();
            String selectSql =
                "select * from xmlform " +
                "where formid="+formid+
                " order by order_by"
            ;

            dout(selectSql);
            ResultSet rset = stmt.executeQuery(selectSql);

            // arrayView stays null when the query fails; createField then throws, the exception is
            // logged, and the returned document has no root element.
            arrayView=misc.ResultSet2ArrayList(rset);
        }catch(Exception ep){
            ep.printStackTrace();
        }finally{
			try{
            	connPool.returnConn(connt);
			}catch(Exception ep){
				connPool.dout( ep );
			}
        }

        DocumentBuilderFactory      factory = DocumentBuilderFactory.newInstance();
        try{
            ReadProp    prop    = new ReadProp("cc.bralarel.base.config");
            DocumentBuilder builder =   factory.newDocumentBuilder();
            document = builder.newDocument();
            Element formxml = document.createElement("formxml");
            String stringFormid = String.valueOf(formid);
            // XmlTool.setXmlTag is given the formid name and value; findXmlForm later expects
            // whichform among the root's direct children.
            Element whichform = XmlTool.setXmlTag(document, "whichform", formxml, "formid", stringFormid );
            createField(arrayView, document, whichform);
            document.appendChild(formxml);
            XmlTool.write(document, System.out);
            // the cache file is written only once the form's rows were read
            FileOutputStream xmlFile = new FileOutputStream(prop.getValue("xmlpath")+stringFormid+".xml");
            XmlTool.write(document, xmlFile);
        }catch (Exception ep){
            dout(ep);
        }

        return document;
    }

    /**
     * Each message is added under the whichform element through the same five-argument
     * XmlTool.setXmlTag call createField uses, with the message as both name and show text and
     * errmessage as the type; the document must contain whichform, or appending fails on the null
     * parent.
     */
    public Document addErrMessage( Document document, ArrayList errMessage ){
        Element parentElement= findXmlForm(document);
        for ( int i=0; i<errMessage.size(); i++ ){
            String field_show = (String)errMessage.get(i);
            Element element = XmlTool.setXmlTag(
                document,
                field_show,
                "errmessage",
                field_show,
                ""
            );
            parentElement.appendChild(element);
        }

        return document;
    }

    private void createField(ArrayList arrayView, Document document, Element whichform) {
        String  field_show, field_name, sdefault, field_type;
        // Elements are appended in the order of arrayView, which createXml sorts by order_by.
        for ( int i=0; i<arrayView.size(); i++ ){
            field_name  = (String)((HashMap)arrayView.get(i)).get("field_name");
            field_show  = (String)((HashMap)arrayView.get(i)).get("field_show");
            sdefault    = (String)((HashMap)arrayView.get(i)).get("sdefault");
            // The _now() marker is replaced when the XML is built, and createXml caches that
            // document, so the value written to the cache file is the build time, not the time a
            // later form is shown.
            if ( sdefault!=null && sdefault.equals("_now()")){
                sdefault = Misc.mysqlNow();
            }
            field_type  = (String)((HashMap)arrayView.get(i)).get("field_type");

            Element field = XmlTool.setXmlTag(
                document,
                field_name,
                field_type,
                field_show,
                sdefault
            );

            whichform.appendChild(field);

        }
    }

    /**
     * Every show element anywhere under the root has each direct text child that exactly matches a
     * key of hashMap replaced by the mapped value, e.g. show text name with {name=Nombre} becomes
     * Nombre; unmatched text stays.
     */
    public Document updateShow( Document xml, HashMap hashMap ){
        Element   formxml = xml.getDocumentElement();
        NodeList  cnl = formxml.getElementsByTagName("show");

        int count = cnl.getLength();

        String currValue = null;

        for ( int i=0; i<cnl.getLength(); i++ ){
            NodeList nl = cnl.item(i).getChildNodes();
            for ( int j=0; j<nl.getLength(); j++){
                if ( nl.item(j).getNodeName().equals("#text") ){
                    currValue = nl.item(j).getNodeValue();
                    if ( hashMap.get( currValue ) != null ){

                        nl.item(j).setNodeValue(
                            (String)hashMap.get(
                                currValue
                            )
                        );
                    }
                }
            }
        }
        return xml;
    }

    /**
     * Only direct children of the root are checked; returns the first whichform element, or null
     * when there is none.
     */
    private Element findXmlForm( Document xml ){
        Element   formxml = xml.getDocumentElement();
        Element parentElement = null;
        NodeList  cnl = formxml.getChildNodes();
        try{
            int count = cnl.getLength();
            for ( int i=0; i<cnl.getLength(); i++ ){
                String name = cnl.item(i).getNodeName();
                if ( cnl.item(i).getNodeName().equals("whichform")){
                    parentElement = (Element)cnl.item(i);
                    return parentElement;
                }
            }
        }catch (Exception ep ){
            dout(ep);
        }

        return parentElement;
    }

    public Document updateFormXml( Document xml, HashMap hashMap, String toBeChanged ){
        ArrayList errMessage = new ArrayList();
        xml = updateFormXml( xml, hashMap, toBeChanged, errMessage );
        return xml;
    }

    public Document updateFormXml(
        Document xml,
        HashMap hashMap,
        String toBeChanged,
        ArrayList errMessage
    ){
        System.out.println(hashMap.hashCode());
        Object fields[] = hashMap.keySet().toArray();
        dout(hashMap);
        Element formxml= xml.getDocumentElement();
        Element xmlForm = findXmlForm(xml);
        Node    xmlNode;
        String  newValue;
        // Each map key is taken as a field name; entries with a null value or with no node found
        // by XmlTool.findNode for field and name are skipped, and matches get their toBeChanged
        // part set through XmlTool.changeValue.
        for ( int i=0; i<fields.length; i++ ){
            xmlNode = XmlTool.findNode( xml, "field", "name", (String)fields[i] );
            newValue = (String)hashMap.get((String)fields[i]);
            if ( xmlNode != null && newValue != null ){
                xmlNode = XmlTool.changeValue(
                    (Element)xmlNode,
                    toBeChanged,
                    newValue
                );
            }
        }

		return xml;
    }

    public Document updateAndTransform(
        HttpServletRequest request,
        int formid,
        HashMap formInfo,
        Writer wri
    ){
        // An empty error list means updateForm adds no messages.
        ArrayList errMessage = new ArrayList();
        Document xmlDoc = updateAndTransform( request, formid, formInfo, errMessage, wri);
        return xmlDoc;
    }

    public Document updateAndTransform(
        HttpServletRequest request,
        int formid,
        HashMap formInfo,
        ArrayList errMessage,
        Writer wri
    ){
        // The XSL file is named after the form id, e.g. form 7 uses 7.xsl.
        String xslName = String.valueOf(formid);

        Document xmlDoc = updateAndTransform(
            request, formid, xslName, formInfo, errMessage, wri
        );

        return xmlDoc;
    }

    public Document updateAndTransform(
        HttpServletRequest request,
        int formid,
        String xslName,
        HashMap formInfo,
        ArrayList errMessage,
        Writer wri
    ){

        // Loads the cached or freshly built form and the language map before filling the form.
        Document xmlDoc = getXml( formid );
        HashMap langInfo = getLangInfo( request, formid );
        xmlDoc = updateAndTransform(
            request, xmlDoc, xslName, formInfo, langInfo, errMessage, wri
        );
        return xmlDoc;
    }

    public Document updateAndTransform(
        HttpServletRequest request,
        Document xmlDoc,
        String xslName,
        HashMap formInfo,
        HashMap langInfo,
        ArrayList errMessage,
        Writer wri 
    ){

        // Transforms only when wri is given; the document is always printed to System.out and
        // returned.
        Document doc = updateForm(
            xmlDoc, formInfo, langInfo, errMessage
        );

        // write
        if ( wri != null ){
            dout("========= transform ===========");
            String xsl = getXsl( xslName );
            XmlTool.transform( xsl, doc, wri);
        }

        try{
            XmlTool.write(doc, System.out);
        }catch(Exception ep){
            ep.printStackTrace();
        }

        return doc;

    }

    public Document updateForm(
        Document xmlDoc,
        HashMap formInfo,
        HashMap langInfo,
        ArrayList errMessage
    ){

        // Steps run in this order: field content, then error messages, then show labels, each
        // skipped when its input is null; addErrMessage and updateShow change xmlDoc in place, so
        // their return values are not needed.
        if ( formInfo != null ){
            xmlDoc = updateFormXml(xmlDoc, formInfo, "content");
        }

        if ( errMessage != null ){
            addErrMessage( xmlDoc, errMessage );
        }

        if ( langInfo != null ){
            updateShow( xmlDoc, langInfo );
        }

        return xmlDoc;
    }

    public HashMap getLangInfo( HttpServletRequest request, int formid ){
        UseCookie cookie = new UseCookie();
        // UseCookie.getCookie is called statically with english as its third argument.
        String language = UseCookie.getCookie(request, "language", "english");
        SelectLanguage selectLanguage = new SelectLanguage();
        HashMap langInfo = selectLanguage.get(language, formid);
        // entries of form 0 override those of the requested form
        HashMap langInfo2 = selectLanguage.get(language, 0);
        langInfo.putAll( langInfo2 );
        return langInfo;
    }

    public Document joinXmlAndTransform(
        Document doc1,
        Document doc2,
        String xslName,
        Writer out
    ) throws Exception{

        // joinXml returns doc1 itself, so doc and doc1 are the same object and transforming doc1
        // uses the joined result.
        Document doc = joinXml( doc1, doc2 );

        if ( out != null ){
            String xsl =getXsl( xslName );
            dout("----------===============------------");
            XmlTool.write(doc, System.out);
            dout("----------===============------------");
            XmlTool.transform( xsl, doc1, out);
        }
        return doc;
    }

    public Document joinXml( Document doc1, Document doc2 ){
        Element rootElement = doc1.getDocumentElement();
        Element importElement = doc2.getDocumentElement();
        // A deep copy of doc2's root becomes the last child of doc1's root; doc2 is unchanged, and
        // doc1 is modified and returned.
        importElement = (Element)doc1.importNode( importElement, true);
        rootElement.appendChild( importElement );
        dout("----------- join xml ok -------------");
        return doc1;
    }

    // if the second document's root is not a Query node, insert all its
    // children as first document children.
    public Document insertXml( Document doc1, Document doc2 ){
        Element rootElement = doc1.getDocumentElement();
        Element importElement = doc2.getDocumentElement();
        String nodeName = importElement.getNodeName();

        if ( !nodeName.equals("Query") ){
            NodeList nl = importElement.getChildNodes();
            // getChildNodes includes text nodes such as whitespace, which are copied too;
            // importNode copies rather than moves, so doc2's list does not shrink during the loop.
            for ( int i=0; i<nl.getLength(); i++){
                Node node = (Node)nl.item(i);
                node = doc1.importNode( node, true);
                rootElement.appendChild( node );
                System.out.println("xxxxxxxxx>>>> append ok ");
            }
            return doc1;
        }else{
            // A Query root is kept whole and nested under doc1's root.
            doc1 = joinXml( doc1, doc2 );
        }

        return doc1;
    }

    public Document insertXmlAndTransform(
        Document doc1,
        Document doc2,
        String xslName,
        Writer out
    ) throws Exception{

        // insertXml returns doc1, so transforming doc1 uses the merged content.
        Document doc = insertXml( doc1, doc2 );

        if ( out != null ){
            String xsl =getXsl( xslName );
            dout("----------===============------------");
            XmlTool.write(doc, System.out);
            dout("----------===============------------");
            XmlTool.transform( xsl, doc1, out);
        }
        return doc;
    }

}
