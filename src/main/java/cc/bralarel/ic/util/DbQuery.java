/*
 * Runs SQL over connections from ConnPoolIC and turns results into maps keyed by lower-case column
 * names, with null values read as empty strings. executeQuery hands back an open ResultSet whose
 * statement and connection stay in use. queryRow and queryList convert that ResultSet and then
 * pass it to releaseResultSet, which closes the statement and releases the connection; a direct
 * caller of executeQuery must do the same. Also holds helpers for quoting SQL literals and for
 * shifting, formatting and parsing dates.
 */
package cc.bralarel.ic.util;

import cc.bralarel.ic.base.DebugLogger;
import cc.bralarel.ic.base.conn.ConnPoolIC;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * getString为null的字段以""返回
 * Title: dlic <br>
 *
 */
public final class DbQuery
    extends DebugLogger {
  private int count=0;
  /**
   * 查询单一结果时用,返回第一行,以map形式返回
   */
  public static HashMap queryRow(String sql) {
    // Never returns null: a failed query gives a null ResultSet, toMap's access to it throws and
    // is logged, and an empty map comes back, as it also does when no row matches.
    ResultSet rs = null;
    rs = executeQuery(sql);
    DbQuery t = new DbQuery();
    HashMap row = (HashMap) t.toMap(rs);
    releaseResultSet(rs);
    return row;
  }

  /**
   * 专门用来执行查询列表的
   * @param sql String
   * @return ArrayList
   */
  public static ArrayList queryList(String sql) {
    ResultSet rs = null;
    rs = executeQuery(sql);
    DbQuery t = new DbQuery();
    ArrayList list = t.toList(rs);
    releaseResultSet(rs);
    return list;
  }

  // closes the statement of rows that have been read and gives their connection back to the pool
  private static void releaseResultSet(ResultSet rs) {
    // A null set means executeQuery has already released the connection, so there is nothing to
    // close.
    if (rs == null) return;
    ConnPoolIC my_pool = new ConnPoolIC();
    try {
      Statement s = rs.getStatement();
      Connection con = s.getConnection();
      s.close();
      my_pool.releaseConnection(con);
    }
    catch (Exception e) {
      my_pool.logError(e);
    }
  }


  public static ResultSet executeQuery(String query
                                        ) {
    /* Create a connection and statement */
    ConnPoolIC my_pool = new ConnPoolIC();
    Connection con = my_pool.getConnection();
    ResultSet rs = null;

   my_pool.debugLog(query);

    try {
      Statement s = con.createStatement();
      rs = s.executeQuery(query);
    }
    catch (Exception e) {
      my_pool.logError(e);
      //关闭连接; else the reader of the rows gives it back
      my_pool.releaseConnection(con);
    }
    // Null when the query failed; otherwise the statement and connection stay open until
    // releaseResultSet.
    return rs;
  }

  //把ResultSet的所有行转成HashMap的list,键为小写的字段名
    public ArrayList toList(ResultSet rs) {
      HashMap value=new HashMap();
        ArrayList valueList=new ArrayList();
    try {
    ResultSetMetaData md = rs.getMetaData();
    int c = md.getColumnCount();//获得来源于RS的Meta数据,以获得字段数
      // A column name repeated in the select list keeps only its last value, since later puts
      // overwrite the same key.
      while(rs.next()){
        value=new HashMap();//在循环里面new一下才保证所有的都各分离
        for (int i = 1; i <= c; i++)
        {
            String t1=rs.getString(i);
            if (t1==null)
                   t1="";

          value.put(rs.getMetaData().getColumnName(i).toLowerCase(), t1);
        }
        valueList.add(value);
      }
    }
    catch (Exception e) {

      // After logging, the rows read before the failure are still returned.
      this.logError(e);
    }
    return valueList;
    }

//把ResultSet的第一行转成HashMap,键为小写的字段名
    public HashMap toMap(ResultSet rs) {
    HashMap value=new HashMap();
    try {
    ResultSetMetaData md = rs.getMetaData();
    int c = md.getColumnCount();//获得来源于RS的Meta数据,以获得字段数
      // Only the first row is read; any further rows are left unread.
      if (rs.next())
      {
        for (int i = 1; i <= c; i++)
        {
          if (rs.getString(i)==null)
            value.put(rs.getMetaData().getColumnName(i).toLowerCase(), "" );
          else{
            String t1=rs.getString(i);
            value.put(rs.getMetaData().getColumnName(i).toLowerCase(), t1);
          }
        }
      }
    }
    catch (Exception e) {
      this.logError(e);
    }
    return value;
    }

/**
  * 对于含有单引号的字符串把它转化为两个单引号:这样才能往数据库里添加数据
  */
  public String escapeQuote(String str) {
   // Example: O'Neil becomes O''Neil, which a quoted SQL literal reads back as the original text.
   if (str.indexOf("'")<0){//如果不含有单引号则原样输出
      return str;
   }
   else{
      str=replaceAll(str,"'","''");
      return str;
   }
  }
 /**
  * 字符串替换
  */
  public String replaceAll(String resource,String findStr,String replaceStr) {
    // Replaces every non-overlapping occurrence left to right, treating findStr literally rather
    // than as a regex; replaceAll("a'b", "'", "''") yields a''b. findStr must not be empty, since
    // indexOf of an empty string is 0 and the loop would not advance.
    if (resource.indexOf(findStr)<0)
     return resource;
    StringBuffer returnStr=new StringBuffer("");
    int index=resource.indexOf(findStr);
    while(index>=0){
      returnStr.append(resource.substring(0,index));
      returnStr.append(replaceStr);
      resource=resource.substring(index+findStr.length());
      index=resource.indexOf(findStr);
    }
    returnStr.append(resource);
    return returnStr.toString();
  }

/**
 * 给定天数后的日期
 */
  public static Date addDays(java.util.Date date,
                                 int days) {
    long myTime = date.getTime();
    // Each day counts as exactly 86,400,000 ms, so days=2 adds 172,800,000 ms; negative days move
    // backwards.
    return new Date(myTime + 86400000L * days);
  }
/**
 * 按给定格式把时间格式化,时间为null时返回0000-00-00
 * Date to String type
 *
 */
  public static String formatDate(Date temp,String format) {
      String dateStr="0000-00-00";
      if (temp!=null) {

          SimpleDateFormat sdf = new SimpleDateFormat(format);
           dateStr = sdf.format(temp);
      }
      return dateStr;
  }

/**
 * String  转换 to Date
 *
 */
  public static Date parseDate(String temp,String format) {
        SimpleDateFormat dateFormat= new SimpleDateFormat(format);
    // Parsing with a ParsePosition returns null instead of throwing when the text does not match
    // the format.
    return dateFormat.parse(temp,new ParsePosition(0));
  }

/**
 * 返回当前时间的字符串
 */
public static String currentTimeString(){
      DebugLogger ts = new DebugLogger();
  Calendar localClock = Calendar.getInstance();
        Date currentDate=localClock.getTime();
      ts.debugLog("###################   --------------   "+currentDate);
      String dateStr=formatDate(currentDate,"yyyy-MM-dd HH:mm:ss");
      ts.debugLog("--$-- --$-- loacle time is: "+dateStr);
      return dateStr;
}

  /**
  * 增加记录
  */
  public static boolean insertRecord(HashMap myParams,String tableName) {
    // The statement text comes from SqlBuilderUtil; true only when executeUpdate completes, and
    // the finally block gives the connection back on both paths.
    DebugLogger ts = new DebugLogger();
    SqlBuilderUtil sbs = new SqlBuilderUtil();
    ConnPoolIC my_pool = new ConnPoolIC();
    Connection con = null;

    String insertString = sbs.
        buildInsertSql(myParams, tableName);
    System.out.println(insertString);
    try {
      con = my_pool.getConnection();
      con.createStatement().executeUpdate(insertString);
      System.out.println("insert is ok");
      return true;
    }
    catch (Exception e) {
      ts.logError(e);
    }
    finally
    {
      try{
        my_pool.releaseConnection(con);
      }
      catch (Exception ex)
      {
        ts.logError(ex);
      }
    }
    return false;
  }
}
