/*
 * Header view for a favorites section that shows a title, a hint when the section has no
 * favorites, and a pluralized notice of hidden items. onFinishInflate looks up the child views, so
 * updateSection and setUseLightTheme work only after inflation.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FavoritesSectionView extends LinearLayout {
    private View hintView;
    private TextView sectionText;
    boolean useLightTheme;
	private TextView hiddenNotice;

	public void setFavoritesCount(int count) {
		// The hint appears only when the section has no favorites.
		if (count == 0) {
			hintView.setVisibility(VISIBLE);
		} else {
			hintView.setVisibility(GONE);
		}
	}

    public FavoritesSectionView(Context context) {
        super(context);
    }

    public FavoritesSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FavoritesSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hintView = findViewById(R.id.favorites_manager_hint);
        sectionText = (TextView) findViewById(R.id.favorites_section_text);
		hiddenNotice = (TextView) findViewById(R.id.hidden_items_notification);
    }

	public void updateSection(int favoritesCount, int hiddenCount, String sectionTitle) {
		sectionText.setText(sectionTitle);
		setFavoritesCount(favoritesCount);
		// The notice shows only for a positive count. getQuantityString picks the plural form and
		// inserts the count, so 1 and 3 get different wording.
		if (hiddenCount > 0) {
			hiddenNotice.setVisibility(VISIBLE);
			String hiddenNoticeText = getResources().getQuantityString(
					R.plurals.favorites_hidden_notification, hiddenCount, hiddenCount);
			hiddenNotice.setText(hiddenNoticeText);
		} else {
			hiddenNotice.setVisibility(GONE);
		}
	}

	public void setUseLightTheme(boolean useLightTheme) {
		// Skips work when the theme is unchanged. The field starts false, so an initial call with
		// false keeps the layout's colors; hintView must be a TextView for the cast.
		if (this.useLightTheme != useLightTheme) {
			this.useLightTheme = useLightTheme;
			int color = getResources().getColor(useLightTheme ? android.R.color.primary_text_light : android.R.color.primary_text_dark);
			((TextView)hintView).setTextColor(color);
			hiddenNotice.setTextColor(color);
		}
	}

	public TextView getHeaderTextView() {
		return sectionText;
	}
}
