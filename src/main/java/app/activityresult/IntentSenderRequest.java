/*
 * A Parcelable bundle of an IntentSender, an optional fill-in Intent, a flags mask and the values
 * for that mask: the inputs for launching an IntentSender for a result. writeToParcel writes the
 * two parcelables and then the two ints, and objects are rebuilt through CREATOR.
 */
package app.activityresult;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelableCreator;

/**
 * A request to launch an IntentSender.
 * This class encapsulates the IntentSender, a fill-in Intent and flags.
 * It implements the Parcelable interface.
 */
public final class IntentSenderRequest implements Parcelable {
    // Static Creator instance for recreating IntentSenderRequest instances from a Parcel.
    public static final Parcelable.Creator<IntentSenderRequest> CREATOR = new ParcelableCreator(8);

    // The IntentSender to be launched for a result.
    public final IntentSender intentSender;
    // The Intent used to fill in the IntentSender parameters.
    public final Intent fillInIntent;
    // Bitmask of flags for the flexible parameters to be applied.
    public final int flagsMask;
    // Bit values for the flags mask.
    public final int flagsValues;

    /**
     * All four values are stored as given; fillInIntent may be null, because
     * Parcel.writeParcelable also accepts null.
     */
    public IntentSenderRequest(IntentSender intentSender, Intent fillInIntent, int flagsMask, int flagsValues) {
        this.intentSender = intentSender;
        this.fillInIntent = fillInIntent;
        this.flagsMask = flagsMask;
        this.flagsValues = flagsValues;
    }

    /**
     * Returns a description of the contents of this IntentSenderRequest.
     *
     * @return An integer representing the contents of this IntentSenderRequest.
     */
    @Override
    public final int describeContents() {
        return 0; // No special objects are described by this class.
    }

    /**
     * Writes the IntentSenderRequest to a Parcel.
     *
     * @param parcel The Parcel to write the IntentSenderRequest data into.
     * @param flags Additional flags describing how the object should be written.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Write the IntentSender, fillInIntent, flagsMask, and flagsValues to the Parcel.
        parcel.writeParcelable(intentSender, flags);
        // The order matters. Parcel data carries no field names, so a reader must take
        // intentSender, fillInIntent, flagsMask and flagsValues in exactly this sequence.
        parcel.writeParcelable(fillInIntent, flags);
        parcel.writeInt(flagsMask);
        parcel.writeInt(flagsValues);
    }
}
