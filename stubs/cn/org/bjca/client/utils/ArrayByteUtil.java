// Stand-in for BJCA's SVS client library class of the same name (not to be had here).
// Integers travel as 4 bytes, high byte first; a boolean as one byte, 0 for false.
package cn.org.bjca.client.utils;

public class ArrayByteUtil {

	public static byte[] intToByte(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static int byteToInt(byte[] bytes) {
		return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
	}

	public static boolean byteToBoolean(byte[] bytes) {
		return bytes.length > 0 && bytes[0] != 0;
	}
}
