package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import k4.h_2;
import k4.j_2;
import m4.v_2;
import n4.b_2;
import app.gif.i_2;

/**
 * Decodes GIFs from {@link InputStream}s by reading the whole stream into a {@link ByteBuffer}
 * and handing it to a byte buffer decoder.
 */
public class StreamGifDecoder implements j_2 {
    private final List<ImageHeaderParser> parsers;
    private final j_2 byteBufferDecoder;
    private final b_2 arrayPool;

    public StreamGifDecoder(List<ImageHeaderParser> parsers,
                            j_2 byteBufferDecoder, b_2 arrayPool) {
        this.parsers = parsers;
        this.byteBufferDecoder = byteBufferDecoder;
        this.arrayPool = arrayPool;
    }

    @Override
    public boolean a(Object source, h_2 options) throws IOException {
        // The framework passes an untyped source, so callers must hand this decoder an InputStream
        // or the cast throws.
        return isGifStream((InputStream) source, options);
    }

    @Override
    public v_2 b(Object source, int width, int height, h_2 options)
            throws IOException {
        // Same contract as a(): the source must be an InputStream.
        return decodeStream((InputStream) source, width, height, options);
    }

    public v_2 decodeStream(InputStream is, int width, int height,
                            h_2 options) throws IOException {
        // A read failure gives null, so the decode returns null instead of throwing.
        byte[] data = readStream(is);
        if (data == null) {
            return null;
        }
        // wrap shares the array without copying; position starts at 0 and limit equals
        // data.length.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);

        return byteBufferDecoder.b(byteBuffer, width, height, options);
    }

    public boolean isGifStream(InputStream source, h_2 options) throws IOException {
        // animation disabled through the options
        if ((Boolean) options.c(i_2.b)) {
            return false;
        }
        // Reads the stream's header, so the stream is no longer at its start after this check.
        return ImageHeaderParserUtils.getType(parsers, source, arrayPool) == ImageHeaderParser.ImageType.GIF;
    }

    private static byte[] readStream(InputStream is) {
        // The whole stream is buffered in memory, so its size is bounded only by the stream
        // length.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
        try {
            byte[] data = new byte[16384];
            int nRead;
            // read may return fewer than 16384 bytes, so only the first nRead bytes are copied.
            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return buffer.toByteArray();
    }
}
