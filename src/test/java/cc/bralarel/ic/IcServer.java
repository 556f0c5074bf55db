package cc.bralarel.ic;

import cc.bralarel.ic.gui.MainWindow;
import cc.bralarel.ic.util.DataType;
import cc.bralarel.ic.util.DbQuery;
import cc.bralarel.ic.util.SqlBuilderUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Starts the IC data server once per test JVM the way the README does: DataServer.Start in a copy
 * of src/main/ic, which runs runServer.bat, NextVal.bat and runMain.bat. The login process it
 * opens (the registration window, since the licence gate holds) is ended; the server stays up.
 */
public final class IcServer {
	public static File dir;

	public static synchronized File start() throws Exception {
		if (dir != null) {
			return dir;
		}
		dir = Files.createTempDirectory("ic-run").toFile();
		for (File f : new File("src/main/ic").listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
		ProcessBuilder pb = new ProcessBuilder("java", "cc.bralarel.ic.gui.DataServer.Start").directory(dir);
		pb.environment().put("CLASSPATH", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		pb.environment().put("PATH", "." + File.pathSeparator + System.getenv("PATH"));
		pb.inheritIO().start().waitFor();
		long end = System.currentTimeMillis() + 90000;
		while (!read("NextVal.txt").contains("已经启动") || !loginProcess().findAny().isPresent()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("data server did not start: " + read("runServer.txt"));
			}
			Thread.sleep(500);
		}
		loginProcess().forEach(ProcessHandle::destroy);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				Class.forName("org.hsqldb.jdbcDriver");
			} catch (ClassNotFoundException e) {
				return;
			}
			try (Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:9001", "sa", "")) {
				c.createStatement().execute("SHUTDOWN");
			} catch (Exception e) {
				// the server is gone already
			}
		}));
		return dir;
	}

	static Stream<ProcessHandle> loginProcess() {
		return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("cc.bralarel.ic.gui.Login"));
	}

	public static String read(String name) throws Exception {
		File f = new File(dir, name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Logs in as the named user with the given rights, as MainWindow does after the login. */
	public static void user(String name, String rights) {
		new DataType();
		MainWindow.userName = name;
		MainWindow.userRights.clear();
		MainWindow.userRights.add(rights);
	}

	public static void sql(String... statements) {
		for (String s : statements) {
			new SqlBuilderUtil().runUpdate(s);
		}
	}

	/** The one column of the first row of a query (HSQLDB 1.7.1 names a plain column by itself, not its alias). */
	public static String value(String sql) {
		java.util.HashMap row = DbQuery.queryRow(sql);
		return row.isEmpty() ? null : (String) row.values().iterator().next();
	}

	public static Component find(Container c, Class type, String name) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void click(Container c, String button) {
		((JButton) find(c, JButton.class, button)).doClick();
	}

	public static void type(Container c, String field, String text) {
		((JTextField) find(c, JTextField.class, field)).setText(text);
	}

	/** The newest visible window holding a button of that name. */
	public static JFrame window(String button) {
		Frame[] frames = Frame.getFrames();
		for (int i = frames.length - 1; i >= 0; i--) {
			if (frames[i].isVisible() && frames[i] instanceof JFrame && find(frames[i], JButton.class, button) != null) {
				return (JFrame) frames[i];
			}
		}
		return null;
	}
}
