/*
 * Builds MainWindow for a given user and clicks through its menu: the west panel holds one button
 * per menu group, each group fills the second child of the north panel with tool-bar buttons, and
 * each of those must put the screen listed in screens into centerPanel. An admin sees six groups
 * and 22 buttons; a clerk given four userright rows sees two groups with one button each.
 */
package cc.bralarel.ic.gui;

import static org.junit.Assert.assertEquals;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.util.DataType;
import cc.bralarel.ic.util.SqlBuilderUtil;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {
	/**
	 * Maps each tool-bar button name to the simple class name of the screen it should open;
	 * several names share a screen.
	 */
	static final HashMap screens = new HashMap();

	@BeforeClass
	public static void server() throws Exception {
		IcServer.start();
		new DataType();
		String[] pairs = {"查询", "StockPanel", "入库", "PurchaseStockInPanel", "出库", "StockOutPanel",
				"退货", "UntreadGoods", "销售管理", "QuotationOrderPanel", "客户列表", "ClientPanel",
				"应收", "ReceivablePanel", "采购管理", "DocumentSearchPanel", "供货商", "ProviderPanel",
				"应付", "PurchaseReceivablePanel", "流水帐", "WasteBookPanel", "销售列表", "OrderListPanel",
				"采购列表", "PurchaseListPanel", "出库列表", "OutStockPanel", "入库列表", "InStockPanel",
				"公司统计", "SalesSummaryPanel", "客户统计", "OrderStatPanel", "销售统计", "SalesStatPanel",
				"添加用户", "UserManagePanel", "权限管理", "UserManagePanel", "导入导出", "StockPanel",
				"其他设置", "SettingsPanel"};
		// pairs alternates name and class, so it is read two at a time and its length must stay
		// even.
		for (int i = 0; i < pairs.length; i += 2) {
			screens.put(pairs[i], pairs[i + 1]);
		}
	}

	static ArrayList buttons(Container c) {
		ArrayList result = new ArrayList();
		// Only direct children are collected, in container order, so groups and tool-bar items are
		// matched by position.
		for (Component child : c.getComponents()) {
			if (child instanceof JButton) {
				result.add(child);
			}
		}
		return result;
	}

	static ArrayList open(String user) {
		MainWindow mw = new MainWindow();
		// The user name is set before initialize, which then builds the menu for that user.
		mw.setUserName(user);
		mw.initialize();
		return buttons(MainWindow.westPanel);
	}

	/** Clicks every tool-bar button of a menu group and returns the names of the buttons shown. */
	static ArrayList clickToolBar(JButton group) {
		group.doClick();
		ArrayList names = new ArrayList();
		ArrayList items = buttons((Container) MainWindow.northPanel.getComponent(1));
		for (int i = 0; i < items.size(); i++) {
			String name = ((JButton) items.get(i)).getName();
			names.add(name);
			((JButton) buttons((Container) MainWindow.northPanel.getComponent(1)).get(i)).doClick();
			assertEquals(name, screens.get(name), MainWindow.centerPanel.getClass().getSimpleName());
		}
		return names;
	}

	@Test
	public void superUserOpensEveryScreen() {
		ArrayList groups = open("admin");
		assertEquals("StockPanel", MainWindow.centerPanel.getClass().getSimpleName());
		assertEquals(6, groups.size());
		int opened = 0;
		for (int i = 0; i < groups.size(); i++) {
			opened += clickToolBar((JButton) groups.get(i)).size();
		}
		// 22 matches the number of names mapped in screens, and each opened button passed the
		// screen check above.
		assertEquals(22, opened);
	}

	@Test
	public void userSeesOnlyTheRightsHeHolds() {
		SqlBuilderUtil sql = new SqlBuilderUtil();
		sql.runUpdate("insert into userinfo (user_id,name,pwd,dept,level) values(900,'clerk','1','销售部','普通用户')");
		// Two group rights and two item rights: 库存管理 and 客户管理 are the groups the clerk sees, 查询
		// and 客户列表 their single buttons.
		String[] rights = {"库存管理", "查询", "客户管理", "客户列表"};
		for (int i = 0; i < rights.length; i++) {
			sql.runUpdate("insert into userright values(" + (900 + i) + ",900,'" + rights[i] + "')");
		}
		ArrayList groups = open("clerk");
		assertEquals("StockPanel", MainWindow.centerPanel.getClass().getSimpleName());
		assertEquals(2, groups.size());
		assertEquals("[查询]", clickToolBar((JButton) groups.get(0)).toString());
		assertEquals("[客户列表]", clickToolBar((JButton) groups.get(1)).toString());
		assertEquals("ClientPanel", MainWindow.centerPanel.getClass().getSimpleName());

		// each refresh after a rights change replaces the menu, none is left beside it
		new MainWindow().refreshMenu();
		// The count after one refresh is the baseline; a second refresh must not add a component
		// beside the old menu.
		int menus = MainWindow.frame.getContentPane().getComponentCount();
		new MainWindow().refreshMenu();
		assertEquals(menus, MainWindow.frame.getContentPane().getComponentCount());
	}
}
