/*
 * Checks LogFileReader, which reads a file's lines from a byte offset and reports, through
 * getFileSize, the offset at which the next reader should resume. The tests cover the BOM, CRLF
 * and LF line ends, a byte window on the read, the charset given or probed with "none", closing
 * the file on empty input, and char-by-char reads from the middle of a line.
 */
package com.zenrero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogFileReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(byte[] bytes) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), bytes);
		return f;
	}

	@Test
	public void readsTheLinesAddedSinceTheSavedOffset() throws Exception {
		File f = write("\uFEFFline 0\r\nline 1\nline 2\n".getBytes("UTF-8"));
		LogFileReader reader = new LogFileReader(f.getPath(), 0);
		assertEquals(Arrays.asList("line 0", "line 1", "line 2"), reader.readAllLines());
		long offset = reader.getFileSize();
		assertEquals(f.length(), offset);

		Files.write(f.toPath(), "line 3\r\nline 4".getBytes("UTF-8"), StandardOpenOption.APPEND);
		reader = new LogFileReader(f, offset);
		assertEquals("line 3", reader.readLine());
		assertEquals("line 4", reader.readLine());
		assertEquals(null, reader.readLine());
		// Starting at the end of the file gives an empty list.
		assertEquals(Arrays.asList(), new LogFileReader(f, reader.getFileSize()).readAllLinesUTF16());
	}

	@Test
	public void readsOnlyTheWindowAndResumesFromItsEnd() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 26; i++) {
			// Each line is "line NNN\r\n", 10 bytes long, so the 26 lines make 260 bytes.
			text.append(String.format("line %03d\r\n", i));
		}
		File f = write(text.toString().getBytes("UTF-8"));
		assertEquals(260, f.length());

		// A 50-byte window holds exactly 5 lines, and getFileSize reports 50, the end of the
		// window, not 260.
		LogFileReader reader = new LogFileReader(f.getPath(), 0, 50, "none");
		assertEquals(5, reader.readAllLines().size());
		assertEquals(50, reader.getFileSize());

		reader = new LogFileReader(f.getPath(), reader.getFileSize(), 1000, "none");
		assertEquals("line 005", reader.readLine());
		assertEquals(260, reader.getFileSize());
	}

	@Test
	public void decodesWithTheGivenCharsetOrAProbedBOM() throws Exception {
		File latin = write("Grüße\n".getBytes("ISO-8859-1"));
		assertEquals("Grüße", new LogFileReader(latin.getPath(), 0, "ISO-8859-1").readLine());

		File bom = write("\uFEFFGrüße\n".getBytes("UTF-8"));
		// "none" makes the reader probe for a BOM, and it is expected to pick UTF-8 as encode.
		LogFileReader reader = new LogFileReader(bom.getPath(), 0, "none");
		assertTrue(reader.checkForBOM(bom.getPath(), "UTF-8"));
		assertFalse(reader.checkForBOM(latin, "UTF-8"));
		assertEquals("UTF-8", reader.encode);
		assertEquals("Grüße", reader.readLine());

		File empty = write(new byte[0]), emptyLine = write("\nline 1\n".getBytes("UTF-8"));
		new LogFileReader(empty.getPath(), 0);
		new LogFileReader(emptyLine, 0);
		assertEquals(0, handlesOpenOn(empty) + handlesOpenOn(emptyLine));
	}

	private static int handlesOpenOn(File f) throws Exception {
		int open = 0;
		// /proc/self/fd lists this process's open files, so this check works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(f.getCanonicalFile())) open++;
		}
		return open;
	}

	@Test
	public void readsCharByCharFromTheOffset() throws Exception {
		File f = write("line 0\r\nline 1".getBytes("UTF-8"));
		LogFileReader reader = new LogFileReader(f.getPath(), 11);
		assertEquals('e', reader.read());
		assertEquals(' ', reader.read());
		assertEquals('1', reader.read());
		assertEquals(-1, reader.read());

		assertEquals(-1, new LogFileReader(f.getPath(), 100).read());

		reader = new LogFileReader(f.getPath(), 8);
		Files.write(f.toPath(), "line".getBytes("UTF-8"));
		// The file is cut to 4 bytes after the reader was opened, yet getFileSize still reports
		// 14, the length when it was opened, and read gives -1.
		assertEquals(14, reader.getFileSize());
		assertEquals(-1, reader.read());
	}
}
