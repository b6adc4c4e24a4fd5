package com.eg;

/**
 * Where the agent is installed.
 */
public class EgInstallInfo {

	/**
	 * @return the agent's install directory, from the system property eg.install.dir
	 */
	public static String getInstallDir() {
		// Null when the property is unset; paths built on it then start with "null".
		return System.getProperty("eg.install.dir");
	}
}
