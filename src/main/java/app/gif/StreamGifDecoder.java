/*
 * A Glide ResourceDecoder for InputStream sources. handles reports a stream only when the
 * DISABLE_ANIMATION option is off and Glide's header parsers identify the data as GIF. decode then
 * reads the stream into memory and passes the bytes to the ByteBuffer GIF decoder given to the
 * constructor.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Decodes GIFs from {@link InputStream}s by reading the whole stream into a {@link ByteBuffer}
 * and handing it to a byte buffer decoder.
 */
public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    /**
     * parsers and arrayPool are used only for the header check in isGifStream.
     */
    private final List<ImageHeaderParser> parsers;
    private final ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder;
    private final ArrayPool arrayPool;

    public StreamGifDecoder(List<ImageHeaderParser> parsers,
                            ResourceDecoder<ByteBuffer, GifDrawable> byteBufferDecoder, ArrayPool arrayPool) {
        this.parsers = parsers;
        this.byteBufferDecoder = byteBufferDecoder;
        this.arrayPool = arrayPool;
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        return isGifStream(source, options);
    }

    @Override
    public Resource<GifDrawable> decode(InputStream source, int width, int height, Options options)
            throws IOException {
        return decodeStream(source, width, height, options);
    }

    public Resource<GifDrawable> decodeStream(InputStream is, int width, int height,
                            Options options) throws IOException {
        // A read error gives null here, so decode returns null instead of throwing.
        byte[] data = readStream(is);
        if (data == null) {
            return null;
        }
        // wrap uses the byte array as the buffer's backing store without copying it.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);

        return byteBufferDecoder.decode(byteBuffer, width, height, options);
    }

    public boolean isGifStream(InputStream source, Options options) throws IOException {
        // animation disabled through the options
        if (options.get(GifOptions.DISABLE_ANIMATION)) {
            return false;
        }
        // ImageHeaderParserUtils asks the parsers in turn for the image type; only GIF is
        // accepted.
        return ImageHeaderParserUtils.getType(parsers, source, arrayPool) == ImageHeaderParser.ImageType.GIF;
    }

    private static byte[] readStream(InputStream is) {
        // Reads in 16384-byte chunks until read returns -1, and the buffer grows as needed.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
        try {
            byte[] data = new byte[16384];
            int nRead;
            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
            buffer.flush();
        } catch (IOException e) {
            // Logs only when the tag's WARN level is enabled, and drops any bytes read before the
            // error.
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
        return buffer.toByteArray();
    }
}
