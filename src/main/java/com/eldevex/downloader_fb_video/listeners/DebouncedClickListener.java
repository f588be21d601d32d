package com.eldevex.downloader_fb_video.listeners;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a click only when more than 500 ms have passed since the previous click.
 */
public class DebouncedClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

    //------------------------------------ Private Variables -------------------------------

    private long lastClickTime = 0;
    private View.OnClickListener clickListener;
    private AdapterView.OnItemClickListener itemClickListener;

    //------------------------------------ Private Methods ---------------------------------

    /**
     * Compares minimum valid click interval to the elapsed time since last click
     *
     * @param now time in ms
     * @return true if a clicked view is allowed to make an action
     */
    private boolean isIntervalElapsed(long now) {
        // The comparison is strict, so clicks exactly 500 ms apart are rejected.
        return (now - lastClickTime) > 500;
    }

    //------------------------------------ Public Methods ---------------------------------

    /**
     * Creates a listener that forwards clicks to the given listener, ignoring rapid repeats
     *
     * @param listener the listener that receives accepted clicks
     */
    public DebouncedClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Creates a listener that forwards item clicks to the given listener, ignoring rapid repeats
     *
     * @param listener the listener that receives accepted item clicks
     */
    public DebouncedClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    //------------------------------------ Override Methods -------------------------------

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (isIntervalElapsed(now)) {
            clickListener.onClick(v);
        }
        // The time is recorded even for ignored clicks, so a run of taps each under 500 ms apart
        // passes only the first.
        lastClickTime = now;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = System.currentTimeMillis();
        if (isIntervalElapsed(now)) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
        lastClickTime = now;
    }
}
