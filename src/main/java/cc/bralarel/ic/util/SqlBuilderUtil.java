/*
 * Turns maps of column name to value into SQL insert and update text, and runs statements through
 * the connection pool. The typed builders get a table's column types from DataType and format each
 * value by type prefix. Numbers are checked by parsing and written bare, or as 0 when they fail to
 * parse; text and dates are quoted with quotes escaped by DbQuery, and "'now'" is passed as is.
 * Columns come out in the order of the type map's keys, and a column is included only when the
 * value map holds a non-null entry for it. runUpdate and executeBatch take a pooled connection,
 * commit on success, roll back on failure and restore autocommit before releasing it.
 */
package cc.bralarel.ic.util;

import cc.bralarel.ic.base.DebugLogger;
import cc.bralarel.ic.base.conn.ConnPoolIC;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public final class SqlBuilderUtil extends DebugLogger {
  static HashMap tableCache = new HashMap();
  static HashMap queryCache = new HashMap();
  static HashMap codeCache = new HashMap();
  /**
   * This map is static and shared; each construction puts the same keys again, so it never holds
   * more than the listed entries.
   */
  static HashMap maxIdQueries = new HashMap();
  /**
   * Used only to escape quotes inside values that are written between single quotes.
   */
  DbQuery encoder = new DbQuery();

  public SqlBuilderUtil() {
    maxIdQueries.put("user_id", "select Max(user_id) from userinfo");
    maxIdQueries.put("client_id", "select Max(client_id) from client");
    maxIdQueries.put("account_id", "select Max(account_id) from account");
    maxIdQueries.put("accounting_id", "select Max(accounting_id) from accounting");
    maxIdQueries.put("activity_id", "select Max(activity_id) from activity");
    maxIdQueries.put("approval_id", "select Max(approval_id) from approval");
    maxIdQueries.put("approval_template_id", "select Max(approval_template_id) from approval_template");
    maxIdQueries.put("attachment_id", "select Max(attachment_id) from attachment");
    maxIdQueries.put("category_id", "select Max(category_id) from category");
    maxIdQueries.put("category_ref_id", "select Max(category_ref_id) from category_ref");
    maxIdQueries.put("commodity_id", "select Max(commodity_id) from commodity");
    maxIdQueries.put("composite_id", "select Max(composite_id) from composite");
    maxIdQueries.put("contact_id", "select Max(contact_id) from contact");
    maxIdQueries.put("data_right_id", "select Max(data_right_id) from data_right");
    maxIdQueries.put("faq_id", "select Max(faq_id) from faq");
    maxIdQueries.put("notes_id", "select Max(notes_id) from notes");
    maxIdQueries.put("opportunity_id", "select Max(opportunity_id) from opportunity");
    maxIdQueries.put("opportunity_ref_id", "select Max(opportunity_ref_id) from opportunity_ref");
    maxIdQueries.put("phone_id", "select Max(phone_id) from phone");
    maxIdQueries.put("query_id", "select Max(query_id) from query");
    maxIdQueries.put("service_id", "select Max(service_id) from service_requests");
    maxIdQueries.put("plot_id", "select Max(plot_id) from plot");
    maxIdQueries.put("stocking_id", "select Max(stocking_id) from stocking");
    maxIdQueries.put("order_commodity_id", "select Max(order_commodity_id) from order_commodity");
    maxIdQueries.put("id", "select Max(id) from order_commodity");
    maxIdQueries.put("user_data_right_id", "select Max(user_data_right_id) from user_data_right");
    maxIdQueries.put("backup_id", "select Max(backup_id) from backup");
    maxIdQueries.put("getmaterial_id", "select Max(getmaterial_id) from getmaterial");
    maxIdQueries.put("getmaterial_ref_id", "select Max(getmaterial_ref_id) from getmaterial");
  }

  /**
   * Sends a one-row query that calls the database nextval function with the table and field names,
   * and returns its id column as text.
   */
  public static String nextId(String tablename, String fieldname) {
    String maxid = null;
    String querysql = "select limit 0 1 nextval('" + tablename + "', '" + fieldname + "') as id from nouse";
    maxid = (String) DbQuery.queryRow(querysql).get("id");
    return maxid;
  }

  /**
   * Builds an update statement for the given table, using its column types.
   */
  public String updateRecord(HashMap vt, String tableName, String tableId) {
    HashMap columnList = DataType.getColumns(tableName);
    String str = buildUpdateSqlWithValues(columnList, vt, tableName, tableId);
    return str;
  }

  /**
   * Builds an update statement quoting every value.
   */
  public String buildUpdateSql(HashMap vt, String tableName, String tableId) {
    // Every value is quoted whatever its type, the key column also appears in the set list, and
    // the key value goes unquoted into the where clause. For {name=a, id=5} with tableId id, the
    // result is like "update t set name='a',id='5' where id=5", with column order following the
    // HashMap.
    String s = null;
    Object tempobj[] = vt.keySet().toArray();
    for (int i = 0; i < tempobj.length; i++) {
      if (i == 0) {
        s = (String) tempobj[i] + "='" + escapeValue(String.valueOf(vt.get((String) tempobj[i]))) + "'";
      }
      else {
        s = s + "," + (String) tempobj[i] + "='" + escapeValue(String.valueOf(vt.get((String) tempobj[i]))) + "'";
      }
    }
    return "update " + tableName + " set " + s + " where " + tableId + "=" + (String) vt.get(tableId);
  }

  /**
   * Builds an update statement, formatting each value by its column type.
   * @param coumnList column name to column type
   * @param vt column name to value
   * @param tableName
   * @param tableId key column
   * @return the statement, or a dummy query when there are no values
   */
  public String buildUpdateSqlWithValues(HashMap coumnList, HashMap vt, String tableName, String tableId) {
    // An empty value map yields a harmless query instead of an update with no set list, so callers
    // can still run the result.
    if (vt == null || vt.isEmpty()) {
      return "select sysdate from dual";
    }
    StringBuffer sb = new StringBuffer();
    sb.append("update ");
    sb.append(tableName);
    sb.append(" set ");

    boolean firstColumn = true;
    // The loop walks the table's column types, not the values, so value entries that are not table
    // columns are dropped.
    Object tempobj[] = coumnList.keySet().toArray();
    for (int i = 0; i < tempobj.length; i++) {
      if (vt.get((String) tempobj[i]) == null) {
        continue;
      }
      // The key column is left out of the set list and used only in the where clause below.
      if (tableId.equals((String) tempobj[i])) {
        continue;
      }
      if (!firstColumn) {
        sb.append(", \n");
      }
      sb.append( (String) tempobj[i]);
      sb.append(" = ");
      String type = (String) coumnList.get( (String) tempobj[i]);
      // The parse only validates the value; the original text is written. For example "12" gives
      // 12, and "abc" gives 0.
      if (type.startsWith("int") || type.startsWith("bigint")) {
        try {
          Long temp = new Long( (String) vt.get( (String) tempobj[i]));
          sb.append(vt.get( (String) tempobj[i]));
        }
        catch (Exception ex) {
          sb.append("0");
        }
      }
      else if (type.startsWith("float") || type.startsWith("double")) {
        try {
          Double dbl = new Double( (String) vt.get( (String) tempobj[i]));
          sb.append(vt.get( (String) tempobj[i]));
        }
        catch (Exception ex) {
          sb.append("0");
        }
      }
      else if (type.startsWith("varchar") || type.startsWith("char") || type.startsWith("text")) {
        sb.append("'");
        sb.append(escapeValue( (String) vt.get( (String) tempobj[i])));
        sb.append("'");
      }
      else if (type.startsWith("date") || type.startsWith("timestamp")) {
        // The literal 'now' is left unquoted so the database evaluates it; any other date text is
        // quoted.
        if (vt.get( (String) tempobj[i]).equals("'now'")) {
          sb.append(vt.get( (String) tempobj[i]));
        }
        else {
          sb.append("'");
          sb.append(escapeValue( (String) vt.get( (String) tempobj[i])));
          sb.append("'");
        }
      }
      firstColumn = false;
    }
    sb.append(" where ");
    sb.append(tableId);
    sb.append(" = ");
    String t = (String) coumnList.get(tableId);
    // An integer key is written bare; any other key type is quoted and escaped.
    if (t.startsWith("int") || t.startsWith("bigint")) {
      sb.append(vt.get(tableId));
    }
    else {
      sb.append("'");
      sb.append(escapeValue(String.valueOf(vt.get(tableId))));
      sb.append("'");
    }

    return sb.toString();
  }

  /**
   * Builds an insert statement for the given table, using its column types.
   */
  public String buildInsertSql(HashMap vt, String tableName) {
    HashMap columnList = DataType.getColumns(tableName);
    return buildInsertSqlWithValues(columnList, vt, tableName);
  }

  /**
   * Builds an insert statement, formatting each value by its column type.
   * @param coumnList column name to column type
   * @param vt column name to value
   * @param tableName
   * @return the statement, or a dummy query when there are no values
   */
  public String buildInsertSqlWithValues(HashMap coumnList, HashMap vt, String tableName) {
    // An empty map returns the same harmless query as the update builder.
    if (vt == null || vt.isEmpty()) {
      return "select sysdate from dual";
    }
    printMap(vt);
    dumpMap(coumnList);
    StringBuffer sb1 = new StringBuffer();
    StringBuffer sb2;
    sb1.append("insert into ");
    sb1.append(tableName);
    sb1.append(" (");
    sb2 = new StringBuffer(") values (");

    boolean firstColumn = true;
    Object tempobj[] = coumnList.keySet().toArray();
    for (int i = 0; i < tempobj.length; i++) {
      if (vt.get( (String) tempobj[i]) == null) {
        continue;
      }
      // The separator is added to the column list and to the value list on the same iterations, so
      // the columns and values stay aligned.
      if (!firstColumn) {
        sb1.append(", \n");
      }
      sb1.append( (String) tempobj[i]);

      if (!firstColumn) {
        sb2.append(", \n");
      }

      String type = (String) coumnList.get( (String) tempobj[i]);
      // A trailing k or K is read as thousands: "40k" becomes "40000". "2.5k" becomes "2.5000",
      // fails the Long parse and is written as 0.
      if (type.startsWith("int") || type.startsWith("bigint") || type.startsWith("integer")) { //必须进行另一层次的处理
        try {
          String v = (String) vt.get( (String) tempobj[i]);
          if (v.endsWith("k")) { //以k结尾的，如40k
            v = v.substring(0, v.indexOf("k")) + "000";
          }
          else if (v.endsWith("K")) { //以K结尾的，如40K
            v = v.substring(0, v.indexOf("K")) + "000";
          }
          // A sequence call such as NextVal.nextVal('stock','stock_id') skips the numeric check
          // and is written as is, so the database computes the value.
          if (!isSequenceCall(v)) {
            Long temp = new Long(v);
          }
          sb2.append(v);
        }
        catch (Exception ex) {
          sb2.append("0");
        }
      }
      else if (type.startsWith("float") || type.startsWith("double")) {
        try {
          Double dbl = new Double( (String) vt.get( (String) tempobj[i]));
          sb2.append(vt.get( (String) tempobj[i]));
        }
        catch (Exception ex) {
          sb2.append("0");
        }
      }
      else if (type.startsWith("varchar") || type.startsWith("char") || type.startsWith("text")) {
        sb2.append("'");
        sb2.append(escapeValue( (String) vt.get( (String) tempobj[i])));
        sb2.append("'");
      }
      else if (type.startsWith("date") || type.startsWith("timestamp")) {
        if (vt.get( (String) tempobj[i]).equals("'now'")) {
          sb2.append(vt.get( (String) tempobj[i]));
        }
        else {
          sb2.append("'");
          sb2.append(escapeValue( (String) vt.get( (String) tempobj[i])));
          sb2.append("'");
        }
      }
      firstColumn = false;
    }
    // The value list, which starts with ") values (", is appended after the column names and
    // closed.
    sb1.append(sb2.toString());
    sb1.append(")");
    return sb1.toString();
  }

  private String escapeValue(String s) {
    return encoder.escapeQuote(s);
  }

  /**
   * Matches, ignoring case, an optional dotted prefix, then nextval with one or more single-quoted
   * word arguments. "nextval('stock')" matches, while "nextval(stock)" does not.
   */
  private static boolean isSequenceCall(String v) {
    return v.matches("(?i)[\\w.]*nextval\\(\\s*'\\w+'(\\s*,\\s*'\\w+')*\\s*\\)");
  }

  /** 
   * Runs a single update statement in its own transaction.
   */
  public void runUpdate(String sql) {
    // The single statement is committed explicitly with autocommit off. On failure it is rolled
    // back and the error logged but not thrown, so the caller gets no signal.
    Connection conn = null;
    ConnPoolIC pool = new ConnPoolIC();
    try {
      conn = pool.getConnection();
      conn.setAutoCommit(false);
      PreparedStatement ps = conn.prepareStatement(sql); //执行命令
      ps.executeUpdate();
      System.out.println("update is ok");
      conn.commit();
    }
    catch (Exception ex) {
      try {
        conn.rollback();
      }
      catch (Exception ex1) {}
      logError(ex);
    }
    finally {
      try {
        // Autocommit is turned back on before the connection returns to the pool, so its next user
        // gets the default mode.
        conn.setAutoCommit(true);
        pool.releaseConnection(conn);
      }
      catch (Exception ex2) {
        logError(ex2);
      }
    }
  }

  /**
   * Runs every statement in one transaction with executeUpdate, one at a time. If any statement
   * fails, the earlier ones are rolled back too. Returns an empty string on success and a message
   * on failure.
   */
  public String executeBatch(ArrayList al) {
    Connection conn = null;
    Statement stmt = null;
    String error = "";
    ConnPoolIC pool = new ConnPoolIC();
    try {
      conn = pool.getConnection();
      conn.setAutoCommit(false);
      stmt = conn.createStatement();
      debugLog("$_$ $_$ $_$ $_$ $_$ dout from XmlAddData operationBatch $_$ $_$ $_$ $_$ $_$");
      for (int i = 0; i < al.size(); i++) {
        String tempStr = (String) al.get(i);
        debugLog(tempStr);
        stmt.executeUpdate(tempStr);
      }
      debugLog("$_$ $_$ $_$ $_$ $_$ dout from XmlAddData operationBatch $_$ $_$ $_$ $_$ $_$");
      conn.commit();
      debugLog("excute batch is ok");
      StatusPanel.showInfo("操作成功!");
    }
    catch (Exception ex) {
      error = "操作不成功，请检察数据库是否启动！";
      try {
        conn.rollback();
        logError(ex);
      }
      catch (Exception e) {
        logError(e);
      }
    }
    finally {
      try {
        conn.setAutoCommit(true);
        pool.releaseConnection(conn);
      }
      catch (Exception ex2) {
        logError(ex2);
      }
    }
    return error;
  }
}
