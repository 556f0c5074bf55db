/*
 * Prints a sales list page by page on its own thread. The constructor stores the job's rows and
 * order fields and starts the thread. run copies them into static state under the class lock and
 * calls printRows, which splits the rows into pages and prints each page through PrintManager with
 * an InvoicePrintable. That printable calls drawHeader, which chains to drawItems, drawTotals and
 * drawNotes. Those methods read the static pendingRows, orderFields, pageNumber and the two flags,
 * so the flags must be set before each print call.
 */
package cc.bralarel.ic.gui.Client;

import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.PrintManager;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Font;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 打印线程类
 */

public final class PrintThread extends Thread{
    /**
     * All print state is static and shared; one job prints at a time, and each thread puts its own
     * rows and fields in place when its turn comes.
     */
    static Vector pendingRows = new Vector();
    /**
     * Each element is a Vector of strings that drawItems reads by position.
     */
    static Vector rows = new Vector();
    /**
     * Keys read: clientName, id, payType, totail, carriage, other and remark.
     */
    static HashMap orderFields;
    /**
     * True while the page being printed contains the job's last row; drawTotals draws the totals
     * block only then.
     */
    static boolean lastRowReached = false;
    /**
     * True for the final page; drawTotals calls drawNotes only then.
     */
    static boolean lastPageRendered = false;
    /**
     * Zero-based count of pages printed in this job; the header shows it plus one.
     */
    static int pageNumber = 0;

    public void run(){
        StatusPanel.showInfo("正在打印,请等待......");
        // The lock is held through all of printRows, so another PrintThread cannot replace rows or
        // orderFields in the middle of a job.
        synchronized (PrintThread.class) {
            rows = jobRows;
            orderFields = jobFields;
            printRows();
        }
        // The completion message is shown only if the status text lacks the error marker, so an
        // error set during printing stays visible.
        if(StatusPanel.getStatusText().indexOf("错误")==(-1)){
	    StatusPanel.showInfo("打印完毕!");
	}
    }

    private final Vector jobRows;
    private final HashMap jobFields;

    /**
     * start() is called last, after both final fields are assigned, so run always sees this job's
     * data.
     */
    public PrintThread(Vector arow,HashMap fields){
        jobRows = arow;
        jobFields = fields;
        start();
    }

    /**
     * Rows collect in pendingRows, and a page prints at 20 rows or at the last row. For example,
     * 25 rows give a 20-row page, then a final 5-row page with totals and notes. If the last page
     * has more than 15 rows, it prints with totals but without notes, and the block at the end
     * prints one more page with no rows and notes only. For example, 18 rows give an 18-row page
     * with totals, then a notes page. An empty rows vector prints nothing.
     */
    public void printRows(){
        lastRowReached = false;
        pageNumber = 0;
        for(int i=0;i<rows.size();i++){
            pendingRows.add(rows.get(i));
            if(i == rows.size() - 1){
                lastRowReached = true;
            }
	    if(i == rows.size()-1 && pendingRows.size() <= 15){//在这一页也可以结束打印
	        lastPageRendered = true;
	        PrintManager.setPrintable(new InvoicePrintable());
		PrintManager.print();
		pageNumber++;
		pendingRows.clear();
	    }
	    else if(pendingRows.size() == 20 || i == rows.size() - 1){//在接下一页开始打印
	        lastPageRendered = false;
		PrintManager.setPrintable(new InvoicePrintable());
		PrintManager.print();
		pageNumber++;
		pendingRows.clear();
	    }
	    // Extra page: lastRowReached is cleared, so this page carries only the header and the
	    // notes.
	    if(i == rows.size() - 1 && lastPageRendered == false){
	        lastRowReached = false;
		lastPageRendered = true;
		PrintManager.setPrintable(new InvoicePrintable());
		PrintManager.print();
		pageNumber++;
		pendingRows.clear();
	    }
        }
    }

    public static String defaultIfEmpty(String result){
        if(result == null || result.length()==0){
            result="   ";//set as "   ",because "null" displayed on printer paper
                             //when no such item
	}
        return result;
    }

    /**
     * The header uses the first query row's value as the company and the second as the phone, so
     * the query must return at least two rows in that order.
     */
    public static void drawHeader(Graphics2D g)
    {
	String sql="select * from other where name='company' or name='tel'";
	ArrayList nameList=DbQuery.queryList(sql);
        g.drawString((String)((HashMap)nameList.get(0)).get("value")+"  电话:"+(String)((HashMap)nameList.get(1)).get("value"),50,30);
	g.drawString("页号:"+(pageNumber+1),60,50);
        g.setFont(new Font("",12,15));
        g.drawString("销售清单",225,70);
        g.setFont(new Font("",5,5));
        g.drawLine(120,100,300,100);
        g.drawLine(120,120,300,120);
        g.drawLine(120,140,300,140);
        g.drawLine(120,160,300,160);
        g.setFont(new Font("",10,12));
        g.drawString("客户:",50,100);
        g.drawString("地址:",50,120);
        g.drawString("联系人:",50,140);
        g.drawString("电话:",50,160);
        g.drawLine(410,100,470,100);
        g.drawLine(410,130,470,130);
        g.drawLine(410,160,470,160);
        g.drawString("日期:",350,100);
        g.drawString("单号:",350,130);
        g.drawString("付款方式:",350,160);

        String clientName=(String)orderFields.get("clientName");
        String sql1="select company,address,contact,tel from client"+
                    " where company='"+(clientName==null?null:clientName.replace("'","''"))+"'";
        HashMap clientFields=DbQuery.queryRow(sql1);
        String currentTime=DbQuery.currentTimeString();
        // The date is the text before the first space of the current time string, which therefore
        // must contain a space.
        int gapPosition=currentTime.indexOf(" ");
        String date = currentTime.substring(0,gapPosition);
	// The id is parsed as a number and padded to at least four digits; for example, "7" becomes
	// "0007" and "12345" stays "12345".
	String no = new DecimalFormat("0000").format(Float.parseFloat((String)orderFields.get("id")));
        g.drawString(defaultIfEmpty((String)clientFields.get("company")),120,98);
        g.drawString(defaultIfEmpty((String)clientFields.get("address")),120,118);
        g.drawString(defaultIfEmpty((String)clientFields.get("contact")),120,138);
        g.drawString(defaultIfEmpty((String)clientFields.get("tel")),120,158);

        g.drawString(date,410,98);
        // The order number is the current time text before its first hyphen, then a hyphen and the
        // padded id; for example, prefix P and id 7 give P-0007.
        g.drawString(currentTime.substring(0,currentTime.indexOf("-"))+"-"+no,410,128);
        g.drawString(defaultIfEmpty((String)orderFields.get("payType")),410,158);
        drawItems(g,200);
    }

    /**
     * Estimates 5 pixels per character so text ends near x; for example, x=89 and "12" give 79.
     */
    public static int rightAlignX(int x,String str){
        int result=x-str.length()*5;
	return result;
    }

    /**
     * Row i is drawn as a 20-pixel box from startY+i*20 to startY+20+i*20, with text 2 pixels
     * above its bottom edge. The bottom of the last row is passed to drawTotals. Each row must
     * hold at least five elements because index 4 is read.
     */
    public static void drawItems(Graphics2D g,int startY){
        if(pendingRows.size()>0){
            g.setFont(new Font("",10,12));
            g.drawString("数量",60,startY-2);
            g.drawString("型号及描述",200,startY-2);
            g.drawString("单价",385,startY-2);
            g.drawString("金额",435,startY-2);

            g.drawRect(60,startY-20,415,20);
            // The fixed top of 180 equals startY-20 for the startY of 200 that drawHeader passes.
            g.drawLine(90,180,90,startY-2);
            g.drawLine(370,180,370,startY-2);
            g.drawLine(420,180,420,startY-2);
        }

        int y,y2,lastY=0;

        y=startY+20;
        // With no pending rows, lastY stays at startY+20, so the totals start one row below.
        lastY=y;
        g.setFont(new Font("",8,10));
        for(int i=0;i<pendingRows.size();i++){
            y=startY+20-20+i*20;
            y2=startY+20+i*20;
            Vector oneRow=(Vector)pendingRows.get(i);
            System.out.println(oneRow);
            g.drawRect(60,y,415,20);
            g.drawLine(90,y,90,y2);
            g.drawLine(370,y,370,y2);
            g.drawLine(420,y,420,y2);

            String count=(String)oneRow.get(2);
            // An empty string replaces a null count so the count.length() checks below do not
            // throw; a row with no count gets only its cell lines.
            if(count==null) count="";
            String modelName=(String)oneRow.get(1);
            String price=(String)oneRow.get(oneRow.size()-4);
            String payState=(String)oneRow.get(oneRow.size()-3);
            String total=(String)oneRow.get(3);
            String discount=(String)oneRow.get(4);
            if(count!=null&&count.length()>0){
                g.drawString(count,rightAlignX(89,count),y2-2);
            }
	    // Every text cell is gated on a non-empty count, not only the count column.
	    if(modelName!=null&&count.length()>0){
                g.drawString(modelName,92,y2-2);
            }
            if(price != null && count.length() >0){
                g.drawString(price,240,y2-2);
	    }
	    if(payState!=null&&count.length()>0){
                g.drawString(payState,320,y2-2);
            }
            if(total!=null&&count.length()>0){
                g.drawString(total,rightAlignX(418,total),y2-2);
            }

            if(discount!=null&&count.length()>0){
                g.drawString(discount,rightAlignX(468,discount),y2-2);
            }
            lastY = y2;
        }

        drawTotals(g,lastY);
    }

    /**
     * When the last row is on this page, draws a four-row, 80-pixel box pairing the labels with
     * totail, carriage, other and their sum. Notes start from the box's bottom, or from startY
     * when no totals are drawn.
     */
    public static void drawTotals(Graphics2D g,int startY){
        int y2,lastY=startY;

        if(lastRowReached){
            Vector firstColumn=new Vector();
            firstColumn.add("合计");
            firstColumn.add("运费");
            firstColumn.add("其他");
            firstColumn.add("总计");
            Vector secondColumn=new Vector();
            String total=(String)orderFields.get("totail");
            String carriage=(String)orderFields.get("carriage");
            String other=(String)orderFields.get("other");
            secondColumn.add(total);
            secondColumn.add(carriage);
            secondColumn.add(other);
            // The last line is totail plus carriage plus other, e.g. 100 + 10 + 5 gives "115.0".
            // A null or non-numeric value throws.
            float fTotal=Float.parseFloat(total)+Float.parseFloat(carriage)+Float.parseFloat(other);
            secondColumn.add(String.valueOf(fTotal));

            g.drawRect(60,startY,415,80);
            for(int i=0;i<firstColumn.size();i++){
                g.setFont(new Font("",5,5));
                g.drawLine(60,startY+20+i*20,475,startY+20+i*20);
                y2=startY+20+i*20;

                g.drawLine(370,startY+i*20,370,y2);
                g.drawLine(420,startY+i*20,420,y2);

                g.setFont(new Font("",10,12));
                String first=(String)firstColumn.get(i);
                String second=(String)secondColumn.get(i);
                if(first != null){
                    g.drawString(first,385,startY+20-2+i*20);
                }

                g.setFont(new Font("",8,10));
                if(second != null){
                    g.drawString(second,rightAlignX(468,second),startY+20-2+i*20);
                }

                lastY=startY+20+i*20;
            }
        }

        if(lastPageRendered){
            drawNotes(g,lastY);
        }
    }

    public static void drawNotes(Graphics2D g,int startY){
        //filtering "\n" and display them as lines
        int y = startY + 10;
	String sql="select value from other where name='订单'";
	HashMap vMap=DbQuery.queryRow(sql);
        String value=(String)vMap.get("value");
        if(value!=null){
            String[] list = value.split("\n");
            for(int i = 0;i < list.length;i++){
                if(list[i].length() > 48){
                    Vector lines=wrapText(list[i]);
                    for(int j=0;j<lines.size();j++){
                        y = y + 10;
                        g.drawString((String)lines.get(j),70,y);
                    }
                }
                else{
                    y = y + 10;
                    g.drawString(list[i],70,y);
                }
            }

	    // The remark is inside the non-null branch, so without a stored note the order remark is
	    // not drawn either.
	    String remark=(String)orderFields.get("remark");
	    if(remark!=null){
                drawRemark(g,y,remark);
            }
        }
    }

    /**
     * Draws the label 20 pixels below startY and the remark 15 pixels below that, as a single
     * unwrapped line.
     */
    public static void drawRemark(Graphics2D g,int startY,String remark){
	g.drawString("备注:",70,startY+20);
	g.drawString(remark,70,startY+20+15);
    }

    /**
     * The first chunk ends at index 46 (47 characters). Each later chunk starts with 14 spaces and
     * is emitted when it reaches 48 characters, i.e. after 34 more characters, or at the final
     * character. For example, a 100-character string gives chunks of 47, 34 and 19 source
     * characters.
     */
    public static Vector wrapText(String value){
        Vector result=new Vector();
        int length=value.length();
        String line="";
        for(int i=0;i<length;i++){
            line=line+(value.charAt(i));
            if(i==46){
                result.add(line);
                line="              ";
            }
            else if(line.length()==48||i==length-1){
                result.add(line);
                line="              ";
            }
        }
        return result;
    }

}
