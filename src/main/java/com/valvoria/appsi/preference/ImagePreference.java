/*
 * Shows an image thumbnail beside a preference and stores the image's path as the preference's
 * string value. Binding finds the thumbnail view, routes taps to the ImagePickListener given to
 * setListener, and redraws any path already held. setImagePath both displays and saves, so the
 * path reaches shared preferences only once a view is bound and the image decodes.
 * decodeScaledBitmap reads the image twice through ThemeUtils.openStream, first for its size and
 * then subsampled to fit the thumbnail.
 */
package com.valvoria.appsi.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valvoria.appsi.LauncherApplication;
import com.valvoria.appsi.R;

import java.io.IOException;
import java.io.InputStream;

import unnamed.ImagePickListener;
import unnamed.ThemeUtils;

public class ImagePreference extends Preference implements View.OnClickListener {
    /**
     * Path last given to setImagePath or loaded as the initial value; it is kept even when no view
     * is bound or decoding fails, so the next bind retries it.
     */
    String imagePath;

    private ImageView imageView;

    private ImagePickListener listener;

    public ImagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ImagePreference(Context context) {
        super(context);
        initLayout();
    }

    public void setListener(ImagePickListener listener) {
        this.listener = listener;
    }

    private void initLayout() {
        setWidgetLayoutResource(R.layout.image_preference_layout);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        imageView = (ImageView) view.findViewById(R.id.image_preference);
        imageView.setOnClickListener(this);
        // A path set before the view existed was only stored, so it is drawn and saved now.
        if (imagePath != null) {
            setImagePath(imagePath);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.pickImage();
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        if (restoreValue) {
            // With persistence off nothing is read and the path is cleared.
            imagePath = shouldPersist() ? getPersistedString((String) defaultValue) : null;
        } else {
            imagePath = (String) defaultValue;
        }
        setImagePath(imagePath);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        if (imageView != null) {
            try {
                // The view's current size bounds the decode; an unmeasured view reports 0 and gets
                // the fallback size in decodeScaledBitmap.
                Bitmap bitmap = decodeScaledBitmap(imagePath, imageView.getWidth(), imageView.getHeight());
                imageView.setImageBitmap(bitmap);
                SharedPreferences.Editor editor = getEditor();
                editor.putString(getKey(), imagePath);
                if (LauncherApplication.HAS_SDK_9) {
                    editor.apply();
                } else {
                    editor.commit();
                }
            } catch (IOException e) {
                Log.w("ImagePreference", "error loading image bitmap", e);
            }
        }
    }

    public Bitmap decodeScaledBitmap(String filename, int maxWidth, int maxHeight)
            throws IOException {
        // Fall back to a small default size when the view is not measured yet
        if (maxWidth == 0 || maxHeight == 0) {
            // On a screen with density 2.0, for example, both bounds become 50 pixels.
            maxWidth = maxHeight = (int) (25 * getContext().getResources()
                    .getDisplayMetrics().density);
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        InputStream in = ThemeUtils.openStream(getContext(), filename);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        // Calculate inSampleSize
        options.inSampleSize = Math.max(options.outWidth / maxWidth, options.outHeight / maxHeight);

        in = ThemeUtils.openStream(getContext(), filename);
        try {

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

}
