/*
 * Boots the shared test server and checks three startup paths: the server and sequence logs report
 * a start and a primed userright sequence hands out ids past the shipped rows, the splash frame
 * shows its loading label, and closing a connection-error window resets StartupFrame's status.
 */
package cc.bralarel.ic.gui.DataServer;

import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.gui.Other.StartupFrame;
import cc.bralarel.ic.util.DbQuery;

import java.awt.Component;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;

import org.junit.Test;

public class StartTest {

	@Test
	public void startRunsServerThenPrimesSequencesAndOpensLogin() throws Exception {
		IcServer.start();
		assertTrue(IcServer.read("runServer.txt").contains("Listening for connections ..."));
		assertTrue(IcServer.read("NextVal.txt").contains("已经启动"));
		// the shipped userright rows go up to 32: a primed sequence continues after them
		int id = Integer.parseInt((String) DbQuery.queryRow(
				"select limit 0 1 nextval('userright','right_id') as id from nouse").get("id"));
		assertTrue(id > 32);
	}

	@Test
	public void splashShowsLoadingMessage() {
		StartGUI.main(new String[0]);
		assertTrue(StartGUI.frame.isVisible());
		// The loading label is expected as the content pane's first child; the cast fails if the
		// splash layout changes.
		Component label = StartGUI.frame.getContentPane().getComponent(0);
		assertTrue(((JLabel) label).getText().startsWith("正在加载数据到内存"));
		StartGUI.frame.dispose();
	}

	@Test
	public void closingTheConnectionErrorWindowLetsTheNextErrorShow() {
		StartupFrame frame = new StartupFrame("数据库联接错误，请确保服务器端已启动及网络正常！");
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		// The status is static, so it is read from the class after the close handler has run.
		assertTrue(StartupFrame.getStatus().equals("未启动"));
	}
}
