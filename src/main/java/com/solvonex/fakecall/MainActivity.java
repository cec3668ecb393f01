/*
 * Home screen with two controls: a button that opens OptionActivity for the fake-call options, and
 * a toggle that plays the panic sound while it is checked. On Android 6.0 and later it asks at
 * start for whichever storage read and write permissions are not yet granted. A panic player, if
 * one was created, is released in onDestroy.
 */
package com.solvonex.fakecall;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    Button fake_call_on;
    ToggleButton panic_button_on;
    MediaPlayer mPlayer2;
    boolean run=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.action_bar_home);
        // Runtime permission requests exist only from API 23 (M); earlier versions grant these
        // permissions at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission();
        }
        panic_button_on=findViewById(R.id.panic_button_on);
        fake_call_on=findViewById(R.id.fake_call_on);
        fake_call_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,OptionActivity.class));
            }
        });
        panic_button_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each check creates a new player, and unchecking stops and releases the last one
                // created. The null test covers unchecking when no player has been created yet.
                if(isChecked){
                    // create loads and prepares the raw resource, so start can follow directly;
                    // looping is never set here, so the sound plays once.
                    mPlayer2 = MediaPlayer.create(MainActivity.this, R.raw.panic_sound);
                    mPlayer2.start();
                 }else if(mPlayer2 != null){
                    // stop the player that was started when the button was checked
                    mPlayer2.stop();
                    mPlayer2.release();
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mPlayer2 != null){
            mPlayer2.release();
        }
    }
    /**
     * Collects only the permissions still missing, so a user who granted read but not write is
     * asked only for write; it returns true when nothing needed asking, and onCreate ignores the
     * result.
     */
    private boolean checkAndRequestPermission() {
        int read_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write_permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (read_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }if (write_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // The sized array receives the one or two permission names from the list in the
            // String[] form the request API takes.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 12345);
            return false;
        }
        return true;
    }
}
