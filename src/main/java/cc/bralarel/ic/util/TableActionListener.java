/*
 * An action listener that calls deleteRecord on the given JTableIC each time it fires. The
 * three-argument constructor also stores its int argument in the static handlerCount shared by all
 * instances.
 */
package cc.bralarel.ic.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 删除表格记录的动作监听器
 */
public final class TableActionListener
    implements ActionListener {
  String tempVt = null;
  JTableIC tb;

  public TableActionListener(int i, String tempVt, JTableIC tb) {
    handlerCount = i;
    this.tempVt = tempVt;
    this.tb = tb;
  }
  public TableActionListener(){}
  public void actionPerformed(ActionEvent e) {
    if (tempVt != null) {
      tb.deleteRecord();
      tempVt = null;
    }
    else {
      tb.deleteRecord();
    }
  }
  public static int handlerCount=0;
}
