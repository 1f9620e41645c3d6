/*
 * Application subclass with multidex support that keeps itself as a process-wide singleton and
 * builds ExoPlayer data source factories. onCreate stores the instance, sets the Loggi tag from
 * the app name and turns logging on or off by the build's DEBUG flag, and then starts
 * advertising-id and MAC-address setup on their helper singletons.
 */
package ru.welsavia.channelone.tv1player;

import androidx.multidex.MultiDexApplication;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import ru.welsavia.channelone.tv1player.util.AdvertisingIdHelper;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.MacAddressHelper;

public class VitrinaTVPlayerApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate; getInstance returns null if it is called before the application's
     * onCreate has run.
     */
    private static VitrinaTVPlayerApplication INSTANCE;

    public VitrinaTVPlayerApplication() {
    }

    public static VitrinaTVPlayerApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Wraps the HTTP factory in DefaultDataSourceFactory so that local URIs such as files, assets
     * or content are also served, with one bandwidth meter receiving transfer events for all of
     * them.
     */
    public DataSource.Factory buildDataSourceFactory(String userAgent, DefaultBandwidthMeter defaultBandwidthMeter) {

        HttpDataSource.Factory httpDataSourceFactory = buildHttpDataSourceFactory(
                userAgent,
                defaultBandwidthMeter
        );

        return new DefaultDataSourceFactory(
                this,
                defaultBandwidthMeter,
                httpDataSourceFactory
        );
    }

    /**
     * The user agent and bandwidth meter go straight to DefaultHttpDataSourceFactory; the meter
     * acts as its transfer listener.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter defaultBandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, defaultBandwidthMeter);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        INSTANCE = this;

        Loggi.setTag(getString(R.string.app_name));
        Loggi.setIsEnabled(BuildConfig.DEBUG);

        AdvertisingIdHelper.getInstance().setupAdvertisingString(this);
        MacAddressHelper.getInstance().setupMacAddressString();
    }
}
