/*
 * Shows a small confirmation window with a count message and two image buttons, and runs a delete
 * on a background thread when 确定 is pressed. The constructor builds and displays the window at
 * once. actionPerformed either starts this thread or, on 取消, only closes the window. When started,
 * run hands the stored ids to SqlBuilderUtil.runUpdate and then reports completion in StatusPanel.
 */
package cc.bralarel.ic.gui.StockMana;

import cc.bralarel.ic.gui.img.Images;
import cc.bralarel.ic.util.ComponentStyler;
import cc.bralarel.ic.util.SqlBuilderUtil;
import cc.bralarel.ic.util.StatusPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class DeleteConfirmThread extends Thread implements ActionListener {
    
    /**
     * Kept from construction until run, which passes it unchanged to runUpdate.
     */
    String deleteIds = "";
    JFrame dialog = new JFrame();
    /**
     * The window is made visible before its contents are added, so the validate call at the end is
     * what lays them out. message only goes into the label text: "12" gives 一共有12条信息,确定全部删除吗?
     */
    public DeleteConfirmThread(final String ids,final String message) {
        this.deleteIds = ids;
        JPanel panel = new JPanel();
        dialog.setVisible(true);
        dialog.setSize(250,100);
        Container contentPane = dialog.getContentPane();
        contentPane.add(panel);
        dialog.setLocation(300,300);
        panel.setLayout(new FlowLayout());
        messageLabel=new JLabel("一共有" + message + "条信息,确定全部删除吗?");
        panel.add(messageLabel);
        final String[] buttons = {"确定","取消"};
        ArrayList imgs = new ArrayList();
        imgs.add("enter_o.jpg");
        imgs.add("cancel_sm_o.jpg");
        // buttons and imgs are matched by index, and actionPerformed compares each button's name,
        // not its icon.
        for (int i = 0; i < buttons.length; i++) {
            ImageIcon imgIco = new ImageIcon(Images.class.getResource((String) imgs.get(i)));
        	JButton add = new JButton(imgIco);
            add.setPreferredSize(new Dimension(60,30));
            add.setName(buttons[i]);
            panel.add(add);
            add.addActionListener(this);
        }
        contentPane.setBackground(new Color(0xf1f1f1));
        ComponentStyler.makeTransparent(panel);
        dialog.validate();
    }
    
    public void run() {
        SqlBuilderUtil util = new SqlBuilderUtil();
        util.runUpdate(deleteIds);
        StatusPanel.showInfo("已删除数据!");
    }
    
    public void actionPerformed(ActionEvent ae) {
        JButton origin = (JButton) ae.getSource();
        String name = origin.getName();
        if(name.equals("确定")) {
            // start runs run() off the event thread, so the delete does not block the window or
            // the status update. A Thread can be started only once, so this relies on the window
            // being disposed right after.
            this.start();
            StatusPanel.showInfo("正在删除,请稍后......");
            dialog.dispose();
        }else if(name.equals("取消")) {
            dialog.dispose();
        }
    }
    JLabel messageLabel;
}
