/*
 * Exercises the system-management screens. UserManagePanel adds, edits and deletes a user whose
 * checked rights MainWindow later loads at login. SettingsPanel adds and removes tax rates, stores
 * print texts and writes company details into the other table. StockPanel exports, imports and
 * replaces stock per distributor through Excel files. Form fields are reached by component index.
 * File dialogs are answered while the pressing thread waits, and work that finishes later is
 * polled for through waitFor or short sleeps.
 */
package cc.bralarel.ic.gui.SysMana;

import static cc.bralarel.ic.IcServer.click;
import static cc.bralarel.ic.IcServer.find;
import static cc.bralarel.ic.IcServer.sql;
import static cc.bralarel.ic.IcServer.user;
import static cc.bralarel.ic.IcServer.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.RecordTableController;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.BeforeClass;
import org.junit.Test;

public class SystemJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		IcServer.start();
	}

	/**
	 * index must match the form's component order; a component there that is not a JTextField
	 * throws ClassCastException.
	 */
	static void field(JPanel form, int index, String text) {
		((JTextField) form.getComponent(index)).setText(text);
	}

	/**
	 * Looks the checkbox up in rightsPanel by the right's name and ticks it.
	 */
	static void check(UserManagePanel panel, String right) {
		((JCheckBox) find(panel.rightsPanel, JCheckBox.class, right)).setSelected(true);
	}

	/** The rights MainWindow loads for the user at login, which decide the menu it shows. */
	static String rightsAtLogin(String name) {
		// setUserName comes before initialize, which fills the static MainWindow.userRights that
		// is returned as its toString.
		MainWindow mw = new MainWindow();
		mw.setUserName(name);
		mw.initialize();
		return MainWindow.userRights.toString();
	}

	@Test
	public void superUserAddsEditsAndDeletesAUserWhoseRightsShapeTheMenu() {
		user("admin", "超级用户");
		// Loads admin's rights first, so the panel built next is shown to a super user.
		rightsAtLogin("admin");
		UserManagePanel panel = new UserManagePanel();
		((JComboBox) panel.userFormPanel.getComponent(1)).setSelectedItem("普通用户");
		field(panel.userFormPanel, 3, "newclerk");
		field(panel.userFormPanel, 5, "pw");
		// Fields 5 and 7 take the same password, "pw", in both slots.
		field(panel.userFormPanel, 7, "pw");
		field(panel.userFormPanel, 11, "销售部");
		check(panel, "客户管理");
		check(panel, "客户列表");
		click(panel, "增加");
		String id = value("select user_id from userinfo where name='newclerk'");
		assertEquals("普通用户", value("select level from userinfo where user_id=" + id));
		String rights = rightsAtLogin("newclerk");
		// The rights at login must include the checked 客户列表 but not 查询, which was left unticked.
		// The rights string is the failure message.
		assertTrue(rights, rights.contains("客户列表") && !rights.contains("查询"));

		user("admin", "超级用户");
		panel = new UserManagePanel();
		for (int i = 0; i < panel.userTable.getRowCount(); i++) {
			if (id.equals(panel.userTable.getValueAt(i, 0))) {
				panel.userTable.setRowSelectionInterval(i, i);
			}
		}
		// mouseClicked(null) loads the selected user into the form, so the edits below change that
		// user.
		panel.mouseClicked(null);
		field(panel.userFormPanel, 11, "采购部");
		check(panel, "库存管理");
		check(panel, "查询");
		click(panel, "修改");
		assertEquals("采购部", value("select dept from userinfo where user_id=" + id));
		assertTrue(rightsAtLogin("newclerk").contains("查询"));

		user("newclerk", "普通用户");
		// An ordinary user sees only their own row.
		assertEquals(1, new UserManagePanel().userTable.getRowCount());

		user("admin", "超级用户");
		panel = new UserManagePanel();
		for (int i = 0; i < panel.userTable.getRowCount(); i++) {
			if (id.equals(panel.userTable.getValueAt(i, 0))) {
				panel.userTable.setRowSelectionInterval(i, i);
			}
		}
		click(panel, "删除");
		assertEquals("0", value("select count(*) from userinfo where user_id=" + id));
		// Deleting the user must also remove their userright rows.
		assertEquals("0", value("select count(*) from userright where user_id=" + id));
	}

	@Test
	public void settingsKeepTaxRatesPrintTextsAndCompany() {
		user("admin", "超级用户");
		SettingsPanel panel = new SettingsPanel();
		// Component 1 of the settings panel is the tax panel: its component 2 is the rate field
		// and component 1 the rate combo.
		JPanel tax = (JPanel) panel.getComponent(1);
		((JTextField) tax.getComponent(2)).setText("0.05");
		click(panel, "添加税率");
		// The stored rate must also have an add_time.
		assertEquals("1", value("select count(*) from other where name='tax' and value='0.05' and add_time is not null"));
		((JComboBox) tax.getComponent(1)).setSelectedItem("0.05");
		click(panel, "删除税率");
		assertEquals("0", value("select count(*) from other where name='tax' and value='0.05'"));

		JPanel print = (JPanel) panel.getComponent(2);
		((JComboBox) print.getComponent(1)).setSelectedItem("报价单");
		((JTextArea) ((JScrollPane) print.getComponent(2)).getViewport().getComponent(0)).setText("货到付款");
		click(panel, "打印文本");
		assertEquals("货到付款", value("select value from other where name='报价单'"));

		JPanel company = (JPanel) panel.getComponent(3);
		field(company, 1, "新公司");
		field(company, 3, "020-1234");
		click(panel, "添加公司");
		assertEquals("新公司", value("select value from other where name='company'"));
		assertEquals("020-1234", value("select value from other where name='tel'"));
	}

	/** Presses a button that opens a FileDialog, answers it with the file and waits for the work to end. */
	static void chooseFile(StockPanel panel, String button, File file) throws Exception {
		// The click runs on its own thread because the FileDialog it opens blocks that thread
		// until hidden. This thread polls up to 10 s (100 × 100 ms) for a visible FileDialog,
		// fills in directory and file, hides it so the press continues, and waits up to 10 s for
		// it to end.
		Thread press = new Thread(() -> click(panel, button));
		press.start();
		FileDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof FileDialog && w.isVisible()) {
					dialog = (FileDialog) w;
				}
			}
		}
		Thread.sleep(500); // let the dialog finish showing before the file is chosen
		dialog.setDirectory(file.getParent() + File.separator);
		dialog.setFile(file.getName());
		dialog.setVisible(false);
		press.join(10000);
	}

	static void waitFor(String expected, String sql) throws Exception {
		// Re-reads the query every 100 ms for up to 10 s until it returns expected. The final
		// assertEquals then reports the last value seen.
		for (int i = 0; i < 100 && !expected.equals(value(sql)); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, value(sql));
	}

	@Test
	public void stockIsExportedImportedAndReplacedPerDistributor() throws Exception {
		// Distributor 1201 owns XL-1 and XL-2, and 1200 owns XL-0, which must survive every change
		// made to 1201.
		sql("insert into distributor (distributor_id,company,add_person,add_time) values(1200,'表格商甲','admin','now')",
				"insert into distributor (distributor_id,company,add_person,add_time) values(1201,'表格商','admin','now')",
				"insert into stock (stock_id,product_model,number,distributor_id,add_time) values(1201,'XL-1',3,1201,'now')",
				"insert into stock (stock_id,product_model,number,distributor_id,add_time) values(1202,'XL-2',4,1201,'now')",
				"insert into stock (stock_id,product_model,number,distributor_id,add_time) values(1203,'XL-0',4,1200,'now')");
		user("admin", "超级用户");
		StockPanel panel = new StockPanel();
		((JComboBox) ((JPanel) panel.getComponent(1)).getComponent(1)).setSelectedItem("表格商");
		assertEquals(2, RecordTableController.totalCount);
		for (int i = 0; i < RecordTableController.records.size(); i++) {
			assertEquals("1201", ((HashMap) RecordTableController.records.get(i)).get("distributor_id"));
		}

		File dir = Files.createTempDirectory("ic-xls").toFile();
		File exported = new File(dir, "out.xls");
		chooseFile(panel, "导出", exported);
		// Waits up to 10 s for the export to appear, then one more second before jxl opens it.
		for (int i = 0; i < 100 && !exported.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		Sheet sheet = Workbook.getWorkbook(exported).getSheet(0);
		StringBuilder headers = new StringBuilder();
		for (int c = 0; c < sheet.getColumns(); c++) {
			headers.append(sheet.getCell(c, 0).getContents()).append(' ');
		}
		assertEquals("partno qty mfg unit dc manufacture cost cost_price quote pack description place remark ", headers.toString());
		// Thirteen header cells, plus 3 rows: the header and the two stock rows of 1201.
		assertEquals(3, sheet.getRows());

		File imported = new File(dir, "in.xls");
		WritableWorkbook book = Workbook.createWorkbook(imported);
		WritableSheet out = book.createSheet("Sheet1", 0);
		String[] row = {"partno", "qty", "XL-9", "7"};
		for (int i = 0; i < row.length; i++) {
			// Column is i % 2 and row is i / 2, so i = 0..3 fill (0,0) partno, (1,0) qty, (0,1)
			// XL-9 and (1,1) 7: a header row and one data row.
			out.addCell(new Label(i % 2, i / 2, row[i]));
		}
		book.write();
		book.close();
		chooseFile(panel, "导入", imported);
		// Import adds XL-9 to the selected distributor, so 1201 goes from 2 rows to 3.
		waitFor("3", "select count(*) from stock where distributor_id=1201");
		assertEquals("7", value("select number from stock where product_model='XL-9'"));

		File notABook = new File(dir, "note.xls");
		Files.write(notABook.toPath(), "a note".getBytes());
		// A plain-text file named .xls is chosen for 覆盖. With nothing to poll for, a fixed 2 s
		// sleep precedes the check that all three rows remain.
		chooseFile(panel, "覆盖", notABook);
		Thread.sleep(2000);
		assertEquals("3", value("select count(*) from stock where distributor_id=1201")); // the stock stays

		chooseFile(panel, "覆盖", imported);
		// Replacing with the one-row book leaves only XL-9 for 1201, and XL-0 of 1200 is
		// untouched.
		waitFor("1", "select count(*) from stock where distributor_id=1201");
		assertEquals("1", value("select count(*) from stock where distributor_id=1200"));
	}
}
