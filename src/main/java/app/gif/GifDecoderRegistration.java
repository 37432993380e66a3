package app.gif;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Glide module (named in the manifest) that puts StreamGifDecoder ahead of Glide's own decoders,
 * so a GIF read from a stream is decoded by it.
 */
public final class GifDecoderRegistration implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.prepend(InputStream.class, GifDrawable.class, create(context, glide, registry));
    }

    static StreamGifDecoder create(Context context, Glide glide, Registry registry) {
        return new StreamGifDecoder(registry.getImageHeaderParsers(),
                new ByteBufferGifDecoder(context.getApplicationContext(), registry.getImageHeaderParsers(),
                        glide.getBitmapPool(), glide.getArrayPool()),
                glide.getArrayPool());
    }
}
