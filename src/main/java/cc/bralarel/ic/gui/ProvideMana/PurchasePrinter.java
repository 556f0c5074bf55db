/*
 * Renders one purchase page by shifting the origin 20 units and calling
 * PurchasePrintJob.drawHeader, which draws from the job's static state.
 */
package cc.bralarel.ic.gui.ProvideMana;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

class PurchasePrinter implements Printable{
	public int print(Graphics g,PageFormat pf,int pageNo) throws PrinterException{
		Graphics2D g2 = (Graphics2D)g;
		
		//设置画笔起始位置
		g2.translate(20,20);
		//开始打印内容
		PurchasePrintJob.drawHeader(g2);
		
		return PAGE_EXISTS;
	}
}
