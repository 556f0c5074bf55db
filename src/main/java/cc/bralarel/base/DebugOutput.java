/*
 * Writes debug lines to standard output, each prefixed by the current date, a thread name and a
 * class name. It has overloads for strings, ints, exceptions, maps and DOM documents, and each one
 * builds on the shared head prefix.
 */
package cc.bralarel.base;

import cc.bralarel.util.XmlTool;

import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;

public class DebugOutput {

	String className = null;

	/**
	 * The thread name is captured when the object is built, not when it prints, so output from
	 * another thread still shows the creating thread.
	 */
	String threadName = null;

	public DebugOutput() {
		// This uses the runtime class, so a subclass prints its own name.
		className = this.getClass().getName();
		threadName = Thread.currentThread().getName();
	}

	public DebugOutput(String className) {
		this.className = className;
		threadName = Thread.currentThread().getName();
	}

	/**
	 * The prefix is printed without a newline, so each caller must finish the line itself.
	 */
	private void head() {
		System.out.print(new Date());
		System.out.print(" " + threadName + ": ");
		System.out.print(className + ": ");
	}

	public void dout(String message) {
		head();
		System.out.println(message);
	}

	public void derr(String message) {
		head();
		System.err.println(message);
	}

	/**
	 * The prefix goes to System.out, but printStackTrace() writes to System.err, so the two may
	 * appear apart.
	 */
	public void dout(Exception e) {
		head();
		e.printStackTrace();
	}

	public void dout(int i) {
		dout(String.valueOf(i));
	}

	public void dout(HashMap myGroup) {
		// A null map prints nothing, not even the prefix.
		if (myGroup == null)
			return;
		head();
		System.out.println(myGroup.getClass().getName() + myGroup.hashCode());
		StringBuffer sb = new StringBuffer();
		sb.append("*****************************\n");
		Object[] keys = myGroup.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			// The pairs come out in the map's keySet iteration order.
			sb.append(keys[i] + "--->" + myGroup.get(keys[i]) + "\n");
		}
		sb.append("*****************************\n");
		System.out.println(sb);
	}

	public void dout2(HashMap myGroup) {
		if (myGroup == null)
			return;
		head();
		System.out.println(myGroup.getClass().getName() + myGroup.hashCode());
		Object[] keys = myGroup.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			System.out.println(keys[i] + "--->" + myGroup.get(keys[i]));
		}
	}

	public void dout(Document doc) {
		head();
		try {
			XmlTool.write(doc, System.out);
			System.out.println();
		} catch (Exception e) {
			// A write failure is reported through the exception overload, after a prefix has
			// already been printed.
			dout(e);
		}
	}
}
