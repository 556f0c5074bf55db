/*
 * Printable that moves the origin by (20, 60) and draws the whole page through
 * PrintThread.drawHeader, returning PAGE_EXISTS whatever pageIndex is passed.
 */
package cc.bralarel.ic.gui.Client;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * 打印机可用的一些内部接口
 */

class InvoicePrintable implements Printable{
    public int print(Graphics g,PageFormat pf,int pageIndex)throws PrinterException{
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(20.0,60.0);
        PrintThread.drawHeader(g2d);
        return PAGE_EXISTS;
    }
}
