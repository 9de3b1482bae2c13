package com.miriria.lib.helper;

public class UIHelper {
	/**
	 * Ends the app's process. killSafely true runs pending finalizers and exits the VM with status
	 * 0; false kills the process outright, as the system would.
	 */
	public static void killApp(boolean killSafely) {
		if (killSafely) {
			System.runFinalization();
			System.exit(0);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
