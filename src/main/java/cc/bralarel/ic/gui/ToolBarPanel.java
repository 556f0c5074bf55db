/*
 * Builds the north banner for one section: a logo label followed by a banner label that serves as
 * a left-aligned flow container for that section's buttons. The type string picks one loader,
 * which lists the section's item labels alongside their images and passes both lists to
 * addButtons. Only items found in userRights get a button, or all of them when there is a 超级用户
 * entry. MainWindow rebuilds this panel on every navigation and then finds buttons in it by name.
 */
package cc.bralarel.ic.gui;

import cc.bralarel.ic.gui.img.Images;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ToolBarPanel extends JPanel implements ActionListener {
	/**
	 * Holds the spacer and the buttons; MainWindow.switchSubPanel reaches it as component 1 of
	 * this panel.
	 */
	JLabel bannerLabel;

	public ToolBarPanel(String menu) {
		FlowLayout fl = new FlowLayout();
		ImageIcon logo_image = new ImageIcon(Images.class.
																				 getResource("logo.jpg"));
		ImageIcon img = new ImageIcon(Images.class.
																	getResource("topbg.jpg"));

		JLabel imgLabel = new JLabel(logo_image);
		bannerLabel = new JLabel(img);
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		// Order matters: switchSubPanel expects the logo at index 0 and the banner at index 1.
		this.add(imgLabel);
		this.add(bannerLabel);
		bannerLabel.setLayout(fl);
		JLabel j = new JLabel(" ");
		// The spacer is the banner's first child, so buttons start at index 1, and its 140-pixel
		// height sets the banner row height.
		j.setPreferredSize(new Dimension(1, 140));
		bannerLabel.add(j);
		// Still takes effect after setLayout, because FlowLayout reads the alignment when it lays
		// out.
		fl.setAlignment(FlowLayout.LEFT);
		if (menu.equals("client")) {
			loadClientButtons();
		} else if (menu.equals("stock") || menu.equals("")) {
			loadStockButtons();
		} else if (menu.equals("stat")) {
			this.loadStatButtons();
		} else if (menu.equals("sale")) {
			this.loadSaleButtons();
		} else if (menu.equals("sys")) {
			this.loadSysButtons();
		} else if (menu.equals("listtable")) {
			this.loadListTableButtons();
		}
	}

	/**
	 * image and buttons are parallel, and image must be at least as long as buttons. Each
	 * permitted item gets a 100x35 button named with its label, which is the name MainWindow
	 * matches on. For example, rights [L, 入库] with the stock lists give a single 入库 button showing
	 * in_o.jpg.
	 */
	public void addButtons(Vector image, Vector buttons) {
		for (int i = 0; i < buttons.size(); i++) {
			String x = (String) buttons.get(i);
			String y = (String) image.get(i);
			if (MainWindow.userRights.indexOf("超级用户") != -1 ||
					MainWindow.userRights.indexOf(x) != -1) {

				ImageIcon image_2 = new ImageIcon(Images.class.
																					getResource(y));

				JButton null_name = new JButton(image_2);
				null_name.setOpaque(false);
				null_name.setName(x);
				null_name.setPreferredSize(new Dimension(100, 35));

				this.bannerLabel.add(null_name);

				// A new MainWindow per button works because the shared window state is static.
				null_name.addActionListener(new MainWindow());
			}
		}
	}

	public void loadListTableButtons() {
		Vector button = new Vector();
		Vector image_temp = new Vector();
		// Same order as MainWindow.firstAuthorizedListItem, so the first button shown is the item
		// opened by default.
		image_temp.add("wastebook_o.jpg");
		image_temp.add("selllist_o.jpg");
		image_temp.add("stocklist_o.jpg");
		image_temp.add("outlist_o.jpg");
		image_temp.add("inlist_o.jpg");
		button.add("流水帐");
		button.add("销售列表");
		button.add("采购列表");
		button.add("出库列表");
		button.add("入库列表");
		addButtons(image_temp, button);
	}

	public void loadClientButtons() {
		Vector button = new Vector();
		Vector image_temp = new Vector();
		image_temp.add("sell_o.jpg");
		image_temp.add("list_o.jpg");
		image_temp.add("receivable_o.jpg");
		button.add("销售管理");
		button.add("客户列表");
		button.add("应收");
		addButtons(image_temp, button);
	}

	public void loadStockButtons() {
		Vector button = new Vector();
		Vector image_temp = new Vector();
		image_temp.add("query_o.jpg");
		image_temp.add("in_o.jpg");
		image_temp.add("leave_o.jpg");
		image_temp.add("cancel_o.jpg");
		button.add("查询");
		button.add("入库");
		button.add("出库");
		button.add("退货");
		addButtons(image_temp, button);
	}

	public void loadStatButtons() {
		Vector button = new Vector();
		Vector image_temp = new Vector();
		image_temp.add("company_o.jpg");
		image_temp.add("client_o.jpg");
		image_temp.add("sellstat_o.jpg");

		button.add("公司统计");
		button.add("客户统计");
		button.add("销售统计");


		addButtons(image_temp, button);
	}

	public void loadSaleButtons() {
		Vector button = new Vector();
		Vector image_temp = new Vector();
		image_temp.add("stock_o.jpg");
		image_temp.add("supply_o.jpg");
		image_temp.add("due_o.jpg");
		button.add("采购管理");
		button.add("供货商");
		button.add("应付");
		addButtons(image_temp, button);
	}

	public void loadSysButtons() {
		Vector button = new Vector();
		Vector image_temp = new Vector();

		image_temp.add("adduser_o.jpg");
		image_temp.add("popedom_o.jpg");
		image_temp.add("importexport_o.jpg");
		image_temp.add("other_o.jpg");
		button.add("添加用户");
		button.add("权限管理");
		button.add("导入导出");
		button.add("其他设置");

		addButtons(image_temp, button);
	}

	public void actionPerformed(ActionEvent e) {

	}

}
