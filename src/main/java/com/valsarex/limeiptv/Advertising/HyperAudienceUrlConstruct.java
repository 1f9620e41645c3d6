/*
 * Fills placeholder tokens in an ad request URL with app and device values. The client IP and
 * advertising ID come from TechData. If that lookup throws, the IP is blanked and a randomly
 * generated advertising ID is used instead. Other tokens get fixed values, such as the package
 * name, a 480 by 640 player size and the connection type "mobile", or are replaced with empty
 * strings.
 */
package com.valsarex.limeiptv.Advertising;

import android.util.Log;

import com.valsarex.limeiptv.Data.TechData;
import com.valsarex.limeiptv.DataUtils;

public class HyperAudienceUrlConstruct {

    /**
     * url must not be null. Each token is replaced wherever it occurs, and tokens not listed here
     * are left as they are.
     */
    public static String construce(String url){
        if (url.contains("{UA}")) url = url.replace("{UA}", "com.valsarex.limeiptv");
        if (url.contains("{IP}")) {try {url = url.replace("{IP}", TechData.getInstance().getClientIp());} catch (Exception e){ url = url.replace("{IP}", "");}}
        if (url.contains("{GAID}")) { try {url = url.replace("{GAID}", TechData.getInstance().getAdvertisingID());} catch (Exception e){ url = url.replace("{GAID}", DataUtils.generateRandomADVID());}}
        if (url.contains("{IDFA}")) url = url.replace("{IDFA}", "");
        if (url.contains("{app.bundle}")) url = url.replace("{app.bundle}", "com.valsarex.limeiptv");
        if (url.contains("{app.cat}")) url = url.replace("{app.cat}","intertainment");
        if (url.contains("{app.name}")) url = url.replace("{app.name}", "Лайм HD TV");
        if (url.contains("{app.storeurl}")) url = url.replace("{app.storeurl}", "https://play.google.com/store/apps/details?id=com.valsarex.limeiptv");
        if (url.contains("{player.widht}")) url = url.replace("{player.widht}", "480");
        if (url.contains("{player.height}")) url = url.replace("{player.height}", "640");
        if (url.contains("{device.geo.lat}")) url = url.replace("{device.geo.lat}", "");
        if (url.contains("{device.geo.lon}")) url = url.replace("{device.geo.lon}", "");
        if (url.contains("{COPPA}")) url = url.replace("{COPPA}", "");
        if (url.contains("{GDPR}")) url = url.replace("{GDPR}", "");
        if (url.contains("{ConnectionType}")) url = url.replace("{ConnectionType}", "mobile");
        if (url.contains("{cb}"))  url = url.replace("{cb}", "");
        if (url.contains("{device.os}")) url = url.replace("{device.os}", "android");
        // Logs the finished URL at error level before returning it.
        Log.e("lhd_hyperaudience", url);
        return url;
    }


}
