package com.pelnorex.rcCommunicator.rc_object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable carrying only a single int.
 */
public class MessageObjParcelable implements Parcelable {

    private int mData;

    /* everything below here is for implementing Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must stay in step with the read in the Parcel constructor.
        out.writeInt(mData);
    }

    public static final Parcelable.Creator<MessageObjParcelable> CREATOR
            = new Parcelable.Creator<MessageObjParcelable>() {
        @Override
        public MessageObjParcelable createFromParcel(Parcel in) {
            return new MessageObjParcelable(in);
        }

        @Override
        public MessageObjParcelable[] newArray(int size) {
            return new MessageObjParcelable[size];
        }
    };

    // constructor that takes a Parcel and gives you an object populated with its values
    private MessageObjParcelable(Parcel in) {
        mData = in.readInt();
    }
}
