package SevenZip.Compression.LZMA;

import org.tukaani.xz.LZMAInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the LZMA SDK's decoder (not served): hands the raw LZMA stream on to
 * org.tukaani:xz. Property byte 0 is lc/lp/pb, bytes 1-4 the dictionary size (little-endian);
 * an out size of -1 means the stream ends with an end marker.
 */
public class Decoder {
    private byte propsByte;
    private int dictSize;

    public boolean SetDecoderProperties(byte[] properties) {
        if (properties.length < 5) {
            return false;
        }
        propsByte = properties[0];
        dictSize = 0;
        for (int i = 0; i < 4; i++) {
            dictSize |= (properties[1 + i] & 0xFF) << (8 * i);
        }
        return true;
    }

    public boolean Code(InputStream in, OutputStream out, long outSize) throws IOException {
        LZMAInputStream lzma = new LZMAInputStream(in, outSize, propsByte, dictSize);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = lzma.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return true;
    }
}
