/*
 * Serves the label texts for one language and page, first from a process-wide cache and otherwise
 * from the language table. The cache is three static lists kept in step: at each index, lang_flag
 * and page_flag give the language and page, and nMemory holds the map read for them. get holds the
 * lock on nMemory while it checks the cache and, on a miss, loads and appends, so two callers
 * cannot add the same pair twice.
 */
package cc.bralarel.util;

import cc.bralarel.base.DebugOutput;
import cc.bralarel.base.conn.UConnPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectLanguage extends DebugOutput
{
	 static ArrayList nMemory  = new ArrayList();
     static ArrayList lang_flag = new ArrayList();
     static ArrayList page_flag = new ArrayList();

     String language;

     /**
      * A null language gives a new empty map without touching the cache or the database.
      */
     public HashMap get(String lang, int page)
     {

         if (lang == null)
         {
             HashMap hashmap = new HashMap();
             return hashmap;
         }
         synchronized (nMemory)
         {
         int requestToMemory = isMemory(lang, page);
         System.out.println(requestToMemory);
         if (requestToMemory == -1)
         {
             return getFromDatabase(lang, page);
         } else
             return getFromMemory(requestToMemory);
         }
     }

     /**
      * Returns the first index whose stored page, kept as a string, and stored language both
      * match, or -1; the scan is linear in the number of cached pairs.
      */
     public int isMemory(String lang, int page)
     {
         int requestDestination = -1;
         if (page_flag.size() > 0)
         {
             for (int i = 0; i < page_flag.size(); i++)
             {
                 if (page_flag.get(i).equals(String.valueOf(page))
                         && lang_flag.get(i).equals(lang))
                 {
                     requestDestination = i;
                     System.out.println("it is in memory");
                     return requestDestination;
                 }
             }

         } else
         {
             requestDestination = -1;
         }
         dout("00000000000000000000000 the index is" + requestDestination);
         return requestDestination;
     }

     /**
      * Queries by language and page, caches the map built from the rows and returns it. A page
      * with no rows is cached as an empty map. If the query throws before putMemory, the empty map
      * is returned and nothing is cached, so the next call queries again.
      */
     public synchronized HashMap getFromDatabase(String lang, int page)
     {
         HashMap formResult = new HashMap();
         UConnPool connPool = new UConnPool();
         Connection conn = null;
         conn = connPool.getConn();
         try
         {
             String query = "select * from language" + " where language=?"
                     + " and page = ?";
             PreparedStatement pstmt = conn.prepareStatement(query);
             pstmt.setString(1, lang);
             pstmt.setInt(2, page);
             ResultSet rs = pstmt.executeQuery();
             formResult = getResult(rs);
             rs.close();
             putMemory(lang, page, formResult);

         } catch (Exception e)
         {
             System.err.println("Got an exception!");
             e.printStackTrace();
         } finally
         {
             try
             {
                 if (!conn.isClosed())
                 {
                     connPool.returnConn(conn);
                 }
             } catch (Exception e)
             {
                 System.out.println(e);
             }
         }
         return formResult;
     }

     // Maps column 4 of each row to column 2.
     private HashMap getResult(ResultSet rs) throws SQLException
     {
         HashMap result = new HashMap();
         while (rs.next())
         {
             // A later row with the same column 4 value replaces an earlier one.
             result.put(rs.getString(4), rs.getString(2));
         }
         rs.close();
         return result;
     }

     /**
      * Returns the cached map itself, not a copy, so changes made by a caller are seen by later
      * readers; -1 gives null.
      */
     public HashMap getFromMemory(int i)
     {
         if (i != -1)
         {
             System.out.println("hello,you get data from memory");
             return (HashMap) nMemory.get(i);
         }
         return null;
     }

     /**
      * Appends to all three lists in the same order so that one index finds the language, the page
      * and the result together; existing entries are not checked.
      */
     public void putMemory(String lang, int page, HashMap formResult)
     {
         lang_flag.add(lang);
         page_flag.add(Integer.toString(page));
         nMemory.add(formResult);
     }
}
