/*
 * Writes a boolean to a Parcel as the int 1 or 0, and reads any nonzero int back as true.
 */
package ads.identifier;

import android.os.Parcel;

/** Booleans in a Parcel, as one int. */
final class ParcelUtils {
  static void writeBoolean(Parcel parcel, boolean value) {
    parcel.writeInt(value ? 1 : 0);
  }

  static boolean readBoolean(Parcel parcel) {
    return parcel.readInt() != 0;
  }
}
