/*
 * Printable that shifts the origin 20 units right and down, then lets the static drawing method
 * for 库存, 报价单 or 订单 paint the page.
 */
package cc.bralarel.ic.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * 打印的主控
 * Title: IC <br>
 *
 */
public final class ReportPrinter implements Printable {
  String reportType; //储存要打印的报表名

  public ReportPrinter(String reportType) {
    this.reportType=reportType;
  }

  public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
    Graphics2D g2 = (Graphics2D) g;
    // 原点向右下偏移20,20
    g2.translate(20, 20);
    //根据不同的报表选择不同的打印
    if (reportType.equals("库存")) {
      cc.bralarel.ic.gui.StockMana.StockPrintTask.drawReport(g2);
    }
    else if(reportType.equals("报价单")){
      cc.bralarel.ic.gui.Client.SalesSlipPrinter.drawHeader(g2);
    }
    else if(reportType.equals("订单")){
      cc.bralarel.ic.gui.Client.PrintThread.drawHeader(g2);
    }

    // Returned for every page index and report type, including types that draw nothing.
    return Printable.PAGE_EXISTS;
  }
}
