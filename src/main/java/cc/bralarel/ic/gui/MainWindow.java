/*
 * Builds and drives the application's main frame: a menu column on the west, a toolbar banner on
 * the north and one working panel in the center. All of these are held in static fields, so every
 * MainWindow instance shares them, including the instances created as button listeners. The user's
 * level and rights are loaded from the database into userRights, which the menu, the toolbar and
 * the find-first helpers all consult. A real click, or a synthetic one from triggerMenu, reaches
 * actionPerformed, which dispatches on the button's name. A section name swaps the toolbar and
 * opens that section's first permitted item, while an item name rebuilds the toolbar with that
 * item highlighted and replaces the center panel.
 */
package cc.bralarel.ic.gui;

import cc.bralarel.ic.gui.Client.ClientPanel;
import cc.bralarel.ic.gui.Client.QuotationOrderPanel;
import cc.bralarel.ic.gui.Client.ReceivablePanel;
import cc.bralarel.ic.gui.ListTable.InStockPanel;
import cc.bralarel.ic.gui.ListTable.OrderListPanel;
import cc.bralarel.ic.gui.ListTable.OutStockPanel;
import cc.bralarel.ic.gui.ListTable.PurchaseListPanel;
import cc.bralarel.ic.gui.ListTable.WasteBookPanel;
import cc.bralarel.ic.gui.Other.ExitOnCloseListener;
import cc.bralarel.ic.gui.ProvideMana.DocumentSearchPanel;
import cc.bralarel.ic.gui.ProvideMana.ProviderPanel;
import cc.bralarel.ic.gui.ProvideMana.PurchaseReceivablePanel;
import cc.bralarel.ic.gui.Stat.OrderStatPanel;
import cc.bralarel.ic.gui.Stat.SalesStatPanel;
import cc.bralarel.ic.gui.Stat.SalesSummaryPanel;
import cc.bralarel.ic.gui.StockMana.PurchaseStockInPanel;
import cc.bralarel.ic.gui.StockMana.StockOutPanel;
import cc.bralarel.ic.gui.StockMana.StockPanel;
import cc.bralarel.ic.gui.StockMana.UntreadGoods;
import cc.bralarel.ic.gui.SysMana.SettingsPanel;
import cc.bralarel.ic.gui.SysMana.UserManagePanel;
import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.DbQuery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class MainWindow implements ActionListener {
	/**
	 * Horizontal gap of 20 pixels between the west menu and the center panel; no vertical gap.
	 */
	static BorderLayout borderLayout = new BorderLayout(20, 0);

	static JPanel westPanel;
	static JPanel northPanel;
	/**
	 * Replaced by triggerMenu during initialize when the user may open any stock item; otherwise
	 * this initial panel stays.
	 */
	static JPanel centerPanel = new MainCenterPanel();

	public static JFrame frame = new JFrame("欢迎使用枫叶BMS-IC业务管理系统");

	/**
	 * Static, so loadUserRights on any instance queries this name until setUserName changes it.
	 */
	public static String userName = "demouser";
	/**
	 * Entry 0 is the user's level from userinfo and the rest are right names; any entry equal to
	 * 超级用户 makes every menu and toolbar item count as permitted.
	 */
	public static ArrayList userRights = new ArrayList(); //数组列表对象
	/**
	 * Per instance, unlike the rest of the state: actionPerformed sets it and switchSubPanel reads
	 * it on the same listener instance, so it must be set before the toolbar is rebuilt.
	 */
	String menuName; //正在打开的菜单项
	//以上均为初始值

	public void initialize() {
		// Rights must be loaded first, because MenuPanel and ToolBarPanel read userRights while
		// building their buttons.
		this.loadUserRights();
		westPanel = new MenuPanel();
		northPanel = new ToolBarPanel("");
		// Replaces northPanel and centerPanel, so the fields added below are the replacements; if
		// no stock item is permitted, the empty name matches no branch and the initial panels
		// stay.
		triggerMenu("库存管理");
		frame.setVisible(true);
		ImageIcon logo = new ImageIcon(Images.class.
																	 getResource("logo.png")); //获取图像
		frame.setIconImage(logo.getImage()); //设置框体标题小图标

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Full screen size less 30 pixels of height; for example, 1920x1080 becomes 1920x1050.
		d.setSize(d.getWidth(), d.getHeight() - 30);
		frame.setSize(d);
		frame.getContentPane().setLayout(borderLayout);
		// Container.add detaches a component from its current parent first, so re-adding the
		// panels placed by triggerMenu just puts them back in the same regions.
		frame.getContentPane().add(westPanel, BorderLayout.WEST);
		frame.getContentPane().add(northPanel, BorderLayout.NORTH);
		frame.getContentPane().add(centerPanel, BorderLayout.CENTER);
		frame.getContentPane().setBackground(new Color(241, 241, 241));
		frame.addWindowListener(new ExitOnCloseListener());
		frame.validate();
	}

	/**
	 * Rebuilds userRights from two queries: the user's level row, then every right joined through
	 * userright. The level goes in first, followed by the rights in query order; for example,
	 * level L with rights 入库 and 出库 gives [L, 入库, 出库].
	 */
	public void loadUserRights() {
		userRights.clear();
		// double single quotes so the name stays inside the SQL literal
		String safeName = userName == null ? null : userName.replace("'", "''");
		String sql =
				"select right from userinfo,userright where userinfo.user_id=userright.user_id and userinfo.name='" +
				safeName + "'";
		HashMap userLevel = DbQuery.queryRow(
				"select level from userinfo where name='" + safeName + "'");
		ArrayList rights_list = DbQuery.queryList(sql);

		userRights.add(userLevel.get("level"));
		for (int i = 0; i < rights_list.size(); i++) {
			userRights.add( ( (HashMap)rights_list.get(i)).get("right"));
		}
	}

	/**
	 * JFrame.remove forwards to the content pane, where addPanel put the panel; callers then build
	 * a fresh panel rather than reusing this one.
	 */
	public void removePanel(JPanel x) {
		x.removeAll();
		frame.remove(x);
	}

	/**
	 * Callers remove the old panel first because BorderLayout only forgets the previous component
	 * in a region, and that component would otherwise stay a child of the content pane.
	 */
	public void addPanel(JPanel x, String y) {
		x.updateUI();
		frame.getContentPane().add(x, y);
		frame.repaint();
		frame.validate();
	}

	/**
	 * Used after rights change: reloads rights from the database and swaps in a menu column built
	 * from them.
	 */
	public void refreshMenu() {
		frame.remove(westPanel);
		System.gc();
		System.runFinalization();
		this.loadUserRights();
		MenuPanel mp = new MenuPanel();
		westPanel = mp;
		mp.updateUI();
		this.addPanel(mp, "West");
	}

	/**
	 * Always installs a fresh UserManagePanel, whatever item is currently open.
	 */
	public void refreshCenter() {
		removePanel(centerPanel);
		System.gc();
		System.runFinalization();
		centerPanel = new UserManagePanel();
		addPanel(centerPanel, "Center");
	}

	public void setUserName(String x) {
		this.userName = x;
	}

	/**
	 * Each firstAuthorized*Item method lists one section's items in toolbar order and returns the
	 * first one the user may open, or an empty string.
	 */
	public String firstAuthorizedSysItem() {
		Vector sysItem = new Vector();
		sysItem.add("添加用户");
		sysItem.add("权限管理");
		sysItem.add("导入导出");
		sysItem.add("其他设置");

		return this.findFirstAuthorized(sysItem);
	}

	public String firstAuthorizedStatItem() {
		Vector statItem = new Vector();
		statItem.add("公司统计");
		statItem.add("客户统计");
		statItem.add("销售统计");
		statItem.add("矩形图");

		return this.findFirstAuthorized(statItem);
	}

	public String firstAuthorizedProvideItem() {
		Vector provideItem = new Vector();
		provideItem.add("采购管理");
		provideItem.add("供货商");
		provideItem.add("应付");

		return this.findFirstAuthorized(provideItem);
	}

	public String firstAuthorizedClientItem() {
		Vector clientItem = new Vector();
		clientItem.add("销售管理");
		clientItem.add("客户列表");
		clientItem.add("应收");
		return this.findFirstAuthorized(clientItem);
	}

	public String firstAuthorizedStockItem() {
		Vector stockItem = new Vector();
		stockItem.add("查询");
		stockItem.add("入库");
		stockItem.add("出库");
		stockItem.add("退货");
		return this.findFirstAuthorized(stockItem);
	}

	public String firstAuthorizedListItem() {
		Vector items = new Vector();
		items.add("流水帐");
		items.add("销售列表");
		items.add("采购列表");
		items.add("出库列表");
		items.add("入库列表");

		return this.findFirstAuthorized(items);
	}

	/**
	 * Scans in list order and stops at the first match, and any 超级用户 entry makes the first item
	 * match. For example, rights [L, 入库, 出库] on the stock list skip 查询 and return 入库; with no
	 * match the result stays empty.
	 */
	public String findFirstAuthorized(Vector x) {
		String item = "";
		for (int i = 0; i < x.size(); i++) {
			String mn = (String) x.get(i);
			if (userRights.indexOf("超级用户") != -1 || userRights.indexOf(mn) != -1) {
				item = mn;
				break;
			}
		}
		return item;
	}

	/**
	 * A throwaway JButton carries the item name because actionPerformed dispatches on the source's
	 * name. Unknown sections and sections with nothing permitted give an empty name, which matches
	 * no branch, so nothing changes.
	 */
	public void triggerMenu(String x) {
		JButton btn = new JButton();
		String menuItem = "";
		if (x.equals("系统管理")) {
			menuItem = this.firstAuthorizedSysItem();
		} else if (x.equals("统计管理")) {
			menuItem = this.firstAuthorizedStatItem();
		} else if (x.equals("供货商管理")) {
			menuItem = this.firstAuthorizedProvideItem();
		} else if (x.equals("客户管理")) {
			menuItem = this.firstAuthorizedClientItem();
		} else if (x.equals("库存管理")) {
			menuItem = this.firstAuthorizedStockItem();
		} else if (x.equals("业务列表")) {
			menuItem = this.firstAuthorizedListItem();
		}
		btn.setName(menuItem);
		actionPerformed(new ActionEvent(btn, 0, ""));
	}

	/**
	 * The event source must be a JButton named with a section or item label.
	 */
	public void actionPerformed(ActionEvent e) {
		JButton tmp = (JButton) e.getSource();
		menuName = tmp.getName();

		// Item branches rebuild the toolbar with the item highlighted before replacing the center;
		// section branches swap in that section's toolbar and then recurse through triggerMenu to
		// open its first permitted item.
		if (menuName.equals("供货商")) {
			switchSubPanel(1, "supply.jpg", "sale");
			removePanel(centerPanel);
			centerPanel = new ProviderPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("客户列表")) {
			switchSubPanel(1, "list.jpg", "client");
			removePanel(centerPanel);
			centerPanel = new ClientPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("采购管理")) {
			switchSubPanel(0, "stock.jpg", "sale");
			removePanel(centerPanel);
			centerPanel = new DocumentSearchPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("销售管理")) {
			switchSubPanel(0, "sell.jpg", "client");
			removePanel(centerPanel);
			centerPanel = new QuotationOrderPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("系统管理")) {
			removePanel(northPanel);
			northPanel = new ToolBarPanel("sys");
			addPanel(northPanel, "North");
			triggerMenu("系统管理");
		} else if (menuName.equals("供货商管理")) {
			removePanel(northPanel);
			northPanel = new ToolBarPanel("sale");
			addPanel(northPanel, "North");
			triggerMenu("供货商管理");
		} else if (menuName.equals("统计管理")) {
			removePanel(northPanel);
			northPanel = new ToolBarPanel("stat");
			addPanel(northPanel, "North");
			triggerMenu("统计管理");
		} else if (menuName.equals("库存管理")) {
			removePanel(northPanel);
			northPanel = new ToolBarPanel("stock");
			addPanel(northPanel, "North");
			triggerMenu("库存管理");
		} else if (menuName.equals("客户管理")) {
			removePanel(northPanel);
			northPanel = new ToolBarPanel("client");
			addPanel(northPanel, "North");
			triggerMenu("客户管理");
		} else if (menuName.equals("添加用户")) {
			switchSubPanel(0, "adduser.jpg", "sys");
			removePanel(centerPanel);
			centerPanel = new UserManagePanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("查询")) {
			switchSubPanel(0, "query.jpg", "stock");
			removePanel(centerPanel);
			centerPanel = new StockPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("入库")) {
			switchSubPanel(1, "in.jpg", "stock");
			removePanel(centerPanel);
			centerPanel = new PurchaseStockInPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("出库")) {
			switchSubPanel(2, "leave.jpg", "stock");
			removePanel(centerPanel);
			centerPanel = new StockOutPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("退货")) {
			switchSubPanel(3, "cancel.jpg", "stock");
			removePanel(centerPanel);
			centerPanel = new UntreadGoods();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("公司统计")) {
			switchSubPanel(0, "company.jpg", "stat");
			removePanel(centerPanel);
			centerPanel = new SalesSummaryPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("客户统计")) {
			switchSubPanel(1, "client.jpg", "stat");
			removePanel(centerPanel);
			centerPanel = new OrderStatPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("销售统计")) {
			switchSubPanel(2, "sellstat.jpg", "stat");
			removePanel(centerPanel);
			centerPanel = new SalesStatPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("导入导出")) {
			switchSubPanel(2, "importexport.jpg", "sys");
			removePanel(centerPanel);
			// Fully qualified because the simple name StockPanel is already imported from
			// StockMana.
			centerPanel = new cc.bralarel.ic.gui.SysMana.StockPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("权限管理")) {
			// Both 添加用户 and 权限管理 open a UserManagePanel; only the highlighted button differs.
			switchSubPanel(1, "popedom.jpg", "sys");
			removePanel(centerPanel);
			centerPanel = new UserManagePanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("其他设置")) {
			switchSubPanel(3, "other.jpg", "sys");
			removePanel(centerPanel);
			centerPanel = new SettingsPanel();
			addPanel(centerPanel, "Center");
		}

		else if (menuName.equals("应收")) {
			switchSubPanel(2, "receivable.jpg", "client");
			removePanel(centerPanel);
			centerPanel = new ReceivablePanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("应付")) {
			switchSubPanel(2, "due.jpg", "sale");
			removePanel(centerPanel);
			centerPanel = new PurchaseReceivablePanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("业务列表")) {
			removePanel(northPanel);
			northPanel = new ToolBarPanel("listtable");
			addPanel(northPanel, "North");
			triggerMenu("业务列表");
		} else if (menuName.equals("流水帐")) {
			switchSubPanel(0, "wastebook.jpg", "listtable");
			removePanel(centerPanel);
			centerPanel = new WasteBookPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("销售列表")) {
			switchSubPanel(1, "selllist.jpg", "listtable");
			removePanel(centerPanel);
			centerPanel = new OrderListPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("采购列表")) {
			switchSubPanel(2, "stocklist.jpg", "listtable");
			removePanel(centerPanel);
			centerPanel = new PurchaseListPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("出库列表")) {
			switchSubPanel(3, "outlist.jpg", "listtable");
			removePanel(centerPanel);
			centerPanel = new OutStockPanel();
			addPanel(centerPanel, "Center");
		} else if (menuName.equals("入库列表")) {
			switchSubPanel(4, "inlist.jpg", "listtable");
			removePanel(centerPanel);
			centerPanel = new InStockPanel();
			addPanel(centerPanel, "Center");
		}
	}

	/**
	 * The toolbar is rebuilt each time, which clears the previous highlight. The button of the
	 * item being opened (menuName) gets icon in place of its "_o" image.
	 */
	public void switchSubPanel(int index, String icon, String type) {
		removePanel(northPanel);
		northPanel = new ToolBarPanel(type);
		addPanel(northPanel, "North");

		// component 1 is the banner label; its first child is the spacer label
		JLabel np1 = (JLabel)northPanel.getComponent(1);
		// The banner holds only the buttons the user has rights to, so the item's button is found
		// by its name (the item being opened), not by index.
		JButton x = null;
		// Starts at 1 to skip the spacer label; each loader lists an item name once, so at most
		// one button matches.
		for (int i = 1; i < np1.getComponentCount(); i++) {
			if (menuName.equals(np1.getComponent(i).getName())) {
				x = (JButton) np1.getComponent(i);
			}
		}
		// The icon file comes from the caller; for example, 入库 passes in.jpg, which replaces the
		// in_o.jpg image set by ToolBarPanel.
		ImageIcon image = new ImageIcon(Images.class.getResource(icon));
		x.setIcon(image);
	}
}
