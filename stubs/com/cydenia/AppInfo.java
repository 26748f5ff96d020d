/*
 * Stand-in for the CydeNia engine, served nowhere: the running app's facts the plug-in reads.
 */
package com.cydenia;

public class AppInfo {
	/** Set when the engine attaches a plug-in. */
	public static String packageName;
}
