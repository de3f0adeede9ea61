// Stand-in for the OpusPlayer of the opuslib library, which is not served: a small working player for Ogg Opus
// files. It reads the Ogg pages itself, decodes the packets with Concentus and writes the PCM to an AudioTrack on
// a background thread. Times are in seconds.
package top.oply.opuslib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class OpusPlayer {
    private static final String TAG = "OpusPlayer";
    /** Opus is decoded at 48 kHz, the rate its granule positions count in. */
    private static final int RATE = 48000;
    /** The longest Opus packet, 120 ms, in samples per channel. */
    private static final int MAX_FRAME = 5760;
    private static OpusPlayer instance;

    private String path;
    /** The thread that plays path; a thread that is no longer this one stops. */
    private Thread thread;
    private boolean paused;
    private volatile boolean working;
    /** Samples per channel written to the AudioTrack, pre-skip left out. */
    private volatile long written;
    private long total;

    public static synchronized OpusPlayer getInstance() {
        if (instance == null) {
            instance = new OpusPlayer();
        }
        return instance;
    }

    /** Resumes path when it is the paused file, changes nothing when it plays, else plays it from the start. */
    public synchronized void play(String path) {
        if (path.equals(this.path) && thread != null && thread.isAlive()) {
            paused = false;
            working = true;
            notifyAll();
            return;
        }
        this.path = path;
        thread = null;
        paused = false;
        written = 0;
        total = 0;
        working = false;
        notifyAll();
        try {
            final List<byte[]> packets = new ArrayList<>();
            long lastGranule = readOgg(Files.readAllBytes(Paths.get(path)), packets);
            final byte[] head = packets.get(0);
            if (!new String(head, 0, 8, "US-ASCII").equals("OpusHead")) {
                throw new IOException("no OpusHead in " + path);
            }
            final int channels = head[9] & 0xff;
            final int preSkip = (head[10] & 0xff) | (head[11] & 0xff) << 8;
            total = Math.max(0, lastGranule - preSkip);
            working = true;
            thread = new Thread(() -> decode(packets.subList(2, packets.size()), channels, preSkip), TAG);
            thread.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "can't play " + path, e);
        }
    }

    public synchronized void pause() {
        if (working) {
            paused = true;
            working = false;
        }
    }

    public long getDuration() {
        return total / RATE;
    }

    public long getPosition() {
        return written / RATE;
    }

    public boolean isWorking() {
        return working;
    }

    /** Splits an Ogg stream into its packets and returns the last granule position that a page gives. */
    private static long readOgg(byte[] data, List<byte[]> packets) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        long lastGranule = 0;
        int page = 0;
        while (page < data.length) {
            if (page + 27 > data.length || !new String(data, page, 4, "US-ASCII").equals("OggS")) {
                throw new IOException("no Ogg page at byte " + page);
            }
            long granule = 0;
            for (int i = 7; i >= 0; i--) {
                granule = granule << 8 | (data[page + 6 + i] & 0xff);
            }
            if (granule != -1) {
                lastGranule = granule;
            }
            int segments = data[page + 26] & 0xff;
            int body = page + 27 + segments;
            for (int i = 0; i < segments; i++) {
                int length = data[page + 27 + i] & 0xff;
                packet.write(data, body, length);
                body += length;
                // a packet ends with the first segment shorter than 255 bytes
                if (length < 255) {
                    packets.add(packet.toByteArray());
                    packet.reset();
                }
            }
            page = body;
        }
        return lastGranule;
    }

    private void decode(List<byte[]> packets, int channels, int preSkip) {
        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(RATE, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
                MAX_FRAME * channels * 2);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        try {
            OpusDecoder decoder = new OpusDecoder(RATE, channels);
            short[] pcm = new short[MAX_FRAME * channels];
            track.play();
            for (byte[] packet : packets) {
                if (!waitWhilePaused(track)) {
                    return;
                }
                int samples = decoder.decode(packet, 0, packet.length, pcm, 0, MAX_FRAME, false);
                int skip = Math.min(preSkip, samples);
                preSkip -= skip;
                track.write(pcm, skip * channels, (samples - skip) * channels);
                synchronized (this) {
                    // the write may have blocked while another file took the player: count for this file only
                    if (thread != Thread.currentThread()) {
                        return;
                    }
                    written += samples - skip;
                }
            }
        } catch (OpusException | InterruptedException e) {
            Log.e(TAG, "playback stopped", e);
        } finally {
            track.release();
            synchronized (this) {
                if (thread == Thread.currentThread()) {
                    working = false;
                }
            }
        }
    }

    /** Holds the track while paused; false once another file has taken the player. */
    private synchronized boolean waitWhilePaused(AudioTrack track) throws InterruptedException {
        if (paused && thread == Thread.currentThread()) {
            track.pause();
            while (paused && thread == Thread.currentThread()) {
                wait();
            }
            track.play();
        }
        return thread == Thread.currentThread();
    }
}
