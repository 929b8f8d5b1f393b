/*
 * Unlike the library's picker, which shows a grid of media thumbnails and can take a photo or
 * video in the app, this screen shows one list of file paths as plain text, with no previews and
 * no camera.
 */
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

/**
 * Stand-in for MediaPicker (vn.tungdx.mediapicker), which has no Maven coordinates (its docs say to
 * copy the library module into the project): a screen built in code that lists the video files under the
 * device's Movies and DCIM folders (or the images under Pictures and DCIM), newest first. A tap
 * returns that file, unless it is a video longer than the options allow.
 */
public class MediaPickerActivity extends Activity {
    private static final String EXTRA_OPTIONS = "media_options";
    private static final String EXTRA_SELECTED = "media_selected";
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};
    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private final List<String> paths = new ArrayList<>();
    private MediaOptions options;

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked items of a result intent, or null when there are none. */
    public static ArrayList<MediaItem> getMediaItemSelected(Intent data) {
        ArrayList<String> uris = data == null ? null : data.getStringArrayListExtra(EXTRA_SELECTED);
        if (uris == null) {
            return null;
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String uri : uris) {
            items.add(new MediaItem(Uri.parse(uri)));
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (MediaOptions) getIntent().getSerializableExtra(EXTRA_OPTIONS);
        if (options == null) {
            options = new MediaOptions.Builder().build();
        }
        String[] extensions = options.canSelectVideo() ? VIDEO_EXTENSIONS : IMAGE_EXTENSIONS;
        findFiles(Environment.getExternalStoragePublicDirectory(
                options.canSelectVideo() ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES), extensions);
        findFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), extensions);
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setId(android.R.id.empty);
        empty.setText(options.canSelectVideo() ? "没有视频" : "没有图片");
        root.addView(empty);
        listView.setEmptyView(empty);
        setContentView(root);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = new File(paths.get(position));
                if (options.canSelectVideo() && isTooLong(file)) {
                    Toast.makeText(MediaPickerActivity.this, "视频时长超过"
                            + options.getMaxVideoDuration() / 1000 + "秒", Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<String> selected = new ArrayList<>();
                selected.add(Uri.fromFile(file).toString());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECTED, selected));
                finish();
            }
        });
    }

    /** True only when the video's duration can be read and is over the limit. */
    private boolean isTooLong(File file) {
        if (options.getMaxVideoDuration() <= 0) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null && Long.parseLong(duration) > options.getMaxVideoDuration();
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void findFiles(File dir, String[] extensions) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                findFiles(f, extensions);
            } else if (hasExtension(f.getName(), extensions)) {
                paths.add(f.getAbsolutePath());
            }
        }
    }

    private static boolean hasExtension(String name, String[] extensions) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : extensions) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
