package cc.bralarel.ic.gui.Client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * 打印机可用的一些内部接口
 */

class StatementPrintable implements Printable{
    /**
     * Same as InvoicePrintable, but the header comes from SalesSlipPrinter. It is shifted 20 right
     * and 60 down.
     */
    public int print(Graphics g,PageFormat pf,int pageIndex)throws PrinterException{
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(20.0,60.0);
        SalesSlipPrinter.drawHeader(g2d);
        return PAGE_EXISTS;
    }
}
