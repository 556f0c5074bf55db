/*
 * Window listener that disposes the frame passed to its constructor when the user asks to close
 * that window.
 */
package cc.bralarel.ic.gui.Other;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class DisposeOnClose extends WindowAdapter {
	JFrame frame;
	public DisposeOnClose(JFrame frame){
		this.frame = frame;
	}
	public void windowClosing(WindowEvent e) {
		frame.dispose();
	}
}
