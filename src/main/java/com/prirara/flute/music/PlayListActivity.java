package com.prirara.flute.music;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * Lists the melodies saved in MainActivity's saveFolder and plays the one tapped.
 */
public class PlayListActivity extends Activity {

    MediaPlayer mediaPlayer;
    String saveFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magic Flute/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        final String[] melodies = new File(saveFolder).list();
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, melodies));

        // Gives the first tap a player to release.
        mediaPlayer = new MediaPlayer();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaPlayer player = MediaPlayer.create(PlayListActivity.this, Uri.parse(saveFolder + melodies[position]));
                // A melody that can't be opened leaves the current player in place.
                if (player != null) {
                    mediaPlayer.release();
                    mediaPlayer = player;
                    mediaPlayer.start();
                }
            }
        });
    }

    /**
     * Leaving the screen stops the melody.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mediaPlayer.release();
    }
}
