/*
 * Preference whose row uses its own layout and shows an icon named by an XML attribute. The
 * attribute-taking constructors read the icon's resource id once, and onBindView puts it into the
 * row's image view each time the row is bound.
 */
package com.valvoria.appsi.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valvoria.appsi.R;

public class IconPreference extends Preference {

    private int iconResourceId;

    /**
     * Skips initAttributes, so the default layout stays and iconResourceId keeps 0, meaning no
     * icon.
     */
    public IconPreference(Context context) {
        super(context);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public IconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    void initAttributes(Context context, AttributeSet attrs) {
        setLayoutResource(R.layout.icon_preference);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconPreference, 0, 0);
        iconResourceId = a.getResourceId(R.styleable.IconPreference_preferenceIcon, 0);
        a.recycle();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        // 0 means the attribute was absent, and the image view then keeps whatever the layout gave
        // it.
        if (iconResourceId != 0) {
            imageView.setImageResource(iconResourceId);
        }
    }
}
