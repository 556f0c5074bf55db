/*
 * Prints a purchase list on a background thread by splitting allRows into pages and handing each
 * page to PrintManager as a new PurchasePrinter. All state is held in static fields. printPages
 * fills pageRows and sets pageNo, lastPage and finalPage before each print call, and the static
 * draw methods read them back while PurchasePrinter renders. Drawing runs drawHeader, then
 * drawItems, then drawTotals. drawTotals adds the totals table only when lastPage is set, and
 * calls drawRemarks only when finalPage is set.
 */
package cc.bralarel.ic.gui.ProvideMana;

import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.PrintManager;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Font;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

public final class PurchasePrintJob extends Thread {
	/**
	 * Rows of the page being printed. printPages fills it and clears it after every print call.
	 */
	static Vector pageRows = new Vector();
	static Vector allRows = new Vector();//存放所有需要打印的详细信息
	/**
	 * Order header values, read by the keys clientName, id, payType, totail, carriage, other and
	 * remark.
	 */
	static HashMap headerInfo;
	/**
	 * When true, drawTotals adds the totals table below the rows.
	 */
	static boolean lastPage = false;//是否最后一页
	/**
	 * When true, drawTotals goes on to drawRemarks.
	 */
	static boolean finalPage = false;//是否最后一点数据
	static int pageNo = 0;//页码
	
	public void run(){
		StatusPanel.showInfo("正在打印,请等待......");
		printPages();
		// The completion message is shown only if the status text holds no 错误 marker, so an error
		// shown during printing stays visible.
		if(StatusPanel.getStatusText().indexOf("错误")==-1){
			StatusPanel.showInfo("打印完毕!");}
	}
	
	public PurchasePrintJob(Vector rows,HashMap m){
		allRows = rows;
		headerInfo = m;
		// The thread starts inside the constructor, so both static fields have to be assigned
		// before start().
		start();
	}
	/**
	 * 将所有打印页看做一堆页面,需要把他们发送到指定的打印机
	 * 循环每页,收集,收集满一页,就发送,最后清空此页
	 */
	public void printPages(){
		// Page numbering restarts at 1 for each job. With an empty allRows the loop never runs and
		// nothing is printed.
		pageNo = 0;
		for(int m=0;m<allRows.size();m++){
			pageRows.add(allRows.get(m));
			if(m==allRows.size()-1)
				lastPage = true;//标识最后一页
			else 
				lastPage = false;
			// Example: with 25 rows, 20 go out at m=19 and the last 5 are printed here with totals
			// and remarks. With 18 rows, m=17 finds 18 pending, which is more than 15, so the next
			// branch prints all 18 with totals and the block below adds a remarks page.
			if((m==allRows.size()-1)&&(pageRows.size()<=15)){//最后一页,且打印条目真的没有超过15个
				finalPage = true;
				pageNo++;
				PrintManager.setPrintable(new PurchasePrinter());
				PrintManager.print();
				pageRows.clear();
			}else if((pageRows.size()==20)||(m==allRows.size()-1)){//没有到最后一页,而是写满了20个给最后一页结尾腾出地方
				finalPage = false;
				pageNo++;
				PrintManager.setPrintable(new PurchasePrinter());
				PrintManager.print();
				pageRows.clear();//清空此页
			}
			// pageRows was just cleared, so drawItems draws no table. With lastPage false,
			// drawTotals skips the totals and draws only the remarks below y 220.
			if((m==allRows.size()-1)&&(finalPage==false)){//在从上一步走过来后,如果是打印项目超过一页,且打印结束还没有新打一页,出打印机
				lastPage = false;//标记纸张都不是最后一页
				finalPage = true;//但是最后一次数据打印了,在打印一页空白,给盖章用
				pageNo++;
				PrintManager.setPrintable(new PurchasePrinter());//打印空白页
				PrintManager.print();//出纸
				pageRows.clear();
			}
		}
	}
	
	/**
	 * Null or empty text becomes three spaces, so drawString, which rejects null, always gets a
	 * string and table cells keep some width.
	 */
	public static String orEmpty(String str){
		if(str==null||str.length()==0){ str="   ";}
		return str;
	}
	/**
	 * 打印内容
	 */
	public static void drawHeader(Graphics2D g2){
		g2.drawString("页号:"+pageNo, 60, 70);
		g2.setFont(new Font("",12,15));
		g2.drawString("采购清单", 225, 70);
		g2.setFont(new Font("",5,5));		
		g2.drawLine(120, 100, 300, 100);//供货商
		g2.drawLine(120, 120, 300, 120);//地址
		g2.drawLine(120, 140, 300, 140);//联系人
		g2.drawLine(120, 160, 300, 160);//电话
		g2.setFont(new Font("",10,12));
		g2.drawString("供货商:", 50, 100);
		g2.drawString("地址:", 50, 120);
		g2.drawString("联系人:", 50, 140);
		g2.drawString("电话:", 50, 160);
		
		//打印右边信息
		g2.drawLine(410, 100, 470, 100);//日期
		g2.drawLine(410, 130, 470, 130);//单号
		g2.drawLine(410, 160, 470, 160);//付款方式
		g2.drawString("日期:", 350, 100);
		g2.drawString("单号:", 350, 130);
		g2.drawString("付款方式:", 350, 160);
		
		//查询出供货商公司地址等信息
		HashMap client = DbQuery.queryRow("select company,address,contact,tel from distributor where company='"+new DbQuery().escapeQuote((String)headerInfo.get("clientName"))+"'");
		//打印日期
		String currentDate = DbQuery.currentTimeString();
		// Keeps the part of the database time string before its first space. A string without a
		// space makes indexOf return -1, and substring then throws.
		currentDate = currentDate.substring(0,currentDate.indexOf(" "));
		//打印单号
		String SeqNo = new DecimalFormat("0000").format(Float.parseFloat((String) headerInfo.get("id")));//流水号补足四位
		//打印供货商信息
		g2.drawString(orEmpty((String)client.get("company")), 120, 98);
		g2.drawString(orEmpty((String)client.get("address")), 120, 118);
		g2.drawString(orEmpty((String)client.get("contact")), 120, 138);
		g2.drawString(orEmpty((String)client.get("tel")), 120, 158);
		//打印日期,单号,付款方式
		g2.drawString(currentDate, 410, 98);			
		// The order number is the date text up to its first '-', joined to the id padded by the
		// 0000 pattern. An id of "7" gives ...-0007, and ids of five or more digits print in full.
		g2.drawString(currentDate.substring(0,currentDate.indexOf("-"))+"-"+SeqNo, 410, 128);
		g2.drawString(orEmpty((String)headerInfo.get("payType")), 410, 158);
		// The item table starts at y 200, below the header block that ends at 160.
		drawItems(g2, 200);		
	}
	/**
	 * 通过字符串长度计算靠右对齐的X坐标位置
	 * @param x 基点坐标
	 * @param value 需要打印的字符串内容
	 * @return 返回一个X坐标
	 */
	public static int rightAlignX(int x,String value){
		// Assumes about 5 units per character. "12.50" has 5 characters, so an anchor of 468 gives
		// x 443 and the text ends near the anchor.
		return x-(value.length()*5);
	}
	/**
	 * 在指定Y开始绘图
	 * @param g2
	 * @param y	绘制起始Y坐标
	 */
	public static void drawItems(Graphics2D g2,int y){
		int lineHeight = 20;
		int end = 0;
		// The header row is drawn only for pages that have rows, so the remarks-only page has no
		// table.
		if(pageRows.size()>0) {
			//打印表格表头
			g2.setFont(new Font("",10,12));
			g2.drawString("数量", 60, y-2);
			g2.drawString("型号及描述", 200, y-2);
			g2.drawString("单价", 385, y-2);
			g2.drawString("金额", 435, y-2);
			g2.drawRect(60, y-lineHeight, 415, 20);//外边框
			// These dividers start at the fixed y 180. That matches the header's top only for the
			// y of 200 that drawHeader passes.
			g2.drawLine(90, 180, 90, y-2);//数量竖线
			g2.drawLine(370, 180, 370, y-2);//单价竖线
			g2.drawLine(420, 180, 420, y-2);//金额竖线				
		}
		//==============需要打印的表体信息====================
		y += lineHeight;//表格内容起始打印位置
		end = y;//如果表格没有一行需要打印,则给表尾确定起始Y坐标
		g2.setFont(new Font("",8,10));
		//循环表格所有行
		for(int m=0;m<pageRows.size();m++){
			// Row m spans y-20+20m to y+20m. With y now 220, the first row spans 200 to 220 and
			// the fifteenth ends at 500.
			int tmpY = y-lineHeight+m*lineHeight;//行起始坐标
			int endY = y+m*lineHeight;//行终止坐标
			// Each row is a Vector read by position: 2 quantity, 1 model, 8 and 9 extra fields, 3
			// unit price, 4 amount.
			Vector line = (Vector)pageRows.get(m);//获得一行的内容
			g2.drawRect(60, tmpY, 415, 20);//外边框
			g2.drawLine(90, tmpY, 90, endY);//数量竖线
			g2.drawLine(370, tmpY, 370, endY);//单价竖线
			g2.drawLine(420, tmpY, 420, endY);//金额竖线
			g2.drawString(orEmpty((String)line.get(2)), rightAlignX(89,orEmpty((String)line.get(2))), endY-2);//数量
			g2.drawString(orEmpty((String)line.get(1)), 92, endY-2);//型号
			g2.drawString(orEmpty((String)line.get(8)), 240, endY-2);//mfg
			g2.drawString(orEmpty((String)line.get(9)), 320, endY-2);//batch_code
			g2.drawString(orEmpty((String)line.get(3)), rightAlignX(418,orEmpty((String)line.get(3))), endY-2);//单价
			g2.drawString(orEmpty((String)line.get(4)), rightAlignX(468,orEmpty((String)line.get(4))), endY-2);//金额
			end = endY;
		}
		// end is the bottom of the last row, or 220 on an empty page.
		drawTotals(g2, end);
	}
	/**
	 * 打印汇总部分内容
	 * @param g2
	 * @param y
	 */
	public static void drawTotals(Graphics2D g2,int y){
		int end = y;
		if(lastPage){//如果是最后一次打印,则在打印表格最后一行后,继续打印("合计"到"总计")的表格
			Vector titles = new Vector();
			titles.add("合计");
			titles.add("运费");
			titles.add("其他");
			titles.add("总计");
			Vector pageTotal = new Vector();
			String total = (String)headerInfo.get("totail");
			String carriage = (String)headerInfo.get("carriage");
			String other = (String)headerInfo.get("other");
			pageTotal.add(total);
			pageTotal.add(carriage);
			pageTotal.add(other);
			// The grand total is the float sum of the three header strings, so "100", "10.5" and
			// "0" give "110.5". A null or non-numeric value makes parseFloat throw and stops the
			// drawing.
			pageTotal.add((Float.parseFloat(total)+Float.parseFloat(carriage)+Float.parseFloat(other))+"");
			//=======表格================
			g2.drawRect(60, y, 415, 80);//外边框
			//每行Y方向打印位置
			for(int m=0;m<titles.size();m++){
				g2.setFont(new Font("",5,5));
				// Four 20-unit rows fill the 80-unit box. After the loop, end is y+80, which is
				// where the remarks start.
				g2.drawLine(60, y+20+m*20, 475, y+20+m*20);//每行上加横线
				g2.drawLine(370, y+m*20, 370, y+20+m*20);//单价
				g2.drawLine(420, y+m*20, 420, y+20+m*20);//金额
				//打印合计运费金额等标题
				g2.setFont(new Font("",10,12));//设置字体
				g2.setFont(new Font("",10,12));
				g2.drawString((String)titles.get(m), 385, y+20-2+m*20);
				//打印各总计运费等金额
				g2.setFont(new Font("",8,10));//设置字体
				g2.drawString((String)pageTotal.get(m), rightAlignX(468,(String)pageTotal.get(m)), y+20-2+m*20);
				end = y+20+m*20;
			}
		}
		if(finalPage){//如果是最后一次打印,则在打印表格最后一行(备注)后,继续打印备注内容
			drawRemarks(g2, end);
		}		
	}
	
	/**
	 * 打印采购单备注
	 * @param g2
	 * @param y
	 */
	public static void drawRemarks(Graphics2D g2,int y){
		// Each remark line moves y down 10 before it is drawn, so the first line sits at y+20.
		y = y+10;
		//"采购单"类型从数据库查询备注内容
		String remarkString = (String)DbQuery.queryRow("select value from other where name='采购单'").get("value");
		//以回车分开
		String[] remarksLines = remarkString.split("\n");
		// The shared remark text is read from the database on every final page. Lines over 48
		// characters go through wrapLines, and each wrapped piece takes its own 10-unit step.
		for(int m=0;m<remarksLines.length;m++){
			if(remarksLines[m].length()>48){//备注太长才拆行
				Vector multiLines = wrapLines(remarksLines[m]);//分行
				for(int n=0;n<multiLines.size();n++){
					y += 10;
					g2.drawString((String)multiLines.get(n), 70, y);
				}
			}else{
				y += 10;
				g2.drawString(remarksLines[m], 70, y);
			}
		}
		String orderRemark = (String)headerInfo.get("remark");
		// The order's own remark is drawn only when present, 20 and 35 units below the last shared
		// remark line.
		if(orderRemark!=null&&orderRemark.length()>0){
			drawRemark(g2,y,orderRemark);
		}
	}
	/**
	 * 打印订单备注
	 * @param g2 
	 * @param y 起始Y坐标
	 * @param remark 备注文本
	 */
	public static void drawRemark(Graphics2D g2,int y,String remark){
		g2.drawString("备注:", 70, y+20);
		g2.drawString(remark, 70, y+35);
	}
	/**
	 * 按最大长度切割行
	 * @param line
	 * @return
	 */
	public static Vector wrapLines(String line){
		int maxLength = 48;//假设一行最多48个字
		Vector tmpV = new Vector();
		int lineLength = line.length();//整个备注长度
		String remarkLine = "";//拆分出来的行
		// Example with 100 characters: indexes 0-46 form the first piece. Then 14 spaces plus
		// indexes 47-80 reach 48 characters, and 14 spaces plus indexes 81-99 are added at the
		// last character.
		for(int m=0;m<lineLength;m++){
			remarkLine += line.charAt(m);
			// Only the first piece is cut at 47 characters. Later pieces carry the 14-space
			// indent, so each holds at most 34 original characters.
			if(m==46){//第一行在第47个字符处分开
				tmpV.add(remarkLine);
				remarkLine = "              ";//起头空出
			}else if(remarkLine.length()==maxLength||m==lineLength-1) {//行已满或最后一个字符
				tmpV.add(remarkLine);
				remarkLine = "              ";//起头空出
			}
		}
		return tmpV;
	}
}
