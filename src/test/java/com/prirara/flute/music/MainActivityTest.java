/*
 * Robolectric tests that drive MainActivity through touches, clicks and lifecycle steps and check
 * the views, players, files and toasts it produces. The microphone is replaced by a source that
 * plays queued samples first or else fills buffers at a fixed level. Media playback is replaced by
 * a provider that makes every source last 400 ms or makes none openable. setUp resets both before
 * each test, each test calls start to bring the activity up, and stopMeter joins the meter's
 * reading thread afterwards. Because the meter reads on a thread of its own, the tests wait for
 * its effects with waitFor polling rather than with the main looper.
 */
package com.prirara.flute.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The microphone: queued samples first, else buffers at this level, or nothing when it is 0. */
    static final Queue<Short> mic = new ConcurrentLinkedQueue<>();
    /**
     * Volatile because the meter's thread reads it while the test thread sets it.
     */
    static volatile short level;
    String root;

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * mic and level are static, so each test must reset them before the activity starts reading.
     */
    @Before
    public void setUp() {
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        mic.clear();
        level = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(2); // a microphone delivers at its own pace
                } catch (InterruptedException e) {
                    // An interrupted read reports no samples, which the meter skips.
                    return 0;
                }
                int n = 0;
                Short sample;
                // Queued samples take precedence; at most size of them are taken per read.
                while (n < size && (sample = mic.poll()) != null) {
                    buffer[offset + n++] = sample;
                }
                // Only with an empty queue and a nonzero level is the whole buffer filled; at
                // level 0 the read returns 0 and nothing is recorded, so a WAV holds exactly the
                // queued samples.
                if (n == 0 && level != 0) {
                    java.util.Arrays.fill(buffer, offset, offset + size, level);
                    n = size;
                }
                return n;
            }
        });
        mediaOpens(true);
    }

    /** The host's media engine: every source plays for 400 ms, or none can be opened. */
    static void mediaOpens(boolean opens) {
        // MediaInfo(400, 0) is a 400 ms duration with no preparation delay; a null info makes the
        // source fail to open.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> opens ? new ShadowMediaPlayer.MediaInfo(400, 0) : null);
    }

    /** The meter's thread would otherwise read on into the next test. */
    @After
    public void stopMeter() {
        // activity is null when a test never called start, and soundMeter is null once the
        // activity has been stopped.
        if (activity != null && activity.soundMeter != null) {
            activity.soundMeter.stop();
        }
    }

    void start() {
        // setup takes the activity through create, start and resume, so the meter is already
        // running when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    void touch(int id, int action) {
        // One event at the view's origin, with zero down and event times.
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Gives the drawable resource id the image was built from, so tests compare it to R.drawable
     * ids.
     */
    static int drawn(View view) {
        ImageView image = (ImageView) view;
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Gives the raw resource the activity's current player was created from.
     */
    static int playing(MainActivity activity) {
        return shadowOf(activity.mediaPlayer).getSourceResId();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 tries of 10 ms, about five seconds, then a failed assertion instead of a
        // hang.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Records the given samples through the record button, start and stop. */
    void record(short... samples) throws InterruptedException {
        // Samples go into the queue only after recording starts; the second click stops the meter,
        // whose join makes sure the last buffer is written before the file is read.
        click(R.id.img_record);
        for (short sample : samples) {
            mic.add(sample);
        }
        waitFor(mic::isEmpty);
        click(R.id.img_record);
    }

    @Test
    public void startShowsTheScreenAndRunsTheMeterWhileStarted() throws Exception {
        start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        View adLayout = activity.findViewById(R.id.adLayout);
        assertTrue(((android.view.ViewGroup) adLayout).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertTrue(new File(root + "/Magic Flute/").isDirectory());

        // Full scale gives about 12.1, so reaching 12 shows the meter's thread is reading and
        // publishing amplitude.
        level = 32767;
        waitFor(() -> activity.soundMeter.getAmplitude() >= 12);
        controller.stop();
        // Stopping the activity is expected to stop the meter and clear the field.
        assertEquals(null, activity.soundMeter);
    }

    @Test
    public void bannerIsGoneOffline() {
        Application app = RuntimeEnvironment.getApplication();
        // No active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(View.GONE, activity.findViewById(R.id.adLayout).getVisibility());
    }

    @Test
    public void aQuietTouchPlaysItsToneAndALoudOneNone() throws Exception {
        start();
        // A tone that can't be opened must not break the next, quiet touch, which plays beat2.
        mediaOpens(false);
        touch(R.id.img_beat3, MotionEvent.ACTION_DOWN);
        touch(R.id.img_beat3, MotionEvent.ACTION_UP);
        mediaOpens(true);
        touch(R.id.img_beat2, MotionEvent.ACTION_DOWN);
        assertEquals(R.raw.beat2, playing(activity));
        assertTrue(activity.mediaPlayer.isPlaying());
        touch(R.id.img_beat2, MotionEvent.ACTION_UP);

        MediaPlayer before = activity.mediaPlayer;
        // With the meter near 12.1, a touch must leave the same player in place.
        level = 32767;
        waitFor(() -> activity.soundMeter.getAmplitude() >= 12);
        touch(R.id.img_beat1, MotionEvent.ACTION_DOWN);
        assertSame(before, activity.mediaPlayer);
    }

    @Test
    public void aToneReplaysWhileAnyBeatIsHeldAndStopsWhenAllAreLifted() {
        start();
        touch(R.id.img_beat1, MotionEvent.ACTION_DOWN);
        touch(R.id.img_beat2, MotionEvent.ACTION_DOWN);
        MediaPlayer player = activity.mediaPlayer;
        touch(R.id.img_beat2, MotionEvent.ACTION_UP);
        // 450 ms outlasts the 400 ms clip, so still playing means it restarted while beat1 stayed
        // held.
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());

        touch(R.id.img_beat1, MotionEvent.ACTION_UP);
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        touch(R.id.img_beat1, MotionEvent.ACTION_DOWN);
        player = activity.mediaPlayer;
        // Leaving the screen while a beat is held must also release the player.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void heldBeatsPickTheirSound() {
        // Each row of held beats pairs with the sound at the same index; for example, beats 1 and
        // 2 together play beat2, and 1, 2, 3 play beat3.
        int[][] held = {{1}, {2}, {3}, {4}, {3, 4}, {2, 4}, {1, 4}, {1, 2}, {2, 3}, {1, 2, 3}};
        int[] expected = {R.raw.beat1, R.raw.beat2, R.raw.beat3, R.raw.beat4, R.raw.beat5,
                R.raw.beat6, R.raw.beat7, R.raw.beat2, R.raw.beat3, R.raw.beat3};
        // Index 0 is padding so that beat numbers index their views directly.
        int[] beats = {0, R.id.img_beat1, R.id.img_beat2, R.id.img_beat3, R.id.img_beat4};
        start();
        for (int i = 0; i < held.length; i++) {
            for (int beat : held[i]) {
                touch(beats[beat], MotionEvent.ACTION_DOWN);
            }
            assertEquals("beats " + java.util.Arrays.toString(held[i]), expected[i], playing(activity));
            for (int beat : held[i]) {
                touch(beats[beat], MotionEvent.ACTION_UP);
            }
        }
    }

    @Test
    public void themesStepWithinZeroToThree() {
        start();
        View flute = activity.findViewById(R.id.flute);
        // Stepping left from the first theme keeps flute1, so the theme never goes below 0.
        click(R.id.img_left);
        assertEquals(R.drawable.flute1, drawn(flute));

        // Muting first makes the mute icon show each theme's sound_off image.
        click(R.id.img_mute);
        int[] flutes = {R.drawable.flute2, R.drawable.flute3, R.drawable.flute11};
        int[] muted = {R.drawable.sound_off2, R.drawable.sound_off3, R.drawable.sound_off4};
        int[] backgrounds = {R.drawable.background2, R.drawable.background3, R.drawable.background4};
        for (int theme = 0; theme < 3; theme++) {
            click(R.id.img_right);
            assertEquals(flutes[theme], drawn(flute));
            assertEquals(muted[theme], drawn(activity.findViewById(R.id.img_mute)));
            assertEquals(backgrounds[theme], background(activity.findViewById(R.id.rel_main)));
        }
        assertEquals(R.drawable.right4, drawn(activity.findViewById(R.id.img_right)));
        assertEquals(R.drawable.share4, drawn(activity.findViewById(R.id.img_share)));
        assertEquals(R.drawable.bar4, background(activity.findViewById(R.id.rel_left_btn)));
        assertEquals(R.drawable.bar4, background(activity.findViewById(R.id.rel_right_btn)));
        // Stepping right at theme 3 keeps flute11, and its beat1 plays b1.
        click(R.id.img_right);
        assertEquals(R.drawable.flute11, drawn(flute));
        touch(R.id.img_beat1, MotionEvent.ACTION_DOWN);
        assertEquals(R.raw.b1, playing(activity));
        touch(R.id.img_beat1, MotionEvent.ACTION_UP);

        // One step back, to theme 2, changes the arrow and makes beat1 play s1.
        click(R.id.img_left);
        assertEquals(R.drawable.left3, drawn(activity.findViewById(R.id.img_left)));
        touch(R.id.img_beat1, MotionEvent.ACTION_DOWN);
        assertEquals(R.raw.s1, playing(activity));
    }

    @Test
    public void muteTogglesTheMusicStream() {
        start();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.img_mute);
        assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals("Mute", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sound_off, drawn(activity.findViewById(R.id.img_mute)));
        click(R.id.img_mute);
        assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals("Unmute", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.sound_on, drawn(activity.findViewById(R.id.img_mute)));
    }

    @Test
    public void shareOffersTheStoreLink() {
        start();
        click(R.id.img_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this app via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Magic Flute App", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.prirara.flute.music"));
    }

    @Test
    public void recordWritesTheMicrophoneToAWav() throws Exception {
        start();
        click(R.id.img_record);
        assertEquals(R.drawable.stop, drawn(activity.findViewById(R.id.img_record)));
        // Playback is locked while recording.
        assertFalse(activity.findViewById(R.id.img_play).isClickable());
        mic.add((short) 1);
        mic.add((short) -2);
        mic.add((short) 30000);
        waitFor(mic::isEmpty);
        click(R.id.img_record);
        assertEquals(R.drawable.record, drawn(activity.findViewById(R.id.img_record)));
        assertTrue(activity.findViewById(R.id.img_play).isClickable());

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(root + "/snowman.wav").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // 44 header bytes plus three samples of 2 bytes is 50; RIFF size is 50 - 8 = 42 and data
        // size 6.
        assertEquals(50, wav.limit());
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        assertEquals(42, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        // Offsets 22, 24, 34 and 40 hold channels, sample rate, bits per sample and data size.
        assertEquals(1, wav.getShort(22));
        assertEquals(SoundMeter.RATE, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(6, wav.getInt(40));
        assertArrayEquals(new short[]{1, -2, 30000}, new short[]{wav.getShort(44), wav.getShort(46), wav.getShort(48)});

        // After recording stops, the meter is expected to resume plain metering.
        level = 32767;
        waitFor(() -> activity.soundMeter.getAmplitude() >= 12);
    }

    @Test
    public void playBackLocksTheButtonsUntilStoppedOrDone() throws Exception {
        start();
        // With nothing openable, play must leave the play image and keep record usable.
        mediaOpens(false);
        click(R.id.img_play);
        assertEquals(R.drawable.play, drawn(activity.findViewById(R.id.img_play)));
        assertTrue(activity.findViewById(R.id.img_record).isClickable());
        click(R.id.img_play);
        mediaOpens(true);

        record((short) 5);
        click(R.id.img_play);
        assertEquals(DataSource.toDataSource(root + "/snowman.wav"),
                shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.stop, drawn(activity.findViewById(R.id.img_play)));
        assertFalse(activity.findViewById(R.id.img_beat1).isClickable());
        assertFalse(activity.findViewById(R.id.img_record).isClickable());

        // A click during playback stops it and releases the player.
        click(R.id.img_play);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
        assertEquals(R.drawable.play, drawn(activity.findViewById(R.id.img_play)));
        assertTrue(activity.findViewById(R.id.img_beat4).isClickable());

        click(R.id.img_play);
        // Letting the 400 ms clip finish must unlock the buttons just as a stop click does.
        ShadowLooper.idleMainLooper(450, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.play, drawn(activity.findViewById(R.id.img_play)));
        assertTrue(activity.findViewById(R.id.img_record).isClickable());
        assertFalse(activity.isPlaying);
    }

    @Test
    public void saveCopiesANewRecordingUnderTheTimeOfDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now evening, so the hour of the day differs from the 12-hour clock.
        int offset = 20 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // %+d always prints the sign, giving names such as GMT+7 or GMT-3.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        try {
            start();
            click(R.id.img_save);
            File folder = new File(root + "/Magic Flute/");
            // Saving before any recording writes no file.
            assertEquals(0, folder.list().length);

            record((short) 7, (short) 8);
            click(R.id.img_save);
            assertEquals("Your Melody is Saved...", ShadowToast.getTextOfLatestToast());
            String[] saved = folder.list();
            assertEquals(1, saved.length);
            Calendar now = Calendar.getInstance();
            // The name must start with the day of the year and the 24-hour hour.
            assertTrue(saved[0], saved[0].startsWith(now.get(Calendar.DAY_OF_YEAR) + "-" + now.get(Calendar.HOUR_OF_DAY) + "-"));
            assertArrayEquals(Files.readAllBytes(new File(root + "/snowman.wav").toPath()),
                    Files.readAllBytes(new File(folder, saved[0]).toPath()));

            // Waiting over a second lets a second copy get a different name, so a count still at 1
            // shows the same recording isn't saved twice.
            Thread.sleep(1100);
            click(R.id.img_save);
            assertEquals(1, folder.list().length);
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theInterstitialShownOnSaveLoadsAgain() throws Exception {
        start();
        // The ad is a private field of the activity, read by reflection.
        InterstitialAd ad = ReflectionHelpers.getField(activity, "mInterstitialAd");
        // Already loaded, because setup ran the main looper after the load was posted.
        assertTrue(ad.isLoaded());
        record((short) 1);
        click(R.id.img_save);
        // Saving shows the ad, which uses it up; the reload counts only after the main looper
        // runs.
        assertFalse(ad.isLoaded());
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isLoaded());
    }

    @Test
    public void backStopsThePlayerAndLeaves() {
        start();
        touch(R.id.img_beat3, MotionEvent.ACTION_DOWN);
        MediaPlayer player = activity.mediaPlayer;
        // A full back press, down then up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playlistListsTheSavedMelodiesAndPlaysTheOneTapped() throws Exception {
        start();
        File folder = new File(root + "/Magic Flute/");
        // File.list gives no fixed order, so the check below only requires that exactly one of the
        // first two entries is 1-2-3-4.wav.
        Files.write(new File(folder, "1-2-3-4.wav").toPath(), new byte[]{1});
        Files.write(new File(folder, "5-6-7-8.wav").toPath(), new byte[]{2});
        click(R.id.img_playList);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
        ListView view = list.findViewById(R.id.list);
        assertEquals(2, view.getAdapter().getCount());
        String second = (String) view.getAdapter().getItem(1);
        assertTrue(second.equals("1-2-3-4.wav") ^ view.getAdapter().getItem(0).equals("1-2-3-4.wav"));

        // A failed open on the first entry must not stop the second from playing.
        mediaOpens(false);
        view.performItemClick(null, 0, 0);
        mediaOpens(true);
        view.performItemClick(null, 1, 1);
        assertEquals(DataSource.toDataSource(folder + "/" + second),
                shadowOf(list.mediaPlayer).getDataSource());
        assertTrue(list.mediaPlayer.isPlaying());
    }
}
