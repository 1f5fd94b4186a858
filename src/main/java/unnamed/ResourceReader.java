/*
 * Reads a whole classpath resource into an exact-size byte array one byte at a time, growing a
 * buffer as it goes. A read error ends the data early rather than failing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader extends BaseLoader {
	public static byte[] readResource(String resourcePath) {
		// A slash is prepended, so callers pass the path without one, as readResourceBytes does.
		String s = "/" + resourcePath;
		InputStream is = System.out.getClass().getResourceAsStream(s);
		GrowableBuffer localByteArrayPool = new GrowableBuffer();
		int n;
		try {
			n = is.read();
		} catch (IOException ex) {
			n = -1;
		}
		while (n != -1) {
			byte b = (byte) n;
			int length = localByteArrayPool.length;
			int newLength = length + 1;
			localByteArrayPool.ensureCapacity(newLength);
			localByteArrayPool.data[length] = b;
			localByteArrayPool.length = newLength;
			try {
				n = is.read();
			} catch (IOException ex) {
				n = -1;
			}
		}
		try {
			is.close();
		} catch (IOException ex) {
		}
		byte[] buffer = new byte[localByteArrayPool.length];
		localByteArrayPool.copyTo(buffer);
		return buffer;
	}
}
