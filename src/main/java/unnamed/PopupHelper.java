/*
 * Builds and dismisses a PopupWindow around a content view. Callers must set the content view
 * before buildPopup, which throws if none is set. Subclasses hook in through two methods.
 * onPopupCreated runs after the window exists but before its background, size and touch settings
 * are applied. onDismissed runs on every dismiss call.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class PopupHelper {

    protected WindowManager windowManager;
    protected Context context;
    protected PopupWindow popupWindow;
    protected View contentView;
    protected Drawable background = null;


    public PopupHelper(Context context) {
        this.context = context;
    }

    protected void onDismissed() {
        // subclasses can use this notification to perform cleanup
    }

    protected void onPopupCreated() {
        // subclasses can use this notification to perform any initialization
    }

    protected void buildPopup() {

        if (contentView == null) {
            throw new IllegalStateException("setContentView was " +
                    "not called with a view to display.");
        }
        // The window and window manager come from the content view's context, not from the
        // constructor's context.
        Context context = contentView.getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.popupWindow = new PopupWindow(context);
        this.popupWindow.setTouchInterceptor(new PopupTouchListener(this));
        this.popupWindow.setContentView(contentView);
        this.windowManager = wm;


        onPopupCreated();

        // This check runs after onPopupCreated, so a subclass may set background in that hook;
        // otherwise an empty BitmapDrawable is used.
        if (background == null) {
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }

        this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);


        this.popupWindow.setContentView(contentView);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * onDismissed runs even when buildPopup was never called and no window exists.
     */
    public void dismiss() {
        if (popupWindow != null) {
            this.popupWindow.dismiss();
        }
        onDismissed();
    }

}
