// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.models.ad.Creative).
package com.yandex.mobile.ads.video.models.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class Creative implements Parcelable {
    private final String id;

    public Creative(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<Creative> CREATOR = new Creator<Creative>() {
        @Override
        public Creative createFromParcel(Parcel in) {
            return new Creative(in.readString());
        }

        @Override
        public Creative[] newArray(int size) {
            return new Creative[size];
        }
    };
}
