/*
 * Rebuilds app.activityresult parcelables from a Parcel, reading their fields in the order their
 * writeToParcel wrote them. Kind 7 makes ActivityResult, kind 8 IntentSenderRequest.
 */
package parcel;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import app.activityresult.ActivityResult;
import app.activityresult.IntentSenderRequest;

/**
 * The CREATOR of the activity-result parcelables.
 */
public final class ParcelableCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("deprecation")
    public final Object createFromParcel(Parcel source) {
        switch (this.kind) {
            case 7:
                int resultCode = source.readInt();
                // The presence marker tells whether an Intent follows.
                Intent data = source.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(source);
                return new ActivityResult(data, resultCode);
            default:
                IntentSender intentSender = source.readParcelable(IntentSender.class.getClassLoader());
                Intent fillInIntent = source.readParcelable(Intent.class.getClassLoader());
                return new IntentSenderRequest(intentSender, fillInIntent, source.readInt(), source.readInt());
        }
    }

    @Override
    public final Object[] newArray(int size) {
        return this.kind == 7 ? new ActivityResult[size] : new IntentSenderRequest[size];
    }
}
