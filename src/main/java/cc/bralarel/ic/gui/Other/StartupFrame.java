/*
 * Small message window with a line of text and an image button; a static status string records
 * whether one is open. The constructor sets status to 已启动 and shows the frame. Closing it by the
 * button or by the window control disposes it and puts status back to 未启动.
 */
package cc.bralarel.ic.gui.Other;

import cc.bralarel.ic.gui.img.Images;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StartupFrame extends JFrame implements ActionListener{
	/**
	 * Shared by every instance, so it reflects the latest open or close, not how many windows are
	 * open.
	 */
	static String status = "未启动";
	
	static public String getStatus(){
		return status;
	}

	public StartupFrame(String msg){
		status = "已启动";
		ImageIcon icon = new ImageIcon(Images.class.getResource("enter_o.jpg"));
		JButton button = new JButton(icon);
		button.addActionListener(this);
		button.setPreferredSize(new Dimension(60,27));
		JPanel panel = new JPanel();
		
		Container cp = this.getContentPane();
		cp.add(panel);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER,1,2));
		JLabel message = new JLabel(msg);
		message.setFont(new Font("",Font.PLAIN,12));
		panel.add(message); 
		panel.add(button);
		
		cp.setBackground(new Color(241,241,241,241));
		panel.setOpaque(false);
		message.setOpaque(false);
		button.setOpaque(false);
		
		this.setVisible(true);
		this.setSize(300,100);
		this.addWindowListener(new DisposeOnClose(this));
		this.setLocation(300,300);
		this.validate();
	}

	// closing the window by its close control also marks the frame as gone
	public void dispose() {
		super.dispose();
		status = "未启动";
	}

	public void actionPerformed(ActionEvent arg0) {
		// dispose above already resets status, so the button path ends at 未启动 just as the close
		// control does.
		this.dispose();
		status = "未启动";
	}
}
