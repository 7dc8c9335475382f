package com.obrono.intelli.listeners;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverObject;

/**
 * Callback to play a cloud video, either downloaded first and played locally or streamed.
 */
public interface PlayVedioLocallyInterfcae {
    /**
     * Called to download a video and then play it locally.
     * @param downloadUrl Represents download url of video
     * @param cloudFile Represents description of cloud file
     */
    void onPlayVedioLocally(String downloadUrl, G9DiscoverObject cloudFile);

    /**
     * Called to play a video by streaming.
     * @param cloudFile Represents description of cloud file
     */
    void onPlayVedioStreaming(G9DiscoverObject cloudFile);
}
