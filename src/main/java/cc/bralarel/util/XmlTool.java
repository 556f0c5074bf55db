/*
 * Builds, edits, searches, serializes and XSLT-transforms W3C DOM documents that describe forms.
 * Input XML is parsed from a file path with external entities switched off. It is then handed to
 * the Document-based transform overloads, which either write to a caller's Writer or print the
 * result to standard output. The search helpers (findNode, getChildNode) locate elements that the
 * edit helpers (changeValue, changeTagAttrValue, setXmlTag, createAttr) then change in place;
 * changeFormName and changeTitle chain them for the "field" elements of a form. All methods are
 * static and share no state.
 */
package cc.bralarel.util;

import cc.bralarel.base.DebugOutput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class  XmlTool {

	/**
	 * Each call builds a new DebugOutput tagged with this class's name, so log lines from every
	 * static method carry the same source label.
	 */
	public static void dout(String str) {
		DebugOutput debug = new DebugOutput(XmlTool.class.getName());
		debug.dout(str);
	}
  
	public static void dout(Exception e) {
		DebugOutput debug = new DebugOutput(XmlTool.class.getName());
		debug.dout(e);
	}

	// Keeps the parser from resolving external entities; parsers lacking these features are left as they are.
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignored) {
		}
	}
	
  /**
   * Serializes doc as indented UTF-8 XML version 1.0, keeping the XML declaration.
   */
  public static void write(Document doc, Object os) throws Exception {
	  OutputFormat of =new OutputFormat("XML","UTF-8",true);
	  of.setVersion("1.0");
	  of.setOmitXMLDeclaration(false);
	  String osClassName = os.getClass().getName(); 
	  dout("osClassName");
	  dout(osClassName);
	  Writer ow = null;
	  // The sink is chosen by the suffix of the runtime class name, not by instanceof. Names
	  // ending in OutputStream, PrintStream or SystemLogHandler are wrapped in a UTF-8
	  // OutputStreamWriter, and names ending in Writer are cast to Writer. Any other object is
	  // logged and the method returns without writing anything.
	  if ( (!osClassName.endsWith("OutputStream")) &&
		   (!osClassName.endsWith("PrintStream")) && 
		   (!osClassName.endsWith("SystemLogHandler")) ) { 
		  	if (!osClassName.endsWith("Writer")) {
				dout("test");
				return;
			} else {
		  		ow = (Writer) os;
			} 
	  } else 
			ow = new OutputStreamWriter((OutputStream)os,"UTF-8");
	  
	  // The serializer writes through ow, so text bound for a byte stream is encoded by the UTF-8
	  // OutputStreamWriter created above.
	  XMLSerializer serial = new XMLSerializer(ow,of);

	  DOMSerializer domSerializer = serial.asDOMSerializer();
	  domSerializer.serialize(doc);
  }
  
  /**
   * Parses the file at path xml into a DOM and forwards it, with the same stylesheet name and
   * writer, to the Document overload.
   */
  public static void transform(String xsl,String xml,Writer wri) {

    DocumentBuilderFactory factory;
    factory = DocumentBuilderFactory.newInstance();

    try {
	    File datafile = new File(xml); 
        disableExternalEntities(factory);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(datafile);
		transform(xsl,document,wri);

    } catch(Exception e) {
		// When wri is a JspWriter, the failure message is printed into the page. For any other
		// Writer the cast throws, and the inner catch only logs the original exception.
		try {
			((JspWriter)wri).print(e.getMessage());
			XmlTool.dout(e);
		} catch(Exception ex) {
			XmlTool.dout(e);
		}	
  }
  }
  /**
   * Gets the Transformer for xsl from a new TransformerContainer and streams the transformed DOM
   * into wri. getTransformer runs outside the try, so anything it throws reaches the caller.
   * Errors during transform are only printed to standard error, and the caller gets no signal of
   * them.
   */
  public static void transform(String xsl,Document xml,Writer wri) {
   
    DocumentBuilderFactory factory;
    factory = DocumentBuilderFactory.newInstance();

    TransformerContainer tc = new cc.bralarel.util.TransformerContainer();
    Transformer transformer = tc.getTransformer(xsl);
    try {
		DOMSource source = new DOMSource(xml);
		StreamResult result = new StreamResult(wri);
	
		if( source == null )
			XmlTool.dout("the source is null");
		if( result == null )
			XmlTool.dout("the result is null");
		transformer.transform(source, result);
	
	}catch(Exception ep){
		ep.printStackTrace();
    }
  }
  /**
   * Compiles the stylesheet from file path xsl on every call and transforms document into an
   * in-memory buffer. The result is decoded as UTF-8 and printed to standard output; failures are
   * only logged.
   */
  public static void transform(String xsl,Document document) {
    DocumentBuilderFactory factory;
    factory = DocumentBuilderFactory.newInstance();

    try {
	    File stylesheet = new File(xsl); 
		TransformerFactory tFactory = TransformerFactory.newInstance();
	    StreamSource stylesource = new StreamSource(stylesheet);
	    Transformer transformer = tFactory.newTransformer(stylesource);
	
	    DOMSource source = new DOMSource(document);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
	    StreamResult result = new StreamResult(os);
	    transformer.transform(source, result);
		System.out.println(os.toString("UTF-8"));
    } catch(Exception e) {
	    XmlTool.dout(e);
    }
  }
  /**
   * File-path counterpart of the method above: it parses xml into a DOM, then prints its transform
   * by xsl to standard output.
   */
  public static void transform(String xsl,String xml ) {
    DocumentBuilderFactory factory;
    factory = DocumentBuilderFactory.newInstance();

    try {
	    File datafile = new File(xml); 
        disableExternalEntities(factory);
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(datafile);

		transform(xsl,document);
    } catch(Exception e) {
	    XmlTool.dout(e);
    }
  }

  /**
   * Searches below the document element; since getElementsByTagName returns descendants only, the
   * root element itself is never a candidate.
   */
  public static Node findNode(Document doc, String nodeName, String attrName, String attrValue) {
	  Element root = doc.getDocumentElement();
	  Node node = findNode(root, nodeName,  attrName,  attrValue);
	  return node;
  }
 /**
  * Returns the first descendant named nodeName, in document order, whose attribute attrName equals
  * attrValue exactly, or null. Example: with "field", "type" and "titlemsg", <field
  * type="titlemsg"> matches but <field type="text"> does not. A null attrValue never matches,
  * because equals(null) is false.
  */
 public static Node findNode(Element ele, String nodeName, String attrName, String attrValue) {
	  NodeList nl =  ele.getElementsByTagName(nodeName);
	  if (nl != null) {
	   for (int i=0; i<nl.getLength(); i++) {
	      Node node = nl.item(i);
		  NamedNodeMap attrs  = node.getAttributes();
		  if (attrs != null) {
			Attr at =(Attr) attrs.getNamedItem(attrName);
			if ( (at!=null )&&(at.getValue().equals(attrValue)) ) {
				System.out.println("xxxxxxxxx>>>> found " + nodeName);
				System.out.println("xxxxxxxxx>>>> found " + attrValue);
				
				return node; // found!!
			}
		  }
	   }
	  }
	  return null; //not found!!!!!!!!!!
  }

  public static Element changeValue(Element ele,  String nodeName, String newValue) {
  	return changeValue(ele, nodeName, newValue, null);	  		  
  }
  
  public static Element changeCurValue(Element ele,  String nodeName, String newValue) {
	  return changeCurValue( ele,  nodeName,  newValue, null);
  }
  
  /**
   * Sets text under every descendant of ele named nodeName and returns ele itself. For a match
   * with children, every child is overwritten when currValue is null; when currValue is given,
   * only #text children whose value equals it are overwritten. A match with no children gets a new
   * text node holding newValue. Example: <show>Old</show> with currValue "Old" and newValue "New"
   * becomes <show>New</show>, and an empty <show/> becomes <show>New</show> whatever currValue is.
   */
  public static Element changeValue(Element ele,  String nodeName, String newValue, String currValue) {
	  XmlTool.dout("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
	  NodeList nl =  ele.getElementsByTagName(nodeName);
	  if (nl != null) {
	   for (int i=0; i<nl.getLength(); i++) {
		  Node node = nl.item(i);
		  XmlTool.dout(node.getNodeName() + "********************************");
		  XmlTool.dout(nodeName + "********************************");
		  if (node.getNodeName().equals(nodeName)) {
			NodeList cnl =node.getChildNodes();
			XmlTool.dout(">>>>>>>>>>>>>>>>>>>>>>"+ cnl.getLength());
			    if (cnl.getLength() != 0) {
				 for ( int j= 0; j<cnl.getLength(); j++) {
				  if (   (currValue==null) ||

						 ((cnl.item(j).getNodeName().equals("#text")) &&  
						   (cnl.item(j).getNodeValue().equals(currValue)))) { 
							// if it is the same contents then replace!!!
						cnl.item(j).setNodeValue(newValue); 
				  }
				 }
			}else {
				try {
				 Node textNode =  node.getOwnerDocument().createTextNode(newValue);
				 node.appendChild(textNode);
				} catch (Exception e){
					XmlTool.dout(e);
				}
				 
		  }
		  }
	   }
	  }
	  return ele;
  }

 /**
  * Searches from the parent of ele, so elements named nodeName beside ele, and their descendants,
  * are updated by the same child-replacement rule as changeValue. ele's parent must be an Element,
  * or the cast throws ClassCastException.
  */
 public static Element changeCurValue(Element ele,  String nodeName, String newValue, String currValue) {
  Element temp = (Element) ele.getParentNode();
  NodeList nl = temp.getElementsByTagName(nodeName);
  if (nl != null) {
	  XmlTool.dout(nl.getLength() +"********************************************");
	  XmlTool.dout(ele.getNodeName() + ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
	  XmlTool.dout(ele.getNodeValue() + "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	  
	  ele.setNodeValue(newValue);
	  
	  for (int i=0; i<nl.getLength(); i++) {
	        Node node = nl.item(i);
	  		XmlTool.dout(node.getNodeName() + "********************************");
		
		if (node.getNodeName().equals(nodeName)) {
		    XmlTool.dout(nodeName + "*********************************************");
			
		    NodeList texts = node.getChildNodes();
		    for ( int j= 0; j<texts.getLength(); j++) {
		    // Without extra parentheses && binds tighter than ||, so this reads as: currValue is
		    // null, or the child is #text and its value equals currValue.
		    if ((currValue==null) || 
				  	 (texts.item(j).getNodeName().equals("#text")) &&  
						   (texts.item(j).getNodeValue().equals(currValue)) ) {
				texts.item(j).setNodeValue(newValue);
		    }
		    }
		} 
	  }
   } 
   
   
   return ele;
  }
  /**
   * Creates elName, appends it as the last child of parentElement and sets one attribute on it.
   * parentElement must belong to document, since DOM rejects appending a node created by another
   * document.
   */
  public static Element setXmlTag(Document document, String elName, Element parentElement, 
                  String attr_name, String attr_value) {
       Element  element = document.createElement(elName);//may be "field"
       parentElement.appendChild(element);
       createAttr(document, element, attr_name,attr_value);
       return element;
  }  
  /**
   * Same as above, with a text child holding formValue added after the attribute is set.
   */
  public static Element setXmlTag(Document document, String elName, Element parentElement, 
                  String formValue, String attr_name, String attr_value) {
       Element  element = document.createElement(elName);//may be "field"    
       parentElement.appendChild(element);
       createAttr(document, element, attr_name,attr_value);
     
       element.appendChild(document.createTextNode(formValue));
       return element;
  }
 /**
  * Builds a detached <field name=... type=...> element with <show> and <content> text children;
  * the caller must append the returned element itself. For the types "select" and "radio", a
  * lookup element for field_name is added as a third child.
  */
 public static Element setXmlTag(Document document, String field_name, String field_type, 
                  String field_show, String sdefault) {
       Element element = document.createElement("field");
     
       Element show = document.createElement("show");
       element.appendChild(show);
       show.appendChild(document.createTextNode(field_show));

       Element content = document.createElement("content");
       element.appendChild(content);
       content.appendChild(document.createTextNode(sdefault));

       createAttr(document, element, "name",field_name, "type",field_type);
  	   if (  (field_type.equals("select")) || 
		    (field_type.equals("radio")) ) {
		   LookUp lookup = new LookUp();
		   Element select = lookup.getLookUp(field_name);
		   // importNode deep-copies the lookup element into this document, so appending it cannot
		   // fail because it belongs to a different document.
		   select = (Element) document.importNode(select, true);
		   element.appendChild(select);
		   
  	   }
       return element;
  }
  
 /**
  * Creates tagName under parentElement, with value as its only text child.
  */
 public static Element setXmlTag(Document document, String tagName, Element parentElement, 
                                  String value) {
	  Element element = document.createElement(tagName);
	  parentElement.appendChild(element);
	  element.appendChild(document.createTextNode(value));
  	return element;
  }

  public static void createAttr(Document document, Element element, String attr_name,String attr_value) {
      	Attr name = document.createAttribute(attr_name);
      	name.setValue(attr_value);
      	element.setAttributeNode(name);
  }
  
  /**
   * Sets two attributes in order; if attr_name and aname are equal, the second setAttributeNode
   * replaces the first and avalue remains.
   */
  public static void createAttr(Document document, Element element, String attr_name,String attr_value,
  									String aname, String avalue) {
      	Attr name = document.createAttribute(attr_name);
      	name.setValue(attr_value);
      	element.setAttributeNode(name);
      	Attr name2 = document.createAttribute(aname);
      	name2.setValue(avalue);
      	element.setAttributeNode(name2);
  }
  
  /**
   * Removes attrName and sets it again, so the element ends with one attrName attribute holding
   * newValue; a failed removal is only logged.
   */
  public static Element changeTagAttrValue(Element element, String attrName, String newValue) {
	try {
	 element.removeAttribute(attrName);
	 XmlTool.dout("==========*************** remove attribute ok *****===========");
	} catch (Exception ep) {
		XmlTool.dout("============ there is no attribute named " + attrName);
	}
	element.setAttribute(attrName, newValue);
  return element;
  }
  
  /**
   * Finds the first <field name="_formname"> and rewrites the text of its <show> descendants. If
   * no such field exists, the null reaches changeValue and getElementsByTagName throws
   * NullPointerException.
   */
  public static Document changeFormName(Document doc, String newValue) {
 	Node titleNode = findNode(doc, "field", "name", "_formname");
  	Element title = (Element) titleNode;
  	changeValue(title, "show", newValue);
	  return doc;
  }

  /**
   * Finds the first field with type="titlemsg", sets its name attribute to newValue and replaces
   * its <show> text with the same value.
   */
  public static Document changeTitle(Document doc, String newValue) {
 	Node titleNode = findNode(doc, "field", "type", "titlemsg");
  	Element title = (Element) titleNode;
  	changeTagAttrValue(title, "name", newValue);
  	changeValue(title, "show", newValue);
	  return doc;
  }

  /**
   * Looks only at direct children, unlike findNode, and returns the first one whose node name
   * equals nodeName, or null.
   */
  public static Node getChildNode(Node node, String nodeName) {
   NodeList nl =node.getChildNodes();
   for (int i= 0; i<nl.getLength(); i++)
	   if (nl.item(i).getNodeName().equals(nodeName))
	   		return nl.item(i);
   
  return null; // not having include it!!!!!
 }
 /**
  * Returns the first descendant of ele named nodeName in document order, or null; the loop body
  * returns on its first pass.
  */
 public static Node findNode(Element ele, String nodeName) {
	  NodeList nl =  ele.getElementsByTagName(nodeName);
	  if (nl == null) return null;
	   for (int i=0; i<nl.getLength(); i++) {
	      Node node = nl.item(i);
				return node; // found!!
	   }
	  return null; //not found!!!!!!!!!!
  }

}
