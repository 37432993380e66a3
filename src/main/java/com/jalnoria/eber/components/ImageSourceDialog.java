/*
 * The constructor attaches this dialog as the click listener of both rows. onClick then passes the
 * choice to whichever abstract callback a subclass supplies. The dialog itself does not dismiss
 * itself.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cheelax.user.R;

/**
 * Offers the camera or the gallery as the source of a photo.
 */
public abstract class ImageSourceDialog extends Dialog implements View.OnClickListener {

    public ImageSourceDialog(Context context) {
        super(context);
        TwoButtonDialog.setContent(this, R.layout.dialog_image_source);
        findViewById(R.id.tvCamera).setOnClickListener(this);
        findViewById(R.id.tvGallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the camera and gallery rows are registered, so any other click counts as gallery.
        if (view.getId() == R.id.tvCamera) {
            onCamera();
        } else {
            onGallery();
        }
    }

    public abstract void onCamera();

    public abstract void onGallery();
}
