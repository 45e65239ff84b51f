/*
 * Shows the popup built by PopupHelper as a menu that drops from an anchor view, with its right
 * edge aligned to the anchor's right edge. show measures the content against limits taken from the
 * display size. It then picks an upward or downward animation style depending on whether the
 * measured height fits above the anchor. setMenuContentView must supply contentView before show,
 * because show measures that view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.appsi.R;

class AnchoredPopupMenu extends PopupHelper {
    boolean flipped;
    /**
     * Holds the anchor's bounds in screen coordinates, trimmed by its top and bottom padding. The
     * same Rect is reused on every show.
     */
    Rect anchorRect = new Rect();

    public AnchoredPopupMenu(Context context) {
        super(context);
    }

    public void show(View anchor) {
        buildPopup();
        int[] location = new int[2];
        flipped = false;
        // get the location
        anchor.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];

        anchorRect.set(
                x,
                y,
                x + anchor.getWidth(),
                y + anchor.getHeight());

        anchorRect.top += anchor.getPaddingTop();
        anchorRect.bottom -= anchor.getPaddingBottom();

        Display display = windowManager.getDefaultDisplay();
        int[] size = new int[2];
        DisplayUtils.getDisplaySize(display, size);

        int width = size[0];
        int height = size[1];

        // The limits are two thirds of the display width and half of its height. For a 1080 by
        // 1920 display, that gives 720 by 960.
        int maxWidth = 2 * (width / 3);
        int maxHeight = height / 2;

        // EXACTLY makes the content take these limits, so the measured size equals them whenever
        // the view honours the spec.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();
        contentView.layout(0, 0, measuredWidth, measuredHeight);

        // y is the anchor's top on the screen, so this is the room above it.
        boolean popUpMenu = measuredHeight <= y;
        setAnimation(width, anchorRect.centerX(), popUpMenu);

        popupWindow.setWidth(measuredWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The x offset is the anchor width minus the popup width, which lines up the popup's right
        // edge with the anchor's right edge. For a 100 px anchor and a 720 px popup, the offset is
        // -620.
        popupWindow.showAsDropDown(anchor, -measuredWidth + anchorRect.width(), 0);
        popupWindow.update();
    }

    private void setAnimation(int width, int centerX, boolean popUpMenu) {
        popupWindow.setAnimationStyle(popUpMenu ?
                R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
    }

    public void setMenuContentView(View view) {
        contentView = view;
        // Wrap-content params give the view a layout params object before show measures it.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView);
    }
}
