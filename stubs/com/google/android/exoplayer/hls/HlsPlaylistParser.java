// Stand-in for ExoPlayer r1 (old ExoPlayer is not served): the HLS playlist parser (HlsPlaylistParser).
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

    private static final Pattern URI_ATTRIBUTE = Pattern.compile("URI=\"(.+?)\"");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header: " + connectionUrl);
        }
        List<String> variants = new ArrayList<>();
        List<String> audios = new ArrayList<>();
        List<String> subtitles = new ArrayList<>();
        List<String> segments = new ArrayList<>();
        boolean master = false;
        boolean nextIsVariant = false;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
                nextIsVariant = true;
            } else if (line.startsWith("#EXT-X-MEDIA")) {
                master = true;
                Matcher uri = URI_ATTRIBUTE.matcher(line);
                String value = uri.find() ? uri.group(1) : null;
                if (line.contains("TYPE=AUDIO") && value != null) {
                    audios.add(value);
                } else if (line.contains("TYPE=SUBTITLES") && value != null) {
                    subtitles.add(value);
                }
            } else if (!line.startsWith("#")) {
                if (nextIsVariant) {
                    variants.add(line);
                    nextIsVariant = false;
                } else {
                    segments.add(line);
                }
            }
        }
        // Only the URI lines are kept, as plain strings in file order; ExoPlayer's parser also
        // reads tag attributes such as BANDWIDTH and segment durations into variant and segment
        // objects, which this stub drops.
        return master ? new HlsMasterPlaylist(connectionUrl, variants, audios, subtitles) : new MediaPlaylist(connectionUrl, segments);
    }
}
