/*
 * Shows a small borderless loading banner, with white text on a blue background and the
 * application logo as the window icon; main only constructs it.
 */
package cc.bralarel.ic.gui.DataServer;

import cc.bralarel.ic.gui.Other.ExitOnCloseListener;
import cc.bralarel.ic.gui.img.Images;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

public final class StartGUI {
  /**
   * Static, so every StartGUI shares one frame, and each construction adds another
   * ExitOnCloseListener to it.
   */
  public static JFrame frame = new JFrame();

  public StartGUI() {
    frame.addWindowListener(new ExitOnCloseListener());
    ImageIcon jimg = new ImageIcon(Images.class.getResource("logo.png"));
    frame.setIconImage(jimg.getImage());
    ImageIcon img = new ImageIcon(Images.class.getResource("login.png"));

    JLabel jl = new JLabel("正在加载数据到内存,请等待......");
    jl.setFont(new Font("",Font.PLAIN,15));
    jl.setForeground(Color.white);
    Container c = frame.getContentPane();
    c.setLayout(new FlowLayout());
    c.add(jl);
    c.setBackground( new Color(62,176,255));
    // Must come before setVisible, because Swing refuses to change decoration once the frame is
    // displayable.
    frame.setUndecorated(true);
    frame.setLocation(300,300);

    frame.setVisible(true);
    frame.setSize(305, 30);

    frame.validate();
  }

 public static void main(String[] args) {

    StartGUI mainFrame = new StartGUI();
  }
}
