/*
 * Builds a measurement URL from the stored channel state and a caller's key-value pairs, then
 * sends it through HttpRequest's ping. The setters fix vcid, evtp and show for all later requests
 * on the same object; a new object sends 0 for all three.
 */
package com.valsarex.limeiptv.Analytics;

import android.content.Context;
import android.net.Uri;

import com.valsarex.limeiptv.HttpsConnects.HttpRequest;

import java.util.ArrayList;

/**
 * Viewing measurement pings to the server's mediascope path: the channel (vcid), live or archive
 * (evtp), whether the video is shown, the frame and send timestamps, and the caller's pairs.
 */
public class MediascopeRequest {

    private final Context context;
    private long vcid;
    private boolean evtp;
    private boolean isShow;

    public MediascopeRequest(Context context) {
        this.context = context;
    }

    public void setVcid(long vcid) {
        this.vcid = vcid;
    }

    /** True for archive playback, false for live. */
    public void setEvtp(boolean evtp) {
        this.evtp = evtp;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * Sends one ping in the background. typ false is the live-broadcast ping, true the event
     * ping; params may be null. The URL is made here, so the caller may reuse params at once.
     */
    public void request(boolean typ, long frameTimeStamp, long timeStamp, ArrayList<String[]> params) {
        // Query order is fixed: typ, vcid, evtp, show, fts, ts, then app and the caller's pairs.
        // Uri.Builder encodes each value.
        Uri.Builder uri = Uri.parse(HttpRequest.getInstance().getBaseUrl() + "mediascope").buildUpon()
                .appendQueryParameter("typ", typ ? "1" : "0")
                .appendQueryParameter("vcid", String.valueOf(vcid))
                .appendQueryParameter("evtp", evtp ? "1" : "0")
                .appendQueryParameter("show", isShow ? "1" : "0")
                .appendQueryParameter("fts", String.valueOf(frameTimeStamp))
                .appendQueryParameter("ts", String.valueOf(timeStamp));
        if (context != null) uri.appendQueryParameter("app", context.getPackageName());
        if (params != null) {
            // Each array holds the key at index 0 and the value at index 1; a shorter array throws
            // ArrayIndexOutOfBoundsException. Pairs are appended in list order, and a repeated key
            // appears twice.
            for (String[] param : params) uri.appendQueryParameter(param[0], param[1]);
        }
        HttpRequest.getInstance().ping(uri.build().toString());
    }
}
