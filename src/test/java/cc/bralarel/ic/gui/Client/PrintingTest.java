/*
 * Presses each screen's print button, answers the 确定 dialog, and reads what arrives as PDF files
 * in ~/PDF. The class setup starts the data server, seeds one client, one supplier and 25 stock
 * items PRN-01 to PRN-25, and logs in as admin. printed lists the folder, runs the print action,
 * waits until the expected number of new PDFs appears or 60 seconds pass, and returns their texts,
 * oldest job first. inkBands renders a page and counts bands of dark rows to check layout that the
 * text alone cannot show.
 */
package cc.bralarel.ic.gui.Client;

import static cc.bralarel.ic.IcServer.click;
import static cc.bralarel.ic.IcServer.find;
import static cc.bralarel.ic.IcServer.sql;
import static cc.bralarel.ic.IcServer.user;
import static cc.bralarel.ic.IcServer.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.gui.ProvideMana.DocumentSearchPanel;
import cc.bralarel.ic.gui.StockMana.StockPanel;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Prints on the default printer, the cups-pdf queue that .ci/run and the README set up: each
 * page is one job, so each printed page is one PDF in ~/PDF. Its text is read with pdftotext.
 */
public class PrintingTest {
	static final File OUT = new File(System.getProperty("user.home"), "PDF");

	@BeforeClass
	public static void seed() throws Exception {
		IcServer.start();
		sql("insert into client (client_id,company,contact,tel,address,add_person,add_time) values(1300,'PrintClient','Li','555-0100','Road 1','admin','now')",
				"insert into distributor (distributor_id,company,contact,tel,address,add_person,add_time) values(1300,'PrintSupplier','Wu','555-0200','Lane 2','admin','now')");
		// Models are padded to two digits, so i = 3 gives PRN-03 and i = 12 gives PRN-12, with MFG
		// and PK numbered by i; the search for PRN- matches all 25.
		for (int i = 1; i <= 25; i++) {
			sql("insert into stock (stock_id,product_model,number,stock_price,mfg,package,add_time) values(" + (1300 + i) + ",'PRN-" + (i < 10 ? "0" : "") + i + "',100,1.0,'MFG" + i + "','PK" + i + "','now')");
		}
		user("admin", "超级用户");
	}

	static synchronized ArrayList printed(Runnable print, int pages) throws Exception {
		// The files present before printing; only names not in this list count as new pages.
		ArrayList before = new ArrayList(Arrays.asList(OUT.exists() ? OUT.list() : new String[0]));
		print.run();
		long end = System.currentTimeMillis() + 60000;
		while (newPages(before).size() < pages && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		// The further 3 seconds let pages beyond the expected count arrive; with 0 expected, the
		// loop ends at once and this wait is the only chance for an unexpected page to show.
		Thread.sleep(3000);
		ArrayList texts = new ArrayList();
		for (Object f : newPages(before)) {
			texts.add(text((File) f));
		}
		return texts;
	}

	/** The PDFs printed since the listing before, oldest first. */
	static ArrayList newPages(ArrayList before) {
		File[] files = OUT.exists() ? OUT.listFiles() : new File[0];
		// cups-pdf names each file after its job number
		Arrays.sort(files, (a, b) -> Integer.compare(job(a), job(b)));
		ArrayList result = new ArrayList();
		for (File f : files) {
			// Only new names ending in .pdf are taken.
			if (!before.contains(f.getName()) && f.getName().endsWith(".pdf")) {
				result.add(f);
			}
		}
		return result;
	}

	static int job(File pdf) {
		// The digits after job_ in the name, e.g. a name ending job_42.pdf gives 42; a name
		// without job_ makes parseInt throw.
		return Integer.parseInt(pdf.getName().replaceAll(".*job_(\\d+).*", "$1"));
	}

	static String text(File pdf) throws Exception {
		Process p = new ProcessBuilder("pdftotext", "-layout", pdf.getPath(), "-").start();
		String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		// U+2212 minus signs become ASCII hyphens, so checks such as 555-0100 match.
		return text.replace('\u2212', '-');
	}

	/** The bands of rows with ink in the page's top left width x height points, rendered at 72 dpi. */
	static int inkBands(File pdf, int width, int height) throws Exception {
		File png = File.createTempFile("page", ".png");
		// At 72 dpi one pixel is one point; -singlefile writes to the given base plus .png, hence
		// the suffix is stripped from the path.
		new ProcessBuilder("pdftoppm", "-r", "72", "-png", "-singlefile", pdf.getPath(), png.getPath().replace(".png", "")).start().waitFor();
		BufferedImage image = ImageIO.read(png);
		png.delete();
		int bands = 0;
		boolean inked = false;
		for (int y = 0; y < height; y++) {
			boolean ink = false;
			for (int x = 0; x < Math.min(width, image.getWidth()); x++) {
				// A pixel counts as ink when its lowest colour byte is below 128.
				ink |= (image.getRGB(x, y) & 0xff) < 128;
			}
			// Only a change from a blank row to an inked one starts a band: rows blank, ink, ink,
			// blank, ink give 2.
			bands += ink && !inked ? 1 : 0;
			inked = ink;
		}
		return bands;
	}

	static void confirm() {
		click(window("确定"), "确定");
	}

	/**
	 * Each of the first lines rows gets quantity 1 at 2.0, so 3 lines total 6.0 and 25 lines total
	 * 50.0.
	 */
	static QuotationOrderPanel document(String type, int lines) {
		QuotationOrderPanel panel = new QuotationOrderPanel();
		JPanel search = (JPanel) panel.getComponent(1);
		((JTextField) search.getComponent(1)).setText("PRN-");
		click(panel, "模糊查找");
		for (int i = 0; i < lines; i++) {
			QuotationOrderPanel.itemTable.setValueAt("1", i, 2);
			QuotationOrderPanel.itemTable.setValueAt("2.0", i, 3);
		}
		panel.recalcTotals();
		QuotationOrderPanel.clientBox.setSelectedItem("PrintClient");
		((JComboBox) search.getComponent(6)).setSelectedItem(type);
		return panel;
	}

	@Test
	public void quotationAndOrderOfThreeLinesPrintOnePageEach() throws Exception {
		ArrayList pages = printed(() -> {
			click(document("报价单", 3), "打印");
			confirm();
		}, 1);
		assertEquals(1, pages.size());
		String page = (String) pages.get(0);
		assertTrue(page, page.contains("PRN-03") && page.contains("MFG3") && page.contains("555-0100"));

		pages = printed(() -> {
			click(document("订单", 3), "打印");
			confirm();
		}, 1);
		assertEquals(1, pages.size());
		page = (String) pages.get(0);
		assertTrue(page, page.contains("PRN-01") && page.contains("PK1") && page.contains("6.0"));
	}

	@Test
	public void longOrderPrintsNumberedPagesWithTotalsOnlyOnTheLast() throws Exception {
		// Printing the same long order twice checks that the second print splits into the same two
		// pages.
		for (int run = 0; run < 2; run++) {
			ArrayList pages = printed(() -> {
				click(document("订单", 25), "打印");
				confirm();
			}, 2);
			assertEquals(2, pages.size());
			// The first page runs through PRN-20 with no total, and the second holds PRN-25 and
			// the 50.0 total.
			assertTrue((String) pages.get(0), ((String) pages.get(0)).contains("PRN-20") && !((String) pages.get(0)).contains("50.0"));
			assertTrue((String) pages.get(1), ((String) pages.get(1)).contains("PRN-25") && ((String) pages.get(1)).contains("50.0"));
		}
	}

	@Test
	public void purchaseListShowsTheSupplierBlock() throws Exception {
		// Kept so the page can be found again for inkBands after printed returns.
		ArrayList before = new ArrayList(Arrays.asList(OUT.exists() ? OUT.list() : new String[0]));
		ArrayList pages = printed(() -> {
			DocumentSearchPanel panel = new DocumentSearchPanel();
			((JTextField) ((JPanel) panel.getComponent(1)).getComponent(1)).setText("PRN-01");
			click(panel, "精确查找");
			JTable items = (JTable) find(panel, JTable.class, null);
			items.setValueAt("4", 0, 2);
			items.setValueAt("1.5", 0, 3);
			panel.recalcTotal();
			((JComboBox) ((JPanel) panel.getComponent(1)).getComponent(3)).setSelectedItem("PrintSupplier");
			((JComboBox) ((JPanel) panel.getComponent(1)).getComponent(6)).setSelectedItem("采购单");
			click(panel, "打印");
			confirm();
		}, 1);
		assertEquals(1, pages.size());
		String page = (String) pages.get(0);
		assertTrue(page, page.contains("PrintSupplier") && page.contains("Lane 2") && page.contains("Wu") && page.contains("555-0200"));
		// Printing also stored one purchase for the supplier.
		assertEquals("1", IcServer.value("select count(*) from purchase where distributor_id=1300"));
		// left of the title 采购清单, above the supplier block: the page number
		assertEquals(1, inkBands((File) newPages(before).get(0), 200, 105));
	}

	@Test
	public void stockListPrintsOnlyTheFoundRowsUnderTitleAndPageNumber() throws Exception {
		ArrayList before = new ArrayList(Arrays.asList(OUT.exists() ? OUT.list() : new String[0]));
		ArrayList pages = printed(() -> {
			StockPanel panel = new StockPanel();
			((JTextField) find(panel, JTextField.class, null)).setText("PRN-07");
			click(panel, "精确查找");
			click(panel, "打印");
			confirm();
		}, 1);
		assertEquals(1, pages.size());
		String page = (String) pages.get(0);
		assertTrue(page, page.contains("PRN-07") && !page.contains("PRN-08"));
		// the page at 72 dpi: above the row, between the top margin (72) and the row's text, lie the
		// title, the page number, the column headers and the rule under them, each a band of ink
		assertEquals(4, inkBands((File) newPages(before).get(0), 612, 140));
	}

	@Test
	public void stockListColumnsFitThePage() throws Exception {
		// The add time must print as 07:08:09.0 followed by the add_person keeper on the same line
		// of text.
		sql("insert into stock (stock_id,product_model,number,stock_price,add_person,remark,add_time) values(1330,'PRN-WIDE',1,1.0,'keeper','kept','2026-05-06 07:08:09')");
		ArrayList before = new ArrayList(Arrays.asList(OUT.exists() ? OUT.list() : new String[0]));
		String page = (String) printed(() -> {
			StockPanel panel = new StockPanel();
			((JTextField) find(panel, JTextField.class, null)).setText("PRN-WIDE");
			click(panel, "精确查找");
			click(panel, "打印");
			confirm();
		}, 1).get(0);
		assertTrue(page, page.matches("(?s).*07:08:09\\.0 +keeper.*"));
		// nothing passes the right edge of the default page's printable area (612 - 72)
		Process p = new ProcessBuilder("pdftotext", "-bbox", ((File) newPages(before).get(0)).getPath(), "-").start();
		String words = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// -bbox lists every word with its xMax, and each is checked against the edge.
		Matcher right = Pattern.compile("xMax=\"([\\d.]+)\"").matcher(words);
		while (right.find()) {
			assertTrue(words, Float.parseFloat(right.group(1)) <= 540);
		}
	}

	@Test
	public void withoutAPrinterTheStatusLineShowsTheError() throws Exception {
		ArrayList pages;
		// cupsreject makes the PDF queue refuse jobs; finally re-enables it even if printing
		// throws, so later tests can print.
		new ProcessBuilder("cupsreject", "PDF").start().waitFor();
		try {
			pages = printed(() -> {
				click(document("订单", 3), "打印");
				confirm();
			}, 0);
		} finally {
			new ProcessBuilder("cupsaccept", "PDF").start().waitFor();
		}
		assertEquals(0, pages.size());
		// The status line reports 错误 and never 打印完毕.
		assertTrue(StatusPanel.getStatusText(), StatusPanel.getStatusText().contains("错误"));
		assertFalse(StatusPanel.getStatusText().contains("打印完毕"));
	}
}
