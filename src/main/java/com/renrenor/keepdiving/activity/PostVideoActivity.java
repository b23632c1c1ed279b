/*
 * Sets no layout of its own. It opens the system video picker, resolves the chosen item to a file
 * path, and finishes whatever the outcome.
 */
package com.renrenor.keepdiving.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.renrenor.keepdiving.prefmanager.Prefmanager;

// Picks a video and keeps its path with Prefmanager, where the activity that started this one reads it
public class PostVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker opens only on first creation, not when the activity is recreated with saved
        // state, so a recreation does not open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled pick, skips the query and just
        // finishes.
        if (resultCode == RESULT_OK) {
            // The MediaStore DATA column holds the file path; the single row returned for the
            // picked item is read after moveToFirst.
            String[] filePathColumn = {MediaStore.Video.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            cursor.moveToFirst();
            new Prefmanager(this).setvideopath(cursor.getString(cursor.getColumnIndex(filePathColumn[0])));
            cursor.close();
        }
        finish();
    }
}
