/*
 * Walks a Swing container tree so a background shows through, making panels, tables, scroll panes,
 * scroll bars, buttons and check boxes non-opaque, setting plain 12-point fonts on combo boxes,
 * check boxes and labels, and giving buttons fixed sizes. Each child's type is found by trial
 * casts: a failed cast throws ClassCastException and control falls into the next nested catch. The
 * nesting order is therefore the order in which types are tried. Only panels and scroll-pane
 * viewports are descended into.
 */
package cc.bralarel.ic.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * 对组件的处理
 * Title: IC <br>
 *
 */
public final class ComponentStyler {
  public ComponentStyler() {
  }


  /**
   * 把component后的花框去掉,并且去掉背景色
   * @param component JComponent
   */
  public static void makeTransparent(JComponent component) {
    // Only the container itself is made non-opaque here; its children are handled one by one in
    // the loop below.
    component.setOpaque(false);
    Component[] c = component.getComponents();
    for (int i = 0; i < c.length; i++) {
      //依次尝试按各种组件类型处理,类型不符时转入下一种
      try {
        // Tried before the plain JTable branch; any exception in this block, not only a failed
        // cast, sends the same component on to the next attempt.
        new TableHeaderInitializer( (JTableIC) c[i]);
        ( (JTableIC) c[i]).updateUI();
        //声明JTable的背景为透明的，这样就能看到背后的图片
        ((JTableIC) c[i]).setOpaque(false);
      }
      catch (Exception ex) {
        try {
          new TableHeaderInitializer( (JTable) c[i]);
          ( (JTable) c[i]).setOpaque(false);
          ( (JTable) c[i]).updateUI();
        }catch (Exception ex1) {
          try {
            ((JPanel)c[i]).setOpaque(false);
            makeTransparent( (JPanel) c[i]);
          }
          catch (Exception ex2) {
            //如果c[i]是JScrollPane的实例,则进入这里
            try {
              // The scroll pane is made non-opaque only while its viewport is still opaque; the
              // recursive call then clears the viewport and styles the view inside it, such as a
              // table.
              if ( ( (JScrollPane) c[i]).getViewport().isOpaque()) { //如果视口不透明
                ( (JScrollPane) c[i]).setOpaque(false);
              }
              //再处理视口里的组件
              makeTransparent( ( (JScrollPane) c[i]).getViewport());
            }
            catch (Exception ex3) {
                try {
                  ( (JComboBox) c[i]).setFont(new Font("", Font.PLAIN, 12));
                  ( (JComboBox) c[i]).setBackground(new Color(241, 241, 241));
                }
                catch (Exception ex4) {
                  try {
                    ( (JScrollBar) c[i]).setOpaque(false);
                  }
                  catch (Exception ex5) {
                    // A button named 加 gets 30x27 and every other button 60x27; a button whose
                    // name is null makes equals throw, so it falls through to the check box and
                    // label attempts, which fail silently.
                    try {
                        //判断是不是+号,如果是的话,大小是30*27
                        if (((JButton) c[i]).getName().equals("加")) {
                          ( (JButton) c[i]).setPreferredSize(new Dimension(30, 27));
                        }
                        else {
                          ( (JButton) c[i]).setPreferredSize(new Dimension(60, 27));
                        }
                        //控件设置为透明
                        ( (JButton) c[i]).setOpaque(false);
                    }
                    catch (Exception ex6) {
                      try {
                        ( (JCheckBox) c[i]).setFont(new Font("", Font.PLAIN, 12));
                        ( (JCheckBox) c[i]).setOpaque(false);
                      }
                      catch (Exception ex7) {
                        try {
                          //如果是标签就执行这一句,让字是普通的
                          ((javax.swing.JLabel) c[i]).setFont(new Font("",Font.PLAIN,12));
                        }
                        catch (Exception ex8) {
                        }
                      }
                    }
                  }
                }
            }
          }
        }
      }
    }
  }
}
