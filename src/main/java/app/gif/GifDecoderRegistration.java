package app.gif;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.InputStream;

/**
 * Puts StreamGifDecoder ahead of Glide's own decoders, so a GIF read from a stream is decoded by
 * it. Registered once per Glide instance.
 */
public final class GifDecoderRegistration {
    private static Glide registeredGlide;

    private GifDecoderRegistration() {
    }

    public static synchronized void register(Context context) {
        Glide glide = Glide.get(context);
        if (glide != registeredGlide) {
            glide.getRegistry().prepend(InputStream.class, GifDrawable.class, create(context));
            registeredGlide = glide;
        }
    }

    static StreamGifDecoder create(Context context) {
        Glide glide = Glide.get(context);
        Registry registry = glide.getRegistry();
        return new StreamGifDecoder(registry.getImageHeaderParsers(),
                new ByteBufferGifDecoder(context.getApplicationContext(), registry.getImageHeaderParsers(),
                        glide.getBitmapPool(), glide.getArrayPool()),
                glide.getArrayPool());
    }
}
