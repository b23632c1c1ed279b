/*
 * Lets the user pick an image from the gallery, shows it, and hands its file path to ListOfEffects
 * when the effects button is tapped. The gallery picker opens only once WRITE_EXTERNAL_STORAGE is
 * granted; until then, tapping asks for that permission. picturePath links the two buttons: the
 * pick result sets it, and the effects button refuses to go on while it is empty.
 */
package com.renrenor.keepdiving.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrenor.keepdiving.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.hdodenhof.circleimageview.CircleImageView;

public class Filter_activityimages extends AppCompatActivity {

    private CircleImageView image_filter1 ,image_filter2,image_filter3,image_filter4,image_filter5;
     Button effects;
     Button gallery;
     Bitmap image;
     /**
      * An empty string means no usable image yet. It is reset to empty when copying the picked
      * image fails.
      */
     String picturePath="";
     ImageView original;
     private ImageView back_btn;
     private Bitmap bitmap1,bitmap2,bitmap3,bitmap4,bitmap5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_image);

        original=findViewById(R.id.original_image);


        effects=findViewById(R.id.effects_btn);
        gallery=findViewById(R.id.gallery);
        back_btn=findViewById(R.id.back_btn);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

         gallery.setOnClickListener(new View.OnClickListener()
         {
             @Override
             public void onClick(View v)
             {
                 // With permission granted, the picker opens with request code 1. Otherwise
                 // permission is requested with code 0, and nothing reopens the picker afterwards,
                 // so the user has to tap again.
                 if (ContextCompat.checkSelfPermission(Filter_activityimages.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                 {
                     Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                     startActivityForResult(intent, 1);
                 }
                 else
                 {
                     ActivityCompat.requestPermissions(Filter_activityimages.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                 }
             }
         });

        effects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the effects screen until a path exists, because ListOfEffects receives
                // only the path string.
                if(picturePath.equals("")){
                    Toast.makeText(Filter_activityimages.this,"Please select image ",Toast.LENGTH_LONG).show();
                }else {
                    Intent intent = new Intent(Filter_activityimages.this, ListOfEffects.class);
                    intent.putExtra("image thumbnail path", picturePath);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result is treated as a gallery pick, since the picker is the only activity this
        // screen starts for a result.
        if(resultCode == RESULT_OK)
        {
            Uri uri=data.getData();
            // Asks the content provider for the DATA column, which can hold a file path for the
            // picked item. It may come back null, which the fallback below handles.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();
            if (picturePath == null) { // the gallery gives no file path: the picture is copied to one
                // Uses a fixed name in the app cache, so each fallback pick overwrites the
                // previous copy.
                File copy = new File(getCacheDir(), "picked.jpg");
                try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns a count that is not positive; at
                    // end of stream that count is -1.
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    picturePath = copy.getPath();
                } catch (IOException e) {
                    // Resetting to empty makes the effects button report that no image is
                    // selected.
                    picturePath = "";
                }
            }
            // decodeFile returns null for an empty or undecodable path, and the view is then
            // cleared.
            image = BitmapFactory.decodeFile(picturePath);
            original.setImageBitmap(image);

        }
    }


    }
