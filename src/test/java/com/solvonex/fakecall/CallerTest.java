/*
 * Robolectric tests of the Caller screen: saving the name and number, the messages for empty
 * fields, picking and cropping a picture, removing it, and the ways a pick can fail. Each test
 * opens Caller through OptionActivity and drives its views, or calls onActivityResult directly. It
 * then checks what Preferences holds and what Caller and FakeCallActivity show when opened again.
 * Because preferences persist between opens within a test, a second open reads what the first one
 * saved.
 */
package com.solvonex.fakecall;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.solvonex.fakecall.util.Preferences;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CallerTest {
    /** Opens Caller as OptionActivity does. */
    private static Caller open() {
        // Clicks the caller icon on a freshly built OptionActivity and builds Caller from the
        // intent that click started.
        return OptionActivityTest.openFrom(R.id.iv_caller, Caller.class);
    }

    private static void save(Caller caller, String name, String number) {
        caller.et_callerName.setText(name);
        caller.et_callerNumber.setText(number);
        // Done validates both fields before saving, so this helper also drives the refusal cases.
        caller.btn_done.performClick();
    }

    private static String imagePath() {
        // Reads IMAGE_PATH with "" as the default for a key never written, which is the value the
        // assertions compare against.
        return Preferences.readString(RuntimeEnvironment.getApplication(), "IMAGE_PATH", "");
    }

    private static AlertDialog openChooser(Caller caller) {
        caller.iv_addPicture.performClick();
        // The add-picture click shows an AlertDialog; getLatestDialog returns the one shown most
        // recently.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Bitmap bitmap(ImageView view) {
        // This cast holds only while the view shows a decoded bitmap; a resource drawable would
        // fail it.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void doneSavesTheDetailsThatCallerAndTheNextCallShow() {
        Caller caller = open();
        // These defaults show only because each test starts with empty preferences.
        assertEquals("Unknown", caller.et_callerName.getText().toString());
        assertEquals("123456789", caller.et_callerNumber.getText().toString());
        save(caller, "Mum", "555 0101");
        Caller again = open();
        assertEquals("Mum", again.et_callerName.getText().toString());
        assertEquals("555 0101", again.et_callerNumber.getText().toString());
        // The call screen reads the same saved values, so the caller saved here is the one the
        // next call shows.
        FakeCallActivity call = FakeCallActivityTest.open();
        assertEquals("Mum", call.tv_callerName.getText().toString());
        assertEquals("555 0101", call.tv_callerNumber.getText().toString());
    }

    @Test
    public void anEmptyNameOrNumberShowsItsMessageAndSavesNothing() {
        Caller caller = open();
        save(caller, "", "555 0101");
        assertEquals("Caller Name is required", ShadowToast.getTextOfLatestToast());
        save(caller, "Mum", "");
        assertEquals("Caller Number is required", ShadowToast.getTextOfLatestToast());
        // A fresh open still shows the default name, which proves that neither refused Done saved
        // a field.
        assertEquals("Unknown", open().et_callerName.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addPicturePicksCropsAndPreviewsItAndDoneStoresTheCroppedFile() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Zeroes the leftmost 50 of the 300 columns. A centred 200 by 200 square taken from a 300
        // by 200 image spans columns 50 to 249, so this strip falls wholly outside the crop.
        photo.setPixels(new int[50 * 200], 0, 50, 0, 0, 50, 200);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Caller caller = open();
        AlertDialog dialog = openChooser(caller);
        dialog.findViewById(R.id.btn_addPicture).performClick();
        // Choosing to add a picture dismisses the chooser before the system picker starts.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, pick.requestCode);
        // Answers the picker with the PNG written above, as if the user had chosen it.
        shadowOf(caller).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ShadowActivity.IntentForResult crop = shadowOf(caller).getNextStartedActivityForResult();
        // Runs the real crop screen on the intent Caller started, then feeds its result code and
        // intent back to Caller.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(caller).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The preview already holds the 200 px square, yet nothing is stored until Done.
        assertEquals(200, bitmap(caller.iv_addPicture).getWidth());
        assertEquals("", imagePath());

        save(caller, "Mum", "555 0101");
        Bitmap stored = BitmapFactory.decodeFile(imagePath());
        assertEquals(200, stored.getWidth());
        assertEquals(200, stored.getHeight());
        // Column 0 of the stored file being red shows that the black strip was cut away, as the
        // centred-square arithmetic above predicts.
        assertTrue(Color.red(stored.getPixel(0, 100)) > 200 && Color.blue(stored.getPixel(0, 100)) < 50);
        // The bitmaps both later screens hold are 50 pixels, not the stored file's 200.
        assertEquals(50, bitmap(open().iv_addPicture).getWidth());
        assertEquals(50, bitmap(FakeCallActivityTest.open().iv_personCall).getHeight());
    }

    @Test
    public void removeClearsThePictureAtOnceAndCancelClosesTheChooser() {
        // Seeds an old path so that each step can show whether it is kept or cleared.
        Preferences.writeString(RuntimeEnvironment.getApplication(), "IMAGE_PATH", "/old.jpg");
        Caller caller = open();
        AlertDialog dialog = openChooser(caller);
        dialog.findViewById(R.id.iv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling the chooser leaves the stored path untouched.
        assertEquals("/old.jpg", imagePath());

        dialog = openChooser(caller);
        dialog.findViewById(R.id.btn_removePicture).performClick();
        assertFalse(dialog.isShowing());
        // Removing clears the stored path at once, without waiting for Done, and restores the
        // person_call drawable.
        assertEquals("", imagePath());
        assertEquals(R.drawable.person_call, shadowOf(caller.iv_addPicture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCancelledFailedOrRefusedPickKeepsTheOldPicture() {
        Preferences.writeString(RuntimeEnvironment.getApplication(), "IMAGE_PATH", "/old.jpg");
        Caller caller = open();
        // A cancelled crop arrives with no data at all.
        caller.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_CANCELED, null);

        Intent crop = new Intent(caller, CropImageActivity.class).setData(Uri.fromFile(new File("/missing.png")));
        // The crop screen cannot open /missing.png, so its result carries the
        // FileNotFoundException that Caller's toast names.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        caller.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: java.io.FileNotFoundException"));

        // The crop intent serves here only as data carrying the unreadable /missing.png URI.
        // Because the read permission is not granted and the file cannot be opened, Caller asks
        // for READ_EXTERNAL_STORAGE instead of cropping.
        caller.onActivityResult(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, Activity.RESULT_OK, crop);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(caller).getLastRequestedPermission().requestedPermissions);
        caller.onRequestPermissionsResult(0, new String[]{READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cancelling, required permissions are not granted", ShadowToast.getTextOfLatestToast());

        save(caller, "Mum", "555 0101");
        // After the cancelled crop, the failed crop and the refused permission, Done still keeps
        // the old path.
        assertEquals("/old.jpg", imagePath());
    }
}
