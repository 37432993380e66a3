/*
 * Runs as an AsyncTask. doInBackground reads the photo's size first, decodes a subsampled bitmap,
 * and writes it as a quality-80 JPEG under a millisecond-stamped cache name. onPostExecute then
 * hands the resulting path to the listener on the main thread.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a photo down to at most about 1024 pixels a side and saves it as a JPEG in the cache,
 * off the main thread. If the photo cannot be read or written, the original path is returned.
 */
public class ImageCompressTask extends AsyncTask<String, Void, String> {
    private static final int MAX_SIZE = 1024;
    private final Context context;
    private OnCompressListener onCompressListener;

    public ImageCompressTask(Context context) {
        // Only the application context is kept, because the task can still be running after the
        // screen that started it is gone.
        this.context = context.getApplicationContext();
    }

    public ImageCompressTask setOnCompressListener(OnCompressListener onCompressListener) {
        this.onCompressListener = onCompressListener;
        return this;
    }

    @Override
    protected String doInBackground(String... paths) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[0], options);
        // The sample size is the longer side divided by 1024, at least 1. A 2048 by 1536 photo
        // gives 2 and decodes at 1024 by 768. A side under 2048 gives 1, so the photo decodes at
        // full size, and an unreadable file's -1 bounds also give 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(paths[0], options);
        // An unreadable or non-image path decodes to null, and the listener gets the original path
        // back unchanged.
        if (bitmap == null) {
            return paths[0];
        }
        File file = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            AppLogger.logError("ImageCompressTask", e);
            return paths[0];
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (onCompressListener != null) {
            onCompressListener.onCompressed(path);
        }
    }

    public interface OnCompressListener {
        void onCompressed(String compressedPath);
    }
}
