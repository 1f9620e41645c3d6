/*
 * Hands ExoPlayer's HLS source its stock HlsPlaylistParser: the first form for a playlist loaded
 * on its own, which may be a master or a media playlist, and the second for a media playlist
 * loaded under a known master.
 */
package ru.welsavia.channelone.tv1player.util.hlsParser;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

/**
 * Parser factory for the library's HLS sources. A media playlist is parsed against its master
 * playlist, so it keeps the variant and rendition formats declared there.
 */
public class CustomHlsPlaylistParserFactory implements HlsPlaylistParserFactory {

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        return new HlsPlaylistParser();
    }

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMasterPlaylist masterPlaylist,
                                                                    @Nullable HlsMediaPlaylist previousMediaPlaylist) {
        // previousMediaPlaylist is null on the first load of a media playlist and carries the
        // prior snapshot on later refreshes.
        return new HlsPlaylistParser(masterPlaylist, previousMediaPlaylist);
    }
}
