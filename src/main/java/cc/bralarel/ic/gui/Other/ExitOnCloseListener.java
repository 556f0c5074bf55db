/*
 * Ends the JVM with status 0 as soon as an attached window starts closing.
 */
package cc.bralarel.ic.gui.Other;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitOnCloseListener extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}
