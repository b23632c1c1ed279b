/*
 * Shows one image file, lets a seek bar brighten or darken how it looks on screen, and saves the
 * framed view as a JPEG. The path comes from the starting Intent and is decoded into imageView.
 * The bar's listener only swaps a color filter on that view, so the decoded pixels stay as they
 * are. setBrightness maps a bar position to that filter, while doBrightness and getGPUImageWithBar
 * build new bitmaps instead. Saving renders frame_ll, filter included, into a new numbered file
 * under the external Pictures folder and then opens MainActivity.
 */
package com.renrenor.keepdiving.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.renrenor.keepdiving.R;
import com.renrenor.keepdiving.prefmanager.Prefmanager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class ListOfEffects extends AppCompatActivity {
    Bitmap new_bm;
    private ImageView imageView;
    private AppCompatSeekBar seekbar;
    private ImageView originalbutton;
    Bitmap bitmap;
    private GPUImage gpuImage;
    private String picpath;
    private ImageView back_btn;
    private String ImagePath;
    private Uri URI;
    private TextView nametext,save;
    private ImageView logo;
    Prefmanager prefmanager;
    FrameLayout frame_ll;

    int brightnessValue = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_of_effects);
        imageView = findViewById(R.id.original_image);
        seekbar = findViewById(R.id.slider);
        originalbutton = findViewById(R.id.originalbutton);
        prefmanager=new Prefmanager(this);
        nametext=findViewById(R.id.nametext);
        nametext.setText(prefmanager.getName());
        logo=findViewById(R.id.logo);
        frame_ll=findViewById(R.id.frame_ll);
        originalbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes the file again instead of reusing the current bitmap, so the view gets
                // the unaltered pixels back.
                bitmap = BitmapFactory.decodeFile(picpath);
                imageView.setImageBitmap(bitmap);
                // Position 100 is where setBrightness yields a fully transparent overlay, so the
                // listener clears any visible brightening or darkening.
                seekbar.setProgress(100);

            }
        });
        //brightness seekbar
        seekbar.setMax(255);
        // The bar runs from 0 to 255, and 100 means no change. The change listener is attached
        // further down, so this starting position applies no filter until the bar moves.
        seekbar.setProgress(125);
        save=findViewById(R.id.save);
        back_btn=findViewById(R.id.back_btn);
        picpath = getIntent().getStringExtra("image thumbnail path");
        bitmap = BitmapFactory.decodeFile(picpath);
        imageView.setImageBitmap(bitmap);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the cache on, getDrawingCache renders frame_ll and its children as
                // currently drawn, so the filter on imageView ends up in the saved picture.
                frame_ll.setDrawingCacheEnabled(true);

                Bitmap bitmap = frame_ll.getDrawingCache();

                String sdcard = Environment.getExternalStorageDirectory().toString();

                File file = new File(sdcard + "/Pictures");

                //noinspection ResultOfMethodCallIgnored
                file.mkdirs();

                Random generator = new Random();

                // Names are random numbers from 0 to 9999.
                int n = generator.nextInt(10000);
                while (new File(file, n + ".jpg").exists()) n = generator.nextInt(10000); // keeps earlier pictures

                String fname = n + ".jpg";

                File file2 = new File(file, fname);

                String imagePath = file2.getAbsolutePath();

                System.err.print("Path of saved image." + imagePath);

                Toast.makeText(ListOfEffects.this, "Path of saved image.", Toast.LENGTH_LONG).show();

                // try-with-resources closes the stream either way. If writing fails, a toast
                // shows, but MainActivity is still started below.
                try (FileOutputStream out = new FileOutputStream(file2)) {

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();

                } catch (Exception e) {
                    Toast.makeText(ListOfEffects.this, "cant load ", Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent(ListOfEffects.this, MainActivity.class);
                startActivity(intent);
            }

        });


        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // i is the bar position, from 0 to 255. Each change replaces the previous filter,
                // so filters never stack.
                imageView.setColorFilter(setBrightness(i));


            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    /**
     * Decodes picpath afresh on each call, so saturation i applies to the file's pixels rather
     * than to an earlier result. It also overwrites the shared bitmap field with the filtered
     * copy.
     */
    public Bitmap getGPUImageWithBar(int i) {
        bitmap = BitmapFactory.decodeFile(picpath);
        gpuImage = new GPUImage(this);
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(
                new GPUImageSaturationFilter(i));
        bitmap = gpuImage.getBitmapWithFilterApplied();

        return bitmap;
    }

    /**
     * At 100 and above it draws a white layer SRC_OVER, with alpha rising 2.55 per step: position
     * 125 gives 25*255/100 = 63, and the cap stops 255 from giving 395. Below 100 it draws a black
     * layer SRC_ATOP, which covers only pixels the image already has: position 50 gives 50*255/100
     * = 127. At position 100 the alpha is 0.
     */
    public static PorterDuffColorFilter setBrightness(int progress) {
        if (progress >= 100) {
            int value = Math.min(255, (progress - 100) * 255 / 100);
            return new PorterDuffColorFilter(Color.argb(value, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            int value = (100 - progress) * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(value, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Returns a new bitmap of the same size and config and leaves src untouched. It adds value to
     * each pixel's red, green and blue, keeps alpha, and clamps each channel to 0..255. For
     * example, a red of 200 with value 80 becomes 255, and with value -250 becomes 0. It goes
     * pixel by pixel with getPixel and setPixel.
     */
    public static Bitmap doBrightness(Bitmap src, int value) {
        // image size
        int width = src.getWidth();
        int height = src.getHeight();
        // create output bitmap
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        // color information
        int A, R, G, B;
        int pixel;

        // scan through all pixels
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // get pixel color
                pixel = src.getPixel(x, y);
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);

                // increase/decrease each channel
                R += value;
                if (R > 255) {
                    R = 255;
                } else if (R < 0) {
                    R = 0;
                }

                G += value;
                if (G > 255) {
                    G = 255;
                } else if (G < 0) {
                    G = 0;
                }

                B += value;
                if (B > 255) {
                    B = 255;
                } else if (B < 0) {
                    B = 0;
                }

                // apply new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        // return final image
        return bmOut;
    }


}
