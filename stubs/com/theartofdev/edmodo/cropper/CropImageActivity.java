/*
 * Stand-in for the image cropper library's crop screen (see CropImage): it reads the image that
 * the intent's data names, crops a centred square, writes it to a JPEG file in the app's files
 * and returns that file's Uri. An image that can't be read returns
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with its exception.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getData();
        Intent result = new Intent();
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            if (picked == null) {
                throw new IOException("Not an image: " + source);
            }
            int side = Math.min(picked.getWidth(), picked.getHeight());
            Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
            File file = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, result.setData(Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
