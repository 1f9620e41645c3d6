// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.models.ad.VideoAd).
package com.yandex.mobile.ads.video.models.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoAd implements Parcelable {
    private final List<Creative> creatives;

    public VideoAd(List<Creative> creatives) {
        this.creatives = creatives;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(creatives);
    }

    public static final Creator<VideoAd> CREATOR = new Creator<VideoAd>() {
        @Override
        public VideoAd createFromParcel(Parcel in) {
            return new VideoAd(in.createTypedArrayList(Creative.CREATOR));
        }

        @Override
        public VideoAd[] newArray(int size) {
            return new VideoAd[size];
        }
    };
}
