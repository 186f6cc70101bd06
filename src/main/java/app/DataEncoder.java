/*
 * Encodes and decodes standard Base64 with the A–Z, a–z, 0–9, '+', '/' alphabet. The static block
 * fills the 64-entry alphabet for encoding and a 128-entry reverse table for decoding, where -1
 * marks a character outside the alphabet. decodeString removes whitespace and then calls decode,
 * and encodeString encodes the string's bytes.
 */
package app;

public class DataEncoder {

	private static char[] alphabet = new char[64];

    private static byte[] decodeTable;

    static {
	System.getProperty("line.separator");
	char c;
	int i;
	for (i = 0, c = 'A'; c <= 'Z'; c++, i++) alphabet[i] = c;
	for (c = 'a'; c <= 'z'; c++, i++) alphabet[i] = c;
	for (c = '0'; c <= '9'; c++, i++) alphabet[i] = c;
	alphabet[i++] = '+';
	alphabet[i++] = '/';

	decodeTable = new byte[128];
	for (i = 0; i < decodeTable.length; i++) decodeTable[i] = -1;
	for (i = 0; i < 64; i++) decodeTable[alphabet[i]] = (byte) i;
    }

    public static byte[] decodeString(String s) {
	char[] e = new char[s.length()];
	int i, j;
	for (i = 0, j = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // Only spaces, CR, LF and tabs are dropped; any other character that is not Base64 is
	    // rejected later by decode.
	    if (c != ' ' && c != '\r' && c != '\n' && c != '\t')
		e[j++] = c;
	}
	return decode(e, 0, j);
    }

    public static byte[] decode(char[] e, int start, int len){
        // The length is checked before '=' padding is stripped, so padded input must have a length
        // that is a multiple of 4.
        if (len % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        while (len > 0 && e[start+len-1] == '=') {
            len--;
        }
        // For example, "TWE=" has its length cut from 4 to 3, giving outLen 3*3/4 = 2 bytes.
        int outLen = len*3/4;
        byte[] out = new byte[outLen];
        int outPos=0;
        int s=start;
        int end = start+len;
        int d0,d1,d2,d3;
        while (s < end){
            char c0=e[s++];
            char c1=e[s++];
            // When padding has been stripped, the missing characters default to 'A', which decodes
            // to 0.
            char c2='A';
            char c3='A';
            if (s < end) c2=e[s++];
            if (s < end) c3=e[s++];
            // The check for values above 127 comes first, so the 128-entry table is never indexed
            // out of range.
            if ( c0>127 || c1>127 || c2>127 || c3>127 || (d0=decodeTable[c0]) < 0 || (d1=decodeTable[c1])<0 ||
                 (d2=decodeTable[c2])<0 || (d3=decodeTable[c3])<0 ) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            } else {
                int b0 = d0<<2 | d1>>>4;
                int b1 = ((d1 & 0xf)<<4) | d2>>>2;
                int b2 = ((d2 & 3)<<6) | d3;
                out[outPos++] = (byte) b0;
                // Bytes b1 and b2 are written only while there is room, so bits that came from
                // padding are dropped.
                if (outPos<outLen) {out[outPos++] = (byte) b1;if (outPos<outLen) out[outPos++] = (byte) b2;}
            }
        }
        return out;
    }

    public static char[] encode(byte[] buf) {
        return encode(buf, 0, buf.length);
    }

    public static char[] encode(byte[] buf, int start, int length) {
        // Every 3 input bytes give 4 characters, rounded up. For example, 2 bytes produce 4
        // characters.
        char[] out = new char[(length+2)/3*4];
        int end = start+length;
        int outPos=0;
        int s=start;

        while (s<end) {
            int b0 = buf[s++]&0xff;
            int b1 = (s<end) ? buf[s++]&0xff : 0;
            int b2 = (s<end) ? buf[s++]&0xff : 0;
            int c0 = (b0 >>> 2); int c1 = ((b0 & 3)<<4) | (b1>>>4); int c2 = ((b1&0xf)<<2) | (b2>>>6); int c3 = b2 & 0x3f;
            // This counts the data characters. For 2 bytes, (8+2)/3 = 3, so the fourth character
            // becomes '='.
            int outLen = (length * 4 + 2) / 3;
            out[outPos++] = alphabet[c0];
            out[outPos++] = alphabet[c1];
            out[outPos] = (outPos<outLen) ? alphabet[c2]:'='; outPos++;
            out[outPos] = (outPos<outLen) ? alphabet[c3]:'='; outPos++;
        }
        return out;
    }

	public static String encodeString(String s) {
		// getBytes uses the platform default charset.
		return new String(encode(s.getBytes()));
	}
}
