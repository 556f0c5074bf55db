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
        String strTime = new StringBuffer().append(calendar.get(Calendar.YEAR))
                .append("-").append(calendar.get(Calendar.MONTH) + 1).append("-")
                .append(calendar.get(Calendar.DATE)).toString();
        String sTitle = new StringBuffer().append("select title from faq ")
                .append("where add_time<=").append("'").append(strTime).append(" 23:59:59'")
                .append("and duration>=").append("'").append(strTime).append(
                        "'").toString();
        ArrayList disTitle = Misc.connDatabase(sTitle);
        return disTitle;
    }
}
