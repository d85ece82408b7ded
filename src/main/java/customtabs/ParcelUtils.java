package customtabs;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelUtils {
    /** Writes a presence flag, then the value, as AIDL writes a typed object. */
    static void write(Parcel parcel, Parcelable value) {
        if (value != null) {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }
}
