/*
 * Stores and checks files through the device file connection API. writeRecord writes a header that
 * ends in '|', followed by bytes from a BufferPool buffer. readHeader returns the text up to the
 * third '|'. verifyFile reads everything after that header back into a pool buffer and succeeds
 * only when the byte count matches the file size. Each method opens its own connection, and
 * closeQuietly absorbs null handles and repeated closes during cleanup.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {
	/**
	 * Null-safe close that swallows errors, so cleanup can run again after an explicit close or on
	 * a handle that was never opened.
	 */
	private static void closeQuietly(FileConnection fc) {
		try {
			if (fc != null)
				fc.close();
		} catch (Exception ex) {
		}
	}

	private static void closeQuietly(InputStream fin) {
		try {
			if (fin != null)
				fin.close();
		} catch (Exception ex) {
		}
	}

	private static void closeQuietly(OutputStream fout) {
		try {
			if (fout != null)
				fout.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * A failure to open is logged and reported as false, the same as a missing file.
	 */
	public static boolean exists(String fileName) {
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(fileName);
			if (fc != null) {
				if (fc.exists()) {
					fc.close();
					return true;
				} else
					fc.close();
			}
		} catch (Exception error) {
			error.printStackTrace();
			BaseCanvas.appendLog("MSPFC exists Ex: " + error.toString());
		}
		closeQuietly(fc);
		return false;
	}

	/**
	 * Errors are printed and rethrown unchecked. With overWrite the file is recreated, otherwise bytes are
	 * written starting at pos.
	 */
	private static void writeFile(String fileName, byte dat[], int offset,
			int length, boolean overWrite, long pos) {
		FileConnection fc = null;
		OutputStream fout = null;
		try {
			fc = (FileConnection) Connector.open(fileName);
			if (fc != null) {
				if (fc.exists()) {
					if (fc.exists() && overWrite) {
						fc.delete();
						fc.create();
					}
				} else
					fc.create();
				// openOutputStream(pos) starts writing at byte pos, so writing after a header
				// needs pos equal to the header length.
				fout = fc.openOutputStream(pos);
				fout.write(dat, offset, length);
				fout.flush();
				fout.close();
				fc.close();
			}
		} catch (Exception error) {
			System.out.println((new StringBuffer()).append("Write File:").append(
					fileName).toString());
			error.printStackTrace();
			closeQuietly(fc);
			closeQuietly(fout);
			throw new RuntimeException(error.toString());
		}
		closeQuietly(fc);
		closeQuietly(fout);
	}

	public static String readHeader(String fileName) {
		FileConnection fc = null;
		InputStream fin = null;
		try {
			fc = (FileConnection) Connector.open(fileName);
			if (fc != null) {
				if (fc.exists()) {
					String s = "";
					long fl = fc.fileSize();
					fin = fc.openInputStream();
					// Each read() returns one byte, so the header is taken as one char per byte,
					// and -1 at end of file becomes (char)-1.
					char c = (char) fin.read();
					int k = 0;
					// the header ends at the third '|'
					while (k < 3 && c != (char) -1) {
						if (c == '|')
							k++;
						s = (new StringBuffer()).append(s).append(c).toString();
						c = (char) fin.read();
					}
					if (k < 3) {
						closeQuietly(fin);
						closeQuietly(fc);
						return null;
					}

					// The character read after the third '|' is appended too, so "a|b|c|X..."
					// returns "a|b|c|X".
					s = (new StringBuffer()).append(s).append(c).toString();
					fin.close();
					fc.close();
					return s;
				} else {
					fc.close();
				}
			}
		} catch (Exception ex) {
		}
		closeQuietly(fin);
		closeQuietly(fc);
		return null;
	}

	/**
	 * Readers end the header at the third '|', so strHeader needs two '|' for the one appended
	 * here to be the third and for the payload to start right after it. If the second write fails,
	 * false is returned after the header has already replaced the file.
	 */
	public static boolean writeRecord(String fileName, int pid, int cl,
			String strHeader) {
		strHeader = (new StringBuffer()).append(strHeader).append("|").toString();
		byte[] hdr = strHeader.getBytes();
		try {
			writeFile(fileName, hdr, 0, hdr.length, true, 0L);
			writeFile(fileName, BufferPool.get(pid).data, 0, cl, false, hdr.length);
		} catch (Exception err) {
			return false;
		}
		return true;
	}

	public static boolean verifyFile(String fileName, int pid) {
		InputStream fin = null;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open(fileName);
			if (fc != null) {
				if (fc.exists()) {
					long fl = fc.fileSize();
					fin = fc.openInputStream();
					char c = (char) fin.read();
					int hel = 0;
					int k = 0;
					// skip the header up to the third '|'
					while (k < 3 && c != (char) -1) {
						if (c == '|')
							k++;
						hel++;
						if (k < 3)
							c = (char) fin.read();
					}
					if (k < 3) {
						closeQuietly(fin);
						closeQuietly(fc);
						return false;
					}

					// hel counts the header bytes including the third '|'. For example, a
					// 25020-byte file with a 20-byte header gives cl 24980, read as 10000, 10000
					// and 4980 into the pool buffer from index 0.
					int cl = (int) fl - hel;
					int offset = 0;
					int count = 0;
					for (; offset < cl && count != -1; offset += count) {
						BaseCanvas.appendLog((new StringBuffer()).append("offset: ")
								.append(offset).append(" cl: ").append(cl).toString());
						if (offset + 10000 > cl)
							count = fin.read(BufferPool.get(pid).data, offset,
									cl - offset);
						else
							count = fin.read(BufferPool.get(pid).data, offset, 10000);
					}

					fc.close();
					fin.close();
					return offset == cl;
				}
				fc.close();
				fin.close();
			}
		} catch (Exception err2) {
			closeQuietly(fin);
			closeQuietly(fc);
			return false;
		}
		closeQuietly(fin);
		closeQuietly(fc);
		return false;
	}
}
