/*
 * Fills its single GridLayout cell with a label showing maincenter.jpg at a preferred size of 850
 * by 600.
 */
package cc.bralarel.ic.gui;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class MainCenterPanel extends JPanel {
	public MainCenterPanel() {

		this.setLayout(new GridLayout());
		// ImageIcon(String) reads a file path relative to the working directory, not a classpath
		// resource.
		JLabel mainWindowPic = new JLabel(new ImageIcon("maincenter.jpg"));
	
		mainWindowPic.setPreferredSize(new Dimension(850, 600));
		this.add(mainWindowPic);
	}
}
