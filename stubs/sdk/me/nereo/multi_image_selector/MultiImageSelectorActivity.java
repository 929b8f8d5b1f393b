/*
 * Unlike the library's picker, which shows a grid of image thumbnails and can offer a camera
 * entry, this screen shows one list of file paths as plain text, with no previews and no camera.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for MultiImageSelector (me.nereo.multi_image_selector), which no Maven repository serves:
 * a screen built in code that lists the image files under the device's Pictures and DCIM folders,
 * newest first. In single mode a tap returns that file; in multiple mode taps toggle files (up to
 * the count) and "确定" returns them. The paths come back as the "select_result" string list.
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private final List<String> paths = new ArrayList<>();
    private ListView listView;
    private Button doneButton;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean multi = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
        maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);

        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(b).lastModified(), new File(a).lastModified());
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, multi
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, paths));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setId(android.R.id.empty);
        empty.setText("没有图片");
        root.addView(empty);
        listView.setEmptyView(empty);
        doneButton = new Button(this);
        doneButton.setId(android.R.id.button1);
        doneButton.setText("确定");
        doneButton.setEnabled(false);
        doneButton.setVisibility(multi ? View.VISIBLE : View.GONE);
        root.addView(doneButton);
        setContentView(root);

        if (multi) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!multi) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(paths.get(position));
                    finishWith(result);
                } else if (listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                }
                doneButton.setEnabled(listView.getCheckedItemCount() > 0);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> result = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        result.add(paths.get(i));
                    }
                }
                finishWith(result);
            }
        });
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }

    private void findImages(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                findImages(f);
            } else if (isImage(f.getName())) {
                paths.add(f.getAbsolutePath());
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : IMAGE_EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
