/*
 * A delayed check that performs the widget's long click only if the widget is still attached,
 * focused, not reattached since scheduling and not yet long-pressed. On success it sets
 * longPressed, so the widget keeps the rest of the touch stream.
 */
package unnamed;

class LongPressCheck implements Runnable {

    final LongPressWidgetView widget;

    private int attachCount;

    LongPressCheck(LongPressWidgetView widget) {
        this.widget = widget;
    }

    @Override
    public void run() {
        // If we are still alive...
        if (widget.getParent() != null && widget.hasWindowFocus()
                && attachCount == widget.getWindowAttachCount()
                && !widget.longPressed) {
            if (widget.performLongClick()) {
                widget.longPressed = true;
            }
        }
    }

    public void recordAttachCount() {
        attachCount = widget.getWindowAttachCount();
    }
}
