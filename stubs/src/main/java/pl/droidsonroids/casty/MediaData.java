/*
 * Stand-in for Casty (pl.droidsonroids:casty), a Chromecast helper that is not served: the
 * description of a media item to cast.
 */
package pl.droidsonroids.casty;

import java.util.ArrayList;
import java.util.List;

public class MediaData {

    public final String url;
    public String contentType;
    public String title;
    public int streamType;
    public int mediaType;
    public boolean autoPlay = true;
    public final List<String> imageUrls = new ArrayList<>();

    private MediaData(String url) {
        this.url = url;
    }

    public static class Builder {
        private final MediaData data;

        public Builder(String url) {
            data = new MediaData(url);
        }

        public Builder setStreamType(int streamType) {
            data.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            data.contentType = contentType;
            return this;
        }

        public Builder setMediaType(int mediaType) {
            data.mediaType = mediaType;
            return this;
        }

        public Builder setTitle(String title) {
            data.title = title;
            return this;
        }

        public Builder addPhotoUrl(String url) {
            data.imageUrls.add(url);
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            data.autoPlay = autoPlay;
            return this;
        }

        public MediaData build() {
            return data;
        }
    }
}
