/*
 * Updates one faq row from submitted form values and stamps it with the cookie's username.
 * addAdder puts who_modify and modified_time into the map. modifyRecord then reads title, content,
 * importance, who_modify and delid from it, escapes the text values, and runs the UPDATE through
 * Mysql.exeUpdate.
 */
package cc.bralarel.crm;

import cc.bralarel.base.BaseJB;
import cc.bralarel.util.Mysql;
import cc.bralarel.util.UseCookie;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Modify extends BaseJB {

    /**
     * Mutates and returns the same map. modified_time is set to the text now(), but modifyRecord
     * writes now() directly into its SQL instead.
     */
    public static HashMap addAdder(HttpServletRequest request, HashMap formInfo) {
        UseCookie usec = new UseCookie();
        String userName = usec.getCookie(request, "username");
        formInfo.put("who_modify", userName);
        formInfo.put("modified_time", "now()");
        return formInfo;
    }

    /**
     * Returns false on any exception, for example a missing or non-numeric delid. delid is trimmed
     * first, so " 12 " becomes 12. A null title reaches escapeSql as null and ends up as the text
     * null inside the quotes.
     */
    public boolean modifyRecord(HttpServletRequest request, HashMap formInfo) {
        formInfo = addAdder(request, formInfo);
        try {
            String sql = "update faq set title='" +
                    escapeSql((String) formInfo.get("title")) + "'," +
                    "content='" +
                    escapeSql((String) formInfo.get("content")) + "'," +
                    "importance='" +
                    escapeSql((String) formInfo.get("importance")) + "'," +
                    "modified_time=now(),who_modify='" + escapeSql((String) formInfo.get("who_modify")) + "'" +
                    " " + "where faq_id=" + Integer.parseInt(((String) formInfo.get("delid")).trim());
            Mysql mysql = new Mysql();
            return mysql.exeUpdate(sql);
        } catch (Exception e) {
            return false;
        }
    }

    // Escapes backslashes and single quotes so a value stays inside its quoted SQL literal.
    private static String escapeSql(String value) {
        // A null value passes through unchanged instead of throwing from replace.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
