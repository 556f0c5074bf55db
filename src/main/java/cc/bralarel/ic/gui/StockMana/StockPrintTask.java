/*
 * Prints the stock rows matching a where clause on a background thread. The constructor loads
 * column labels and field names into static fields, then starts the thread. printPages reads every
 * row ordered by model and collects them in the static pageRows. Each time 20 rows are collected,
 * or the last row is reached, it sends one ReportPrinter page through PrintManager. drawReport
 * reads the same static pageRows, columns, fields and pageNo, so this state is shared by every
 * task.
 */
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
		// The thread starts only after the static columns and fields are set.
		start();
	}

	public void run() {
		StatusPanel.showInfo("正在打印,请等待......");
		printPages();
		// PrintManager reports a failure as "打印错误:…", which contains "错误", so the completion
		// message is skipped after a print error.
		if (StatusPanel.getStatusText().indexOf("错误") == -1) {
			StatusPanel.showInfo("打印完毕!");
		}
	}

	public void printPages() {
		ArrayList rows = DbQuery.queryList("select * from stock" + whereClause + " order by product_model");
		pageNo = 0;
		for (int i = 0; i < rows.size(); i++) {
			pageRows.add(rows.get(i));
			// Example: 45 rows print pages 1 to 3, after rows 20, 40 and 45. An empty result
			// prints nothing.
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
		//默认页面的可打印区域从72点起,ReportPrinter已下移20点
		g2.drawString("库存清单", 225, 70);
		g2.setFont(new Font("", 10, 8));
		g2.drawString("页号:" + pageNo, 60, 90);
		//每列宽为本页最宽的列名或值加间隔; 总宽超出可打印区域(默认页面右边距减去ReportPrinter的20点偏移,到520)时按比例缩小字体和列宽
		float[] widths = new float[columns.size()];
		float total = 0;
		for (int c = 0; c < columns.size(); c++) {
			widths[c] = g2.getFontMetrics().stringWidth((String) columns.get(c)) + 6;
			for (int r = 0; r < pageRows.size(); r++) {
				widths[c] = Math.max(widths[c], g2.getFontMetrics().stringWidth(value(r, c)) + 6);
			}
			total += widths[c];
		}
		// Example: a total width of 575 gives a scale of 460/575=0.8 and a font size of 6.4.
		// min(1, …) never enlarges narrow pages.
		float scale = Math.min(1, (520 - 60) / total);
		g2.setFont(g2.getFont().deriveFont(8 * scale));
		float x = 60;//与页号对齐,在可打印区域内
		// x advances after each column, so after the loop it is the right edge used by the
		// underline.
		for (int c = 0; c < columns.size(); x += widths[c++] * scale) {
			g2.drawString((String) columns.get(c), x, 110);
		}
		g2.drawLine(0, 114, (int) x, 114);
		for (int r = 0; r < pageRows.size(); r++) {
			x = 60;
			for (int c = 0; c < fields.size(); x += widths[c++] * scale) {
				// Rows are 16 points apart from y=130, so row 20 lands at 434.
				g2.drawString(value(r, c), x, 130 + r * 16);
			}
		}
	}

	static String value(int r, int c) {
		// A field missing from the row map prints as an empty string.
		String value = (String) ((HashMap) pageRows.get(r)).get(fields.get(c));
		return value == null ? "" : value;
	}
}
