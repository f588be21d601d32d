package com.eldevex.downloader_fb_video.listeners;

/**
 * Callback for choosing a video by id and position, or removing a position.
 */
public interface ItemActionListener {

    void onSelected(String videoId, int pos);
    void onRemoved(int pos);

}
