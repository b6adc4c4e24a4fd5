package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

/**
 * Reads an INI file: [section] lines, then key=value lines. A missing file reads as empty.
 */
public class IniFile {

	protected String fileName;
	/**
	 * Linked maps keep sections and keys in file order, so IniFile2.saveFile writes them back in
	 * the order they were read.
	 */
	protected LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	/**
	 * @param create whether a missing file is to be created
	 */
	public IniFile(String fileName, boolean create) {
		this.fileName = fileName;
		File f = new File(fileName);
		try {
			if (create && !f.exists()) {
				f.createNewFile();
			}
			if (!f.exists()) {
				return;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			try {
				LinkedHashMap<String, String> section = null;
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					// A line is tested as a section header before it is tested as a key, so
					// "[a=b]" starts a section. Lines before the first section, lines without '='
					// and lines starting with '=' are dropped.
					int eq = line.indexOf('=');
					if (line.startsWith("[") && line.endsWith("]")) {
						section = new LinkedHashMap<String, String>();
						// A repeated section header replaces the earlier section and all its keys.
						// A repeated key keeps its last value.
						sections.put(line.substring(1, line.length() - 1).trim(), section);
					} else if (section != null && eq > 0) {
						section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			// On a read error the sections read so far are kept.
			e.printStackTrace();
		}
	}

	/**
	 * @return the value of key in section, or null where either is absent
	 */
	public String getValue(String section, String key) {
		LinkedHashMap<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}
}
