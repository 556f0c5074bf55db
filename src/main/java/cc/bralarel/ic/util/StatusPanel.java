package cc.bralarel.ic.util;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class StatusPanel
    extends JPanel {
  static JLabel status;

  public StatusPanel() {
    this.setLayout(new FlowLayout());
    status = new JLabel("                              ");
    this.add(status);
    updateUI();
  }

  /**
   * Show messages with blue flashing text.
   * @param text String
   */
  public static void showInfo(String text) {
    status.setText(text);
    status.setFont(new java.awt.Font("", 12, 14));
    status.setForeground(Color.blue);
    new ColorFlashThread(status, Color.blue).start();
  }

  public static void showPlain(String text) {
    status.setText(text);
    status.setFont(new java.awt.Font("", 12, 14));
    status.setForeground(Color.blue);
  }

  public static void showStatus(String text) {
    status.setText(text);
    status.setFont(new java.awt.Font("", 12, 14));
    status.setForeground(Color.blue);
  }

  /**
   * Show error messages with a special colored flashing text.
   * @param text String
   */
  public static void showError(String text) {
    status.setText(text);
    status.setFont(new java.awt.Font("", 28, 14));
    status.setForeground(Color.red);
    new ColorFlashThread(status, Color.red).start();
  }

  /**
   * Gets the status text.
   * @return String The status message.
   */
  public static String getStatusText() {
    return status.getText();
  }
}
