// Stand-in for Yandex mobile ads, legacy video API (com.yandex.mobile.ads.video.models.blocksinfo.BlocksInfo).
package com.yandex.mobile.ads.video.models.blocksinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BlocksInfo implements Parcelable {
    private final String partnerId;
    private final List<Block> blocks;

    public BlocksInfo(String partnerId, List<Block> blocks) {
        this.partnerId = partnerId;
        this.blocks = blocks;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(partnerId);
        dest.writeTypedList(blocks);
    }

    public static final Creator<BlocksInfo> CREATOR = new Creator<BlocksInfo>() {
        @Override
        public BlocksInfo createFromParcel(Parcel in) {
            return new BlocksInfo(in.readString(), in.createTypedArrayList(Block.CREATOR));
        }

        @Override
        public BlocksInfo[] newArray(int size) {
            return new BlocksInfo[size];
        }
    };
}
