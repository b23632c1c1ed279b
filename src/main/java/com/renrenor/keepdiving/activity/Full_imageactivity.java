/*
 * Shows one image full screen by handing the "Image" string extra of the launching intent to
 * Picasso, which loads it asynchronously into the single ImageView.
 */
package com.renrenor.keepdiving.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrenor.keepdiving.R;
import com.squareup.picasso.Picasso;

public class Full_imageactivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        ImageView full_image = findViewById(R.id.full_image);
        Picasso.get().load(getIntent().getStringExtra("Image")).into(full_image);
    }
}
