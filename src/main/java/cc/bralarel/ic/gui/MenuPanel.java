/*
 * Builds the west column of section entries from MainWindow.userRights, which must be loaded
 * before construction. Each permitted section becomes an image button named with its label and
 * wired to a new MainWindow listener, whose actionPerformed swaps in that section's toolbar. Every
 * other section becomes a gray label that cannot be clicked, and a background label fills the last
 * cell.
 */
package cc.bralarel.ic.gui;

import cc.bralarel.ic.gui.img.Images;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class MenuPanel extends JPanel implements ActionListener {
	public MenuPanel() {
		// Seven rows: six sections plus the filler label at the bottom.
		this.setLayout(new GridLayout(7, 1));
		// Only the width counts in BorderLayout's west region; the height follows the frame.
		this.setPreferredSize(new Dimension(200, 0));
		this.setOpaque(false);
		// location and menu are parallel: the image at index i belongs to the section at index i.
		Vector location = new Vector();
		Vector menu = new Vector();
		location.add("stockpilemanage_o.jpg");
		location.add("clientmanage_o.jpg");
		location.add("commoditymanage_o.jpg");
		location.add("operationlist_o.jpg");
		location.add("statmanage_o.jpg");
		location.add("systemmanage_o.jpg");
		menu.add("库存管理");
		menu.add("客户管理");
		menu.add("供货商管理");
		menu.add("业务列表");
		menu.add("统计管理");
		menu.add("系统管理");
		for (int i = 0; i < menu.size(); i++) {
			String x = (String) menu.get(i);
			String y = (String) location.get(i);
			if (MainWindow.userRights.indexOf("超级用户") != -1 ||
					MainWindow.userRights.indexOf(x) != -1) {
				JButton null_name = null;
				ImageIcon image = new ImageIcon(Images.class.
						getResource(y));
				null_name = new JButton(image);
				null_name.setOpaque(false);
				// MainWindow.actionPerformed dispatches on this name, so it must equal a section
				// label there.
				null_name.setName(x);
				null_name.setPreferredSize(new Dimension(20, 40));
				this.add(null_name);
				null_name.addActionListener(new MainWindow());
			} else {
				// gray icon: strip the "_o" suffix from the image name
				String gray_icon =
						y.substring(0, y.indexOf(".") - 2);
				// For example, in stockpilemanage_o.jpg the dot is at index 17, so substring(0,
				// 15) keeps stockpilemanage and the name becomes stockpilemanage.jpg.
				gray_icon += ".jpg";
				ImageIcon image = new ImageIcon(Images.class.
						getResource(gray_icon));
				JLabel null_name = null;
				null_name = new JLabel(image);
				null_name.setPreferredSize(new Dimension(20, 40));
				null_name.setOpaque(false);
				this.add(null_name);
			}
		}
//为了填补底部空白而添加的
		ImageIcon image2 = new ImageIcon(Images.class
																		 .getResource("bg.jpg"));
		JLabel blank = new JLabel(image2);
		blank.setOpaque(false);
		ImageIcon image3 = new ImageIcon(Images.class.
		getResource("bg.jpg"));
		JLabel blank2 = new JLabel(image3);
		blank2.setOpaque(false);
		this.add(blank2);
	}

	public void actionPerformed(ActionEvent e ) {

	}
}
