/*
 * Shows a small window asking whether to print and, on confirm, starts the print class for the
 * action value 库存, 报价单, 订单 or 采购单. The two buttons are told apart in actionPerformed by the names
 * set on them in buildUi, so those names must match the compared strings. data and params are
 * passed on only for the last three actions.
 */
package cc.bralarel.ic.util;

import cc.bralarel.ic.gui.img.Images;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * a class is show for printer confirm
 * Title: IC <br>
 *
 */
public final class PrintConfirmDialog implements ActionListener {
  /**
   * A plain JFrame is used, so the prompt is not modal and other windows stay usable.
   */
  JFrame dialog = new JFrame();
  String action; //打印内容标识
  /**
   * 这两个只有当打印报价单、订单或采购单的时候才会用到
   */
  Vector data; //打印的数据主体
  HashMap params;

  public PrintConfirmDialog(String action) {
    this.action = action;
    buildUi();
  }
  public PrintConfirmDialog(String action,Vector data,HashMap params) {
    this.data = data;
    this.action = action;
    this.params = params;
    buildUi();
  }
  /**
   * makeTransparent runs after both buttons are added and resets each to 60x27, since neither is
   * named 加; the frame is shown before pack sizes it.
   */
  public void buildUi() {
    JPanel p = new JPanel();
    Container c = dialog.getContentPane();
    c.add(p);
    p.setLayout(new FlowLayout());
    p.add(new JLabel("确定打印吗?"));
    //ok
    ImageIcon tempii = new ImageIcon(Images.class.getResource("enter_o.jpg"));
    JButton ok = new JButton(tempii);
    ok.setName("确定");
    ok.addActionListener(this);
    ok.setPreferredSize(new Dimension(60,27));
    p.add(ok);
    //取消
    ImageIcon tempii2 = new ImageIcon(Images.class.getResource("cancel_sm_o.jpg"));
    JButton cancel = new JButton(tempii2);
    cancel.setName("取消");
    cancel.addActionListener(this);
    cancel.setPreferredSize(new Dimension(60, 27));
    p.add(cancel);

    c.setBackground(new Color(241, 241, 241));
    //让p及其下层容器透明
    ComponentStyler.makeTransparent(p);
    dialog.setLocation(300, 300);
    dialog.setVisible(true);
    dialog.pack();
  }

  /**
   * 事件监听
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    String judge = ((JButton)e.getSource()).getName();
    if (judge.equals("确定")) { //如果是确定,就开始打印
      // An action other than these four leaves the window open after confirm; only cancel closes
      // it then.
      if (action.equals("库存")) { //如果是库存打印,这调用库存打印类
        // The stock report takes the shared filter in RecordTableController rather than data or
        // params.
        cc.bralarel.ic.gui.StockMana.StockPrintTask dP = new cc.bralarel.ic.gui.StockMana.StockPrintTask(RecordTableController.whereClause);//产品库存打印类
        dialog.dispose();
      }
      else if (action.equals("报价单")) {
        cc.bralarel.ic.gui.Client.SalesSlipPrinter pp = new cc.bralarel.ic.gui.Client.SalesSlipPrinter(data, params);
          dialog.dispose();
      }
      else if (action.equals("订单")) {
        cc.bralarel.ic.gui.Client.PrintThread pT = new cc.bralarel.ic.gui.Client.PrintThread(data, params);
        dialog.dispose();
      }
      //打印采购单
      else if (action.equals("采购单")) {
        cc.bralarel.ic.gui.ProvideMana.PurchasePrintJob pur = new cc.bralarel.ic.gui.ProvideMana.PurchasePrintJob(data, params);
        dialog.dispose();
      }
    }
    else if (judge.equals("取消")) { //如果取消
      dialog.dispose(); //关闭本窗口
    }

  }

  /**
   * 按类名加载类,
   * 把ClassNotFoundException改成了NoClassDefFoundError
   * @param s String
   * @return Class
   */


}
