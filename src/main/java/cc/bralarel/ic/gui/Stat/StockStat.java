/*
 * Declares an empty panel whose action handler does nothing, with a main method that shows it
 * alone in an 800 by 600 window.
 */
package cc.bralarel.ic.gui.Stat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public final class StockStat extends JPanel implements ActionListener{

	public void actionPerformed( java.awt.event.ActionEvent e) {
	}

	public static void main( String[] args) {
		StockStat ss = new StockStat();
		JFrame f = new JFrame();
		f.getContentPane().add( ss);
		f.setVisible( true);
		f.setSize( 800 , 600);
		f.validate();
	}
}
