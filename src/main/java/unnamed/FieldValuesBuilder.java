/*
 * Collects one home plugin tile's text, amount, click intent and left image into a single
 * FieldValues object through chained setters; getFieldValues returns that same object rather than
 * a copy, so setters called afterwards still change it.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.res.Resources;

/**
 * Builder of the values of one home plugin tile, filled by a PluginHomeService.
 */
public class FieldValuesBuilder {

    private final com.valvoria.appsisupport.internal.FieldValues values =
            new com.valvoria.appsisupport.internal.FieldValues();

    public FieldValuesBuilder(Resources resources) {
    }

    /**
     * A null text leaves the tile's current subtitle in place when EditorItem.updateFieldValues
     * applies these values.
     */
    public FieldValuesBuilder text(String text) {
        values.mText = text;
        return this;
    }

    public FieldValuesBuilder amount(String amount) {
        values.mAmount = amount;
        return this;
    }

    public FieldValuesBuilder intent(PendingIntent intent) {
        values.mIntent = intent;
        return this;
    }

    /**
     * A resource id of 0 keeps the tile's current icon, since updateFieldValues only loads a
     * bitmap for a nonzero id.
     */
    public FieldValuesBuilder leftImageResId(int resId) {
        values.mLeftImageResId = resId;
        return this;
    }

    public com.valvoria.appsisupport.internal.FieldValues getFieldValues() {
        return values;
    }
}
