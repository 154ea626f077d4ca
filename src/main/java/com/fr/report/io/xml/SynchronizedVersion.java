/*
 * Keeps one version number per thread, 6.2 by default, in a static Hashtable keyed by Thread;
 * getSynchronizedVersion creates the entry on first request.
 */
package com.fr.report.io.xml;

import java.util.Hashtable;

public class SynchronizedVersion {
	private static Hashtable threadStyleHash = new Hashtable();

	public static SynchronizedVersion getSynchronizedVersion(Thread thread) {
		SynchronizedVersion ts = (SynchronizedVersion) threadStyleHash.get(thread);
		if (ts == null) {
			ts = new SynchronizedVersion();
			threadStyleHash.put(thread, ts);
		}
		return ts;
	}

	/**
	 * An entry stays in the table until it is removed here, keeping its Thread referenced.
	 */
	public static SynchronizedVersion removeSynchronizedVersion(Thread thread) {
		return (SynchronizedVersion) threadStyleHash.remove(thread);
	}

	private double version = 6.2;

	private SynchronizedVersion() {
	}

	synchronized public double getVersion() {
		return this.version;
	}

	synchronized public void setVersion(double version) {
		this.version = version;
	}

}
