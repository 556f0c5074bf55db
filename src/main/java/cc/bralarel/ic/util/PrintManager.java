/*
 * Prints pages to the default printer without a dialog. print sends the one Printable last passed
 * to setPrintable. printAll sends each queued Printable in order, then empties the queue.
 */
package cc.bralarel.ic.util;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

/**
 * 打印管理: 每个Printable打印一页到默认打印机
 */
public final class PrintManager {
  static Printable printable;
  static ArrayList printables = new ArrayList();

  public static void setPrintable(Printable p) {
    printable = p;
  }

  public static void addPrintable(Printable p) {
    printables.add(p);
  }

  public static void print() {
    printPage(printable);
  }

  public static void printAll() {
    for (int i = 0; i < printables.size(); i++) {
      printPage((Printable) printables.get(i));
    }
    printables.clear();
  }

  //打印一页,完成后返回
  static synchronized void printPage(Printable p) {
    // Each call builds a one-page Book with a default PageFormat. Being static synchronized, pages
    // from different threads print one at a time. Failures are shown on the status panel instead
    // of being thrown.
    try {
      PrinterJob job = PrinterJob.getPrinterJob();
      Book book = new Book();
      book.append(p, new PageFormat());
      job.setPageable(book);
      job.print();
    }
    catch (Exception e) {
      StatusPanel.showError("打印错误:" + e.getMessage());
    }
  }
}
