/*
 * Reads a delay in seconds and, when the button is pressed, sets a wall-clock alarm that opens
 * FakeCallActivity once that delay has passed. onCreate installs the custom action bar and binds
 * both views. The click listener then checks the field, wraps the call screen's intent in a
 * PendingIntent, hands it to AlarmManager and confirms with a toast. An empty field stops at a
 * message and sets no alarm.
 */
package com.solvonex.fakecall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Schedules the fake call: after the given number of seconds an alarm opens FakeCallActivity,
 * which shows the caller saved in Caller.
 */
public class ScheduleCall extends AppCompatActivity {
    /**
     * Holds the delay exactly as typed; it is read only when the button is pressed, not while
     * typing.
     */
    EditText et_seconds;
    Button btn_schedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_call);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so the
        // title and home parts are off and only the custom view shows.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.action_bar_home);
        et_seconds=findViewById(R.id.et_seconds);
        btn_schedule=findViewById(R.id.btn_schedule);
        btn_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String seconds=et_seconds.getText().toString();
                // Only an empty field is refused here; returning before the alarm code means a
                // refused press schedules nothing.
                if(seconds.isEmpty()){
                    Toast.makeText(ScheduleCall.this, "Seconds are required",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The activity is started by the alarm from outside any existing activity, which
                // is why it needs FLAG_ACTIVITY_NEW_TASK.
                Intent intent=new Intent(ScheduleCall.this,FakeCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The intent and request code 0 are the same on every press, so each press yields
                // an equal PendingIntent, and AlarmManager replaces any alarm already set with it
                // instead of adding a second.
                PendingIntent pendingIntent=PendingIntent.getActivity(ScheduleCall.this,0,intent,PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP counts in wall-clock time and wakes the device; typing "30" gives a
                // trigger at currentTimeMillis() + 30 * 1000, that is 30000 ms from now.
                alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+Long.parseLong(seconds)*1000,pendingIntent);
                Toast.makeText(ScheduleCall.this, "Call scheduled in "+seconds+" seconds",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
