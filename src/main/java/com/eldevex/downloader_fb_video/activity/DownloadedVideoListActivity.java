/*
 * Shows the .mp4 files of the video directory as a sorted list and lets the user play or delete
 * each one. onCreate hands the shared videos list to a VideoAdapter and then calls refresh, which
 * reloads that list from disk and notifies the adapter. Item clicks go through onSelected to the
 * player. Each row's remove button calls back into onRemoved, which deletes the file and refreshes
 * again. The adapter and the activity share the one videos list, so it is only ever changed in
 * place.
 */
package com.eldevex.downloader_fb_video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevex.downloader_fb_video.R;
import com.eldevex.downloader_fb_video.listeners.DebouncedClickListener;
import com.eldevex.downloader_fb_video.listeners.ItemActionListener;
import com.eldevex.downloader_fb_video.listeners.Refreshable;
import com.eldevex.downloader_fb_video.util.MediaUtils;
import com.eldevex.downloader_fb_video.util.ToastHelper;
import com.eldevex.downloader_fb_video.util.VideoStorage;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the .mp4 files of the video directory; choosing one plays it, removing one deletes it.
 */
public class DownloadedVideoListActivity extends AppCompatActivity implements ItemActionListener, Refreshable {

    /**
     * Handed to the adapter by reference; refresh clears and refills this same instance rather
     * than replacing it, so the adapter always sees the current files.
     */
    private final List<File> videos = new ArrayList<>();
    private VideoAdapter adapter;

    /**
     * Shows a video's name, size and duration, with a control to remove it
     */
    private static class VideoAdapter extends ArrayAdapter<File> {

        /**
         * Receives remove clicks; here it is the activity itself.
         */
        private final ItemActionListener listener;

        VideoAdapter(Context context, List<File> videos, ItemActionListener listener) {
            // Layout resource 0 is passed because getView inflates item_downloaded_video itself
            // and never uses the adapter's default row.
            super(context, 0, videos);
            this.listener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when ListView offers one, so every field and the remove
            // listener must be set again below.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_downloaded_video, parent, false);
            File video = getItem(position);

            ((TextView) view.findViewById(R.id.item_video_tv_name)).setText(video.getName());
            ((TextView) view.findViewById(R.id.item_video_tv_size)).setText(MediaUtils.formatFileSize(video.length()));
            // Left null if getVideoDuration throws, so the row still binds; TextView shows a null
            // text as empty, which is what a file without readable metadata displays.
            String duration = null;
            try {
                duration = MediaUtils.getVideoDuration(getContext(), video);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((TextView) view.findViewById(R.id.item_video_tv_duration)).setText(duration);

            // A new listener is attached on every bind so the captured position matches the row
            // now shown, even when the view was recycled from another position.
            view.findViewById(R.id.item_video_btn_remove).setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRemoved(position);
                }
            }));
            return view;
        }
    }

    /**
     * true plays the left-hand pair used when this screen opens, false the right-hand pair used
     * when leaving it.
     */
    private void playTransition(boolean left2right) {
        if (left2right) {
            overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        } else {
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public void refresh() {
        // listFiles returns null when the directory can't be read; that case is handled below as
        // an empty list.
        File[] files = VideoStorage.getInstance(getApplicationContext()).getVideoDirectory().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".mp4");
            }
        });
        videos.clear();
        if (files != null) {
            // File ordering compares path names, so a.mp4 precedes b.mp4; without sorting, the
            // order from listFiles is unspecified.
            Arrays.sort(files);
            videos.addAll(Arrays.asList(files));
        }
        // The adapter must already exist here; onCreate creates it before its first refresh call.
        adapter.notifyDataSetChanged();
    }

    /**
     * videoId is the file's path, as passed by the item click handler; pos picks the same file's
     * name from videos.
     */
    @Override
    public void onSelected(String videoId, int pos) {
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("it_open_watch_video_url", videoId);
        intent.putExtra("it_open_watch_video_name", videos.get(pos).getName());
        intent.putExtra("it_is_video_downloaded", true);
        startActivity(intent);
    }

    @Override
    public void onRemoved(int pos) {
        // delete returns false when the file is already gone or can't be removed; either way
        // refresh runs so the list matches what is on disk.
        if (!videos.get(pos).delete()) {
            ToastHelper.show(this, getString(R.string.msg_file_not_exist), Toast.LENGTH_SHORT);
        }
        refresh();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; overridePendingTransition takes effect only when
        // called right after finish.
        super.onBackPressed();
        playTransition(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_video_list);
        // Sets the enter animation for the transition that started this activity.
        playTransition(true);

        // Created before refresh is called, since refresh notifies it.
        adapter = new VideoAdapter(this, videos, this);
        ListView listView = (ListView) findViewById(R.id.downloaded_video_list_view);
        listView.setAdapter(adapter);
        // Debounced, so a quick second tap does not start a second player.
        listView.setOnItemClickListener(new DebouncedClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelected(videos.get(position).getPath(), position);
            }
        }));
        refresh();
    }
}
