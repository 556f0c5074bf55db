/*
 * Runs SQL through a connection pool and turns result rows into lists of maps, single maps or XML
 * documents with paging figures. It also builds update and insert SQL from a column-type map and a
 * record map, reads space-separated key/value files, and substitutes or highlights text. Other
 * helpers format dates and numbers, check form fields (each returns an error message or an empty
 * string) and send a map over a socket. Data usually flows getResultSet, then ResultSet2ArrayList
 * or Rec2HashMap, then returnResultSet; ArrayList2Doc and createRow then build a "Query" element
 * holding Total, Page, LastPage and Row children. The only instance state is _pageId, which
 * createRow reads to choose column captions when a request is given, so setPageId must come before
 * such an ArrayList2Doc call.
 */
package cc.bralarel.util;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.base.conn.UConnPool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Misc extends DebugOutput {
    /**
     * Page number passed with the cookie language to SelectLanguage.get in createRow; it stays 0
     * until setPageId is called.
     */
    private int _pageId = 0;

    public Misc() {
    }

    /**
     * Must be called before an ArrayList2Doc call that passes a request, or the header row is
     * captioned for page 0.
     */
    public void setPageId(int pageId) {
        _pageId = pageId;
    }

    /**
     * Same as the two-argument form with the charset name "UTF8", which Java accepts as an alias
     * of UTF-8.
     */
    public String doc2String(Document doc) throws Exception {
        String str = doc2String(doc, "UTF8");

        return (str);
    }

    /**
     * Writes the DOM through XmlTool into an in-memory byte buffer, then decodes those bytes with
     * the given charset name.
     */
    public String doc2String(Document doc, String enc) throws Exception {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bao);

        XmlTool.write(doc, ps);
        // Closing the PrintStream flushes anything it still holds into the buffer before the bytes
        // are read.
        ps.close();

        try {
            bao.close();
        } catch (IOException ioe) {
            // If closing the buffer throws, the exception text is returned in place of the XML.
            return ioe.toString();
        }

        // An unknown charset name raises UnsupportedEncodingException, which leaves through the
        // throws clause.
        return bao.toString(enc);
    }

    /**
     * Collects the suffix of every form key that starts with the prefix, ignoring the values; with
     * prefix "cb" and keys "cb12", "cb7" and "name" the result holds "12" and "7", in the map's
     * key order.
     */
    public static ArrayList getCheckboxInfo(HashMap formInfo, String header) {
        ArrayList info = new ArrayList();
        Object[] keyobj = formInfo.keySet().toArray();
        // The prefix length is taken once and used to cut each matching key.
        int l = header.length();

        for (int i = 0; i < keyobj.length; i++) {
            String key = keyobj[i].toString();

            if (key.startsWith(header)) {
                key = key.substring(l, key.length());
                info.add(key);
            }
        }

        return info;
    }

    /**
     * Uses the prefix "cb".
     */
    public static ArrayList getCheckboxInfo(HashMap formInfo) {
        ArrayList info = getCheckboxInfo(formInfo, "cb");

        return (info);
    }

    /**
     * Reads only the first row of the query into a map keyed by lower-case column name, then
     * closes the statement and hands the connection back to the pool.
     */
    public static HashMap getHash(String sql) {
        ResultSet rset;
        HashMap hash = null;

        rset = getResultSet(sql);
        // Rec2HashMap is an instance method, so a throwaway Misc is created for the call from this
        // static method.
        Misc t = new Misc();
        // If the query failed, rset is null; Rec2HashMap then catches the NullPointerException and
        // returns an empty map, and returnResultSet returns at once.
        hash = t.Rec2HashMap(rset);
        returnResultSet(rset);

        return hash;
    }

    /**
     * Reads every row into a list of maps through ResultSet2ArrayList and then releases the
     * statement and connection; a failed query yields an empty list.
     */
    public static ArrayList connDatabase(String sql) {
        ArrayList arrayView = null;
        ResultSet rset = getResultSet(sql);
        Misc t = new Misc();

        arrayView = t.ResultSet2ArrayList(rset);
        returnResultSet(rset);

        return arrayView;
    }

    /**
     * Borrows a connection and runs the query on a new Statement. On success the statement and
     * connection stay open, and whoever reads the rows must close them; getHash and connDatabase
     * do so through returnResultSet.
     */
    public static ResultSet getResultSet(String sql) {
        ResultSet rset = null;
        UConnPool connPool = new UConnPool();
        Connection connt = null;

        connt = connPool.getConn();

        // The SQL text is handed to dout before it is run.
        connPool.dout(sql);

        try {
            Statement stmt = connt.createStatement();

            rset = stmt.executeQuery(sql);
        } catch (Exception ep) {
            connPool.dout(ep);
            connPool.returnConn(connt); // else the reader of the rows returns it
        }
        // Null here means the query threw; the connection has already gone back to the pool.
        return rset;
    }

    // closes the statement of rows that have been read and returns their connection to the pool
    private static void returnResultSet(ResultSet rset) {
        // A null result set means getResultSet failed and has already returned the connection, so
        // there is nothing to release.
        if (rset == null) return;
        UConnPool connPool = new UConnPool();
        try {
            // The statement and connection are reached back through the result set, because
            // getResultSet hands out only the ResultSet.
            Statement stmt = rset.getStatement();
            Connection connt = stmt.getConnection();
            // Closing the statement also closes its result set under JDBC, so the rows must have
            // been read before this call.
            stmt.close();
            connPool.returnConn(connt);
        } catch (Exception e) {
            connPool.dout(e);
        }
    }

    /**
     * Builds a fresh document whose root is a "Query" element with one Row per record; unlike
     * ArrayList2Doc it adds no Total, Page or LastPage elements.
     */
    public Document ResultSet2Doc(ResultSet rs) {
        Document document = null;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
        } catch (Exception ep) {
            this.dout(ep);
        }

        Element query = document.createElement("Query");

        // The rows are appended to the query element first, and the finished element then becomes
        // the document root.
        createRow(rs, document, query);
        document.appendChild(query);

        return document;
    }

    /**
     * Puts the whole list on one page: the page size and the last index both equal the list size
     * and the first index is 1, so seven records give Page 1 and LastPage 1.
     */
    public Document ArrayList2Doc(ArrayList arraylist, String queryName) {
        this.dout("^^^^^^^^^^^^^^^   0   ^^^^^^^^^^^^^^^^^^");

        // With an empty list the page size passed is 0; the main overload then keeps Page at 1 and
        // LastPage at 0 without dividing.
        Document doc = ArrayList2Doc(arraylist, queryName, arraylist.size(), 1, arraylist.size());

        return doc;
    }

    /**
     * Same as the named overload but with no query name, so the Query element gets no name
     * attribute.
     */
    public Document ArrayList2Doc(ArrayList arraylist) {
        this.dout("^^^^^^^^^^^^^^^   0   ^^^^^^^^^^^^^^^^^^");

        Document doc = ArrayList2Doc(null, arraylist, null, arraylist.size(), 1, arraylist.size());

        return doc;
    }

    /**
     * Pages through the list with no request and no name, so column captions come from the map
     * keys.
     */
    public Document ArrayList2Doc(ArrayList arraylist, int pagesize, int from, int to) {
        Document doc = ArrayList2Doc(null, arraylist, null, pagesize, from, to);

        return doc;
    }

    /**
     * Adds a query name to the paged form; there is still no request, so no language lookup.
     */
    public Document ArrayList2Doc(ArrayList arraylist, String queryName, int pagesize, int from, int to) {
        Document doc = ArrayList2Doc(null, arraylist, queryName, pagesize, from, to);

        return doc;
    }

    /**
     * Passes a null document, so a new document is created with Query as its root.
     */
    public Document ArrayList2Doc(HttpServletRequest request, ArrayList arraylist, String queryName, int pagesize, int from, int to) {
        Document doc = null;

        doc = ArrayList2Doc(request, arraylist, queryName, null, pagesize, from, to);

        return doc;
    }

    // pagesize: the number of records per page
    // from: which is the first record should be showed
    // suppose here is total 20 records and pagesize is 5,
    // to show the third page:
    // page = 3;
    // from = (page - 1) * pagesize + 1;
    // so from is 11, and to is 15;
    // the last page is 4
    public Document ArrayList2Doc(HttpServletRequest request, ArrayList arraylist, String queryName, Document doc, int pagesize, int from, int to) {
        // Works out the page figures, then writes Total, Page, LastPage and the rows under a new
        // Query element, either as the root of a new document or appended under the root of the
        // given one.
        Document docum = null;
        int num = 1;
        int max = 0;
        int arraySize = arraylist.size();

        // The page number follows from the first record index: from 6 with page size 5 gives (5 /
        // 5) + 1 = 2; a page size of 0 leaves it at 1.
        if (pagesize != 0) {
            num = (from - 1) / pagesize + 1;
        }

        // LastPage rounds the record count up to whole pages: 22 records with page size 5 give (22
        // + 5 - 2) / 5 = 5, while 20 records give 20 / 5 = 4. An empty list gives 0, but a
        // non-empty list needs a non-zero page size or the % throws ArithmeticException.
        if (arraySize != 0 && arraySize % pagesize != 0) {
            max = (arraySize + pagesize - arraySize % pagesize) / pagesize;
        } else if (arraySize != 0) {
            max = arraySize / pagesize;
        }

        String pageNum = String.valueOf(num);
        String maxp = String.valueOf(max);

        // Without a document a new one is built with this Query as root; otherwise the Query is
        // added under the given document's root, so several queries can share one document.
        if (doc == null) {
            Document document = null;

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                document = builder.newDocument();
            } catch (Exception ep) {
                this.dout(ep);
            }

            Element query = document.createElement("Query");

            if (queryName != null) {
                // The name attribute is written only when a query name is given.
                XmlTool.createAttr(document, query, "name", queryName);
            }

            String totalSize = String.valueOf(arraySize);

            // Children go in the order Total, Page, LastPage, then the header row and the data
            // rows that createRow appends.
            XmlTool.setXmlTag(document, "Total", query, totalSize);
            XmlTool.setXmlTag(document, "Page", query, pageNum);
            XmlTool.setXmlTag(document, "LastPage", query, maxp);
            createRow(request, arraylist, document, query, pagesize, from, to);
            document.appendChild(query);
            docum = document;
        } else {
            // A supplied document must already have a root element, since the query is appended to
            // it.
            Element rootElement = doc.getDocumentElement();
            Element query = doc.createElement("Query");

            if (queryName != null) {
                XmlTool.createAttr(doc, query, "name", queryName);
            }

            String totalSize = String.valueOf(arraySize);

            XmlTool.setXmlTag(doc, "Total", query, totalSize);
            XmlTool.setXmlTag(doc, "Page", query, pageNum);
            XmlTool.setXmlTag(doc, "LastPage", query, maxp);
            createRow(request, arraylist, doc, query, pagesize, from, to);
            rootElement.appendChild(query);
            docum = doc;
        }

        return docum;
    }

    /**
     * Writes a header row and then the records from index from - 1 up to to - 1 under the parent
     * element. The column list comes from the keys of the first map, so each record is read
     * through that same key set; an empty list adds nothing, not even the header.
     */
    public Document createRow(HttpServletRequest request, ArrayList arraylist, Document document, Element parentElement, int pagesize, int from, int to) {
        int arraySize = arraylist.size();

        this.dout("arralylist size :" + arraySize);

        if (arraySize != 0) {
            HashMap hashMap = (HashMap) arraylist.get(0);
            // Key order of this HashMap fixes the order of child elements in every row.
            Object[] fields = hashMap.keySet().toArray();
            HashMap langInfo = null;
            String language = null;

            // With a request, the "language" cookie (default "english") and _pageId select a
            // caption map; without one, the header row repeats the column names.
            if (request != null) {
                UseCookie uCk = new UseCookie();

                language = uCk.getCookie(request, "language", "english");

                SelectLanguage sct = new SelectLanguage();

                langInfo = sct.get(language, _pageId);
                this.dout(langInfo);
                this.dout(_pageId);
            }

            dout("111111111111111111");

            // The last index is capped at the list size, so a last page asking for records 21 to
            // 25 of 22 only writes 21 and 22.
            if (to > arraySize) {
                to = arraySize;
            }

            // The first Row is a header: each column tag holds its caption from the language map,
            // or the column name when no caption exists.
            Element firstRow = document.createElement("Row");

            parentElement.appendChild(firstRow);

            for (int i = 0; i < fields.length; i++) {
                String tagName = (String) fields[i];
                String content = null;

                if (langInfo != null) {
                    content = (String) langInfo.get(tagName);
                }

                if (content != null) {
                    XmlTool.setXmlTag(document, tagName, firstRow, content);
                } else {
                    XmlTool.setXmlTag(document, tagName, firstRow, tagName);
                }
            }

            // The first index is 1-based: from 11 and to 15 write list indexes 10 to 14, and from
            // 0 would ask for index -1 and throw.
            for (int i = from - 1; i < to; i++) {
                Element row = document.createElement("Row");

                parentElement.appendChild(row);

                for (int j = 0; j < fields.length; j++) {
                    String tagName = (String) fields[j];
                    // Values are cast to String, so the maps must hold strings; a record lacking a
                    // column passes null content to setXmlTag.
                    String content = (String) ((HashMap) arraylist.get(i)).get(tagName);

                    XmlTool.setXmlTag(document, tagName, row, content);
                }
            }

            return document;
        }

        return document;
    }

    /**
     * Turns each remaining row of the result set into a Row element with one child per column,
     * named by the lower-case column name; this consumes the cursor.
     */
    public void createRow(ResultSet rs, Document document, Element parentElement) {
        String tmp = null;

        try {
            int cols = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                Element row = document.createElement("Row");

                for (int i = 1; i <= cols; i++) {
                    tmp = rs.getString(i);

                    // SQL NULL becomes an empty text node, so every row has the same set of child
                    // elements.
                    if (tmp == null) {
                        tmp = "";
                    }

                    Element fieldShow = document.createElement(rs.getMetaData().getColumnName(i).toLowerCase());

                    row.appendChild(fieldShow);
                    fieldShow.appendChild(document.createTextNode(tmp));
                }

                parentElement.appendChild(row);
            }
        } catch (Exception ep) {
            // Any SQLException stops the loop, leaving the rows already appended in place.
            this.dout(ep);
        }
    }

    /**
     * Reads all remaining rows into a list of maps keyed by lower-case column label; the label is
     * the alias when the SQL uses "as", whereas Rec2HashMap and ResultSet2HashMap key by column
     * name.
     */
    public ArrayList ResultSet2ArrayList(ResultSet rs) {
        ArrayList al = new ArrayList();
        HashMap rec = new HashMap();
        String tmp = null;

        try {
            int cols = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                rec = new HashMap();

                for (int i = 1; i <= cols; i++) {
                    tmp = rs.getString(i);

                    // NULL columns are stored as empty strings, so callers can cast and compare
                    // values without null checks.
                    if (tmp == null) {
                        tmp = "";
                    }

                    // Two columns with the same label leave only the later value in the map.
                    rec.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), tmp);
                }

                al.add(rec);
                rec = null;
            }

            // On an exception the rows read so far are still returned; a null result set gives an
            // empty list.
            return al;
        } catch (Exception e) {
            this.dout(e);
        }

        return al;
    }

    /**
     * Returns the named field of the first record whose key field equals keyValue, or an empty
     * string when none matches. Every record must hold a String under key, or the equals call
     * throws.
     */
    public String searchArrayList(ArrayList source, String key, String keyValue, String returnField) {
        HashMap rec = null;

        for (int i = 0; i < source.size(); i++) {
            rec = (HashMap) source.get(i);

            if (((String) rec.get(key)).equals(keyValue)) {
                return (String) rec.get(returnField);
            }
        }

        return "";
    }

    /**
     * Returns the first matching record itself, or null when none matches; the same rule on the
     * key field applies.
     */
    public HashMap searchArrayList(ArrayList source, String key, String keyValue) {
        HashMap rec = null;

        for (int i = 0; i < source.size(); i++) {
            rec = (HashMap) source.get(i);

            if (((String) rec.get(key)).equals(keyValue)) {
                return rec;
            }
        }

        return null;
    }

    /**
     * Reads only the current next row into a map; an empty result gives an empty map, and the
     * cursor is left after that one row.
     */
    public HashMap Rec2HashMap(ResultSet rs) {
        HashMap rec = new HashMap();

        try {
            int cols = rs.getMetaData().getColumnCount();

            if (!rs.next()) {
                return rec;
            }

            for (int i = 1; i <= cols; i++) {
                // NULL is stored as an empty string, as in ResultSet2ArrayList.
                if (rs.getString(i) == null) {
                    rec.put(rs.getMetaData().getColumnName(i).toLowerCase(), "");
                } else {
                    rec.put(rs.getMetaData().getColumnName(i).toLowerCase(), rs.getString(i));
                }
            }

            return rec;
        } catch (Exception e) {
            this.dout(e);
        }

        return rec;
    }

    /**
     * Indexes all rows by the value of one column. Keys are lower-case column names, so
     * keyFieldName must be given in lower case to match, and NULL values are stored as null here.
     */
    public HashMap ResultSet2HashMap(ResultSet rs, String keyFieldName) {
        HashMap hm = new HashMap();
        HashMap rec = new HashMap();

        try {
            int cols = rs.getMetaData().getColumnCount();

            while (rs.next()) {
                rec = new HashMap();

                for (int i = 1; i <= cols; i++) {
                    rec.put(rs.getMetaData().getColumnName(i).toLowerCase(), rs.getString(i));
                }

                // Rows sharing a key value replace earlier ones, so only the last such row
                // remains.
                hm.put(rec.get(keyFieldName), rec);
                rec = null;
            }

            return hm;
        } catch (Exception e) {
            this.dout(e);
        }

        return hm;
    }

    /**
     * Reads every entry of the file, with no prefix filter.
     */
    public HashMap readVar(String fileName) throws Exception {
        String startWith = null;

        return (readVar(fileName, startWith));
    }

    /**
     * Reads a file of "key value" lines into a list of two-entry maps under "key" and "value",
     * keeping file order and duplicate keys. For the line "timeout 30" the key is "timeout" and
     * the value is "30".
     */
    public ArrayList readVar2(String fileName) throws Exception {
        ArrayList vars = new ArrayList();
        int position = 0;
        String inputLine = null;
        FileReader inFile = null;
        LineNumberReader inLines = null;

        try {
            inFile = new FileReader(fileName);
            inLines = new LineNumberReader(inFile);

            while ((inputLine = inLines.readLine()) != null) {
                // Lines whose trimmed text starts with # are comments.
                if (inputLine.trim().indexOf("#") == 0) {
                    continue;
                }

                // After trimming, a line must contain an inner space to count as an entry; lines
                // separated only by tabs, or holding a single word, are skipped.
                if (inputLine.trim().indexOf(" ") <= 0) {
                    continue;
                }

                // The split point is the first space of the untrimmed line, so a line with leading
                // spaces yields an empty key and the whole text as its value.
                position = inputLine.indexOf(" ");

                HashMap rec = new HashMap();

                rec.put("key", inputLine.substring(0, position).trim());
                rec.put("value", inputLine.substring(position).trim());
                vars.add(rec);
            }

            return vars;
        } catch (Exception e) {
            // A missing or unreadable file hands the exception to dout and returns the entries
            // read so far.
            this.dout(e);

            return vars;
        } finally {
            // Closing happens in finally whether or not reading failed; an IOException from close
            // leaves through the throws clause.
            if (inLines != null) {
                inLines.close();
            }
            if (inFile != null) {
                inFile.close();
            }
        }
    }

    /**
     * Same parsing as readVar2, but into a map, so a later line with the same key replaces the
     * earlier value.
     */
    public HashMap readVar(String fileName, String startWith) throws Exception {
        HashMap vars = new HashMap();
        int position = 0;
        String inputLine = null;
        FileReader inFile = null;
        LineNumberReader inLines = null;

        try {
            inFile = new FileReader(fileName);
            inLines = new LineNumberReader(inFile);

            while ((inputLine = inLines.readLine()) != null) {
                if (inputLine.trim().indexOf("#") == 0) {
                    continue;
                }

                if (inputLine.trim().indexOf(" ") <= 0) {
                    continue;
                }

                position = inputLine.indexOf(" ");

                // When a prefix is given, only lines whose trimmed text starts with it are kept,
                // and the prefix stays part of the key: with "db." the line "db.user admin" gives
                // key "db.user".
                if ((startWith != null) && ((startWith == null) || (inputLine.trim().indexOf(startWith) != 0))) {
                    continue;
                }

                vars.put(inputLine.substring(0, position).trim(), inputLine.substring(position).trim());
            }

            return vars;
        } catch (Exception e) {
            this.dout(e);

            return vars;
        } finally {
            if (inLines != null) {
                inLines.close();
            }
            if (inFile != null) {
                inFile.close();
            }
        }
    }

    /**
     * This method is used to generate sql string for update
     */
    public String updateSql(HashMap tabStruct, HashMap recData, String tableName, String keyFieldName) {
        // tabStruct maps column names to the type names "number", "varchar2" or "date", and
        // recData maps column names to string values. With no data the method returns a query that
        // only reads sysdate instead of an update.
        if ((recData == null) || recData.isEmpty()) {
            return ("select sysdate from dual");
        }

        StringBuffer sql = new StringBuffer("update ");

        sql.append(tableName);
        sql.append(" set ");

        boolean firstField = true;
        // Only columns listed in tabStruct are written; data for unknown columns is ignored, and
        // the key column and columns with null values are skipped.
        Object[] fields = tabStruct.keySet().toArray();

        for (int i = 0; i < fields.length; i++) {
            if ((recData.get((String) fields[i]) == null) || keyFieldName.equals((String) fields[i])) {
                continue;
            }

            // The separator is written before every column except the first one actually emitted,
            // which firstField tracks.
            if (!firstField) {
                sql.append(", \n");
            }

            sql.append((String) fields[i]);
            sql.append(" = ");

            // A number value must parse as a Long or 0 is written: "42" stays 42, while "12.5" or
            // "abc" become 0.
            if (tabStruct.get((String) fields[i]).equals("number")) {
                try {
                    new Long((String) recData.get((String) fields[i]));

                    sql.append(recData.get((String) fields[i]));
                } catch (Exception e) {
                    sql.append("0");
                }
            } else if (tabStruct.get((String) fields[i]).equals("varchar2")) {
                // Text values are escaped by toSqlStr and wrapped in single quotes.
                sql.append("'");
                sql.append(this.toSqlStr((String) recData.get((String) fields[i])));
                sql.append("'");
            } else if (tabStruct.get((String) fields[i]).equals("date")) {
                // The literal "sysdate" passes through as the SQL function; any other date value
                // is cut to its first 19 characters in yyyy-mm-dd hh:mi:ss form, so a value with
                // trailing fractional seconds loses them and a shorter value throws
                // StringIndexOutOfBoundsException.
                if (recData.get((String) fields[i]).equals("sysdate")) {
                    sql.append(recData.get((String) fields[i]));
                } else {
                    sql.append("to_date('");
                    sql.append(this.toSqlStr(((String) recData.get((String) fields[i])).substring(0, 19)));
                    sql.append("', 'yyyy-mm-dd hh24:mi:ss')");
                }
            }

            firstField = false;
        }

        // The where clause matches on the key column's value from recData.
        sql.append(" where ");
        sql.append(keyFieldName);
        sql.append(" = ");

        Object keyValue = recData.get(keyFieldName);

        // A null key value is appended as the text "null".
        if (keyValue == null) {
            sql.append(keyValue);
        } else if ("number".equals(tabStruct.get(keyFieldName))) {
            try {
                new Long((String) keyValue);

                sql.append(keyValue);
            } catch (Exception e) {
                sql.append("0");
            }
        } else {
            sql.append("'");
            sql.append(this.toSqlStr(keyValue.toString()));
            sql.append("'");
        }

        return sql.toString();
    }

    /**
     * This method is used to generate sql string for insert
     */
    public String insertSql(HashMap tabStruct, HashMap recData, String tableName) {
        // Builds the column list and the value list in two buffers side by side and joins them at
        // the end, so both lists keep the same order, the key order of tabStruct.
        if ((recData == null) || recData.isEmpty()) {
            return ("select sysdate from dual");
        }

        StringBuffer part1 = new StringBuffer("insert into ");

        part1.append(tableName);
        part1.append(" (");

        StringBuffer part2 = new StringBuffer(") values (");
        boolean firstField = true;
        Object[] fields = tabStruct.keySet().toArray();

        for (int i = 0; i < fields.length; i++) {
            // Columns with null data are left out, so the database applies its own defaults for
            // them.
            if (recData.get((String) fields[i]) == null) {
                continue;
            }

            if (!firstField) {
                part1.append(", \n");
            }

            part1.append((String) fields[i]);

            if (!firstField) {
                part2.append(", \n");
            }

            if (tabStruct.get((String) fields[i]).equals("number")) {
                // A value such as "seq.nextval", a word followed by ".nextval", goes in unquoted
                // so the sequence supplies the number.
                if (((String) recData.get((String) fields[i])).matches("\\w+\\.nextval")) {
                    part2.append(recData.get((String) fields[i]));
                } else {
                    try {
                        // Unlike updateSql, numbers here are checked as Double, so "12.5" is kept;
                        // anything unparsable becomes 0.
                        new Double((String) recData.get((String) fields[i]));

                        part2.append(recData.get((String) fields[i]));
                    } catch (Exception e) {
                        part2.append("0");
                    }
                }
            } else if (tabStruct.get((String) fields[i]).equals("varchar2")) {
                part2.append("'");
                part2.append(this.toSqlStr((String) recData.get((String) fields[i])));
                part2.append("'");
            } else if (tabStruct.get((String) fields[i]).equals("date")) {
                // Dates follow the same rule as in updateSql: "sysdate" as is, otherwise the first
                // 19 characters inside to_date.
                if (recData.get((String) fields[i]).equals("sysdate")) {
                    part2.append(recData.get((String) fields[i]));
                } else {
                    part2.append("to_date('");
                    part2.append(this.toSqlStr(((String) recData.get((String) fields[i])).substring(0, 19)));
                    part2.append("', 'yyyy-mm-dd hh24:mi:ss')");
                }
            }

            firstField = false;
        }

        // For a one-column map the result reads: insert into t (name) values ('it''s').
        part1.append(part2.toString());
        part1.append(")");

        return part1.toString();
    }

    /**
     * Backslash-escapes single quotes and percent signs: a'b%c becomes a\'b\%c.
     */
    public String toSqlStr2(String str) {
        if (str.indexOf("'") >= 0) {
            str = this.substitute(str, "'", "\\'");
        }

        if (str.indexOf("%") >= 0) {
            str = this.substitute(str, "%", "\\%");
        }

        return str;
    }

    /**
     * Doubles each backslash and then each single quote: a\b'c becomes a\\b''c. A null string
     * throws at the first indexOf.
     */
    public String toSqlStr(String str) {
        if (str.indexOf("\\") >= 0) {
            str = this.substitute(str, "\\", "\\\\");
        }
        if (str.indexOf("'") >= 0) {
            str = this.substitute(str, "'", "''");
        }

        return str;
    }

    /**
     * Replaces every non-overlapping occurrence left to right. Inserted text is never rescanned,
     * so replacing ' with '' cannot loop. bad must not be empty: indexOf of an empty string is
     * always 0, so the loop would never end.
     */
    public String substitute(String original, String bad, String good) {
        if (original.indexOf(bad) < 0) {
            return original;
        }

        StringBuffer orig = new StringBuffer("");
        int position = original.indexOf(bad);

        while (position >= 0) {
            orig.append(original.substring(0, position));
            orig.append(good);
            // The unscanned rest is cut off after each match, and the next search starts at its
            // beginning.
            original = original.substring(position + bad.length());

            // reinitial the position;
            position = original.indexOf(bad);
        }

        orig.append(original);

        return orig.toString();
    }

    // move the first occurrence of a substring to head
    public static String move2Head(String original, String bemoved) {
        // Example: move2Head("b,a,c", "a,") finds "a," at 2, keeps "b," and "c", and returns
        // "a,b,c".
        if (original.indexOf(bemoved) < 0) {
            return original;
        }

        String str = "";
        StringBuffer orig = new StringBuffer("");
        int position = original.indexOf(bemoved);

        orig.append(original.substring(0, position));
        original = original.substring(position + bemoved.length());

        // reinitial the position;
        position = original.indexOf(bemoved);
        orig.append(original);
        str = orig.toString();
        str = bemoved + str;

        return str;
    }

    /**
     * For a string shaped like "=?charset?encoding?text?=" returns the charset between the first
     * two question marks, so "=?UTF-8?B?xyz?=" gives "UTF-8"; any other string gives "ISO-8859-1".
     */
    public static String getEncode(String str) {
        String enc = "";

        if (str.startsWith("=?") && str.endsWith("?=")) {
            StringBuffer sb = new StringBuffer("");
            int position = str.indexOf("?");

            str = str.substring(position + 1);

            position = str.indexOf("?");
            sb.append(str.substring(0, position));
            enc = sb.toString();
        } else {
            enc = "ISO-8859-1";
        }

        DebugOutput debug = new DebugOutput();

        debug.dout(" encode is :" + enc);

        return enc;
    }

    /**
     * Wraps every case-insensitive match of the keyword in a red font tag, keeping the original
     * letters. An upper-cased copy is searched, while the same positions are cut from the original
     * text.
     */
    public static String highLight(String original, String keyword) {
        // A blank keyword returns the text unchanged; an empty keyword would match at position 0
        // on every pass.
        if (keyword.trim().length() < 1) {
            return (original);
        }

        StringBuffer orig = new StringBuffer("");
        String original2 = original.toUpperCase();

        keyword = keyword.toUpperCase();

        int position = original2.indexOf(keyword);

        while (position >= 0) {
            orig.append(original.substring(0, position));
            orig.append("<font color=\"#ff0000\">" + original.substring(position, position + keyword.length()) + "</font>");
            // Both copies are cut at the same point, so positions found in the upper-cased copy
            // stay valid for the original.
            original = original.substring(position + keyword.length());
            original2 = original2.substring(position + keyword.length());

            // reinitial the position;
            position = original2.indexOf(keyword);
        }

        orig.append(original);

        return orig.toString();
    }

    /**
     * Replaces each type name with a blank form value: varchar2 becomes "", number "0" and date
     * "sysdate". The map passed in is changed and returned, so the caller's type map no longer
     * holds the types afterwards.
     */
    public HashMap initForm(HashMap tabStruct) {
        HashMap iForm = tabStruct;
        Object[] fields = tabStruct.keySet().toArray();

        for (int i = 0; i < fields.length; i++) {
            if (iForm.get((String) fields[i]).equals("varchar2")) {
                iForm.put((String) fields[i], "");
            } else if (iForm.get((String) fields[i]).equals("number")) {
                iForm.put((String) fields[i], "0");
            } else if (iForm.get((String) fields[i]).equals("date")) {
                iForm.put((String) fields[i], "sysdate");
            }
        }

        return iForm;
    }

    // get page for paging view
    public static ArrayList getPage(ArrayList al1, int startRow, int pageSize) {
        // Returns up to pageSize items starting at the 0-based index startRow, unlike the 1-based
        // from of ArrayList2Doc. With 12 items, startRow 10 and pageSize 5 the end index is 12, so
        // items 10 and 11 come back.
        ArrayList al2 = null;

        if ((al1 == null) || al1.isEmpty()) {
            // A null or empty source gives null, not an empty list.
            return al2;
        }

        al2 = new ArrayList();

        int cnt = 0;
        int to = 0;

        // A start equal to the size gives an empty list; a start beyond it also returns the empty
        // list early.
        if (startRow > al1.size()) {
            return al2;
        }

        to = ((al1.size() > (startRow + pageSize)) ? (startRow + pageSize) : al1.size());

        for (int i = startRow; i < to; i++) {
            al2.add(al1.get(i));
        }

        return al2;
    }

    /**
     * dow and hour use Calendar numbering, in which Sunday is 1 and Saturday 7. Once the given
     * weekday and hour have been reached in the current week, the Sunday after next is returned;
     * otherwise the coming Sunday. The result keeps the current time of day, because only whole
     * days are added to now.
     */
    public static Date nextSunday(int dow, int hour) {
        Calendar c = Calendar.getInstance();
        Date d = new Date();

        /**
         * all of the set is false means system get next sunday from today
         * ,exclude today
         */
        if ((c.get(Calendar.DAY_OF_WEEK) >= dow) && ((c.get(Calendar.DAY_OF_WEEK) != dow) || (c.get(Calendar.HOUR_OF_DAY) >= hour))) {
            // Counts Sundays while stepping forward one day at a time and stops at the second; 14
            // days always contain two Sundays.
            int tmp = 0;

            for (int i = 0; i < 14; i++) {
                d = Misc.dateCalc(d, 1);
                c.setTime(d);

                if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                    tmp++;

                    if (tmp == 2) {
                        return (d);
                    }
                }
            }

            return d;
        } else {
            // The first day stepped to is tomorrow, so a Sunday call returns the following Sunday.
            for (int i = 0; i < 7; i++) {
                d = Misc.dateCalc(d, 1);
                c.setTime(d);

                if (c.get(Calendar.DAY_OF_WEEK) == 1) {
                    break;
                }
            }

            return d;
        }
    }

    /**
     * Adds whole days as 24-hour spans of milliseconds; the long cast keeps the product from
     * overflowing int, since 25 days already come to 2,160,000,000 ms.
     */
    public static Date dateCalc(Date date, int numOfDates) {
        long mSec = date.getTime();

        return (new Date(mSec + (long) numOfDates * 24 * 60 * 60 * 1000));
    }

    public static String dateFormat(Date date, String formatter) {
        // A new formatter is made on each call, so no formatter is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat(formatter);

        return df.format(date);
    }

    public static Date str2Date(String str, String formatter) {
        // Parsing with a ParsePosition returns null on failure instead of throwing, and text after
        // the parsed part is ignored.
        SimpleDateFormat df = new SimpleDateFormat(formatter);
        ParsePosition pos = new ParsePosition(0);

        return df.parse(str, pos);
    }

    /**
     * Current local time in 24-hour "yyyy-MM-dd HH:mm:ss" form.
     */
    public static String mysqlNow() {
        return dateFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String dateFormat(Date date) {
        // The month abbreviation follows the default locale.
        return dateFormat(date, "MMM d, yyyy");
    }

    /**
     * Takes the first ten characters of a timestamp string as yyyy-MM-dd and reformats them; input
     * shorter than ten characters throws, and an unparsable date leaves null for the formatter.
     */
    public static String dateFormat(String in) {
        in = in.substring(0, 10);

        Date date = str2Date(in, "yyyy-MM-dd");

        return dateFormat(date, "MMM d, yyyy");
    }

    public static String numFormat(float num, String formatter) {
        // The float is widened to double and formatted the same way.
        return Misc.numFormat(new Float(num).doubleValue(), formatter);
    }

    /**
     * Text that does not parse, including null, is formatted as 0.
     */
    public static String numFormat(String numStr, String formatter) {
        double num = 0d;

        try {
            num = new Double(numStr).doubleValue();
        } catch (Exception e) {
            num = 0d;
        }

        return numFormat(num, formatter);
    }

    public static String numFormat(double num, String formatter) {
        // For example the pattern "#,##0.00" turns 1234.5 into "1,234.50".
        DecimalFormat df = new DecimalFormat(formatter);

        return df.format(num);
    }

    /**
     * reverse the hashMap fieldName->Value to fieldvalue->name
     */
    public HashMap reverseHm(HashMap hm) {
        // Values must be non-null strings; they are lower-cased and trimmed to form the new keys,
        // and when two fields share a value the one met last in key order wins.
        HashMap hm2 = new HashMap();

        Object[] fields = hm.keySet().toArray();

        for (int i = 0; i < fields.length; i++) {
            hm2.put(((String) hm.get((String) fields[i])).toLowerCase().trim(), (String) fields[i]);
        }

        return hm2;
    }

    public static String getDomain(HttpServletRequest request) {
        String pageRef = request.getHeader("Referer");

        if (pageRef == null) {
            return request.getServerName();
        }

        // A Referer with no "://" has indexOf -1, so the cut starts at index 2 and drops the first
        // two characters.
        pageRef = pageRef.substring(pageRef.indexOf("://") + 3);

        String domain = pageRef.indexOf("/") < 0 ? pageRef : pageRef.substring(0, pageRef.indexOf("/"));

        return (domain);
    }

    public static String getHostRoot(HttpServletRequest request) {
        // The host is taken from getDomain, so any port from the Referer carries over.
        return "http://" + Misc.getDomain(request);
    }

    public static String getSslRoot(HttpServletRequest request) {
        return "https://" + Misc.getDomain(request);
    }

    public void printhm(HashMap hm) {
        Object[] fields = hm.keySet().toArray();
        StringBuffer sb = new StringBuffer();

        sb.append("*****************************" + "\n");

        for (int i = 0; i < fields.length; i++) {
            sb.append((String) fields[i]);
            sb.append("--->");
            sb.append((String) hm.get((String) fields[i]) + "\n");
        }

        sb.append("*****************************" + "\n");
        sb = null;
    }

    /**
     * Returns m times ten to the power n: computer(3, 1) is 1000 and computer(2, 7) is 700; past
     * the int range the product wraps.
     */
    public int computer(int n, int m) {
        int result = m;

        for (int i = 0; i < n; i++) {
            result = result * 10;
        }

        return (result);
    }

    /**
     * Returns an empty string when characters 0 to 7 and the span from index 9 to the
     * second-to-last character both parse as ints, else a fixed message. Character 8 and the last
     * character are not checked, and anything shorter than 11 characters fails because an empty or
     * missing span throws.
     */
    public String validateMobile(String tel) {
        String returnValue = new String();

        returnValue = "";

        int l = tel.length();

        try {
            Integer.parseInt(tel.substring(0, 8));
            Integer.parseInt(tel.substring(9, l - 1));
            returnValue = "";
        } catch (Exception e) {
            returnValue = "电话号码不正确，请重新输入";
        }

        return returnValue;
    }

    /**
     * Accepts 11 to 13 characters. If character 3 is not '-', character 4 must be; then characters
     * 0-2 and the span from 5 to the second-to-last are parsed. If character 3 is '-', characters
     * 0-1 and the span from 4 to the second-to-last are parsed. The result depends only on whether
     * both parse; the range checks only decide whether "ok" goes to dout.
     */
    public String validatePhone(String tel) {
        String returnValue = new String();

        returnValue = "";

        int l = tel.length();

        if ((l > 10) && (l < 14)) {
            char ch = tel.charAt(3);
            char ch1 = tel.charAt(4);

            if (ch != '-') {
                if (ch1 == '-') {
                    try {
                        // computer(l - 4, 1) is ten to the power of l - 4, so for 12 characters
                        // the bound is 10^8.
                        if ((Integer.parseInt(tel.substring(0, 3)) >= 0) && (Integer.parseInt(tel.substring(0, 3)) < 1000) && (Integer.parseInt(tel.substring(5, l - 1)) > 0) &&
                               (Integer.parseInt(tel.substring(5, l - 1)) < computer(l - 4, 1))) this.dout("ok");


                        returnValue = "";
                    } catch (Exception e) {
                        returnValue = "电话号码不正确，请重新输入";
                    }
                } else {
                    returnValue = "电话号码不正确，请重新输入";
                }
            } else {
                try {
                    // Example: "010-12345678" has '-' at index 3, so "01" and "1234567" are parsed
                    // and an empty string is returned.
                    if ((Integer.parseInt(tel.substring(0, 2)) >= 0) && (Integer.parseInt(tel.substring(0, 2)) < 100) && (Integer.parseInt(tel.substring(4, l - 1)) > 0) &&
                               (Integer.parseInt(tel.substring(4, l - 1)) < computer(l - 3, 1))) this.dout("ok");


                    returnValue = "";
                } catch (Exception e) {
                    returnValue = "电话号码不正确，请重新输入；";
                }
            }
        } else {
            returnValue = "电话号码不正确，请重新输入；";
        }

        return returnValue;
    }

    /**
     * Applies the same length, dash and parse rules as validatePhone, with the same messages.
     */
    public String validateFax(String tel) {
        String returnValue = new String();

        returnValue = "";

        int l = tel.length();

        if ((l > 10) && (l < 14)) {
            char ch = tel.charAt(3);
            char ch1 = tel.charAt(4);

            if (ch != '-') {
                if (ch1 == '-') {
                    try {
                        if ((Integer.parseInt(tel.substring(0, 3)) >= 0) && (Integer.parseInt(tel.substring(0, 3)) < 1000) && (Integer.parseInt(tel.substring(5, l - 1)) > 0) &&
                               (Integer.parseInt(tel.substring(5, l - 1)) < computer(l - 4, 1))) this.dout("ok");


                        returnValue = "";
                    } catch (Exception e) {
                        returnValue = "电话号码不正确，请重新输入";
                    }
                } else {
                    returnValue = "电话号码不正确，请重新输入";
                }
            } else {
                try {
                    if ((Integer.parseInt(tel.substring(0, 2)) >= 0) && (Integer.parseInt(tel.substring(0, 2)) < 100) && (Integer.parseInt(tel.substring(4, l - 1)) > 0) &&
                               (Integer.parseInt(tel.substring(4, l - 1)) < computer(l - 3, 1))) this.dout("ok");


                    returnValue = "";
                } catch (Exception e) {
                    returnValue = "电话号码不正确，请重新输入；";
                }
            }
        } else {
            returnValue = "电话号码不正确，请重新输入；";
        }

        return returnValue;
    }

    /**
     * Fails when the first '@' is missing, first, or beyond index 20. An empty address fails both
     * checks, and the second message overwrites the first.
     */
    public String validateEmail(String email) {
        String returnValue = new String();

        returnValue = "";

        if (email.equals("")) {
            returnValue = "请输入你的电子邮件；";
        }

        if ((email.indexOf("@") < 1) || (email.indexOf("@") > 20)) returnValue = "您的电子邮件有错误，请重新输入；";

        return returnValue;
    }

    /**
     * Like the single-field checks that follow, this fails only on an exact empty string; a string
     * of spaces passes, and null throws at equals.
     */
    public String validateMailingAddress(String address) {
        String returnValue = new String();

        returnValue = "";

        if (address.equals("")) returnValue = "请输入您的地址；";


        return returnValue;
    }

    /**
     * The appended company text is always empty here, since this branch runs only when it is
     * empty.
     */
    public String validateCompany(String company) {
        String returnValue = new String();

        returnValue = "";

        if (company.equals("")) {
            returnValue = "请输入您的公司名称；" + company;
        }

        return returnValue;
    }

    public String validateUsr(String usr) {
        String returnValue = new String();

        returnValue = "";

        if (usr.equals("")) returnValue = "请填写您的邮箱名;";


        return returnValue;
    }

    public String validateName(String name) {
        String returnValue = new String();

        returnValue = "";

        if (name.equals("")) returnValue = "请填写您姓名";


        return returnValue;
    }

    public String validateOrganization(String organization) {
        String returnValue = new String();

        returnValue = "";

        if (organization.equals("")) returnValue = "请填写您的组织名称";


        return returnValue;
    }

    public String validateManager(String manager) {
        String returnValue = new String();

        returnValue = "";

        if (manager.equals("")) returnValue = "请填写管理者名字";


        return returnValue;
    }

    public String validatePostcode(String postcode) {
        String returnValue = new String();

        returnValue = "";

        if (postcode.equals("")) returnValue = "请输入您的邮政编码；";


        return returnValue;
    }

    public String validateCountry(String country) {
        String returnValue = new String();

        returnValue = "";

        if (country.equals("")) returnValue = "请输入国家名；";


        return returnValue;
    }

    /**
     * Only emptiness is checked; length and content are not.
     */
    public String validatePassword(String passwd) {
        String returnValue = new String();

        returnValue = "";

        if (passwd.equals("")) returnValue = "密码不能为空；";


        return returnValue;
    }

    /**
     * Case-sensitive comparison; a null first password throws.
     */
    public String validatePasswordConfirm(String passwd, String passwd2) {
        String returnValue = new String();

        returnValue = "";

        if (!passwd.equals(passwd2)) returnValue = "两次密码不一致，请重新输；";


        return returnValue;
    }

    public String validateCity1(String city) {
        String returnValue = new String();

        returnValue = "";

        if (city.equals("")) returnValue = "城市不能为空；";


        return returnValue;
    }

    public String validateProvince1(String province) {
        String returnValue = new String();

        returnValue = "";

        if (province.equals("")) returnValue = "省份不能为空；";


        return returnValue;
    }

    /**
     * Fails only on the exact value "------", while validateProvince1 fails on an empty value.
     */
    public String validateProvince(String province) {
        String returnValue = new String();

        returnValue = "";

        if (province.equals("------")) returnValue = "请输入您所在的省份；";


        return returnValue;
    }

    /**
     * For the three province values listed the city must be empty; for any other province a city
     * is required. The final else-if repeats all three exclusions, so the first two checks are not
     * undone by it.
     */
    public String validateCity(String province, String city) {
        String returnValue = new String();

        returnValue = "";

        if (province.equals("上海")) {
            if (!city.equals("")) {
                returnValue = "城市处应为空；";
            } else {
                this.dout("ok");
            }
        }

        if (province.equals("北京")) {
            if (!city.equals("")) {
                returnValue = "城市处应为空；";
            } else {
                this.dout("ok");
            }
        }

        if (province.equals("天津")) {
            if (!city.equals("")) {
                returnValue = "城市处应为空；";
            } else {
                this.dout("ok");
            }
        } else if ((!province.equals("天津")) && (!province.equals("北京")) && (!province.equals("上海")) && city.equals("")) {
            returnValue = "请输入您所在的城市名称；";
        }

        return returnValue;
    }

    /**
     * Passes if any key from svr_id1 to svr_id49 is present in the form data, whatever its value;
     * svr_id50 and above are not looked at.
     */
    public String validateService(HashMap formInfo1) {
        String returnValue = "";
        String value = "";

        for (int i = 1; i < 50; i++) {
            String srvid = "svr_id" + String.valueOf(i);

            if (formInfo1.containsKey(srvid)) {
                value = "yes";
            }
        }

        if (value.equals("yes")) {
            returnValue = "";
        } else {
            returnValue = "请选择服务选项";
        }

        return returnValue;
    }

    /**
     * "before" returns the text before the first occurrence of at, and any other word returns the
     * text after it, so ("user@host", "@", "after") gives "host". A null original is returned as
     * null.
     */
    public String getSubstring(String original, String at, String beforeOrAfter) {
        if (original == null) {
            return (original);
        }

        // When at is absent, where is -1: "before" then throws, and "after" with a one-character
        // at returns the whole string.
        int where = original.indexOf(at);

        if (beforeOrAfter.equals("before")) {
            return original.substring(0, where);
        }

        return original.substring(where + at.length());
    }

    /**
     * Splits on a one-character separator, but the text after the last separator is not added:
     * "a;b;c" gives "a" and "b". Adjacent separators give empty strings.
     */
    public ArrayList parseString(String string, String sign) {
        ArrayList addressList = new ArrayList();
        int j = 0;

        for (int i = 0; i < string.length(); i++) {
            if (string.substring(i, i + 1).equals(sign)) {
                addressList.add(string.substring(j, i));
                j = i + 1;
            }
        }

        return addressList;
    }

    /**
     * Compares one character at a time, so only a one-character counter can ever be counted; a
     * longer one gives 0.
     */
    public static int countStr(String string, String counter) {
        DebugOutput debug = new DebugOutput();

        debug.dout("* * * * * * given string is: " +
                 string);
        debug.dout("* * * * * * given counter is: >>" +
                 counter + "<<");

        int total = 0;

        for (int i = 0; i < string.length(); i++) {
            String str = string.substring(i, i + 1);

            if (str.equals(counter)) total++;
        }

        debug.dout("* * * * * * total counter is: >>" +
                 String.valueOf(total) +
                 "<<");

        return total;
    }

    /**
     * Returns true if the given time is not earlier than now, otherwise
     * false. A string with a date part only is taken as midnight of that day.
     */
    public static boolean isLate(String string) {
        // Returns false for any string isDateTime rejects.
        DebugOutput debug = new DebugOutput();

        // if it is right format,then go on.
        if (Misc.isDateTime(string)) {
            String loacle = Misc.getLoacleTime();
            int colon  = Misc.countStr(string, ":");
            int blank = Misc.countStr(string, " ");

            // The same padding as in isDateTime is applied, so the string ends with a blank and
            // date-only forms get midnight; date2Str needs that trailing separator to emit the
            // last field.
            if ((colon == 0) && (blank == 0)) {
                string += " 00:00:00 ";
            } else if ((colon == 0) && (blank == 1) &&
                               string.endsWith(" ")) {
                string += "00:00:00 ";
            } else if (colon == 2) {
                string += " ";
            }

            // turn both times into zero-padded digit strings like
            // "20040812080508" so they can be compared as numbers.
            loacle = Misc.date2Str(loacle + " ");
            string = Misc.date2Str(string);
            debug.dout("&&&&&&&&&&&&&&&& ldate to string : " + loacle);
            debug.dout("&&&&&&&&&&&&&&&& sdate to string : " + string);

            try {
                // Both sides are digit strings of equal layout, two digits per field after a full
                // year, so numeric order matches time order; equal times count as not earlier and
                // give true.
                long loacletime = Long.parseLong(loacle);
                long stime = Long.parseLong(string);

                if (loacletime > stime) {
                    return false;
                }
                else {
                    return true;
                }
            } catch (Exception ep) {
                debug.dout(ep);

                return false;
            }
        }

        // if it is wrong format, return false.
        else {
            return false;
        }
    }

    /**
     * Emits each field that ends at a '-', ':' or ' ', left-padding one-digit fields with 0, so
     * "8" becomes "08" while a four-digit year stays as is. Text after the last separator is
     * dropped.
     */
    public static String date2Str(String string) {
        DebugOutput debug = new DebugOutput();
        String ds = "";
        int length = string.length();

        debug.dout("******************** string is : >>" +
                 string + "<<");
        debug.dout("******************** length is : " +
                 length);
        debug.dout("******************** length is : " +
                 length);
        debug.dout("******************** length is : " +
                 length);
        debug.dout("******************** length is : " +
                 length);
        debug.dout("******************** length is : " +
                 length);
        debug.dout("******************** length is : " +
                 length);

        // The input must end with a separator. After the first full inner pass i then points past
        // the end and the outer loop stops; otherwise a later pass would cut substring(i, j) with
        // i greater than j and throw.
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < length; j++) {
                String s = string.substring(j, j + 1);

                debug.dout("*<>* *<>* *<>* *<>* *<>* *<>* sub string is: " +
                         s);

                if (s.equals("-") || s.equals(":") ||
                            s.equals(" ")) {
                    debug.dout("*******<>************* string is : " +
                             string);
                    debug.dout("*******<>************* i is : " +
                             i);
                    debug.dout("*******<>************* j is : " +
                             j);

                    String str = string.substring(i, j);

                    if (str.length() < 2) {
                        debug.dout("*<->* *<->* *<->* *<->* *<->* *<->* sub string length is: " +
                                 str.length());

                        str = "0" + str;
                    }

                    debug.dout("*<->* *<->* *<->* *<->* *<->* *<->* sub string is: " +
                             str);

                    ds += str;
                    debug.dout("=<?>= =<?>= =<?>= =<?>= ds : " +
                             ds);

                    // Parsing here only hands a non-numeric field to dout; the field is still kept
                    // in the result.
                    try {
                        Integer.parseInt(str);
                        Long.parseLong(ds);
                    } catch (Exception ep) {
                        debug.dout(ep);
                    }

                    i = j + 1;
                }
            }
        }

        debug.dout("=<>= =<>= =<>= =<>= finally string is: " +
                 ds);
        debug.dout("=<>= =<>= =<>= =<>= finally string is: " +
                 ds);
        debug.dout("=<>= =<>= =<>= =<>= finally string is: " +
                 ds);
        debug.dout("=<>= =<>= =<>= =<>= finally string is: " +
                 ds);
        debug.dout("=<>= =<>= =<>= =<>= finally string is: " +
                 ds);

        return ds;
    }

    /**
     *
     * @return the now time in the form 2004-8-10 8:56:50, without zero
     *         padding.
     */
    public static String getLoacleTime() {
        // Fields come from the deprecated Date getters in the default time zone. They are not
        // zero-padded, and isLate adds the trailing blank date2Str needs.
        DebugOutput debug = new DebugOutput();
        Calendar currentDate = Calendar.getInstance();
        Date loacleDate = currentDate.getTime();

        debug.dout("###################   --------------   " +
                 loacleDate);

        String year  = String.valueOf(loacleDate.getYear() + 1900);
        String month = String.valueOf(loacleDate.getMonth() + 1);
        String day = String.valueOf(loacleDate.getDate());
        String hour = String.valueOf(loacleDate.getHours());
        String minutes = String.valueOf(loacleDate.getMinutes());
        String seconds = String.valueOf(loacleDate.getSeconds());

        String loacle = year + "-" + month + "-" + day +
                                 " " + hour + ":" + minutes + ":" +
                                 seconds;

        debug.dout("--$-- --$-- loacle time is: " +
                 loacle);

        return loacle;
    }

    /**
     * isDateTime perform for check whether the time string right format in a
     * particular case. This is case is that the format must be 2004-8-5
     * 9:8:5,the simbol "-" is demanded separated date, blank " " should
     * separate date-view to time, and a colon ":" must be requested to
     * separated time-phase.
     */
    public static boolean isDateTime(String string) {
        // Only the shape is checked: exactly two dashes, then no time part (with or without one
        // trailing blank) or exactly two colons.
        DebugOutput debug = new DebugOutput();

        debug.dout("<*> <*> <*> <*> <*> <*> (begin) time string is: " +
                 string);

        int dash = Misc.countStr(string, "-");
        int colon = Misc.countStr(string, ":");
        int blank = Misc.countStr(string, " ");

        debug.dout("=:= =:= =:= =:= =:= =:= dash no is: " +
                 String.valueOf(dash));
        debug.dout("=:= =:= =:= =:= =:= =:= colon no is: " +
                 String.valueOf(colon));
        debug.dout("=:= =:= =:= =:= =:= =:= blank no is: " +
                 String.valueOf(blank));

        // there are two dashes in date part.
        if (dash != 2) return false;

        // if you want to only show date such as "2004-8-5"
        // that is okay to not setting time as "00:00:00".
        if ((colon == 0) && (blank == 0)) {
            // A bare date gets midnight and a trailing blank, so the scan below ends each field at
            // a separator.
            string += " 00:00:00 ";
            debug.dout(string);
        }

        // a date followed by a single trailing blank
        else if ((colon == 0) && (blank == 1) &&
                         string.endsWith(" ")) {
            string += "00:00:00 ";
        }

        // a full time part needs two colons.
        else if (colon == 2) {
            // A full time only gets the closing blank, so a string that already ends with a blank
            // has two in a row, yields an empty field and is rejected.
            string += " ";
        } else {
            debug
            .dout("falsefalsefalsefalsefalsefalsefalsefalse");

            return false;
        }

        debug.dout("<*> <*> <*> <*> <*> <*> time string is: " +
                 string);

        int length = string.length();

        // check time info. whether toward to be normal.
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < length; j++) {
                String s = string.substring(j, j + 1);

                debug.dout("<> <> <> <> <> <> sub string is: " +
                         s);

                // if string no ok, an exception erupte, and caught by
                // introduced action.
                if (s.equals("-") || s.equals(":") || s.equals(" ")) {
                    // Each text between separators must parse as an int; no ranges are checked, so
                    // a month of 13 passes.
                    String str = string.substring(i, j);

                    debug.dout("<-> <-> <-> <-> <-> <-> sub string is: " +
                             str);

                    try {
                        Integer.parseInt(str);

                        i = j + 1;
                    } catch (Exception ep) {
                        debug.dout(ep);

                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * This function is for the match of ArrayList for loading the validation of
     * ArrayList information
     */
    public boolean containsValue(ArrayList array, String value) {
        // A null list gives false; elements are cast to String and compared with equals.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                String str = (String) array.get(i);

                if (str.equals(value)) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }

    /**
     * True only for text that Integer.parseInt accepts, so "12.5" and values past 2147483647 give
     * false.
     */
    public boolean isNumber(String string) {
        try {
            Integer.parseInt(string);

            return true;
        } catch (Exception ep) {
            return false;
        }
    }

    /**
     * Reads the host name from the property bundle, opens a socket on port 1234, sends the map and
     * then the string "END" as serialized objects, and returns the one object read back. Any
     * failure ends in null.
     */
    public Object processSocketJob(HashMap hm) {
        ReadProp rp = new ReadProp("cc.bralarel.base.config");
        String host = rp.getValue("hostname");

        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        Socket socket = null;

        try {
            InetAddress addr = InetAddress.getByName(host);

            socket = new Socket(addr, 1234);
            // The output stream is created first so its stream header goes out before the
            // ObjectInputStream constructor waits for the header from the other end.
            out = new ObjectOutputStream(new DataOutputStream(socket
                    .getOutputStream()));
            in = new ObjectInputStream(new DataInputStream(socket
                    .getInputStream()));
        } catch (Exception e) {
            // If connecting fails the streams stay null; the writes below then throw, are caught,
            // and null is returned.
            e.printStackTrace();
        }

        Object retVal = null;

        try {
            out.writeObject(hm);
            out.flush();
            // reset clears the stream's table of objects already sent, so a later write sends a
            // full copy instead of a back-reference.
            out.reset();
            out.writeObject("END");
            out.flush();
            out.reset();

            Object obj = in.readObject();

            System.out.println(obj);
            retVal = obj;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the socket also closes both object streams.
                socket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return retVal;
    }
}
