/*
 * Builds and runs MySQL statements for the application's tables, and hands out record ids. Column
 * types are read once per table with SHOW COLUMNS and cached in a shared static map. updateSql and
 * insertSql use those cached types to decide whether each value in a record map is written as a
 * checked number, a quoted escaped string or a bare now(). Ids come three ways: getNextVal asks a
 * socket job through Misc, getNextVal2 counts up from cached table maxima, and getMinNextVal
 * counts down into negative numbers from a cached minimum. Each query borrows a connection from a
 * new UConnPool and returns it in a finally block, and database errors are logged through dout
 * rather than thrown.
 */
package cc.bralarel.util;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.base.conn.UConnPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Mysql extends DebugOutput
{
    /**
     * Shared by all instances: table name mapped to a map of column name to MySQL type string, as
     * filled by initStruct.
     */
    static HashMap _tabStructs = new HashMap();
    /**
     * Keyed by the result column label of each Max query, such as "Max(user_id)", holding the last
     * id handed out by getNextVal2 as a string.
     */
    static HashMap _tableId = new HashMap();
    /**
     * Keyed like "Min(col)", holding the last negative id handed out by getMinNextVal for that
     * column, as a string.
     */
    static HashMap _tableMinId = new HashMap();
    static int _purchaseMaxVal = 0;
    /**
     * Id column name mapped to the query that reads that column's current maximum.
     */
    static HashMap _nextValSqls = new HashMap();

    /**
     * Each construction puts the same entries again into the static map, so repeated instances
     * leave it unchanged.
     */
    public Mysql()
    {
        _nextValSqls.put("user_id", "select Max(user_id) from userinfo");
        _nextValSqls.put("client_id", "select Max(client_id) from client");
        _nextValSqls.put("account_id", "select Max(account_id) from account");
        _nextValSqls.put("accounting_id", "select Max(accounting_id) from accounting");
        _nextValSqls.put("activity_id", "select Max(activity_id) from activity");
        _nextValSqls.put("approval_id", "select Max(approval_id) from approval");
        _nextValSqls.put("approval_template_id", "select Max(approval_template_id) from approval_template");
        _nextValSqls.put("attachment_id", "select Max(attachment_id) from attachment");
        _nextValSqls.put("category_id", "select Max(category_id) from category");
        _nextValSqls.put("category_ref_id", "select Max(category_ref_id) from category_ref");
        _nextValSqls.put("commodity_id", "select Max(commodity_id) from commodity");
        _nextValSqls.put("composite_id", "select Max(composite_id) from composite");
        _nextValSqls.put("contact_id", "select Max(contact_id) from contact");
        _nextValSqls.put("data_right_id", "select Max(data_right_id) from data_right");
        _nextValSqls.put("faq_id", "select Max(faq_id) from faq");
        _nextValSqls.put("notes_id", "select Max(notes_id) from notes");
        _nextValSqls.put("opportunity_id", "select Max(opportunity_id) from opportunity");
        _nextValSqls.put("opportunity_ref_id", "select Max(opportunity_ref_id) from opportunity_ref");
        _nextValSqls.put("phone_id", "select Max(phone_id) from phone");
        _nextValSqls.put("query_id", "select Max(query_id) from query");
        _nextValSqls.put("service_id", "select Max(service_id) from service_requests");
        _nextValSqls.put("plot_id", "select Max(plot_id) from plot");
        _nextValSqls.put("stocking_id", "select Max(stocking_id) from stocking");
        _nextValSqls.put("order_commodity_id", "select Max(order_commodity_id) from order_commodity");
        _nextValSqls.put("id", "select Max(id) from order_commodity");
        _nextValSqls.put("user_data_right_id", "select Max(user_data_right_id) from user_data_right");
        _nextValSqls.put("backup_id", "select Max(backup_id) from backup");
        _nextValSqls.put("getmaterial_id", "select Max(getmaterial_id) from getmaterial");
        _nextValSqls.put("getmaterial_ref_id",
                "select Max(getmaterial_ref_id) from getmaterial");
    }

    /* 读取表的列名以及类型的函数 */
    private synchronized void initStruct(String tableName)
    {
        // The cache entry is written even when the query fails, leaving an empty map that makes
        // getStruct try again on its next call.
        HashMap structure = new HashMap();
        String sql = "show columns from " + tableName;
        UConnPool cp = new UConnPool();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset;
        try
        {
            conn = cp.getConn();
            stmt = conn.createStatement();
            dout(sql);
            rset = stmt.executeQuery(sql);
            while (rset.next())
            {
                // SHOW COLUMNS returns one row per column, and its Field and Type values become
                // the key and value, for example "age" to "int(11)".
                structure.put(rset.getString("field"), rset.getString("type"));
            }
            stmt.close();
        } catch (Exception e)
        {
            dout(e);
        } finally
        {
            cp.returnConn(conn);
        }
        _tabStructs.put(tableName, structure);
    }

    public HashMap getStruct(String tableName)
    {
        // Covers both a table never loaded and one whose earlier load failed and left an empty
        // map.
        if (_tabStructs.get(tableName) == null || ((HashMap) _tabStructs.get(tableName)).isEmpty())
            initStruct(tableName);
        return (HashMap) _tabStructs.get(tableName);
    }

    /**
     * Runs one statement on a pooled connection and returns true only if executeUpdate finished
     * without throwing; any failure is logged and yields false.
     */
    public boolean exeUpdate(String sql)
    {
        UConnPool connPool = new UConnPool();
        Connection conn = null;
        try
        {
            conn = connPool.getConn();
            PreparedStatement stmt = conn.prepareStatement(sql);
            stmt.executeUpdate();
            stmt.close();
            dout("update is ok");
            return true;
        } catch (Exception ex)
        {
            dout(ex);
        } finally
        {
            try
            {
                // Returning the connection has its own try so that a failure there is logged
                // without replacing the true or false result.
                connPool.returnConn(conn);
            } catch (Exception e)
            {
                dout(e);
            }
        }
        return false;
    }

    /**
     * Loads the smallest existing value of tableId into _tableMinId under the result column label,
     * which getMinNextVal looks up as "Min(" + tableId + ")".
     */
    private void initMinVal(String tableName,String tableId)
    {
        ArrayList sqlArray = new ArrayList();
        sqlArray.add("select Min("+tableId+") from " + tableName);
        UConnPool cp = new UConnPool();
        Connection conn = null;
        Statement stmt = null;
        String sql = null;
        ResultSet rset;
        try
        {
            conn = cp.getConn();
            stmt = conn.createStatement();
            for (int i = 0; i < sqlArray.size(); i++)
            {
                sql = (String) sqlArray.get(i);
                dout("============= sql : " + sql);
                try
                {
                    rset = stmt.executeQuery(sql);
                    int cols = rset.getMetaData().getColumnCount();
                    for (int j = 1; j <= cols; j++)
                    {
                        String columnName = rset.getMetaData().getColumnName(j);
                        String id;
                        // An aggregate query normally yields one row, so first() selects it; "0"
                        // is used only when there is no row at all.
                        if (rset.first())
                        {
                            id = rset.getString(j);
                        } else
                        {
                            id = "0";
                        }
                        // A table with no rows gives MIN as SQL NULL, so a null is stored here,
                        // and getMinNextVal then treats it as 0.
                        _tableMinId.put(columnName, id);
                    }
                } catch (Exception ep)
                {
                    dout(ep);
                }
            }
            stmt.close();
        } catch (Exception e)
        {
            dout(e);
        } finally
        {
            cp.returnConn(conn);
        }
    }

    /**
     * Loads the current maximum of every listed id column into _tableId in one pass over a single
     * statement. Each query has its own try, so one failing table is logged and skipped while the
     * rest still load.
     */
    private void initVal()
    {
        ArrayList sqlArray = new ArrayList();
        sqlArray.add("select Max(user_id) from userinfo");
        sqlArray.add("select Max(client_id) from client");
        sqlArray.add("select Max(account_id) from account");
        sqlArray.add("select Max(accounting_id) from accounting");
        sqlArray.add("select Max(activity_id) from activity");
        sqlArray.add("select Max(approval_id) from approval");
        sqlArray.add("select Max(approval_template_id) from approval_template");
        sqlArray.add("select Max(attachment_id) from attachment");
        sqlArray.add("select Max(category_id) from category");
        sqlArray.add("select Max(category_ref_id) from category_ref");
        sqlArray.add("select Max(commodity_id) from commodity");
        sqlArray.add("select Max(composite_id) from composite");
        sqlArray.add("select Max(contact_id) from contact");
        sqlArray.add("select Max(data_right_id) from data_right");
        sqlArray.add("select Max(faq_id) from faq");
        sqlArray.add("select Max(getmaterial_id) from getmaterial");
        sqlArray.add("select Max(getmaterial_ref_id) from getmaterial_ref");
        sqlArray.add("select Max(notes_id) from notes");
        sqlArray.add("select Max(opportunity_id) from opportunity");
        sqlArray.add("select Max(opportunity_ref_id) from opportunity_ref");
        sqlArray.add("select Max(phone_id) from phone");
        sqlArray.add("select Max(query_id) from query");
        sqlArray.add("select Max(service_id) from service_requests");
        sqlArray.add("select Max(plot_id) from plot");
        sqlArray.add("select Max(stocking_id) from stocking");
        sqlArray.add("select Max(order_commodity_id) from order_commodity");
        sqlArray.add("select Max(id) from order_commodity");
        sqlArray.add("select Max(user_data_right_id) from user_data_right");
        sqlArray.add("select Max(backup_id) from backup");
        UConnPool cp = new UConnPool();
        Connection conn = null;
        Statement stmt = null;
        String sql = null;
        ResultSet rset;
        try
        {
            conn = cp.getConn();
            stmt = conn.createStatement();
            for (int i = 0; i < sqlArray.size(); i++)
            {
                sql = (String) sqlArray.get(i);
                dout("============= sql : " + sql);
                try
                {
                    rset = stmt.executeQuery(sql);
                    int cols = rset.getMetaData().getColumnCount();
                    for (int j = 1; j <= cols; j++)
                    {
                        String columnName = rset.getMetaData().getColumnName(j);
                        dout("========== columnName : " + columnName);
                        String id;
                        if (rset.first())
                        {
                            dout("========== is not null  ");
                            id = rset.getString(j);
                        } else
                        {
                            dout("========== is null  ");
                            id = "0";
                        }
                        dout("========== id : " + id);
                        // The key is the column label from the result metadata, which getNextVal2
                        // rebuilds as "Max(" + key + ")"; an empty table stores a null value here,
                        // later read as 0.
                        _tableId.put(columnName, id);
                    }
                } catch (Exception ep)
                {
                    dout(ep);
                }
            }
            stmt.close();
        } catch (Exception e)
        {
            dout(e);
        } finally
        {
            cp.returnConn(conn);
        }
    }

    /**
     * Stamps the lastvisited column of one row with the database time; the success flag from
     * exeUpdate is discarded.
     */
    public void updateLastVisited(String tableName, String idName, int idValue)
    {
        String sql = "update " + tableName + " set lastvisited = now() where "
                + idName + " = " + idValue;
        exeUpdate(sql);
    }



    /**
     * Sends a map holding only "getNextVal" to key through Misc.processSocketJob and parses the
     * reply as an int. Any failure, including a non-numeric or non-String reply, is rethrown as
     * IllegalStateException naming the key.
     */
    public int getNextVal(String key)
    {
        int retVal = 0;
        HashMap hm = new HashMap();
        hm.put("getNextVal", key);
        try
        {
            Object obj = _util.processSocketJob(hm);
            retVal = Integer.parseInt((String) obj);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            throw new IllegalStateException("no next id for " + key, ex);
        }
        return retVal;
    }

    /**
     * Hands out negative ids that count down from the smallest value in the table, for example min
     * 5 gives -1 then -2, and min -3 gives -4 then -5. The whole step runs while holding the lock
     * on _tableMinId, so two callers never get the same value.
     */
    public int getMinNextVal(String tableName,String key)
    {
      synchronized (_tableMinId) {
        // The minimum is queried only the first time a key is seen; after that only the cached
        // value is decremented.
        if (!_tableMinId.containsKey("Min(" + key + ")"))
        {
            initMinVal(tableName, key);
        }
        int id = 0;
        String key_id = (String) _tableMinId.get("Min(" + key + ")");
        if (key_id != null)
        {
            id = Integer.parseInt(key_id);
        }
        // Positive minimums are ignored so that results stay below zero and apart from ordinary
        // positive ids.
        if(id>0)
            id = 0;
        id--;
        // Storing the decremented value keeps the next call one lower; if the first query failed,
        // the null is read as 0, so the first id is -1 and later calls no longer query the table.
        _tableMinId.put("Min(" + key + ")", String.valueOf(id));
        return id;
      }
    }

    /**
     * Returns the cached maximum plus one and stores it, so calls for "client_id" after a maximum
     * of 41 return 42, 43 and so on. Ids issued outside this cache are not seen once it is loaded.
     */
    public int getNextVal2(String key)
    {
      synchronized (_tableId) {
        // All maxima load together on the first call; if none could be stored the map stays empty
        // and the next call queries the tables again.
        if (_tableId.isEmpty())
            initVal();
        int id = 0;
        String key_id = (String) _tableId.get("Max(" + key + ")");
        // A key that has no query, or whose table was empty, starts from 0, so its first id is 1.
        if (key_id != null)
        {
            id = Integer.parseInt(key_id);
        }
        dout("============ id : " + id);
        id++;
        _tableId.put("Max(" + key + ")", String.valueOf(id));
        return id;
      }
    }

    /**
     * Looks up, or loads, the cached column types for tableName and builds the update from them.
     */
    public String updateSql(HashMap recData, String tableName, String keyFieldName)
    {
        HashMap tabStruct = getStruct(tableName);
        return updateSql(tabStruct, recData, tableName, keyFieldName);
    }

    /**
     * Builds "update t set `col` = value, ... where key = value" from the record map. Only columns
     * present in tabStruct with a non-null value in recData are written, and the key column is
     * left out of the set list. Column order follows HashMap iteration of tabStruct, so it is not
     * fixed.
     */
    public String updateSql(HashMap tabStruct, HashMap recData, String tableName,
            String keyFieldName)
    {
        if (recData == null || recData.isEmpty())
            return "select sysdate from dual"; // fake sql statement

        StringBuffer sql = new StringBuffer("update ");
        sql.append(tableName);
        sql.append(" set ");

        boolean firstField = true;
        Object[] fields = tabStruct.keySet().toArray();
        for (int i = 0; i < fields.length; i++)
        {
            if (recData.get(fields[i]) == null
                    || (keyFieldName.equals((String) fields[i])))
                continue;
            if (!firstField)
                sql.append(", \n");
            sql.append('`').append((String) fields[i]).append('`');
            sql.append(" = ");
            String fieldType = (String) tabStruct.get(fields[i]);
            // Matches int, tinyint, smallint, mediumint and bigint with any suffix such as "(11)
            // unsigned".
            if (fieldType.matches("(tiny|small|medium|big)?int.*"))
            {
                try
                {
                    // A value that is not a String, or that does not parse as a Long, such as
                    // "abc" or "3.5", is written as 0, while "12" is written as 12.
                    new Long((String) recData.get(fields[i])); // This
                    // specific line
                    // is for doing
                    // check
                    sql.append(recData.get(fields[i]));
                } catch (Exception e)
                {
                    sql.append("0");
                }
            } else if (fieldType.startsWith("float") || fieldType.startsWith("double") || fieldType.startsWith("decimal"))
            {
                try
                {
                    // Same check for floating and decimal columns: "2.50" is written as is, and
                    // text that does not parse as a Double becomes 0.
                    new Double((String) recData.get(fields[i]));
                    sql.append(recData.get(fields[i]));
                } catch (Exception e)
                {
                    sql.append("0");
                }
            } else if (fieldType.startsWith("varchar") || fieldType.startsWith("char")
                    || fieldType.endsWith("text") || fieldType.startsWith("enum"))
            {
                // String columns are quoted, and the value is passed through Misc.toSqlStr first.
                sql.append("'");
                sql.append(toSqlStr((String) recData.get(fields[i])));
                sql.append("'");
            } else if (fieldType.startsWith("date") || fieldType.startsWith("time"))
            {
                // The exact text "now()" is written unquoted so that MySQL fills in the current
                // time; any other date text is quoted like a string.
                if (recData.get(fields[i]).equals("now()"))
                    sql.append(recData.get(fields[i]));
                else
                {
                    sql.append("'");
                    sql.append(toSqlStr((String) recData.get(fields[i])));
                    sql.append("'");
                }
            }
            firstField = false;
        }
        sql.append(" where ");
        sql.append(keyFieldName);
        sql.append(" = ");
        // The key column's type must be in the cached structure. Only types starting with "int" or
        // "bigint" give a bare number, trimmed, with 0 used when it does not parse; every other
        // type, tinyint included, is quoted.
        String fieldType = (String) tabStruct.get(keyFieldName);
        if (fieldType.startsWith("int") || fieldType.startsWith("bigint"))
        {
            try
            {
                sql.append(Long.parseLong(String.valueOf(recData.get(keyFieldName)).trim()));
            } catch (Exception e)
            {
                sql.append("0");
            }
        } else
        {
            sql.append("'");
            sql.append(toSqlStr(String.valueOf(recData.get(keyFieldName))));
            sql.append("'");
        }
        return sql.toString();
    }

    /**
     * Looks up, or loads, the cached column types for tableName and builds the insert from them.
     */
    public String insertSql(HashMap recData, String tableName)
    {
        HashMap tabStruct = getStruct(tableName);
        return insertSql(tabStruct, recData, tableName);
    }

    /**
     * Builds the column list and the values list side by side and joins them at the end. For name
     * varchar and age int, the record {name:"a", age:"x"} gives insert into t (`name`, `age`)
     * values ('a', 0), with a newline after each comma, in HashMap order.
     */
    public String insertSql(HashMap tabStruct, HashMap recData, String tableName)
    {
        if (recData == null || recData.isEmpty())
            return "select sysdate from dual"; // fake sql statement

        dout("0000000000000000000000000000000000000");
        dout2(recData);
        dout(tabStruct);
        StringBuffer part1 = new StringBuffer("insert into ");
        part1.append(tableName);
        part1.append(" (");
        StringBuffer part2 = new StringBuffer(") values (");

        boolean firstField = true;
        Object[] fields = tabStruct.keySet().toArray();
        for (int i = 0; i < fields.length; i++)
        {
            // Columns missing from recData, or null there, are left out entirely, so the database
            // default applies to them.
            if (recData.get(fields[i]) == null)
                continue;
            if (!firstField)
                part1.append(", \n");
            part1.append('`').append((String) fields[i]).append('`');
            // Separators go into both lists under the same flag, so the n-th column always lines
            // up with the n-th value.
            if (!firstField)
                part2.append(", \n");
            String fieldType = (String) tabStruct.get(fields[i]);
            if (fieldType.matches("(tiny|small|medium|big)?int.*"))
            {
                try
                {
                    new Long((String) recData.get(fields[i])); // This
                    // specific line
                    // is for doing
                    // check
                    part2.append(recData.get(fields[i]));
                } catch (Exception e)
                {
                    part2.append("0");
                }
            } else if (fieldType.startsWith("float") || fieldType.startsWith("double") || fieldType.startsWith("decimal"))
            {
                try
                {
                    new Double((String) recData.get(fields[i]));
                    part2.append(recData.get(fields[i]));
                } catch (Exception ex)
                {
                    part2.append("0");
                }
            } else if (fieldType.startsWith("varchar") || fieldType.startsWith("char")
                    || fieldType.endsWith("text") || fieldType.startsWith("enum"))
            {
                part2.append("'");
                part2.append(toSqlStr((String) recData.get(fields[i])));
                part2.append("'");
            } else if (fieldType.startsWith("date") || fieldType.startsWith("time"))
            {
                // The literal "now()" goes in unquoted for the same reason as in updateSql.
                if (recData.get(fields[i]).equals("now()"))
                    part2.append(recData.get(fields[i]));
                else
                {
                    part2.append("'");
                    part2.append(toSqlStr((String) recData.get(fields[i])));
                    part2.append("'");
                }
            }
            firstField = false;
        }
        part1.append(part2.toString());
        part1.append(")");
        return part1.toString();
    }

    /**
     * Each Mysql instance gets its own Misc, which both escapes strings and carries the getNextVal
     * socket request.
     */
    Misc _util = new Misc();

    private String toSqlStr(String value)
    {
        return _util.toSqlStr(value);
    }
}
