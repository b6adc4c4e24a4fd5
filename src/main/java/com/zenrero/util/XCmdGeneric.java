package com.zenrero.util;

import com.eg.EgInstallInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Runs the agent's programs on a remote Windows host, through its admin share and xcmd.exe.
 */
public class XCmdGeneric {

	private String machine;

	public XCmdGeneric(String machine) {
		this.machine = machine;
	}

	private File adminShare() {
		// On a non-Windows JVM the doubled slash collapses, so this names the local directory
		// /machine/admin$ that the tests create.
		return new File("//" + machine + "/admin$");
	}

	public boolean checkForExeOnRemote(String exeName) {
		return new File(adminShare(), exeName).exists();
	}

	/**
	 * Copies a local program to the remote host's admin share, runnable.
	 */
	public boolean copyExeToRemote(String localFile, boolean overwrite) {
		File local = new File(localFile);
		File remote = new File(adminShare(), local.getName());
		try {
			if (overwrite) {
				Files.copy(local.toPath(), remote.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				// Without overwrite, an existing remote file makes the copy throw, and the method
				// returns false.
				Files.copy(local.toPath(), remote.toPath());
			}
			// Returns true only if the execute permission could also be set.
			return remote.setExecutable(true);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return the output of the command run on the remote host, as getExecOutputLines gives it
	 */
	public ArrayList executeRemoteCommand(String cmd) {
		// "\\\\" in source is two backslashes, giving \\machine. The program path is split at
		// spaces like any other argument.
		return EgUtilities.createInstance().getExecOutputLines(EgInstallInfo.getInstallDir() + "/bin/xcmd.exe \\\\" + machine + " " + cmd);
	}
}
