/*
 * Extends IniFile so values can be set and written back. Sections and keys stay in LinkedHashMap
 * order, so a file is saved in the order it was read, with new entries after. Only what IniFile
 * kept is written: lines outside a section, or with no '=' after the first character, are dropped.
 */
package com.zenrero.util;

import com.eg.IniFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file that can be changed and written back.
 */
public class IniFile2 extends IniFile {

	public IniFile2(String fileName) {
		this(fileName, false);
	}

	/**
	 * @param create whether a missing file is to be created
	 */
	public IniFile2(String fileName, boolean create) {
		super(fileName, create);
	}

	/**
	 * Creates the section when it is absent. A key that already exists keeps its place in the
	 * order and takes the new value.
	 */
	public void setValue(String section, String key, String value) {
		LinkedHashMap<String, String> values = sections.get(section);
		if (values == null) {
			values = new LinkedHashMap<String, String>();
			sections.put(section, values);
		}
		values.put(key, value);
	}

	/**
	 * Replaces the whole file. Each section is written as "[name]" and then its "key=value" lines,
	 * each ended by "\n".
	 */
	public void saveFile() throws IOException {
		Writer w = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
		try {
			for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet()) {
				w.write("[" + section.getKey() + "]\n");
				for (Map.Entry<String, String> value : section.getValue().entrySet()) {
					w.write(value.getKey() + "=" + value.getValue() + "\n");
				}
			}
		} finally {
			w.close();
		}
	}
}
