/*
 * Holds an activity's integer result code and its optional returned Intent in final fields, and
 * can write them to a Parcel and print them for debugging. writeToParcel emits the code, then a 0
 * or 1 presence marker, then the Intent only when present. A reader must consume the fields in
 * that same order. Objects are rebuilt through CREATOR.
 */
package app.activityresult;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableCreator;

/**
 * A class representing the result of an activity.
 * This class encapsulates the result code and the data returned from the activity,
 * and implements the Parcelable interface.
 */
public final class ActivityResult implements Parcelable {
    // Static Creator instance for recreating ActivityResult instances from a Parcel.
    public static final Parcelable.Creator<ActivityResult> CREATOR = new ParcelableCreator(7);

    // The result code indicating the outcome of the activity.
    public final int resultCode;
    // The data returned from the activity.
    public final Intent data;

    /**
     * Constructs an ActivityResult with the specified resultCode and data.
     *
     * @param data The Intent containing the result data from the activity.
     * @param resultCode The result code indicating the outcome of the activity.
     */
    public ActivityResult(Intent data, int resultCode) {
        // The arguments arrive as data then resultCode, the reverse of the field order, so callers
        // pass the Intent first.
        this.resultCode = resultCode;
        this.data = data;
    }

    /**
     * Returns a description of the contents of this ActivityResult.
     *
     * @return An integer representing the contents of this ActivityResult.
     */
    @Override
    public final int describeContents() {
        return 0; // No special objects are described by this class.
    }

    /**
     * Returns a string representation of the ActivityResult.
     *
     * @return A string describing the resultCode and data of this ActivityResult.
     */
    @Override
    public final String toString() {
        // Determine the string representation of the result code.
        String resultCodeString;
        int code = this.resultCode;
        // -1 prints as RESULT_OK and 0 as RESULT_CANCELED, matching Android's Activity constants.
        // Any other code prints as its number; for example, code 5 with no Intent gives
        // ActivityResult{resultCode=5, data=null}.
        if (code == Activity.RESULT_OK) {
            resultCodeString = "RESULT_OK";
        } else if (code != Activity.RESULT_CANCELED) {
            resultCodeString = String.valueOf(code);
        } else {
            resultCodeString = "RESULT_CANCELED";
        }

        // Construct a formatted string that includes the resultCode and data.
        StringBuilder sb = new StringBuilder("ActivityResult{");
        sb.append("resultCode=");
        sb.append(resultCodeString);
        sb.append(", data=");
        sb.append(this.data);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Writes the ActivityResult to a Parcel.
     *
     * @param dest The Parcel to write the ActivityResult data into.
     * @param flags Additional flags describing how the object should be written.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Write the resultCode to the Parcel.
        dest.writeInt(this.resultCode);

        // Write whether the data is non-null followed by the data itself, if available.
        Intent intentData = this.data;
        // The presence marker lets a null Intent round-trip: a reader that sees 0 skips the
        // Intent, and one that sees 1 reads it.
        dest.writeInt(intentData == null ? 0 : 1);
        if (intentData != null) {
            intentData.writeToParcel(dest, flags);
        }
    }
}
