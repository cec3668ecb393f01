/*
 * Shows a simulated incoming call with the caller name, number and picture saved by Caller,
 * ringing with the default ringtone on speaker and a repeating vibration. Swiping the pick button
 * up or right answers: ringing stops, the in-call layout appears and Timer counts the call
 * duration. Swiping the reject button up or left, or tapping end call, freezes the timer, shows
 * "Call ended" on an orange background and finishes two seconds later. The arrow animations and
 * the timer repost themselves while the activity lives, and onDestroy cancels vibration, turns the
 * speaker off and releases the player.
 */
package com.solvonex.fakecall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solvonex.fakecall.util.OnSwipeTouchListener;
import com.solvonex.fakecall.util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class FakeCallActivity extends AppCompatActivity {
    ImageView iv_rejectCall,iv_pickCall,iv_endCall,iv_personCall;
    RelativeLayout rl_pick_call,rl_hover;
    LinearLayout ll_incoming_calling;
    TextView tv_callerName,tv_callerNumber,tv_callTimer;
    /**
     * seconds is the elapsed call time that Timer displays; startRun decides whether Timer
     * advances it, so setting it false freezes the shown time.
     */
    private int seconds=0;
    private boolean startRun;
    /**
     * mp can be null when MediaPlayer.create cannot open the default ringtone, hence the null
     * checks before each use.
     */
    private MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_call);
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar; with immersive sticky it reappears only briefly after an edge
        // swipe, so the screen stays full-screen like a real call.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        // The arrow animations start before the view lookups below because they look up their own
        // views by id.
        startRightArrow();
        startLeftArrow();
        iv_rejectCall=findViewById(R.id.iv_rejectCall);
        iv_pickCall=findViewById(R.id.iv_pickCall);
        iv_endCall=findViewById(R.id.iv_endCall);
        iv_personCall=findViewById(R.id.iv_personCall);
        rl_pick_call=findViewById(R.id.rl_pick_call);
        rl_hover=findViewById(R.id.rl_hover);
        ll_incoming_calling=findViewById(R.id.ll_incoming_calling);
        tv_callTimer=findViewById(R.id.tv_callTimer);
        tv_callerNumber=findViewById(R.id.tv_callerNumber);
        tv_callerName=findViewById(R.id.tv_callerName);

        final String IMAGE_PATH=Preferences.readString(this,"IMAGE_PATH","");
        String NAME=Preferences.readString(this,"CALLER_NAME","Unknown");
        String NUMBER=Preferences.readString(this,"CALLER_NUMBER","123456789");
        tv_callerName.setText(NAME);
        tv_callerNumber.setText(NUMBER);
        
        if(IMAGE_PATH.isEmpty()){
            iv_personCall.setImageDrawable(getResources().getDrawable(R.drawable.person_call));
        }else{
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(IMAGE_PATH,options);
            iv_personCall.setImageBitmap(bitmap);
        }

        final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone makes the ringtone loud; each answer and reject path, and onDestroy, turn
        // it off again.
        audioManager.setSpeakerphoneOn(true);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        mp = MediaPlayer.create(getApplicationContext(),notification);
        if(mp != null) mp.start();
        final Vibrator vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // With repeat index 0 the pattern (0 ms delay, 1 s on, 1 s off, 1 s on, 1 s off) loops
        // from its start until vibrator.cancel(), giving a steady one-second pulse.
        long[] pattern={0,1000,1000,1000,1000};
        vibrator.vibrate(pattern,0);
        int currentRingerMode = audioManager.getRingerMode();
        
        // On the pick button, up and right both answer with identical steps, while down and left
        // do nothing.
        iv_pickCall.setOnTouchListener(new OnSwipeTouchListener(FakeCallActivity.this) {
            @Override
            public void onSwipeTop() {
                audioManager.setSpeakerphoneOn(false);
                vibrator.cancel();
                if(mp != null) mp.stop();
                rl_pick_call.setVisibility(View.VISIBLE);
                ll_incoming_calling.setVisibility(View.GONE);
                // Timer only posts its first tick, which runs after this handler returns, so
                // resetting seconds and setting startRun afterwards still make that first tick
                // show 00:00.
                Timer();
                seconds=0;
                startRun=true;
            }

            @Override
            public void onSwipeBottom() {

            }

            @Override
            public void onSwipeRight() {
                audioManager.setSpeakerphoneOn(false);
                vibrator.cancel();
                if(mp != null) mp.stop();
                rl_pick_call.setVisibility(View.VISIBLE);
                ll_incoming_calling.setVisibility(View.GONE);
                Timer();
                seconds=0;
                startRun=true;
            }

            @Override
            public void onSwipeLeft() {

            }
        });

        // On the reject button, up and left both decline the call; right and down are ignored.
        iv_rejectCall.setOnTouchListener(new OnSwipeTouchListener(FakeCallActivity.this) {
            @Override
            public void onSwipeTop() {
                audioManager.setSpeakerphoneOn(false);
                vibrator.cancel();
                if(mp != null) mp.stop();
                startRun=false;
                rl_pick_call.setVisibility(View.GONE);
                ll_incoming_calling.setVisibility(View.GONE);
                rl_hover.setBackgroundColor(getResources().getColor(R.color.orange));
                // setStatusBarColor exists only from Lollipop, hence the version check; older
                // devices get only the orange background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(getResources().getColor(R.color.orange));
                }
                tv_callTimer.setText("Call ended");
                // Keeps "Call ended" on screen for 2000 ms before finish(); the Handler is created
                // on the main thread, so finish runs there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();

                    }
                }, 2000);
            }

            @Override
            public void onSwipeBottom() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {

                audioManager.setSpeakerphoneOn(false);
                vibrator.cancel();
                if(mp != null) mp.stop();
                startRun=false;
                rl_pick_call.setVisibility(View.GONE);
                ll_incoming_calling.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(getResources().getColor(R.color.orange));
                }
                rl_hover.setBackgroundColor(getResources().getColor(R.color.orange));
                tv_callTimer.setText("Call ended");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();

                    }
                }, 2000);
            }
        });
        // Ending the call stops the counting and shows the same ended state and delayed finish as
        // a rejection.
        iv_endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRun=false;
                rl_pick_call.setVisibility(View.GONE);
                ll_incoming_calling.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(getResources().getColor(R.color.orange));
                }
                rl_hover.setBackgroundColor(getResources().getColor(R.color.orange));
                tv_callTimer.setText("Call ended");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();

                    }
                }, 2000);
            }
        });
    }

    /**
     * Ticks once per second on the main thread. The runnable reposts itself until the activity is
     * destroyed, and startRun gates only the counting and the display.
     */
    private void Timer() {
        final Handler handler
                = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Minutes wrap every hour: at seconds 3725 this gives (3725 % 3600) / 60 = 2 and
                // 3725 % 60 = 5, shown as "02:05" with the hour dropped. Both values are taken
                // before the increment, so the first tick shows 00:00.
                int mins=(seconds%3600)/60;
                int secs=seconds%60;
                if(startRun){
                    seconds++;
                    String time=String.format("%02d:%02d", mins, secs);
                    tv_callTimer.setText(time);
                }
                // Because the check runs before each repost, at most one more tick runs after the
                // activity is destroyed.
                if(!isDestroyed()) handler.postDelayed(this, 1000);
            }
        });
    }

    /**
     * The three right arrows fade in one after another, 80 ms each, then fade out in the same
     * order. That is 6 x 80 = 480 ms after a 600 ms start delay, and the end listener restarts the
     * set so it loops until the activity is destroyed.
     */
    private void startRightArrow()
    {
        // The array order is the fade order, so img1 lights first and img3 last.
        final View[] imgs = { findViewById(R.id.img1), findViewById(R.id.img2), findViewById(R.id.img3) };
        List<ObjectAnimator> animations = new ArrayList<ObjectAnimator>(imgs.length * 2);
        ObjectAnimator anim;
        for (View img : imgs)
        {
            anim = ObjectAnimator.ofFloat(img, View.ALPHA, 0.0f, 1.0f).setDuration(80);
            animations.add(anim);
        }
        for (View img : imgs)
        {
            anim = ObjectAnimator.ofFloat(img, View.ALPHA, 1.0f, 0.0f).setDuration(80);
            animations.add(anim);
        }
        AnimatorSet seq = new AnimatorSet();
        seq.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if(!isDestroyed()) seq.start();
            }
        });
        seq.setStartDelay(600);
        for (int i = 0; i < animations.size() - 1; ++i)
        {
            // Chaining each animator before the next makes the six one strict sequence: img1 in,
            // img2 in, img3 in, then img1 out, img2 out, img3 out.
            seq.play(animations.get(i)).before(animations.get(i + 1));
        }
        seq.start();
    }
    private void startLeftArrow()
    {
        // Same loop as startRightArrow, but listed as left3, left2, left1, so img_left3 fades in
        // first and img_left1 last.
        final View[] img_lefts = { findViewById(R.id.img_left3), findViewById(R.id.img_left2),findViewById(R.id.img_left1) };
        List<ObjectAnimator> animations2 = new ArrayList<ObjectAnimator>(img_lefts.length * 2);
        ObjectAnimator anim2;
        for (View img : img_lefts)
        {
            anim2 = ObjectAnimator.ofFloat(img, View.ALPHA, 0.0f, 1.0f).setDuration(80);
            animations2.add(anim2);
        }
        for (View img : img_lefts)
        {
            anim2= ObjectAnimator.ofFloat(img, View.ALPHA, 1.0f, 0.0f).setDuration(80);
            animations2.add(anim2);
        }
        AnimatorSet seq2 = new AnimatorSet();
        seq2.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if(!isDestroyed()) seq2.start();
            }
        });
        seq2.setStartDelay(600);
        for (int i = 0; i < animations2.size() - 1; ++i)
        {
            // The same chaining gives six 80 ms steps after the 600 ms delay, and the end listener
            // restarts the set while the activity is alive.
            seq2.play(animations2.get(i)).before(animations2.get(i + 1));
        }
        seq2.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(false);
        // mp is not used after this, so releasing it frees the player for good.
        if(mp != null) mp.release();
    }
}
