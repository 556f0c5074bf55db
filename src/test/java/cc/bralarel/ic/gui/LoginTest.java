/*
 * Checks that the shipped database fails the licence check and that the register form shows its
 * default texts, then walks a login: choosing a department selects its user, a wrong password
 * leaves an error in the status label, and the right one closes the login frame and opens
 * MainWindow on the stock panel.
 */
package cc.bralarel.ic.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bralarel.ic.IcServer;
import cc.bralarel.ic.gui.StockMana.StockPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;

import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {

	@BeforeClass
	public static void server() throws Exception {
		IcServer.start();
	}

	@Test
	public void shippedDatabaseHoldsTheLicenceGate() {
		assertFalse(Login.checkLicense());
		RegisterFrame register = new RegisterFrame();
		ArrayList texts = new ArrayList();
		collectTexts(register.frame.getContentPane(), texts);
		assertTrue(texts.contains("公司名称"));
		assertTrue(texts.contains("0000-00000000"));
		register.frame.dispose();
	}

	@Test
	public void loginChecksPasswordThenOpensMainWindow() {
		Login login = new Login();
		assertTrue(login.frame.isVisible());
		login.deptBox.setSelectedItem("管理部");
		// Selecting 管理部 is expected to fill nameBox and select admin.
		assertEquals("admin", login.nameBox.getSelectedItem());
		login.passwordField.setText("wrong");
		login.loginButton.doClick();
		assertEquals("密码不正确,请重新输入!", login.statusLabel.getText());
		login.passwordField.setText("admin");
		login.loginButton.doClick();
		assertFalse(login.frame.isDisplayable());
		assertTrue(MainWindow.frame.isVisible());
		assertEquals("admin", MainWindow.userName);
		assertTrue(MainWindow.centerPanel instanceof StockPanel);
	}

	/**
	 * Gathers the text of every JTextField below the container, depth first in component order.
	 */
	static void collectTexts(Container c, ArrayList texts) {
		for (Component child : c.getComponents()) {
			// JTextField is itself a Container, so it is tested first; otherwise text fields would
			// be searched for children and their text never recorded.
			if (child instanceof JTextField) {
				texts.add(((JTextField) child).getText());
			} else if (child instanceof Container) {
				collectTexts((Container) child, texts);
			}
		}
	}
}
