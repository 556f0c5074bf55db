/*
 * Loads property bundles into a static cache shared by all instances and looks up values in them,
 * logging through DebugLogger. Each bundle is loaded once per name when an instance is
 * constructed, and its full contents are logged at that time.
 */
package cc.bralarel.ic.util;

import cc.bralarel.ic.base.DebugLogger;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public final class ReadPropIC {
	private static HashMap bundles = new HashMap();

	public ReadPropIC(String propName) {
		loadBundle(propName);
	}

	public ReadPropIC() {
		loadBundle("cc.bralarel.ic.base.config");
	}

	/**
	 * Always reads from the base config bundle, whatever bundle this instance was built with.
	 */
	public String getProperty(String key) {
		String value = lookup(key, "cc.bralarel.ic.base.config");
		return value;
	}

	public String lookup(String key, String bundle_name) {
		ResourceBundle bundle = (ResourceBundle) bundles.get(bundle_name);
		String value = null;
		if (bundle == null) {
			logMissing(bundle_name + "=========>>> not such value found");
		} else {
			// A missing key makes getString throw; the exception is logged and null is returned,
			// just as when the bundle was never loaded.
			try {
				value = bundle.getString(key);
			} catch (Exception e) {
				logException(e);
				logMissing(bundle_name + "=========>>> not such value found");
			}
		}
		return value;
	}

	public void loadBundle(String propName) {
		if (bundles.get(propName) != null) {
			return;
		}
		// Throws an unchecked exception if no bundle of that name is found, and nothing is cached
		// in that case.
		ResourceBundle bundle = PropertyResourceBundle.getBundle(propName);
		bundles.put(propName, bundle);
		HashMap valueRecorder = new HashMap();
		Enumeration keys = bundle.getKeys();
		String key = null;
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			valueRecorder.put(key, bundle.getString(key));
		}
		logValues(valueRecorder);
	}
	private void logMissing(String key) {
		DebugLogger l = new DebugLogger("cc.bralarel.ic.util.ReadProp");
		l.printMessage(key);
	}
	private void logValues(HashMap values) {
		DebugLogger l = new DebugLogger("cc.bralarel.ic.util.ReadProp");
		l.dumpMap(values);
	}

	private void logException(Exception e) {
		DebugLogger l = new DebugLogger("cc.bralarel.ic.util.ReadProp");
		l.logError(e);
	}

	public static void main(String args[]) {
		if (args.length > 0) {
			ReadPropIC rp = new ReadPropIC(args[0]);
		} else {
			System.out.println("no argument");
		}
	}
}
