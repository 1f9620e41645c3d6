/*
 * Immutable value pairing a tracking type with a URL, compared and hashed by both fields so it can
 * be used in sets or as a map key; either field may be null, and two nulls count as equal.
 */
package ru.welsavia.admodule.tracking;

public class Tracking {

    private final String mType;
    private final String mUrl;

    public Tracking(String type, String url) {
        mType = type;
        mUrl = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tracking)) return false;

        Tracking tracking = (Tracking) o;

        if (mType != null ? !mType.equals(tracking.mType) : tracking.mType != null) return false;
        if (mUrl != null ? !mUrl.equals(tracking.mUrl) : tracking.mUrl != null) return false;

        return true;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int hashCode() {
        // Computes 31 * typeHash + urlHash, using 0 for a null field, so equal objects always get
        // equal hashes.
        int result = mType != null ? mType.hashCode() : 0;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Tracking {" +
                "\n" + "mType='" + mType + '\'' +
                ", \n" + "mUrl='" + mUrl + '\'' +
                "\n" + '}';
    }
}
