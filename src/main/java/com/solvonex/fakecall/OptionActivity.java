/*
 * Menu screen whose three images each open one activity: FakeCallActivity to start the incoming
 * call straight away, ScheduleCall, or the Caller editor. It only launches them and keeps no state
 * of its own, so Back returns here from each one.
 */
package com.solvonex.fakecall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class OptionActivity extends AppCompatActivity {
    ImageView iv_incomingCall,iv_caller,iv_schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);
        // Uses the same custom action bar as MainActivity and Caller, inflated from
        // action_bar_home.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.action_bar_home);
        iv_caller=findViewById(R.id.iv_caller);
        iv_schedule=findViewById(R.id.iv_schedule);
        iv_incomingCall=findViewById(R.id.iv_incomingCall);
        iv_incomingCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the fake call at once with the caller details that Caller last saved, or
                // the defaults if none were saved.
                startActivity(new Intent(OptionActivity.this,FakeCallActivity.class));
            }
        });
        iv_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OptionActivity.this,ScheduleCall.class));
            }
        });
        iv_caller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OptionActivity.this,Caller.class));
            }
        });
    }
}
