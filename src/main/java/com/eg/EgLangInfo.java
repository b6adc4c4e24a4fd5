package com.eg;

/**
 * Names of perfmon instances in the host's language, as lib/eg_lang_info.ini lists them in its
 * [PERFMON_INSTANCES] section (for instance _Total=_Gesamt).
 */
public class EgLangInfo {

	/**
	 * @return the name under which the instance appears in the host's language, else the name itself
	 */
	public static String getPerfmonInstance(String name) {
		// The file is read again on every call. A missing file, section or key returns the name
		// unchanged.
		String value = new IniFile(EgInstallInfo.getInstallDir() + "/lib/eg_lang_info.ini", false).getValue("PERFMON_INSTANCES", name);
		return value == null ? name : value;
	}
}
