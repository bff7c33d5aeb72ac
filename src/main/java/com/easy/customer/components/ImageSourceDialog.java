/*
 * A title-less, full-width dialog with a transparent window background that offers two choices.
 * Its own onClick maps the id of the tapped view to onCameraClick or onGalleryClick, which
 * subclasses implement.
 */
package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import production.easy.customer.R;

/**
 * Asks whether a picture comes from the camera or the gallery. Back and outside taps close it;
 * the callbacks must dismiss it themselves.
 */
public abstract class ImageSourceDialog extends Dialog implements View.OnClickListener {

    public ImageSourceDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_image_source);

        findViewById(R.id.tvCamera).setOnClickListener(this);
        findViewById(R.id.tvGallery).setOnClickListener(this);

        // The width is set after setContentView so the window spans the screen, and the
        // transparent background lets the layout's own shape show.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();

    @Override
    public void onClick(View v) {
        // Only the two views registered above call this, so any other id falls through without a
        // callback.
        int id = v.getId();
        if (id == R.id.tvCamera) {
            onCameraClick();
        } else if (id == R.id.tvGallery) {
            onGalleryClick();
        }
    }
}
