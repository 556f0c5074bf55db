package cc.bralarel.ic.gui.StockMana;

import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.PrintManager;
import cc.bralarel.ic.util.RecordTableController;
import cc.bralarel.ic.util.ReportPrinter;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 库存打印线程: 每页20条,由ReportPrinter("库存")画出当前页
 */
public final class StockPrintTask extends Thread {
	static ArrayList pageRows = new ArrayList();//当前页的库存记录
	static Vector columns;//打印的列名
	static Vector fields;//打印的字段
	static int pageNo = 0;//页码
	String whereClause;

	public StockPrintTask(String whereClause) {
		this.whereClause = whereClause;
		RecordTableController controller = new RecordTableController();
		columns = controller.stockColumnsWithUpdate();
		fields = controller.stockFieldNames();
		start();
	}

	public void run() {
		StatusPanel.showInfo("正在打印,请等待......");
		printPages();
		if (StatusPanel.getStatusText().indexOf("错误") == -1) {
			StatusPanel.showInfo("打印完毕!");
		}
	}

	public void printPages() {
		ArrayList rows = DbQuery.queryList("select * from stock" + whereClause + " order by product_model");
		pageNo = 0;
		for (int i = 0; i < rows.size(); i++) {
			pageRows.add(rows.get(i));
			if (pageRows.size() == 20 || i == rows.size() - 1) {
				pageNo++;
				PrintManager.setPrintable(new ReportPrinter("库存"));
				PrintManager.print();
				pageRows.clear();
			}
		}
	}

	/**
	 * 画出当前页: 标题、页号、列名和本页的库存记录
	 */
	public static void drawReport(Graphics2D g2) {
		g2.setFont(new Font("", 12, 15));
		g2.drawString("库存清单", 225, 30);
		g2.setFont(new Font("", 10, 8));
		g2.drawString("页号:" + pageNo, 60, 50);
		int x = 60;//与页号对齐,在可打印区域内
		for (int c = 0; c < columns.size(); c++, x += 38) {
			g2.drawString((String) columns.get(c), x, 70);
		}
		g2.drawLine(0, 74, x, 74);
		for (int r = 0; r < pageRows.size(); r++) {
			HashMap row = (HashMap) pageRows.get(r);
			x = 60;
			for (int c = 0; c < fields.size(); c++, x += 38) {
				String value = (String) row.get(fields.get(c));
				g2.drawString(value == null ? "" : value, x, 90 + r * 16);
			}
		}
	}
}
