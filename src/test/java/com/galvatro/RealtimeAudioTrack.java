/*
 * Measures how long the track has played on the test clock and caps the reported playback head at
 * the frames that time allows. play opens a span, native_pause and native_stop close it into
 * playedMs, flush zeroes the total, and getPlaybackHeadPosition adds any open span before
 * converting to frames.
 */
package com.galvatro;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The audio device for tests: Robolectric's AudioTrack takes every sample at once, so a player would
 * reach the end as soon as it starts. This one plays the samples it was given at their rate on the
 * test clock, so playback lasts as long as the audio does and pauses hold it.
 */
@Implements(AudioTrack.class)
public class RealtimeAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedMs;
    /**
     * -1 means no span is open; otherwise it is the elapsedRealtime at which the current span
     * began.
     */
    private long playingSince = -1;

    @Override
    @Implementation
    protected void play() {
        super.play();
        // A repeated play while a span is open keeps the earlier start, so time already played is
        // counted once.
        if (playingSince < 0) playingSince = SystemClock.elapsedRealtime();
    }

    @Implementation
    protected void native_pause() {
        if (playingSince >= 0) {
            playedMs += SystemClock.elapsedRealtime() - playingSince;
            playingSince = -1;
        }
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedMs = 0;
        // An open span restarts from now, so time played before the flush is dropped along with
        // playedMs.
        if (playingSince >= 0) playingSince = SystemClock.elapsedRealtime();
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long ms = playedMs + (playingSince < 0 ? 0 : SystemClock.elapsedRealtime() - playingSince);
        // For example, 1500 ms at 44100 Hz gives 66150 frames; the min keeps the head from passing
        // the frames the superclass reports.
        return (int) Math.min(super.getPlaybackHeadPosition(), ms * track.getSampleRate() / 1000);
    }
}
