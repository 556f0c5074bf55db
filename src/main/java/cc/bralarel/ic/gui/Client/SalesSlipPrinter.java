/*
 * Prints the sales slip for one order on its own thread and splits the item rows into pages. The
 * constructor stores the rows and the order details in static fields and starts the thread.
 * printAllBatches moves rows into pendingItems and, for each page, queues a StatementPrintable and
 * calls PrintManager.printAll before clearing the buffer. The static drawing methods form one
 * chain, drawHeader to drawItemTable to drawTotals to drawQuote to drawRemark, and read the same
 * static state: pendingItems holds the current page's rows, lastBatchQueued decides whether the
 * totals box is drawn, and finalPageDrawn decides whether the quote text follows.
 */
package cc.bralarel.ic.gui.Client;

import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.PrintManager;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public final class SalesSlipPrinter extends Thread
{
	static Vector pendingItems = new Vector();
	static Vector orders = new Vector();
	static HashMap orderInfo;
	
	static boolean lastBatchQueued = false;
	static boolean finalPageDrawn = false;

	/**
	 * Incremented before each page is queued, so the first page's header shows 1.
	 */
	static int pageNumber = 0;
	
	/**
	 * The completion message appears only if the status text does not contain 错误 after printing,
	 * so an error reported while printing stays visible.
	 */
	public void run()
	{
		StatusPanel.showInfo("正在打印,请等待......");
		printAllBatches();
		if (StatusPanel.getStatusText().indexOf("错误") == -1) 
		{
			StatusPanel.showInfo("打印完毕!");
		}
	}
	/**
	 * Both fields are assigned before start(), so run sees this order's rows and details.
	 */
	public SalesSlipPrinter(Vector orders,HashMap order)
	{
		this.orders = orders;
		this.orderInfo = order;
		this.start();
	}
	/**
	 * Pages hold up to 20 rows, and the last page carries the quote only if it has at most 15
	 * rows. For example, 37 items print 20 rows, then 17 rows with totals, then a third page
	 * queued with pendingItems empty, lastBatchQueued false and finalPageDrawn true. 35 items
	 * print 20 rows, then 15 rows with totals and quote.
	 */
	public void printAllBatches()
	{
		lastBatchQueued = false;
		pageNumber = 0;
		for (int i=0;i<orders.size();i++)
		{
			pendingItems.add(orders.get(i));
			if(i==orders.size()-1)
			{
				lastBatchQueued = true;
			}
			// Reached only on the last item: at most 15 rows leave room on the same page, so both
			// totals and quote are enabled.
			if ((i==orders.size()-1)&&pendingItems.size()<=15)
			{
				finalPageDrawn = true;
				pageNumber++;
				PrintManager.addPrintable(new StatementPrintable());
				PrintManager.printAll();
				pendingItems.clear();
			}
			else if(pendingItems.size()==20||i==orders.size()-1)
			{
				finalPageDrawn = false;
				pageNumber++;
				PrintManager.addPrintable(new StatementPrintable());
				PrintManager.printAll();
				pendingItems.clear();
			}
			// Runs when the last page was too full for the quote, and queues one more page with an
			// empty buffer and the flags set for the quote alone.
			if(i==orders.size()-1&&!finalPageDrawn)
			{
				lastBatchQueued = false;
				finalPageDrawn = true;
				pageNumber++;
				PrintManager.addPrintable(new StatementPrintable());
				PrintManager.printAll();
				pendingItems.clear();
			}
		}
	}
	/**
	 * Turns null or empty into three spaces, so drawString never receives null.
	 */
	public static String emptyToPlaceholder(String value)
	{
		if (value==null||value.length()==0)
		{
			value = "   ";
		}
		return value;
	}

	public static void drawHeader(java.awt.Graphics2D g2d)
	{
		// Takes the value of the first returned row as the company name and the second as the
		// telephone, so the query must return both rows in that order.
		ArrayList allItems = DbQuery.queryList("select * from other where name='company' or name='tel'");
		HashMap hTemp = (HashMap)allItems.get(0);
		String company = (String)hTemp.get("value");
		hTemp = (HashMap)allItems.get(1);
		String telephone = (String)hTemp.get("value");
       
		//开始画头几行
		g2d.drawString(company+"  电话:"+telephone,50,30);
		g2d.drawString("页号:"+pageNumber,60,50);
		Font font = new java.awt.Font("",12,15);
		g2d.setFont(font);
		g2d.drawString("销售清单",225,70);
		
		//画直线
        g2d.setFont(new java.awt.Font("",5,5));
		g2d.drawLine(120,100,300,100);
		g2d.drawLine(120,120,300,120);
		g2d.drawLine(120,140,300,140);
		g2d.drawLine(120,160,300,160);
		
		g2d.setFont(new java.awt.Font("",10,12));
		g2d.drawString("客户:",50,100);
		g2d.drawString("地址:",50,120);
		g2d.drawString("联系人:",50,140);
		g2d.drawString("电话:",50,160);
		  

		g2d.drawLine(410,100,470,100);
		g2d.drawLine(410,130,470,130);
		g2d.drawLine(410,160,470,160);

		g2d.drawString("日期:",350,100);
		g2d.drawString("单号:",350,130);
		g2d.drawString("付款方式:",350,160);
		//查询出相关数据
		//得到客户资料
		HashMap client = DbQuery.queryRow("select company,address,contact,tel from client where company='"+new DbQuery().escapeQuote((String)orderInfo.get("clientName"))+"'");
		String currentTime = DbQuery.currentTimeString();
		String orderDate = currentTime.substring(0,currentTime.indexOf(" "));
		String orderId = (String)orderInfo.get("id");
		// Pads the order id to four digits, e.g. '7' becomes '0007'; it is parsed as a float
		// first, so '7.0' gives the same.
		java.text.DecimalFormat decimal = new java.text.DecimalFormat("0000");
		orderId = decimal.format(Float.parseFloat(orderId));
		
		g2d.drawString(emptyToPlaceholder((String)client.get("company")),120,98);
		g2d.drawString(emptyToPlaceholder((String)client.get("address")),120,118);
		g2d.drawString(emptyToPlaceholder((String)client.get("contact")),120,138);
		g2d.drawString(emptyToPlaceholder((String)client.get("tel")),120,158);

		g2d.drawString(orderDate,410,98);
		// The order number prints as the text before the first '-' of the current time string,
		// then a dash, then the padded id.
		g2d.drawString(currentTime.substring(0,currentTime.indexOf("-"))+"-"+orderId,410,128);
		g2d.drawString(emptyToPlaceholder((String)orderInfo.get("payType")),410,158);
		//开始画表格线
		drawItemTable(g2d,200);
	}
	/**
	 * Assumes five pixels per character; e.g. '123.5' against 468 starts at x 443.
	 */
	public static int rightAlignX(int rightSide,String value)
	{
		return (rightSide-(value.length()*5));
	}

	//画出销售货品信息表
	public static void drawItemTable(java.awt.Graphics2D g2d,int topPosition)
	{
		// Rows are 20 px high. Starting at 200, the heading box spans 180 to 200 and row 0 spans
		// 200 to 220, with its baseline at 218. rowBottom ends as the bottom of the last row, or
		// 220 when there are no rows, and drawTotals starts from there.
		int rowBottom = 0;
		//当有选中销售货品的时候,画表格线
		if (pendingItems.size()>0)
		{
			g2d.setFont(new java.awt.Font("",10,12));
			g2d.drawString("数量",60,topPosition-2);
			g2d.drawString("型号及描述",200,topPosition-2);
			g2d.drawString("单价",385,topPosition-2);
			g2d.drawString("金额",435,topPosition-2);
			//框
			g2d.drawRect(60,topPosition-20,415,20);
			g2d.drawLine(90,180,90,topPosition-2);
			g2d.drawLine(370,180,370,topPosition-2);
			g2d.drawLine(420,180,420,topPosition-2);
		}
		
		
		topPosition = topPosition+20;
		int rowTop = 0;
		rowBottom = topPosition;
		g2d.setFont(new java.awt.Font("",8,10));
		for(int i=0;i<pendingItems.size();i++)
		{
			//获取此段的top及bottom的y坐标
			rowTop = topPosition-20+(i*20);
			rowBottom = topPosition+(i*20);
			Vector record = (Vector)pendingItems.get(i);
			//画单元格边框
			g2d.drawRect(60,rowTop,415,20);
			g2d.drawLine(90,rowTop,90,rowBottom);
			g2d.drawLine(370,rowTop,370,rowBottom);
			g2d.drawLine(420,rowTop,420,rowBottom);
			//把数据填充单元格
			g2d.drawString(emptyToPlaceholder((String)record.get(2)),rightAlignX(89,(String)record.get(2)),rowBottom-2);
			g2d.drawString(emptyToPlaceholder((String)record.get(1)),92,rowBottom-2);
			g2d.drawString(emptyToPlaceholder((String)record.get(record.size()-4)),240,rowBottom-2);
			g2d.drawString(emptyToPlaceholder((String)record.get(record.size()-3)),320,rowBottom-2);
			g2d.drawString(emptyToPlaceholder((String)record.get(3)),rightAlignX(418,(String)record.get(3)),rowBottom-2);
			g2d.drawString(emptyToPlaceholder((String)record.get(4)),rightAlignX(468,(String)record.get(4)),rowBottom-2);
		}
		drawTotals(g2d,rowBottom);
	}
	
	/**
	 * Draws the totals box only on a page queued with lastBatchQueued set; the grand total is the
	 * float sum of totail, carriage and other, e.g. '100', '10' and '0' give '110.0'.
	 */
	public static void drawTotals(java.awt.Graphics2D g2d,int rowBottom)
	{
		//计算合计的top
		int rowTop = rowBottom;
		if (lastBatchQueued)
		{
			Vector leftPart = new Vector();
			leftPart.add("合计");
			leftPart.add("运费");
			leftPart.add("其他");
			leftPart.add("总计");
			Vector rightPart = new Vector();
			String totailMoney = (String)orderInfo.get("totail");
			String carriageMoney = (String)orderInfo.get("carriage");
			String other = (String)orderInfo.get("other");
			rightPart.add(totailMoney);
			rightPart.add(carriageMoney);
			rightPart.add(other);
			String totol = String.valueOf(Float.parseFloat(totailMoney)+Float.parseFloat(carriageMoney)+Float.parseFloat(other));
			rightPart.add(totol);
			//合计部分的总体及各单元的边框
			g2d.drawRect(60,rowTop,415,80);
			for (int i=0;i<leftPart.size();i++)
			{
				//画线
				g2d.setFont(new java.awt.Font("",5,5));
				g2d.drawLine(60,rowTop+20+(i*20),475,rowTop+20+(i*20));
				g2d.drawLine(370,rowTop+(i*20),370,rowTop+20+(i*20));
				g2d.drawLine(420,rowTop+(i*20),420,rowTop+20+(i*20));
				//填充数据
				g2d.setFont(new java.awt.Font("",10,12));
				g2d.setFont(new java.awt.Font("",10,12));
				g2d.drawString((String)leftPart.get(i),385,rowTop+20-2+(i*20));
				g2d.setFont(new java.awt.Font("",8,10));
				g2d.drawString((String)rightPart.get(i),rightAlignX(468,(String)rightPart.get(i)),rowTop+20-2+(i*20));
				// After the loop rowBottom is rowTop + 80, so the quote text starts below the
				// totals box.
				rowBottom = (rowTop+20)+(i*20); 
			}
		}
		if(finalPageDrawn)
		{
			drawQuote(g2d,rowBottom);
		}
	}
	/**
	 * The stored quote text is split on newlines, and each line steps 10 px down from rowBottom +
	 * 10; lines longer than 48 characters are wrapped first. The remark is drawn only when quote
	 * text exists.
	 */
	public static void drawQuote(java.awt.Graphics2D g2d,int rowBottom)
	{
		int top = rowBottom + 10;
		HashMap hQuote = DbQuery.queryRow("select value from other where name='报价单'");
		String quoteString = (String)hQuote.get("value");
		if (quoteString!=null)
		{
			String allQuotes[] = quoteString.split("\n");
			for (int i=0;i<allQuotes.length;i++)
			{
				if (allQuotes[i].length()>48)
				{
					Vector splitQuote = wrapLines(allQuotes[i]);
					for (int j=0;j<splitQuote.size();j++)
					{
						top = top + 10;
						g2d.drawString((String)splitQuote.get(j),70,top);
					}
				}
				else
				{
					top = top + 10;
					g2d.drawString(allQuotes[i],70,top);
				}
			}
			String remark = (String)orderInfo.get("remark");
			if(remark!=null&&remark.length()>0)
			{
				drawRemark(g2d,top,remark);
			}
		}
	}
	public static void drawRemark(java.awt.Graphics2D g2d,int bottom,String remark)
	{
		g2d.drawString("备注:",70,bottom+20);
		g2d.drawString(remark,70,bottom+35);
	}
	/**
	 * The first chunk ends at index 46, so it has 47 characters. Each later chunk starts with 14
	 * spaces and closes at 48 characters, that is 34 source characters, or at the end of the line.
	 * A 60-character line gives chunks of 47 and 27 (14 spaces plus 13 characters).
	 */
	public static Vector wrapLines(String line)
	{
		Vector success = new Vector();
		int perLineChar = 48;
		int length = line.length();
		String sub = "";
		//每行打印48个字符
		for (int i=0;i<length;i++)
		{
			sub = sub+line.charAt(i);
			if(i==46)
			{
				success.add(sub);
				sub = "              ";
			}
			else if(sub.length()==perLineChar||i==length-1)
		    {
			    success.add(sub);
			    sub = "              ";
		    }
		}
		return success;
	}
}
