/*
 * Lists the titles of faq rows added on or before the end of today whose duration is today or
 * later.
 */
package cc.bralarel.crm;

import cc.bralarel.util.Misc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Display {

    public ArrayList display() {
        Date date = new Date();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based
        String strTime = calendar.get(Calendar.YEAR) +
                "-" + (calendar.get(Calendar.MONTH) + 1) + "-" +
                calendar.get(Calendar.DATE);
        // strTime has no zero padding, and the query compares add_time with 23:59:59 of that day
        // and duration with the bare day string.
        String sTitle = "select title from faq " +
                "where add_time<=" + "'" + strTime + " 23:59:59'" +
                "and duration>=" + "'" + strTime + "'";
        ArrayList disTitle = Misc.connDatabase(sTitle);
        return disTitle;
    }
}
