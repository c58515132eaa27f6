/*
 * Reads the microphone at RATE Hz, mono, 16-bit, on a thread of its own, and keeps the loudest
 * sample of each buffer as a scaled amplitude that other threads poll through getAmplitude. start
 * only meters the input. startrecording also empties outputFile, reserves a 44-byte header with a
 * zero data size, appends each buffer's bytes and rewrites the header with the real size once the
 * loop ends. stop ends either kind of run: it clears running, stops the recorder, waits for the
 * thread so the file is finished, then releases the microphone.
 */
package com.prirara.flute.music;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Meters the microphone level and, while recording, writes the microphone's samples into a WAV
 * file: mono, 16-bit PCM.
 */
public class SoundMeter {

    /**
     * Sample rate in Hz, also used for the header's byte rate (RATE * 2, two bytes per mono
     * sample).
     */
    static final int RATE = 44100;
    /**
     * MainActivity plays and saves the recording from this same path.
     */
    String outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/snowman.wav";
    private AudioRecord audioRecord;
    private Thread thread;
    /**
     * Written by the caller's thread and read by the reading loop, so volatile lets the loop see
     * stop's false.
     */
    private volatile boolean running;
    /**
     * Written only by the reading thread; it stays 0 until the first buffer and keeps the last
     * buffer's value after stop.
     */
    private volatile double amplitude;

    public void start() {
        begin(null);
    }

    public void startrecording(Context context) {
        try {
            // If the file can't be opened, the trace is printed and neither recorder nor thread
            // starts.
            begin(new RandomAccessFile(outputFile, "rw"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the microphone and reads it on a thread of its own until stop, metering each buffer
     * and appending it to file when there is one.
     */
    private void begin(final RandomAccessFile file) {
        // size is in bytes, so samples holds size / 2 shorts and bytes holds size bytes; a full
        // read always fits in both.
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        audioRecord.startRecording();
        running = true;
        final short[] samples = new short[size / 2];
        final ByteBuffer bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        // The thread reads this local and not the field, so it keeps its own recorder even after
        // stop sets the field to null.
        final AudioRecord record = audioRecord;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (file != null) {
                        // Truncating drops the tail of a longer earlier recording; the zero-size
                        // header puts the first sample at offset 44.
                        file.setLength(0);
                        writeHeader(file, 0);
                    }
                    while (running) {
                        int read = record.read(samples, 0, samples.length);
                        // Zero or an error code writes nothing; the loop just checks running
                        // again.
                        if (read <= 0) {
                            continue;
                        }
                        bytes.clear();
                        int peak = 0;
                        for (int i = 0; i < read; i++) {
                            // Math.abs works on the short promoted to int, so -32768 gives 32768
                            // with no overflow; a peak of 30000 gives about 11.1.
                            peak = Math.max(peak, Math.abs(samples[i]));
                            bytes.putShort(samples[i]);
                        }
                        // Full scale, 32767, reads about 12.1.
                        amplitude = peak / 2700.0;
                        if (file != null) {
                            // Only read * 2 bytes go out, the bytes of the samples actually read
                            // this time.
                            file.write(bytes.array(), 0, read * 2);
                        }
                    }
                    if (file != null) {
                        // Three samples leave a 50-byte file, so the data size is 6 and the RIFF
                        // size 42.
                        writeHeader(file, (int) file.length() - 44);
                        file.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Stops metering or recording, finishes the recording's file and frees the microphone.
     */
    public void stop() {
        // Null when nothing was started or stop already ran, so a second stop does nothing.
        if (audioRecord == null) {
            return;
        }
        running = false;
        // running is cleared before the recorder stops, and the join comes before release, so the
        // thread finishes its header and close before the microphone is freed.
        audioRecord.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioRecord.release();
        audioRecord = null;
    }

    public Double getAmplitude() {
        return amplitude;
    }

    /**
     * Writes the standard 44-byte PCM WAV header: RIFF size 36 + dataSize, a 16-byte fmt chunk,
     * format 1, one channel, RATE, byte rate, block align 2, 16 bits, then the data size; it then
     * seeks to the end of the data so later writes append.
     */
    private static void writeHeader(RandomAccessFile file, int dataSize) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        file.seek(0);
        file.write(header.array());
        file.seek(44 + dataSize);
    }
}
