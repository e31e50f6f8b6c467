/*
 * Set once, at class load, from whether the os.name property starts with Windows.
 */
package com.fenvevo.pub;

public class OsInfo {
	public static final boolean isWindows = System.getProperty("os.name")
			.startsWith("Windows");
}
