package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class TopActivityHelper {
    /**
     * Compares the top activity of the front task with the given component.
     *
     * @param cmp the component to compare.
     * @return whether the given component differs from the top activity.
     */
    public static boolean isNotTopActivity(Context context, ComponentName cmp) {
        ComponentName top = TopActivityHelper.getTopActivity(context);
        // With no top activity, a null cmp counts as a match and returns false. A non-null top
        // never equals a null cmp.
        if (top == null) return cmp != null;
        return !top.equals(cmp);
    }

    public static ComponentName getTopActivity(Context context) {
        ComponentName cmp;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for at most one task, and the first entry is taken as the front task.
        List<ActivityManager.RunningTaskInfo> tasks =
                activityManager.getRunningTasks(1);

        if (tasks == null || tasks.isEmpty()) {
            cmp = null;
        } else {
            cmp = tasks.get(0).topActivity;
        }
        return cmp;
    }
}
