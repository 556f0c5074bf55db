/*
 * Writes console lines stamped with the date, a thread name and a class name, and can list a map's
 * entries. Subclasses such as the connection pool inherit it for their logging. debugLog, dumpMap
 * and printMap print only when logMode equals "debug"; printMessage and logException always print.
 */
package cc.bralarel.ic.base;

import cc.bralarel.ic.util.ReadPropIC;

import java.util.Date;
import java.util.HashMap;

public class DebugLogger {
	ReadPropIC props = new ReadPropIC("cc.bralarel.ic.base.config");

	String className = null;

	String threadName = null;

	String logMode = null;

	public DebugLogger() {

		// getClass() gives the runtime subclass, so a ConnPoolIC instance logs as ConnPoolIC, not
		// as DebugLogger.
		className = this.getClass().getName();
		// The name is captured once here, so later calls made from other threads still print this
		// name.
		threadName = Thread.currentThread().getName();

		initLogMode();

	}

	/**
	 * Only the no-argument constructor records a thread name; this one leaves threadName at its
	 * initial value.
	 */
	public DebugLogger(String className) {
		this.className = className;

		initLogMode();

	}

	private void initLogMode() {
		// fixed mode; debug output is only written when this is "debug"
		logMode = "dgfhfgh";
		if (logMode == null) {
			logMode = "debug";
		}
	}

	public void debugLog(String message) {
		if (!logMode.equals("debug"))
			return;
		System.out.print(new Date());
		System.out.print(threadName + ": ");
		System.out.print(className + ": ");
		System.out.println(message);
	}

	public void logError(Exception e) {
		logException(e);
	}

	public void printMessage(String message) {
		System.out.print(new Date());
		System.out.print(threadName + ": ");
		System.out.print(className + ": ");
		System.out.println(message);
	}

	@SuppressWarnings("deprecation")
	public void logException(Exception e) {

		System.out.print(new Date());
		System.out.print(threadName + ": ");
		System.out.print(className + ": ");
		// The prefix goes to System.out but the stack trace goes to System.err, so the two streams
		// may interleave.
		e.printStackTrace();
	}

	/**
	 * Keys and values must be Strings, or the casts below throw ClassCastException. A null map
	 * prints nothing.
	 */
	@SuppressWarnings("unchecked")
	public void dumpMap(HashMap myGroup) {
		if (!logMode.equals("debug"))
			return;
		if (myGroup == null)
			return;

		System.out.print(new Date());
		System.out.print(threadName + ": ");
		System.out.print(className + ": ");
		System.out.print(myGroup.getClass().getName());
		System.out.println(myGroup.hashCode());
		Object[] peerGroupKeys = myGroup.keySet().toArray();

		// Builds the whole listing first so it reaches the console in one println: one
		// "key--->value" line per entry, between two star lines.
		StringBuffer sb = new StringBuffer();
		sb.append("*****************************\n");
		for (int i = 0; i < peerGroupKeys.length; i++) {
			sb.append((String) peerGroupKeys[i]);
			sb.append("--->");
			sb.append((String) myGroup.get((String) peerGroupKeys[i]) + "\n");
		}
		sb.append("*****************************\n");
		System.out.println(sb);
		sb = null;
	}

	/**
	 * Unlike dumpMap, this prints no date and has no null check. Values go through string
	 * concatenation, so they need not be Strings.
	 */
	@SuppressWarnings("unchecked")
	public void printMap(HashMap myGroup) {
		if (!logMode.equals("debug"))
			return;

		System.out.print(threadName + ": ");
		System.out.print(className + ": ");
		System.out.print(myGroup.getClass().getName());
		System.out.println(myGroup.hashCode());
		Object[] peerGroupKeys = myGroup.keySet().toArray();

		System.out.println("*****************************\n");
		for (int i = 0; i < peerGroupKeys.length; i++) {
			System.out.println((String) peerGroupKeys[i] + "--->"
					+ myGroup.get((String) peerGroupKeys[i]));
		}
		System.out.println("*****************************\n");
	}

}
