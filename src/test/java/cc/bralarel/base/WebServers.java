package cc.bralarel.base;

import java.net.Socket;

/**
 * The web beans' hosts for tests: MariaDB with the crm and vhost databases, loaded as .ci/run does,
 * and the next-id server SAppServerStarter, started here in the test JVM unless it already runs.
 */
public final class WebServers {
	static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		started = true;
		Thread server = new Thread(() -> {
			try {
				SAppServerStarter.main(new String[0]);
			} catch (Exception e) {
				// already running in another process
			}
		});
		server.setDaemon(true);
		server.start();
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("localhost", SAppServerStarter.PORT)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}
}
