package unnamed;

import android.app.PendingIntent;
import android.content.res.Resources;

/**
 * Builder of the values of one home plugin tile, filled by a PluginHomeService.
 */
public class FieldValues {

    private final com.valvoria.appsisupport.internal.FieldValues values =
            new com.valvoria.appsisupport.internal.FieldValues();

    public FieldValues(Resources resources) {
    }

    public FieldValues text(String text) {
        values.mText = text;
        return this;
    }

    public FieldValues amount(String amount) {
        values.mAmount = amount;
        return this;
    }

    public FieldValues intent(PendingIntent intent) {
        values.mIntent = intent;
        return this;
    }

    public FieldValues leftImageResId(int resId) {
        values.mLeftImageResId = resId;
        return this;
    }

    public com.valvoria.appsisupport.internal.FieldValues getFieldValues() {
        return values;
    }
}
