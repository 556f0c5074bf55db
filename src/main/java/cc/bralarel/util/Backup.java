/*
 * Lists and restores table rows that were saved as XML in the backup table. getList selects every
 * backup row for a table, parses each stored content string with string2Doc, tags its data rows
 * with addBackupId, and merges them into one document whose Row 0 holds the labels and whose Total
 * is set to the number of backup records. getBack takes checked backup ids from a form and,
 * through getDocById, parses each stored document and re-inserts Row 1 onward through Mysql.
 * Column names are read from the live table, so a restored row gets a value, possibly empty, for
 * every column the table has now.
 */
package cc.bralarel.util;

import cc.bralarel.base.BaseJB;
import cc.bralarel.base.conn.UConnPool;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Backup extends BaseJB{

    /**
     * Returns null when the select fails or finds no backups. A backup whose content cannot be
     * parsed or tagged is logged and skipped, yet it still counts toward Total.
     */
    public Document getList( String tablename) {

        HashMap ha = new HashMap();
        Document baseDoc = null;
        String content = "";
        String id = "";

        String  bsql 
                = "select backup_id, "
                + "content from backup "
                + "where tablename=?";
        String insertSql = "";
        // bal is null when the query throws; each element is a map for one result row, read here
        // by the keys content and backup_id.
        ArrayList bal = selectBackups(bsql, tablename);

        HashMap tabStruct=getTableStruct(tablename);

        if ( bal != null ){
            for (int i=0;i<bal.size();i++){
                dout("getList: "+i);
                ha = (HashMap)bal.get(i);

                content = (String)ha.get("content");
                id = (String)ha.get("backup_id");
                try{
                    dout("begin string2Doc");
                    dout(content);
                    Document doc = string2Doc(content);
                    // each row carries the id of its backup row, which getBack takes from the cb<backup_id> checkboxes
                    doc = addBackupId(doc, id, tablename);

                    // Only the statement for Row 1 of each backup is built here, and the
                    // concatenated text is only logged at the end; nothing is executed.
                    insertSql=insertSql+getInsertSql(doc, tabStruct, tablename, 1);

                    dout( "end string2Doc" );
                    // a backup without rows (nothing was deleted) holds no label row to base the list on
                    if ( i==0 || baseDoc.getElementsByTagName("Row").getLength()==0 ){
                        dout("first doc with rows");
                        baseDoc = doc;
                    }else{
                        dout("not first doc");
                        // Later backups contribute their data rows but not their label row, so the
                        // merged list keeps a single Row 0.
                        baseDoc=joinList(baseDoc, doc);
                        
                        dout("join doc");
                    }
                }catch(Exception ep){
                    dout( ep );
                    dout("can not join");
                }
            }
        }

        if (baseDoc!=null){
            // Total counts backup records, not merged rows, e.g. three backups holding two rows
            // each give Total 3.
            baseDoc = changeTotal(baseDoc, String.valueOf(bal.size()) );
            dout("------------------------ base doc ---------------");
            dout( baseDoc );
        }

        dout(insertSql);
        return baseDoc;
    }

    /**
     * Runs sql with tablename bound to its single placeholder on a pooled connection, which is
     * handed back in finally whether or not the query succeeded; returns null on failure.
     */
    private ArrayList selectBackups( String sql, String tablename ){
        UConnPool connPool = new UConnPool();
        Connection conn = connPool.getConn();
        ArrayList al = null;
        try{
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setString(1, tablename);
            ResultSet rset = ps.executeQuery();
            al = new Misc().ResultSet2ArrayList(rset);
            ps.close();
        }catch(Exception ep){
            dout( ep );
        }finally{
            try{
                connPool.returnConn(conn);
            }catch(Exception ep){
                connPool.dout( ep );
            }
        }
        return al;
    }

    private String quoteName( String name ){
        // Quotes an identifier in MySQL backticks and doubles any backtick inside it, so a`b
        // becomes `a``b`.
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Encodes str with the platform default charset and decodes those bytes as UTF-8, so the
     * result equals str when the default is UTF-8; a null str gives an empty string.
     */
    private String changeEnc( String str ){
        String newstr = "";
        try{
            byte bytes[] = str.getBytes();
            newstr = new String( bytes, "UTF8" );
        }catch( Exception ep ){
            dout( ep );
        }
        return newstr;
    }

    /**
     * Only the keys of the returned map are used: one per column name taken from the field entry
     * of each show columns row, each mapped to an empty string.
     */
    private HashMap getTableStruct( String tableName ){
        HashMap hashmap = new HashMap();

        String sql = "show columns from "+quoteName(tableName);
        ArrayList al = Misc.connDatabase(sql);

        for ( int i=0; i<al.size(); i++ ){
            HashMap ha = (HashMap)al.get(i);
            String field=(String)ha.get("field");
            hashmap.put(field, "");
        }

        return hashmap;
    }

    /**
     * Builds the insert statement of the given Row with a value for every column in tabStruct;
     * columns with no text in that Row get an empty string.
     */
    private String getInsertSql( Document doc, HashMap tabStruct, String tableName, int row ){
        dout(tabStruct);
        String backSql="";
        Mysql mysql = new Mysql();
        HashMap hashmap = new HashMap();
        // Fields come out in HashMap iteration order, not in the table's column order.
        Object fields[]=tabStruct.keySet().toArray();
        for ( int i=0; i<fields.length; i++ ){
            String value=getFieldValue( doc, (String)fields[i], row);
            hashmap.put( (String)fields[i], value);
        }

        backSql = mysql.insertSql( hashmap, tableName );
        return backSql;
    }

    /**
     * Reads Row 1 only, taking column names from the Field entry of the desc output.
     */
    private String getInsertSql( Document doc, String tableName ){
        String backSql="";
        Mysql mysql = new Mysql();
        String sql="desc " + quoteName(tableName);
        ArrayList al = Misc.connDatabase(sql);
        for( int i=0; i<al.size(); i++ ){
            // A fresh map is built on each pass, so each statement carries one column and backSql
            // keeps only the one built for the last column listed.
            HashMap hashmap=new HashMap();
            HashMap ha = (HashMap)al.get(i);
            String field=(String)ha.get("Field");
            String value=getFieldValue(doc, field, 1);
            hashmap.put(field, value);
            backSql = mysql.insertSql(hashmap, tableName );
            dout(backSql);
        }
        return backSql;
    }

    /**
     * Returns the text of the matching child element of the given Row (Row 0 holds the labels), or
     * an empty string when there is none or its first child is not text.
     */
    private String getFieldValue( Document doc, String field, int row ){
        String fieldValue="";
        Element root = doc.getDocumentElement();
        NodeList nl = root.getElementsByTagName("Row");
        if ( nl == null ) return fieldValue;

        // Only direct children of the Row are compared with field, so nested elements of that name
        // are ignored; if several children match, the last one holding text wins.
        for (int i= 0; i<nl.getLength(); i++ ){
            Node node = nl.item(i);
            if ( i==row ){
                NodeList nl2 = node.getChildNodes();
                if ( nl2 == null ){
                    fieldValue = "";
                    return fieldValue;
                }
                for ( int j=0; j<nl2.getLength(); j++ ){
                    Node fieldNode = nl2.item(j);
                    if ( fieldNode == null ){
                        fieldValue = "";
                        return fieldValue;
                    }
                    if ( fieldNode.getNodeName().equals( field ) ){
                        // take the value only from a text child
                        Node textTag = fieldNode.getFirstChild();
                        if ( textTag != null && textTag.getNodeName().equals( "#text" )){
                            fieldValue= textTag.getNodeValue();
                            dout( ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + fieldValue );
                        }
                    }
                }
            }
        }
        return fieldValue;
    }

    /**
     * Tags every Row after the first with backup_id and the text of its first element named after
     * the table's primary key (tableName_id where the table has none), e.g. commodity_id for table
     * commodity, service_id for service_requests. That element must have a child node, or the call
     * throws.
     */
    private Document addBackupId( Document doc, String id, String tableName ){
        Element root = doc.getDocumentElement();
        NodeList nl = root.getElementsByTagName("Row");
        if ( nl==null ) return doc;
        // Only the first primary-key column listed is used, so for a composite key the other key
        // columns are ignored.
        ArrayList key = Misc.connDatabase("show columns from "+quoteName(tableName)+" where `Key`='PRI'");
        String keyName = key.isEmpty() ? tableName+"_id" : (String)((HashMap)key.get(0)).get("field");
        for (int i= 0; i<nl.getLength(); i++){
            Node node = nl.item(i);
            // Row 0 is the label row and gets no attributes.
            if ( i>0 && i<nl.getLength() ){
                // getElementsByTagName searches all descendants of the Row, not only its direct
                // children.
                NodeList nl2 = ((Element)node).getElementsByTagName( keyName );
                Node tableIdTag = nl2.item(0);
                Node idTag = tableIdTag.getFirstChild();
                XmlTool.createAttr( doc, (Element)node, "backup_id", id, "table_id", idTag.getNodeValue() );
            }
        }
        return doc;
    }

    /**
     * Sets the text of the first Total element below the root to num and returns the same
     * document, or returns it unchanged when there is no Total element; the root itself is never
     * matched, and Total must have a first child to replace.
     */
    public Document changeTotal( Document doc, String num ){
        // find "Total"
        Node node = findNode( doc, "Total" );
        if ( node == null ) return doc;
        // find the data node
        Node text = node.getFirstChild();
        // replace it with the new total
        node=node.replaceChild(
            doc.createTextNode( num ),
            text
        );
        return doc;
    }

    /**
     * Deep copies of newdoc's Rows after Row 0 are appended straight to basedoc's root element,
     * even when those Rows sat deeper in newdoc; newdoc itself is left as it was.
     */
    private Document joinList( Document basedoc, Document newdoc ){
        Element query = basedoc.getDocumentElement();
            dout("1");
            dout("2.0");
        Element root = newdoc.getDocumentElement();
        NodeList nl = root.getElementsByTagName("Row");
        if ( nl==null ) return basedoc;
        for (int i= 0; i<nl.getLength(); i++){

            dout("joinList : "+i);
            dout("3");

            Node node = nl.item(i);
            if ( i>0 && i<nl.getLength() ){
                // must append as a child of dest doc
                Element row = (Element)basedoc.importNode( node, true );
                query.appendChild( row );
            }
        }
        dout("join ok");
        return basedoc;
    }

    private Node findQuery( Document doc){
        Node node=findNode( doc, "Query" );
        return node;
    }

    /**
     * Returns the first element named nodename anywhere below the root in document order, or null
     * when none exists; the root itself is never considered.
     */
    private Node findNode( Document doc, String nodename ){
        Element root = doc.getDocumentElement();
        NodeList nl = root.getElementsByTagName(nodename);
        if ( nl == null ) return null;
        Node node = nl.item(0);
        return node;
    }

    public Document string2Doc(String string){
       // UTF-8 bytes match the parser's default when the content carries no encoding declaration.
       Document doc = string2Doc( string, "UTF-8" );
       return doc;
    }

    public Document string2Doc(String string, String enc ){
       Document doc=null;
       DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
       try{
           // stored content must not pull in external entities
           factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
           factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
           byte bytes[] = string.getBytes( enc );
           ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
           DocumentBuilder builder = factory.newDocumentBuilder();
           doc = builder.parse( bais );
       }catch( Exception ep ){
           ep.printStackTrace();
       }
       return doc;
    }

    /**
     * Builds the merged backup list for the commodity table; getList only writes the result to the
     * debug output.
     */
    public static void main( String args[] ) throws Exception{

    Backup back = new Backup();
    back.getList("commodity");

    }

    /**
     * Restores the backed-up rows whose backup ids are checked (cb<backup_id>).
     */
    public void getBack( HashMap formInfo, String tableName ){
        String table_id="";
        // Each value Misc.getCheckboxInfo returns for the cb prefix is passed on as a backup id;
        // nothing happens when it returns null.
        ArrayList al = Misc.getCheckboxInfo( formInfo, "cb" );
        if ( al!=null ){
            for ( int i=0; i<al.size(); i++ ){
                table_id= (String)al.get(i);
                getDocById( table_id, tableName );
            }
        }
    }

    public void getDocById( String id, String tableName ){
        String sql = "select content from " +
            "backup where backup_id=" + id;
        ArrayList al = Misc.connDatabase(sql);
        // Only the first matching backup record is used.
        if ( al.size()>0 ){
            // puts each backed-up row back into its table
            Document doc = string2Doc( (String)((HashMap)al.get(0)).get("content") );
            // Row 0 holds the labels, so restoring starts at 1; e.g. a backup with three Row
            // elements issues two inserts, each with a value for every column of the table as it
            // is now.
            for ( int row=1; row<doc.getElementsByTagName("Row").getLength(); row++ )
                new Mysql().exeUpdate( getInsertSql( doc, getTableStruct(tableName), tableName, row ) );
        }
    }
}
