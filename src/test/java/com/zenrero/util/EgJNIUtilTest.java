/*
 * Runs EgJNIUtil against an English host whose counter values come from the text file named by
 * EG_PERFMON_DATA: each "path=value" line gives one counter, and "\\egremotetest" paths belong to
 * the remote host. The install folder is laid out once for the class. Before each test the data is
 * rewritten and a new EgJNIUtil built, and after it stop() is called, so query state never carries
 * from one test to the next.
 */
package com.zenrero.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EgJNIUtil on an English host: the stand-in native library and helper programs of stubs/, on
 * the host data file named by EG_PERFMON_DATA.
 */
public class EgJNIUtilTest {

	static final String HOST = "egremotetest";
	/**
	 * "Processor=Prozessor" gives the name pair that translatesAndReplacesNames expects.
	 */
	static final String[] DATA = {
		"\\Processor(_Total)\\% Processor Time=12.5",
		"\\Processor(_Total)\\% Idle Time=87.5",
		"\\Processor(0)\\% Processor Time=10",
		"\\Memory\\Available MBytes=2048",
		"\\Process(svchost)\\ID Process=10",
		"\\Process(svchost#1)\\ID Process=11",
		"\\Process(svchost#2)\\ID Process=12",
		"\\Process(discintReal)\\ID Process=13",
		"\\Network Interface(eth0)\\Bytes Total/sec=5",
		"\\\\" + HOST + "\\Memory\\Available MBytes=1024",
		"\\\\" + HOST + "\\Process(java)\\ID Process=4711",
		"\\\\" + HOST + "\\Process(java#1)\\ID Process=4712",
		"\\\\" + HOST + "\\Process(_Total)\\ID Process=0",
		"\\\\" + HOST + "\\Network Interface(eth1)\\Bytes Total/sec=6",
		"Processor=Prozessor",
	};
	static final String[] PROCESSOR_INSTANCES = {"_Total", "0"};
	static final String[] PROCESSOR_COUNTERS = {"% Processor Time", "% Idle Time"};

	@ClassRule
	public static TemporaryFolder install = new TemporaryFolder();

	EgJNIUtil util;

	@BeforeClass
	public static void layOutInstall() throws Exception {
		// Set before any test builds EgJNIUtil, so that the host is taken as English.
		System.setProperty("user.language", "en");
		layOut(install.getRoot());
	}

	/** Makes root the install directory, with the helper programs of stubs/eg/bin. */
	static void layOut(File root) throws Exception {
		System.setProperty("eg.install.dir", root.getPath());
		// The link target is made absolute, so it resolves whatever the temp folder is.
		// createSymbolicLink fails if bin already exists, so each root is laid out only once.
		Files.createSymbolicLink(new File(root, "bin").toPath(), new File("stubs/eg/bin").getAbsoluteFile().toPath());
	}

	static void write(String... lines) throws Exception {
		// Replaces the whole data file. With EG_PERFMON_DATA unset, new File(null) throws
		// NullPointerException.
		Files.write(new File(System.getenv("EG_PERFMON_DATA")).toPath(), Arrays.asList(lines));
	}

	@Before
	public void setUp() throws Exception {
		// Some tests rewrite the data, so the full set is restored each time.
		write(DATA);
		util = new EgJNIUtil();
	}

	@After
	public void tearDown() {
		util.stop();
	}

	@Test
	public void readsLocalCountersOfAnObject() {
		assertArrayEquals(new double[] {2048, -5.0}, util.getCounterValue("Memory", new String[] {"Available MBytes", "Committed Bytes"}), 0);
	}

	@Test
	public void readsLocalCountersPerInstance() {
		double[][] values = util.getCounterValue("Processor", PROCESSOR_INSTANCES, PROCESSOR_COUNTERS, true);
		assertArrayEquals(new double[] {12.5, 87.5}, values[0], 0);
		assertArrayEquals(new double[] {10, -5.0}, values[1], 0);
	}

	@Test
	public void readsARemoteHostsCounters() {
		assertArrayEquals(new double[] {1024, -5.0}, util.getCounterValue("Memory", new String[] {"Available MBytes", "Committed Bytes"}, HOST, "perfmon"), 0);
		// Asking through "wmi" instead of "perfmon" is expected to give null.
		assertNull(util.getCounterValue("Memory", new String[] {"Available MBytes"}, HOST, "wmi"));
	}

	@Test
	public void readsARemoteHostsCountersPerInstance() {
		double[][] values = util.getCounterValue("Process", new String[] {"java", "_Total"}, new String[] {"ID Process"}, HOST, "perfmon");
		assertEquals(4711, values[0][0], 0);
		assertEquals(0, values[1][0], 0);
	}

	@Test
	public void readsAllCountersOfAllInstancesCounterByCounter() {
		// Rows are counters and columns are instances. "% Idle Time" has no "Processor(0)" line,
		// so values[1] is {87.5, -5.0}.
		double[][] values = util.getAllCounterValues("localhost", "Processor", PROCESSOR_INSTANCES, PROCESSOR_COUNTERS, 0);
		assertArrayEquals(new double[] {12.5, 10}, values[0], 0);
		assertArrayEquals(new double[] {87.5, -5.0}, values[1], 0);
		values = util.getAllCounterValues(HOST, "Process", new String[] {"java", "_Total"}, new String[] {"ID Process"}, 0);
		assertArrayEquals(new double[] {4711, 0}, values[0], 0);
	}

	@Test
	public void reusesTheQueryUntilStoppedOrTheCountersChange() throws Exception {
		String[] total = {"_Total"}, counters = {"% Processor Time"};
		util.getCounterValue("Processor", total, counters);
		long query = util.l_qh;
		String changed = DATA[0].replace("12.5", "50");
		write(changed, DATA[1]);
		assertEquals(50, util.getCounterValue("Processor", total, counters)[0][0], 0);
		assertEquals(query, util.l_qh);

		util.stop();
		assertEquals(-1, util.l_qh);
		assertEquals(50, util.getCounterValue("Processor", total, counters)[0][0], 0);
		assertNotEquals(query, query = util.l_qh);

		assertArrayEquals(new double[] {50, 87.5}, util.getCounterValue("Processor", total, PROCESSOR_COUNTERS)[0], 0);
		assertNotEquals(query, util.l_qh);

		write(changed);
		assertArrayEquals(new double[] {50, -5.0}, util.getCounterValue("Processor", total, PROCESSOR_COUNTERS)[0], 0);
		assertEquals(-1, util.l_qh);
		assertArrayEquals(new double[] {50, -5.0}, util.getCounterValue("Processor", total, PROCESSOR_COUNTERS)[0], 0);
		assertNotEquals(-1, util.l_qh);
	}

	@Test
	public void discoversInstancesLocally() {
		// "discintReal" has a Process line but is not expected among the instances.
		assertArrayEquals(new String[] {"svchost", "svchost#1", "svchost#2"}, EgJNIUtil.discoverInstances("Process"));
		assertArrayEquals(new String[] {"eth0"}, EgJNIUtil.discoverInstances("Network Interface"));
	}

	@Test
	public void discoversInstancesOnARemoteHost() throws Exception {
		// This matches the share that XCmdGeneric builds as "//egremotetest/admin$", since
		// java.io.File folds the doubled slash into "/egremotetest/admin$".
		File share = new File("/" + HOST + "/admin$");
		assertTrue(share.mkdirs());
		try {
			assertArrayEquals(new String[] {"java", "java#1"}, EgJNIUtil.discoverPdhInstances("Process", HOST));
			// Discovery is expected to have copied the helper onto the share and made it
			// executable.
			assertTrue(new File(share, "discintreal.exe").canExecute());
			assertArrayEquals(new String[] {"java", "java#1", "_Total"}, EgJNIUtil.discoverPdhInstancesWithTotal("Process", HOST));
			assertArrayEquals(new String[] {"eth1"}, EgJNIUtil.discoverPdhInstances("Network Interface", HOST));
		} finally {
			// The file is deleted first, then the share, then its parent, because File.delete
			// removes only empty directories.
			new File(share, "discintreal.exe").delete();
			share.delete();
			share.getParentFile().delete();
		}
	}

	@Test
	public void checksHostAvailability() {
		assertTrue(EgJNIUtil.isHostAvailable("localhost"));
		assertTrue(EgJNIUtil.isHostAvailable(HOST));
		assertFalse(EgJNIUtil.isHostAvailable("nosuchhost"));
	}

	@Test
	public void translatesAndReplacesNames() {
		assertEquals("Prozessor", EgJNIUtil.getNativeStrings("Processor"));
		assertArrayEquals(new String[] {"Prozessor", "Memory"}, EgJNIUtil.getNativeStrings(new String[] {"Processor", "Memory"}));
		// Each space is replaced by '~': "% Processor Time" becomes "%~Processor~Time".
		assertEquals("%~Processor~Time", EgJNIUtil.replacePerfmonStrings("% Processor Time"));
	}

	@Test
	public void answersTheOtherNatives() throws Exception {
		// The object name is given in lower case here and still finds the Processor counters.
		assertArrayEquals(PROCESSOR_COUNTERS, EgJNIUtil.discoverCounters("processor"));
		assertArrayEquals(PROCESSOR_INSTANCES, EgJNIUtil.discoverInstancesJNI("Processor"));
		assertEquals(Runtime.getRuntime().availableProcessors(), EgJNIUtil.getProcessors());
		assertTrue(EgJNIUtil.getTotalPhysicalMemory() > 0);
		assertTrue(ManagementFactory.getRuntimeMXBean().getName().startsWith(EgJNIUtil.getPidValue() + "@"));
		assertArrayEquals(new int[] {1, 0}, EgJNIUtil.isServiceRunning(new String[] {"java", "nosuchservice"}, "localhost"));

		File lacking = install.newFile();
		// Counters not found in the data are written to this file, so only "\Memory\Committed
		// Bytes" appears, while 2048 still comes back for the one that was found.
		EgJNIUtil.setOutputFile(lacking.getPath());
		assertArrayEquals(new double[] {-5.0, 2048}, util.getCounterValue("Memory", new String[] {"Committed Bytes", "Available MBytes"}), 0);
		assertEquals(Arrays.asList("\\Memory\\Committed Bytes"), Files.readAllLines(lacking.toPath()));
	}
}
