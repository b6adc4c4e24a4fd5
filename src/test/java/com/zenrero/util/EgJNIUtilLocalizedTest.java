/*
 * Checks EgJNIUtil against German counter names. The host data file holds English=German name
 * pairs and counter paths spelled in German, and each call is expected to answer with the English
 * names it was given. The static install folder and lang ini are laid out once for the class; the
 * data file is rewritten and the EgJNIUtil rebuilt before each test.
 */
package com.zenrero.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EgJNIUtil on a German host (lib/eg_lang_info.ini: UI Language code DEU) whose counters have
 * German names; it runs in a JVM of its own, as EgJNIUtil reads the language once per JVM.
 */
public class EgJNIUtilLocalizedTest {

	static final String HOST = "egremotetest";
	/**
	 * Lines without a leading backslash pair an English name with its German one.
	 * "\\egremotetest\..." lines hold the remote host's values.
	 */
	static final String[] DATA = {
		"Processor=Prozessor",
		"% Processor Time=Prozessorzeit (%)",
		"% Idle Time=Leerlaufzeit (%)",
		"Memory=Speicher",
		"Available MBytes=Verfuegbare MB",
		"Primary Language Code=ENU",
		"\\Speicher\\Verfuegbare MB=2048",
		"\\\\" + HOST + "\\Speicher\\Verfuegbare MB=1024",
		"\\Prozessor(_Total)\\Prozessorzeit (%)=12.5",
		"\\Prozessor(_Total)\\Leerlaufzeit (%)=87.5",
		"\\Prozessor(0)\\Prozessorzeit (%)=10",
		"\\\\" + HOST + "\\Prozessor(_Total)\\Prozessorzeit (%)=3",
	};

	@ClassRule
	public static TemporaryFolder install = new TemporaryFolder();

	EgJNIUtil util;

	@BeforeClass
	public static void layOutInstall() throws Exception {
		// Sets eg.install.dir and links bin/, as the English test does. The extra folders hold the
		// saved OS info and the language ini.
		EgJNIUtilTest.layOut(install.getRoot());
		install.newFolder("agent", "config");
		install.newFolder("lib");
		// Only [OS_INFO] is written; the tests expect DEU and de_DE from it.
		Files.write(new File(install.getRoot(), "lib/eg_lang_info.ini").toPath(),
				Arrays.asList("[OS_INFO]", "UI Language code=DEU", "User locale=de_DE"));
	}

	@Before
	public void setUp() throws Exception {
		EgJNIUtilTest.write(DATA);
		util = new EgJNIUtil();
	}

	@After
	public void tearDown() {
		util.stop();
	}

	@Test
	public void readsCountersThroughTheHostsPaths() {
		String[] instances = {"_Total", "0"}, counters = {"% Processor Time", "% Idle Time"};
		String[] memory = {"Available MBytes", "Committed Bytes"};
		// No path exists for "Committed Bytes", so its slot reads -5.0, while the German path
		// "\Speicher\Verfuegbare MB" gives 2048.
		assertArrayEquals(new double[] {2048, -5.0}, util.getCounterValue("Memory", memory), 0);
		double[][] values = util.getCounterValue("Processor", instances, counters);
		assertArrayEquals(new double[] {12.5, 87.5}, values[0], 0);
		assertArrayEquals(new double[] {10, -5.0}, values[1], 0);
		assertArrayEquals(new double[] {1024, -5.0}, util.getCounterValue("Memory", memory, HOST, "perfmon"), 0);
		assertArrayEquals(new double[] {3, -5.0}, util.getCounterValue("Processor", new String[] {"_Total"}, counters, HOST, "perfmon")[0], 0);

		// This result is counter-major: row 0 is "% Processor Time" across _Total and 0, giving
		// {12.5, 10}.
		values = util.getAllCounterValues("localhost", "Processor", instances, counters, 0);
		assertArrayEquals(new double[] {12.5, 10}, values[0], 0);
		assertArrayEquals(new double[] {87.5, -5.0}, values[1], 0);
		assertArrayEquals(new double[] {3}, util.getAllCounterValues(HOST, "Processor", new String[] {"_Total"}, counters, 0)[0], 0);
	}

	@Test
	public void findsTheLanguagesAndTheLocale() throws Exception {
		assertEquals("DEU", EgJNIUtil.getUserLanguage());
		File saved = new File(install.getRoot(), "agent/config/eg_osinfo.ini");
		// Deleting the saved OS info makes getOSLanguage read "Primary Language Code" from the
		// data.
		saved.delete();
		assertEquals("ENU", EgJNIUtil.getOSLanguage());
		EgJNIUtilTest.write("Primary Language Code=FRA");
		assertEquals("ENU", EgJNIUtil.getOSLanguage());
		assertEquals("ENU", new IniFile2(saved.getPath()).getValue("OSINFO", "Language"));
		assertEquals("de_DE", EgJNIUtil.getLocale());
	}

	@Test
	public void mapsCounterNamesToTheHostsLanguage() throws Exception {
		assertEquals("Prozessorzeit (%)", EgJNIUtil.getLocalePerfmon("% Processor Time"));
		assertNull(EgJNIUtil.getLocalePerfmon("No Such Counter"));
		assertEquals("Prozessorzeit (%)", EgJNIUtil.getLocalePerfmonHash("localhost").get("% Processor Time"));
		// After the data file is emptied, the same German name is still expected.
		EgJNIUtilTest.write();
		assertEquals("Prozessorzeit (%)", EgJNIUtil.getLocalePerfmon("% Processor Time"));
	}
}
