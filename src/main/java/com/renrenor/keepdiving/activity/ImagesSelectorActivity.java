/*
 * Lets the user pick image files from external storage and returns their absolute paths to the
 * caller. Options arrive as intent extras: a maximum count (default 9), a minimum file size in
 * bytes (default 0), an initial selection, and whether a camera button is shown. loadImages walks
 * the storage tree into a list of folders whose first entry, "All", gathers every image found. The
 * field current names the folder the grid shows. Both adapters read the shared folders, current
 * and mResults fields directly, so each change to them is followed by notifyDataSetChanged, and
 * done returns mResults under "selector_results" with RESULT_OK.
 */
package com.renrenor.keepdiving.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.model.FolderItem;
import com.renrenor.keepdiving.model.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImagesSelectorActivity extends AppCompatActivity
        implements OnFolderRecyclerViewInteractionListener, OnImageRecyclerViewInteractionListener {
    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    private static final int CAMERA_CODE = 733;
    private int maxNumber, minSize;
    /**
     * Selected paths in the order they were chosen. onImageItemInteraction toggles a path off when
     * it is present instead of adding it a second time.
     */
    private ArrayList<String> mResults;
    private ArrayList<FolderItem> folders = new ArrayList<>();
    /**
     * Placeholder until loadImages replaces it; before storage is scanned, the grid shows no
     * images.
     */
    private FolderItem current = new FolderItem("All");
    private RecyclerView folder_rv, image_rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_selector);
        maxNumber = getIntent().getIntExtra("selector_max_image_number", 9);
        minSize = getIntent().getIntExtra("selector_min_image_size", 0);
        // The caller's list becomes the working selection. Without that extra, the selection
        // starts empty.
        mResults = getIntent().getStringArrayListExtra("selector_initial_selected_list");
        if (mResults == null) {
            mResults = new ArrayList<>();
        }

        Button camera = findViewById(R.id.picker_camera);
        camera.setVisibility(getIntent().getBooleanExtra("selector_show_camera", false) ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_CODE);
            }
        });
        findViewById(R.id.picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        folder_rv = findViewById(R.id.picker_folders);
        folder_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        folder_rv.setAdapter(new FolderAdapter());
        image_rv = findViewById(R.id.picker_images);
        // Three-column grid; ImageAdapter gives each cell a fixed height of 300 pixels.
        image_rv.setLayoutManager(new GridLayoutManager(this, 3));
        image_rv.setAdapter(new ImageAdapter());

        // The scan runs right away only when read permission is already held; otherwise it waits
        // for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls loadImages for any request code and result. A directory that cannot be listed
        // makes scan return without adding anything.
        loadImages();
    }

    /**
     * Rebuilds the folder list from scratch with "All" at index 0, which scan relies on when it
     * adds each image to folders.get(0). It then selects "All" so both lists refresh.
     */
    private void loadImages() {
        folders.clear();
        current = new FolderItem("All");
        folders.add(current);
        scan(Environment.getExternalStorageDirectory());
        onFolderItemInteraction(current);
    }

    // Every folder below dir holding images of at least minSize bytes becomes a FolderItem
    private void scan(File dir) {
        // listFiles returns null when dir cannot be read, which ends this branch of the walk.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Created lazily, so a directory with no matching images adds no entry. The label is the
        // directory's own name only, so two directories with the same name show as two entries
        // with the same label.
        FolderItem folder = null;
        for (File file : files) {
            if (file.isDirectory()) {
                // Dot-prefixed directories are skipped together with everything inside them.
                if (!file.getName().startsWith(".")) {
                    scan(file);
                }
            } else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)") && file.length() >= minSize) {
                // A subdirectory listed before this directory's first image is scanned and added
                // first, so folder order follows the listing order.
                if (folder == null) {
                    folder = new FolderItem(dir.getName());
                    folders.add(folder);
                }
                ImageItem item = new ImageItem(file.getAbsolutePath());
                folder.getImages().add(item);
                // The same ImageItem object is added to its own folder and to "All", so "All"
                // counts each image once.
                folders.get(0).getImages().add(item);
            }
        }
    }

    /**
     * Makes item the shown folder. The folder strip is refreshed too, because its highlight
     * compares each entry with current.
     */
    @Override
    public void onFolderItemInteraction(FolderItem item) {
        current = item;
        folder_rv.getAdapter().notifyDataSetChanged();
        image_rv.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onImageItemInteraction(ImageItem item) {
        // Toggles by path: a selected path is removed, and an unselected one is added only while
        // fewer than maxNumber are chosen. For example, with maxNumber 9 and 9 paths selected, a
        // tap on a tenth image only shows the toast.
        if (mResults.contains(item.getPath())) {
            mResults.remove(item.getPath());
        } else if (mResults.size() < maxNumber) {
            mResults.add(item.getPath());
        } else {
            Toast.makeText(this, "You can choose " + maxNumber + " image(s) at most", Toast.LENGTH_SHORT).show();
        }
        image_rv.getAdapter().notifyDataSetChanged();
    }

    private void done() {
        Intent data = new Intent();
        data.putStringArrayListExtra("selector_results", mResults);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_CODE && resultCode == RESULT_OK) {
            // The Bitmap from the "data" extra is written as a JPEG at quality 90 into the app's
            // pictures directory, named by the current time in milliseconds.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
                // If the write fails, nothing is added to the selection and the activity stays
                // open.
                return;
            }
            // When the selection is full, the oldest path is dropped so the new photo always fits.
            // For example, with maxNumber 1 the earlier choice is replaced, and done then returns
            // at once.
            if (mResults.size() >= maxNumber) {
                mResults.remove(0);
            }
            mResults.add(file.getAbsolutePath());
            done();
        }
    }

    /**
     * Horizontal strip with one label per entry in folders, such as "All (42)".
     */
    class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setPadding(24, 24, 24, 24);
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FolderItem item = folders.get(position);
            ((TextView) holder.itemView).setText(item.getName() + " (" + item.getImages().size() + ")");
            // The highlight compares each entry with current by reference, not by name.
            holder.itemView.setBackgroundColor(item == current ? ContextCompat.getColor(ImagesSelectorActivity.this, R.color.colorAccent) : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFolderItemInteraction(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    /**
     * Grid over the images of current; each cell loads its file through Picasso, resized and
     * centre-cropped to 300 by 300 pixels.
     */
    class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            imageView.setPadding(12, 12, 12, 12);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ImageItem item = current.getImages().get(position);
            Picasso.get().load(new File(item.getPath())).resize(300, 300).centerCrop().into((ImageView) holder.itemView);
            // Selection shows as the accent background, checked by path against mResults on every
            // bind. This is why selection changes call notifyDataSetChanged.
            holder.itemView.setBackgroundColor(mResults.contains(item.getPath()) ? ContextCompat.getColor(ImagesSelectorActivity.this, R.color.colorAccent) : Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageItemInteraction(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return current.getImages().size();
        }
    }
}
