package utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import app.gif.GifDecoderRegistration;

/**
 * Where every image load starts; the rest of the chain is Glide's own.
 */
public final class ImageLoader {
    private ImageLoader() {
    }

    public static RequestManager with(Context context) {
        GifDecoderRegistration.register(context);
        return Glide.with(context);
    }
}
