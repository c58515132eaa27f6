/*
 * Runs a flute instrument screen: four touch buttons play tones from the selected tone set, record
 * and save buttons drive a SoundMeter and copy the file at outputFile into saveFolder, and a play
 * button replays that file. The single mediaPlayer field is shared. playMedia replaces it for
 * every tone and playRecord replaces it for playback, so the beat and play paths release each
 * other's player. The touch handlers, playMedia and its completion listener share the checkBeat
 * flags, beatHeld and soundBoolean to decide which tone sounds and whether it repeats. onCreate
 * must call initializer before attaching listeners, and soundMeter exists only between onStart and
 * onStop. Banner and interstitial ads are loaded alongside.
 */
package com.prirara.flute.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class MainActivity extends Activity {

    /**
     * Holds at most one live player at a time, either the current tone or the recording playback;
     * each new tone or playback releases the previous one first.
     */
    MediaPlayer mediaPlayer;
    /**
     * beatHeld is true while any beat is pressed.
     */
    Boolean myBoolean, beatHeld;
    SoundMeter soundMeter;
    ImageView imgRecordSave;
    /**
     * Set true by a touch handler just before it calls playMedia; playMedia builds a player only
     * while it is true and clears it right after starting.
     */
    Boolean soundBoolean;
    Boolean boolPlay;
    Boolean boolRecord = false;
    Boolean boolSoundPlay = false;
    MediaPlayer mp;
    Boolean saveMusic = false;
    ImageView imgPlayList;
    int count = 0;
    /**
     * The recording location: save copies from this path and playRecord opens it.
     */
    String outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/snowman.wav";
    /**
     * Ends with a slash so a generated file name can be appended directly.
     */
    String saveFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magic Flute/";
    ImageView beat1, beat2, beat3, beat4, startRec, stopRec, playBack, imgPlay, imgRecord, imgSave;
    Boolean checkBeat1, checkBeat2, checkBeat3, checkBeat4, muteCheck;
    /**
     * The current tone table read by playMedia, whose index stays within 0 to 6. It starts as this
     * beat set and is replaced by a flute_sound row on the first left or right press.
     */
    int[] sound = {R.raw.beat1, R.raw.beat2, R.raw.beat3, R.raw.beat4,
            R.raw.beat5, R.raw.beat6, R.raw.beat7, R.raw.beat8};

    /**
     * Three rows of eight tones; fluteNumber 0 to 2 selects a row, and fluteNumber 3 falls back to
     * row 0.
     */
    int[][] flute_sound = {
            {R.raw.b1, R.raw.b2, R.raw.b3, R.raw.b4, R.raw.b5, R.raw.b6, R.raw.b7, R.raw.b8},
            {R.raw.h1, R.raw.h2, R.raw.h3, R.raw.h4, R.raw.h5, R.raw.h6, R.raw.h7, R.raw.h8,},
            {R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s4, R.raw.s5, R.raw.s6, R.raw.s7, R.raw.s8},};

    /**
     * Each themed array has four entries and is indexed by fluteNumber, which the left and right
     * handlers keep within 0 to 3.
     */
    int[] background = {R.drawable.background1, R.drawable.background2, R.drawable.background3, R.drawable.background4};
    int[] leftBtn = {R.drawable.left, R.drawable.left2, R.drawable.left3, R.drawable.left4};
    int[] rightBtn = {R.drawable.right, R.drawable.right2, R.drawable.right3, R.drawable.right4};
    int[] soundOnBtn = {R.drawable.sound_on, R.drawable.sound_on2, R.drawable.sound_on3, R.drawable.sound_on4};
    int[] shareBtn = {R.drawable.share, R.drawable.share2, R.drawable.share3, R.drawable.share4};
    int[] soundOffBtn = {R.drawable.sound_off, R.drawable.sound_off2, R.drawable.sound_off3, R.drawable.sound_off4};
    int[] fluteImages = {R.drawable.flute1, R.drawable.flute2, R.drawable.flute3, R.drawable.flute11};
    int[] bar = {R.drawable.bar, R.drawable.bar2, R.drawable.bar3, R.drawable.bar4};
    ImageView mute, left, right, share, flute;
    RelativeLayout main, leftBar, rightBar;
    public static AudioManager am;
    int fluteNumber = 0;
    Boolean recording = false;
    Boolean isPlaying = false;
    private AdView adview;
    private LinearLayout adLayout;
    private ArrayAdapter<Integer> adapter;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this and the
        // fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //initilize interstitial
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.adMobInter));

        // Starts loading the first interstitial so one can be ready when a melody is saved.
        requestNewInterstitial();

        // Each closed interstitial triggers a new load, so a later save can show another.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                super.onAdClosed();
            }
        });


        //add banner ad on layout


        MobileAds.initialize(this, getString(R.string.appIDbanner));
        adview = new AdView(this);
        adview.setAdSize(AdSize.BANNER);
        adview.setAdUnitId(getString(R.string.adMobId));
        adLayout = findViewById(R.id.adLayout);
        adLayout.addView(adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
        // Ad visibility is decided once, from connectivity at creation time.
        if (isOnline()) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }

        // Creates the save folder under the external storage root so later copies have a target
        // directory.
        File folder = new File(saveFolder);
        if (!folder.exists()) {
            folder.mkdir();
        }

        context = getApplicationContext();
        // Must run before the listeners below, which are attached to the views it looks up and
        // read the Boolean flags it sets.
        initializer();

        imgRecordSave = findViewById(R.id.img_save);
        imgPlayList = findViewById(R.id.img_playList);

        imgPlayList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, PlayListActivity.class);
                startActivity(intent);
            }
        });


        // Toggles recording. Starting enables save (saveMusic) and blocks play. Stopping restarts
        // the meter through start and re-enables play.
        imgRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    saveMusic = true;
                    recording = true;
                    soundMeter.stop();
                    soundMeter.startrecording(getApplicationContext());
                    imgRecord.setImageResource(R.drawable.stop);
                    imgPlay.setClickable(false);
                } else {
                    imgPlay.setClickable(true);
                    recording = false;
                    soundMeter.stop();
                    soundMeter.start();
                    imgRecord.setImageResource(R.drawable.record);
                }


            }
        });

        imgRecordSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a recording has been started since the last successful
                // save. saveMusic is cleared only after the copy succeeds, so a failed save can be
                // retried.
                if (saveMusic) {

                    Calendar calendar = Calendar.getInstance();
                    int day = calendar.get(Calendar.DAY_OF_YEAR);
                    int sec = calendar.get(Calendar.SECOND);
                    int min = calendar.get(Calendar.MINUTE);
                    // Calendar.HOUR_OF_DAY runs 0 to 23. For example, day 45 at 15:07:09 gives
                    // "45-15-7-9.wav". FileOutputStream replaces a file that already has that name.
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);

                    String fileName = day + "-"
                            + hour + "-" + min + "-" + sec + ".wav";

                    File srcfile = new File(outputFile);
                    File destfile = new File(saveFolder + fileName);

                    try {
                        copy(srcfile, destfile);
                        saveMusic = false;
                        Toasty.success(MainActivity.this, "Your Melody is Saved...", Toast.LENGTH_SHORT).show();

                        // The interstitial is shown only if one has finished loading; otherwise
                        // the save completes without an ad.
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toasty.error(MainActivity.this, "Your Melody could not be saved", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        imgPlay.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Toggles playback of the recording. During playback the beat and record buttons
                // are made unclickable; this stop branch and playRecord's completion listener
                // restore them.
                if (isPlaying == false) {
                    try {

                        playRecord();
                        isPlaying = true;
                        imgPlay.setImageResource(R.drawable.stop);
                        beat1.setClickable(false);
                        beat2.setClickable(false);
                        beat3.setClickable(false);
                        beat4.setClickable(false);
                        imgRecord.setClickable(false);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } else {
                    isPlaying = false;
                    beat1.setClickable(true);
                    beat2.setClickable(true);
                    beat3.setClickable(true);
                    beat4.setClickable(true);
                    imgRecord.setClickable(true);
                    imgPlay.setImageResource(R.drawable.play);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }

            }
        });


        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // muteCheck tracks the mute state of the music stream, and the icon is taken from
                // the current theme's on or off set.
                if (muteCheck == false) {
                    muteCheck = true;
                    am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    am.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    Toasty.success(getApplicationContext(), "Mute", Toast.LENGTH_SHORT).show();
                    mute.setImageResource(soundOffBtn[fluteNumber]);
                } else {
                    muteCheck = false;
                    am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    am.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    Toasty.success(getApplicationContext(), "Unmute", Toast.LENGTH_SHORT).show();
                    mute.setImageResource(soundOnBtn[fluteNumber]);
                }

            }
        });

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnShareOnClick();
            }
        });


        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps down only from 1, 2 or 3; at 0 the press does nothing. For example, 3
                // becomes 2 and selects flute_sound[2].
                if (fluteNumber > 0 && fluteNumber < 4) {
                    fluteNumber--;
                    if (fluteNumber < 3) {
                        sound = flute_sound[fluteNumber];
                    } else {
                        sound = flute_sound[0];
                    }

                    // Reapplies every themed image and background for the new index; the mute icon
                    // keeps its current on or off state.
                    flute.setImageResource(fluteImages[fluteNumber]);
                    left.setImageResource(leftBtn[fluteNumber]);
                    right.setImageResource(rightBtn[fluteNumber]);
                    share.setImageResource(shareBtn[fluteNumber]);
                    left.setImageResource(leftBtn[fluteNumber]);
                    main.setBackgroundResource(background[fluteNumber]);
                    leftBar.setBackgroundResource(bar[fluteNumber]);
                    rightBar.setBackgroundResource(bar[fluteNumber]);
                    if (muteCheck) {
                        mute.setImageResource(soundOffBtn[fluteNumber]);

                    } else {
                        mute.setImageResource(soundOnBtn[fluteNumber]);
                    }

                }
            }
        });


        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps up only while below 3. For example, 2 becomes 3, which shows
                // fluteImages[3] but plays flute_sound[0].
                if (fluteNumber < 3) {
                    fluteNumber++;
                    if (fluteNumber < 3) {
                        sound = flute_sound[fluteNumber];
                    } else {
                        sound = flute_sound[0];
                    }

                    flute.setImageResource(fluteImages[fluteNumber]);
                    flute.setImageResource(fluteImages[fluteNumber]);
                    left.setImageResource(leftBtn[fluteNumber]);
                    right.setImageResource(rightBtn[fluteNumber]);
                    share.setImageResource(shareBtn[fluteNumber]);
                    left.setImageResource(leftBtn[fluteNumber]);
                    main.setBackgroundResource(background[fluteNumber]);
                    leftBar.setBackgroundResource(bar[fluteNumber]);
                    rightBar.setBackgroundResource(bar[fluteNumber]);
                    if (muteCheck) {
                        mute.setImageResource(soundOffBtn[fluteNumber]);

                    } else {
                        mute.setImageResource(soundOnBtn[fluteNumber]);
                    }

                }
            }
        });


        /******register listener on beat one button******************************* */

        beat1.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down and up change the flags; other actions are consumed without effect.
                // Returning true is what lets this view receive the ACTION_UP after ACTION_DOWN.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkBeat1 = true;
                        beatHeld = true;
                        Double amp = soundMeter.getAmplitude();
                        Log.i("Sound Boolean", amp + "");
                        // A tone starts only when the meter's amplitude is below 12; the flag and
                        // beatHeld are set even when no tone plays.
                        if (amp < 12) {
                            soundBoolean = true;
                            playMedia();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        checkBeat1 = false;
                        // Recomputed from the other three flags, so releasing one of two held
                        // beats keeps the repeat in playMedia going.
                        beatHeld = checkBeat2 || checkBeat3 || checkBeat4;
                        break;
                }
                return true;
            }
        });


        // Same flow as beat1, with checkBeat2 as its own flag.
        beat2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkBeat2 = true;
                        beatHeld = true;
                        Double amp = soundMeter.getAmplitude();
                        Log.i("Sound Boolean", amp + "");
                        if (amp < 12) {
                            soundBoolean = true;
                            playMedia();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        checkBeat2 = false;
                        beatHeld = checkBeat1 || checkBeat3 || checkBeat4;
                        break;
                }
                return true;
            }
        });


        // Same flow as beat1, with checkBeat3 as its own flag.
        beat3.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkBeat3 = true;
                        beatHeld = true;
                        Double amp = soundMeter.getAmplitude();
                        Log.i("Sound Boolean", amp + "");
                        if (amp < 12) {
                            soundBoolean = true;
                            playMedia();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        checkBeat3 = false;
                        beatHeld = checkBeat1 || checkBeat2 || checkBeat4;
                        break;
                }
                return true;
            }
        });


        // Same flow as beat1, with checkBeat4 as its own flag.
        beat4.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        checkBeat4 = true;
                        beatHeld = true;
                        Double amp = soundMeter.getAmplitude();
                        Log.i("Sound Boolean", amp + "");
                        if (amp < 12) {
                            soundBoolean = true;
                            playMedia();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        beatHeld = checkBeat1 || checkBeat2 || checkBeat3;
                        checkBeat4 = false;
                        break;
                }
                return true;
            }
        });

    }

    Context context;

    /**
     * Copies src to dst in 1024-byte chunks, replacing any existing dst. The loop ends when read
     * returns -1 at end of file. An IOException reaches the caller, and the save handler reports
     * it.
     */
    public void copy(File src, File dst) throws IOException {
        // Both streams are closed on every path, an error included.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }


    /**
     * A fresh SoundMeter is created on every start, paired with onStop discarding it, so beat
     * presses read a meter only while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        soundBoolean = false;
        soundMeter = new SoundMeter();
        soundMeter.start();
    }


    /**
     * Looks up the views and gives each Boolean flag a non-null value. The listeners unbox these
     * flags with !, || and ==, which would fail on null.
     */
    void initializer() {
        beat1 = findViewById(R.id.img_beat1);
        beat2 = findViewById(R.id.img_beat2);
        beat3 = findViewById(R.id.img_beat3);
        beat4 = findViewById(R.id.img_beat4);

        mute = findViewById(R.id.img_mute);
        left = findViewById(R.id.img_left);
        right = findViewById(R.id.img_right);
        share = findViewById(R.id.img_share);
        flute = findViewById(R.id.flute);
        main = findViewById(R.id.rel_main);
        leftBar = findViewById(R.id.rel_left_btn);
        rightBar = findViewById(R.id.rel_right_btn);
        checkBeat1 = false;
        checkBeat2 = false;
        checkBeat3 = false;
        checkBeat4 = false;

        imgRecord = findViewById(R.id.img_record);
        imgPlay = findViewById(R.id.img_play);
        imgSave = findViewById(R.id.img_save);
        imgPlayList = findViewById(R.id.img_playList);

        beatHeld = false;
        muteCheck = false;

        // Gives the first playMedia or playRecord call a player to release.
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Chooses the tone index by priority, with combinations that include beat4 first. For example,
     * beats 1 and 4 give 6, beats 2 and 4 give 5, beat 3 alone gives 2, and beats 1 and 2 together
     * give 1, because the beat2 branch comes before beat1.
     */
    public void playMedia() {
        try {
            int index = 0;
            if (checkBeat1 && checkBeat4) {
                index = 6;
            } else if (checkBeat2 && checkBeat4) {
                index = 5;
            } else if (checkBeat3 && checkBeat4) {
                index = 4;
            } else if (checkBeat4) {
                index = 3;
            } else if (checkBeat3) {
                index = 2;
            } else if (checkBeat2) {
                index = 1;
            } else if (checkBeat1) {
                index = 0;
            }

            // Runs only when a touch handler has just set soundBoolean.
            if (soundBoolean) {
                // The previous player is released before it is replaced, so only one beat player
                // exists at a time. None is left when the last create failed.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // The tone comes from whichever table sound currently points at, so switching
                // flutes changes the tones of later presses.
                mediaPlayer = MediaPlayer.create(this, sound[index]);
                soundBoolean = false;
                mediaPlayer.start();

                // Replays the same tone while any beat is held (beatHeld) and the amplitude stays
                // below 12. Otherwise the player is stopped and released.
                mediaPlayer.setOnCompletionListener((new OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        soundBoolean = false;
                        // After onStop there is no meter, and the tone ends.
                        if (soundMeter != null && soundMeter.getAmplitude() < 12 && beatHeld) {
                            soundBoolean = true;
                            Log.i("Sound Boolean", "True");
                            mp.start();
                        } else {
                            mp.stop();
                            mp.release();
                        }
                    }
                }));
            }

        } catch (Exception e1) {
        }
    }


    /**
     * Plays the recorded file. On completion it restores the same UI state that the stop branch of
     * the play button sets. Throws IllegalStateException when the recording can't be opened.
     */
    public void playRecord() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // If create cannot open the file, it returns null, and the next call fails inside this
            // try and is rethrown as IllegalStateException.
            mediaPlayer = MediaPlayer.create(this, Uri.parse(outputFile));

            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });

            mediaPlayer.setOnCompletionListener((new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    isPlaying = false;
                    beat1.setClickable(true);
                    beat2.setClickable(true);
                    beat3.setClickable(true);
                    beat4.setClickable(true);
                    imgRecord.setClickable(true);
                    imgPlay.setImageResource(R.drawable.play);
                    // Acts on the field, which at this point is still the playback player, the
                    // same instance the listener receives.
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }));
            // create has already prepared the player, so the prepared listener never runs.
            mediaPlayer.start();
        } catch (Exception e1) {
            throw new IllegalStateException(e1);
        }
    }


    /**
     * A connection that is still being set up counts as online. With no active network, netInfo is
     * null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Stopping and nulling the meter ends the tone loop, because playMedia's completion listener
     * checks soundMeter for null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        soundMeter.stop();
        soundMeter = null;
    }


    @Override
    protected void onDestroy() {
        // Releases whichever player is current, a tone or the playback.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Builds a new request for each load; it is called once at creation and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    /*****     Share Application from here ******/
    private void btnShareOnClick() {
        // Opens a chooser for sharing plain text, with the app name as subject and the store link
        // in the body. The clear-when-task-reset flag drops the chosen share activity if the task
        // is reset.
        String appLink = "https://play.google.com/store/apps/details?id=com.prirara.flute.music&hl=en";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.app_name) + " App");
        share.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.app_name) + " Available here...Play Link "
                        + appLink);
        startActivity(Intent.createChooser(share, "Share this app via"));
    }


    @Override
    public void onBackPressed() {
        // The parent call runs first, then any playing tone or recording is stopped. The catch
        // covers a player that has already been released, where isPlaying can throw
        // IllegalStateException.
        super.onBackPressed();
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
