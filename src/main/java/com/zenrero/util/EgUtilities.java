package com.zenrero.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Runs the agent's helper programs.
 */
public class EgUtilities {

	public static EgUtilities createInstance() {
		return new EgUtilities();
	}

	public ArrayList getExecOutputLines(String cmd) {
		// Output is decoded with the platform's default charset.
		return getExecOutputLines(cmd, Charset.defaultCharset().name());
	}

	/**
	 * Runs a command line, split as Windows splits one: double quotes group words, \" is a literal
	 * quote, other backslashes stay.
	 * @return a list whose element 0 is the list of the command's output lines, decoded with the
	 * charset; empty when the command cannot run
	 */
	public ArrayList getExecOutputLines(String cmd, String charset) {
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder arg = new StringBuilder();
		boolean quoted = false, inArg = false;
		for (int i = 0; i < cmd.length(); i++) {
			char c = cmd.charAt(i);
			// A backslash-quote pair adds a literal quote and does not toggle quoting.
			if (c == '\\' && i + 1 < cmd.length() && cmd.charAt(i + 1) == '"') {
				arg.append('"');
				i++;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (c == ' ' && !quoted) {
				if (inArg) {
					args.add(arg.toString());
					arg.setLength(0);
				}
				inArg = false;
				continue;
			} else {
				arg.append(c);
			}
			// A bare quote pair also marks an argument, so a "b c" "" splits into [a, b c, ""].
			inArg = true;
		}
		if (inArg) {
			args.add(arg.toString());
		}
		ArrayList<String> lines = new ArrayList<String>();
		ArrayList<ArrayList<String>> out = new ArrayList<ArrayList<String>>();
		// The outer list always holds exactly this one element, even when the command fails.
		out.add(lines);
		if (args.isEmpty()) {
			return out;
		}
		// Only the program path has its backslashes turned into the platform separator. The
		// arguments keep theirs.
		args.set(0, args.get(0).replace('\\', File.separatorChar));
		try {
			ProcessBuilder pb = new ProcessBuilder(args);
			// The command's error output goes to this JVM's stderr and never into lines.
			pb.redirectError(ProcessBuilder.Redirect.INHERIT);
			Process p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream(), charset));
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
			br.close();
			p.waitFor();
		} catch (Exception e) {
			// On any failure the partial output is dropped, so callers see an empty list. The exit
			// code is never checked.
			lines.clear();
		}
		return out;
	}
}
