/*
 * Lets the user edit the fake caller's name, number and picture, kept in Preferences under
 * CALLER_NAME, CALLER_NUMBER and IMAGE_PATH, the same keys FakeCallActivity reads. onCreate fills
 * the form from those keys. Tapping the picture opens a dialog that can either clear the stored
 * path or start the pick-then-crop flow. Picking returns through onActivityResult, goes through
 * onRequestPermissionsResult when storage access must first be requested, and ends with the
 * cropped file's Uri held in resultUri. Name and number reach storage only when the done button
 * finds both filled, and the picture path is written with them if one was cropped.
 */
package com.solvonex.fakecall;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solvonex.fakecall.util.Preferences;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class Caller extends AppCompatActivity {
    ImageView iv_addPicture,iv_cancel;
    EditText et_callerNumber,et_callerName;
    Button btn_done;
    /**
     * mCropImageUri holds the picked image while the storage permission request is pending;
     * resultUri holds the cropped output until the done button saves its path.
     */
    private Uri mCropImageUri,resultUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.action_bar_home);
        iv_addPicture=findViewById(R.id.iv_addPicture);
        et_callerNumber=findViewById(R.id.et_callerNumber);
        et_callerName=findViewById(R.id.et_callerName);
        btn_done=findViewById(R.id.btn_done);

        // The defaults apply when nothing is saved yet, so a first launch shows "Unknown" and
        // 123456789, and an empty path means no picture has been chosen.
        final String IMAGE_PATH= Preferences.readString(this,"IMAGE_PATH","");
        String NAME= Preferences.readString(this,"CALLER_NAME","Unknown");
        String NUMBER= Preferences.readString(this,"CALLER_NUMBER","123456789");
        et_callerName.setText(NAME);
        et_callerNumber.setText(NUMBER);
        if(IMAGE_PATH.isEmpty()){
            iv_addPicture.setImageDrawable(getResources().getDrawable(R.drawable.person_call));
        }else{
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes at a quarter of the width and height, so a 4000 x 3000 photo
            // becomes a 1000 x 750 bitmap, which keeps memory low for a small avatar.
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(IMAGE_PATH,options);
            iv_addPicture.setImageBitmap(bitmap);
        }
        
        iv_addPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Caller.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.caller_image_chooser, null);
                builder.setView(dialogView);
                // The dialog is created before the button listeners are attached so that each
                // handler can cancel it before acting.
                final AlertDialog alertDialog=builder.create();

                Button btn_removePicture=dialogView.findViewById(R.id.btn_removePicture);
                Button btn_addPicture=dialogView.findViewById(R.id.btn_addPicture);
                ImageView iv_cancel=dialogView.findViewById(R.id.iv_cancel);

                btn_addPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        onSelectImageClick(v);
                    }
                });
                btn_removePicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                        // Removal writes the empty path at once, while a new picture waits for the
                        // done button; clearing resultUri keeps a later done press from writing
                        // back an earlier crop.
                        Preferences.writeString(Caller.this,"IMAGE_PATH","");
                        resultUri = null;
                        iv_addPicture.setImageDrawable(getResources().getDrawable(R.drawable.person_call));
                    }
                });

                iv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.cancel();
                    }
                });

                alertDialog.show();

            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked before the number, so with both empty only the name message
                // shows; nothing is saved unless both fields are non-empty.
                if(et_callerName.getText().toString().isEmpty())
                {
                    Toast.makeText(Caller.this, "Caller Name is required",Toast.LENGTH_SHORT).show();
                }else if(et_callerNumber.getText().toString().isEmpty()){
                    Toast.makeText(Caller.this, "Caller Number is required",Toast.LENGTH_SHORT).show();
                }else{
                    Preferences.writeString(Caller.this,"CALLER_NAME",et_callerName.getText().toString());
                    Preferences.writeString(Caller.this,"CALLER_NUMBER",et_callerNumber.getText().toString());
                    // only replace the stored picture when a new one was cropped
                    if (resultUri != null) {
                        Preferences.writeString(Caller.this,"IMAGE_PATH",resultUri.getPath());
                    }
                }
            }
        });
    }


    public void onSelectImageClick(View view) {
        // Starts the library's image chooser, whose result arrives in onActivityResult under
        // PICK_IMAGE_CHOOSER_REQUEST_CODE.
        CropImage.startPickImageActivity(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle result of pick image chooser
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // For API >= 23 we need to check specifically that we have permissions to read external storage.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Any result code other than OK or the crop error code leaves resultUri and the shown
            // picture unchanged.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                resultUri=result.getUri();
                // The preview updates immediately, but the path is persisted only when done is
                // pressed.
                iv_addPicture.setImageURI(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // handle result of the storage permission request
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        } else {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Shows guidelines on the crop window and allows multi-touch resizing; start(this) sends
        // the result back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .start(this);

    }
    
    
}
