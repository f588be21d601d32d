package com.eldevex.downloader_fb_video.listeners;

/**
 * Single no-argument callback; each implementer decides what refresh() reloads.
 */
public interface Refreshable {

    void refresh();

}
