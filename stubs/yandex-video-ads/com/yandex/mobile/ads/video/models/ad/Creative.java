// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.models.ad.Creative).
package com.yandex.mobile.ads.video.models.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Creative implements Parcelable {
    private final String id;
    private final List<MediaFile> mediaFiles;

    public Creative(String id, List<MediaFile> mediaFiles) {
        this.id = id;
        this.mediaFiles = mediaFiles;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(mediaFiles.size());
        for (MediaFile mediaFile : mediaFiles) dest.writeString(mediaFile.getUri());
    }

    public static final Creator<Creative> CREATOR = new Creator<Creative>() {
        @Override
        public Creative createFromParcel(Parcel in) {
            String id = in.readString();
            List<MediaFile> mediaFiles = new ArrayList<>();
            for (int n = in.readInt(); n > 0; n--) mediaFiles.add(new MediaFile(in.readString()));
            return new Creative(id, mediaFiles);
        }

        @Override
        public Creative[] newArray(int size) {
            return new Creative[size];
        }
    };
}
