/*
 * Reads the part of a log file between a start byte offset and a recorded end size, decodes it in
 * one pass into a char array, and hands it out as lines or single characters. The constructors
 * choose the charset and store both offsets. The first call to readLine, readAllLines, read or
 * getFileSize triggers fillBuffer, and buf_pos then walks forward through buffer up to buf_end.
 * getFileSize returns the offset a later reader can pass back as its start.
 */
package com.zenrero.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class LogFileReader {

	private char buffer[];
	/**
	 * buf_pos is the index of the next char to hand out, and buf_end is the count of valid decoded
	 * chars; readLine and read share both.
	 */
	private int buf_pos = 0;
	private int buf_end = 0;
	/**
	 * Byte offset where reading starts.
	 */
	private long oldFileSize = 0;
	public long newFileSize = 0;
	private File logFile = null;
	/**
	 * Set only after a successful decode, so later calls never re-read the file even if it has
	 * grown.
	 */
	private boolean buffFilled = false;
	/**
	 * True only for the four-argument constructor, which stops the read at a caller-given end
	 * instead of the file's current length.
	 */
	private boolean isReadPartialContent = false;
	
	
	/**
	 * "none" means no charset was chosen, so fillBuffer decodes with the platform default.
	 */
	public String encode = "none";

	public LogFileReader(String filename, long filePointer, long newFilePointer, String encoding) throws FileNotFoundException {
		this.isReadPartialContent = true;
		if(encoding.equalsIgnoreCase("none")){
			if(checkForBOM(filename, "UTF-8")) {
				encode = "UTF-8";
			}
			
		}else {
			encode = encoding;
		}
		this.oldFileSize = filePointer;
		logFile = new File(filename);
		
		if (logFile.exists()) {
			long lastFilePointer = logFile.length();
			// A requested end past the file is clamped: asking for 5000 on a 3000-byte file reads
			// up to 3000.
			if(lastFilePointer < newFilePointer){
				newFilePointer = lastFilePointer;
			}
			newFileSize = newFilePointer;
		} else {
			throw new FileNotFoundException();
		}
	}
	public LogFileReader(String filename, long filePointer, String encoding) throws FileNotFoundException {
		if(encoding.equalsIgnoreCase("none")){
			if(checkForBOM(filename, "UTF-8")) {
				encode = "UTF-8";
			}
			
		}else {
			encode = encoding;
		}
		this.oldFileSize = filePointer;
		logFile = new File(filename);
		if (logFile.exists()) {
			newFileSize = logFile.length();
		} else {
			throw new FileNotFoundException();
		}
	}
	public LogFileReader(String filename, long filePointer) throws FileNotFoundException {
		// Without an encoding argument, UTF-8 is used only when the first line starts with a BOM.
		if(checkForBOM(filename, "UTF-8")) encode = "UTF-8";
		this.oldFileSize = filePointer;
		logFile = new File(filename);
		if (logFile.exists()) {
			newFileSize = logFile.length();
		} else {
			throw new FileNotFoundException();
		}
	}
	public LogFileReader(File file, long filePointer) throws FileNotFoundException {
		if(checkForBOM(file, "UTF-8")) encode = "UTF-8";
		logFile = file;
		this.oldFileSize = filePointer;
		if (logFile.exists()) {
			newFileSize = logFile.length();
		} else {
			throw new FileNotFoundException();
		}
	}

	private void fillBuffer() throws IOException {
		buf_pos = 0;
		buf_end = 0;

		// When there is nothing new, buffer stays null, so readLine returns null and read returns
		// -1.
		if (newFileSize <= oldFileSize) {
			return;
		}
		FileChannel channel = null;
		try {
			buf_end = (int) (newFileSize - oldFileSize);
			if (buf_end <= 0)
				return;
			RandomAccessFile randomAccessFile = new RandomAccessFile(logFile, "r");
			channel = randomAccessFile.getChannel();
			// If the file is now shorter than the start offset, buffFilled stays false, so a later
			// call tries again.
			if (channel.size() < oldFileSize) {
				// Indicates file truncated
				channel.close();
				return;
			}
			// For example, with a start of 100, a constructor-time size of 400 and a file now at
			// 500 bytes, whole-file mode reads 400 bytes and moves newFileSize to 500, while
			// partial mode reads 300.
			int size = (int) (channel.size() - oldFileSize);
			if(isReadPartialContent) size = (int) (newFileSize - oldFileSize);
			ByteBuffer duplicate = ByteBuffer.allocate(size);
			channel.read(duplicate, oldFileSize);
			// Flip so the decoder sees only the bytes actually read.
			duplicate.flip();
			// After this, getFileSize reports the end of what was read.
			if(!isReadPartialContent) newFileSize = channel.size();
			Charset charsetWithoutBOM = null;
			if(!encode.equalsIgnoreCase("none")){
				charsetWithoutBOM = Charset.forName(encode);
			}else{
				charsetWithoutBOM = Charset.defaultCharset();
			}
			
			CharBuffer decode = charsetWithoutBOM.decode(duplicate);
			buffer = decode.array();
			// the backing array can be larger than the decoded text
			buf_end = decode.limit();
			buffFilled = true;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		} catch (Throwable e) {
			throw new IOException(e);
		} finally {
			try {
				if (channel != null) {
					channel.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	public ArrayList readAllLines() throws IOException {

		if (!buffFilled) {
			fillBuffer();
		}
		ArrayList<String> logLines=new ArrayList<String>();
		String strLine = null;

		try {
			while ((strLine = readLine()) != null) {
				// Lines are trimmed, so surrounding whitespace is lost, but empty lines are kept
				// as "".
				logLines.add(strLine.trim());
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return logLines;
	}
	/**
	 * Same as readAllLines; the charset comes from the constructor.
	 */
	public ArrayList readAllLinesUTF16() throws IOException {

		return readAllLines();
	}
	public String readLine() throws IOException {
		if (!buffFilled) {
			fillBuffer();
		}
		if (buffer == null) {
			return null;
		}
		String strLine = null;
		int pos = -1;

		if (buf_pos >= buf_end) {
			return null; 
		}
		if (buf_end > buffer.length) {
			buf_end = buffer.length;
		}
		// skip a byte order mark at the start of the line
		if(buffer[buf_pos] == '\uFEFF'){
			++buf_pos;
		}
		for (int i = buf_pos; i < buf_end; i++) {
			if (buffer[i] == '\n') {
				pos = i;
				break;
			}
		}

		if (pos < 0) {
			pos = buf_end;
		}
		// Drops the carriage return of a CRLF ending, so "a\r\nb" yields "a" and then "b".
		if (pos > 0 && buffer[pos - 1] == '\r') {
			strLine = new String(buffer, buf_pos, pos - buf_pos - 1);
		} else {
			strLine = new String(buffer, buf_pos, pos - buf_pos);
		}

		// At the end pos equals buf_end, so buf_pos passes buf_end and the next call returns null.
		buf_pos = pos + 1;

		return strLine;

	}

	/**
	 * Like readLine, this fills the buffer on its first call; -1 at the end of what was read.
	 */
	public int read() throws IOException {
		if (!buffFilled) {
			fillBuffer();
		}
		if (buffer == null || buf_pos >= buf_end) {
			return -1;
		}
		if (buf_end == 0) {
			return -1;
		} else {
			// Returns a UTF-16 char value and, unlike readLine, does not skip a BOM.
			return buffer[buf_pos++];
		}
	}

	public long getFileSize() throws IOException {
		if (!buffFilled) {
			fillBuffer();
		}
		return newFileSize;
	}
	/**
	 * Decodes the first line with the given encoding and returns true only when its first char is
	 * U+FEFF. Any failure, such as a missing file or an unknown charset name, gives false, so the
	 * constructors still throw FileNotFoundException afterwards.
	 */
	public boolean checkForBOM(String filename, String encoding) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(filename), encoding));
			String s = br.readLine();
			if (s == null) {
				br.close();
				return false;
			} else {
				char[] array = s.toCharArray();
				if (array.length == 0) {
					br.close();
					return false;
				}
				if (array[0] == '\uFEFF') {
					
					br.close();
					return true;
				} else {
					br.close();
					return false;
				}
			}
		} catch (Exception e) {
			if (br != null)
				try {
					br.close();
				} catch (Exception e1) {
				}
				return false;
		}
	}
	/**
	 * Same check as the String overload, opened from a File.
	 */
	public boolean checkForBOM(File file, String encoding) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), encoding));
			String s = br.readLine();
			if (s == null) {
				br.close();
				return false;
			} else {
				char[] array = s.toCharArray();
				if (array.length == 0) {
					br.close();
					return false;
				}
				if (array[0] == '\uFEFF') {
					
					br.close();
					return true;
				} else {
					br.close();
					return false;
				}
			}
		} catch (Exception e) {
			if (br != null)
				try {
					br.close();
				} catch (Exception e1) {
				}
				return false;
		}
	}
	

}
