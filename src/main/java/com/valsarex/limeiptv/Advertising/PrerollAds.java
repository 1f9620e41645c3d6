/*
 * Value holder for one preroll ad slot's settings. The constructor sets every field and the
 * getters read them back, with no setters. Its only logic rewrites the URL for one identity value.
 */
package com.valsarex.limeiptv.Advertising;

public class PrerollAds {

    private int id;

    private String url;

    /**
     * The initial 2 is always overwritten by the constructor.
     */
    private int isOnl = 2;
    private int isArh = 2;

    private String typeSdk;
    private String typeIdentity = null;

    private int typeBlock;
    private int typeDevice;
    private int window;
    private int orientation;

    private String code;

    private boolean enableCache;

    /**
     * Watch the parameter order: `orientation` comes before `code`, and `window` is last, unlike
     * the field order. Several adjacent `int` parameters can be swapped without a compile error.
     */
    public PrerollAds(int id, String url, int isOnl, int isArh, String typeSdk, String typeIdentity, int typeBlock, int typeDevice, int orientation, String code, boolean enableCache, int window) {

        this.id = id;

        // `typeIdentity` must be non-null, or this throws `NullPointerException` before any field
        // is set. For "hyperaudience", the stored URL and what `getUrlAds` returns is the value
        // produced by `HyperAudienceUrlConstruct.construce`.
        if (typeIdentity.equals("hyperaudience")) {
            this.url = HyperAudienceUrlConstruct.construce(url);
        } else {
            this.url = url;
        }

        this.isOnl = isOnl;
        this.isArh = isArh;

        this.typeSdk = typeSdk;
        this.typeIdentity = typeIdentity;

        this.typeBlock = typeBlock;

        this.typeDevice = typeDevice;

        this.orientation = orientation;

        this.code = code;

        this.enableCache = enableCache;

        this.window = window;
    }

    public String getCodeAds() {
        return code;
    }

    public int getIdAds() {
        return id;
    }

    public int getIsArhAds() {
        return isArh;
    }

    public int getIsOnlAds() {
        return isOnl;
    }

    public int getOrientationAds() {
        return orientation;
    }

    public int getTypeBlockAds() {
        return typeBlock;
    }

    public int getTypeDeviceAds() {
        return typeDevice;
    }

    public String getTypeIdentityAds() {
        return typeIdentity;
    }

    public String getTypeSdkAds() {
        return typeSdk;
    }

    /**
     * May differ from the `url` passed in, as shown in the constructor.
     */
    public String getUrlAds() {
        return url;
    }

    public boolean isEnableCacheAds() {
        return enableCache;
    }

    public int getWindowAds() {
        return window;
    }
}
