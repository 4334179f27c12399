/* Stand-in for the exoplayer-shoutcast plugin (not served): makes the data sources that read an
 * ICY stream over OkHttp and hand its metadata to the listener. */
package se.greenbird.exoplayershoutcast;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

public final class ShoutcastDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final ShoutcastMetadataListener listener;

    public ShoutcastDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener transferListener,
                                      ShoutcastMetadataListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new ShoutcastDataSource(callFactory, userAgent, listener);
    }
}
