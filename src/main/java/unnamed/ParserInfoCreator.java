/*
 * Parcelable.Creator for ParserInfo: createFromParcel rebuilds it through its Parcel constructor,
 * and newArray returns an all-null typed array. Both go through public helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.plugins.PluginScanner.ParserInfo;

public final class ParserInfoCreator implements Parcelable.Creator<ParserInfo> {

    public ParserInfo createParserInfo(Parcel source) {
        return new ParserInfo(source);
    }

    public ParserInfo[] newParserInfoArray(int size) {
        return new ParserInfo[size];
    }

    @Override
    public ParserInfo createFromParcel(Parcel parcel) {
        return createParserInfo(parcel);
    }

    @Override
    public ParserInfo[] newArray(int size) {
        return newParserInfoArray(size);
    }
}
