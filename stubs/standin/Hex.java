/*
 * Hex text to bytes and back, for the stand-ins' frames.
 */
package standin;

public final class Hex {

	public static String of(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}

	public static byte[] bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** ASCII text as hex */
	public static String ascii(String text) {
		return of(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	}
}
