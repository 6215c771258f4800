/*
 * Loads two short sounds into a SoundPool when built and plays them later by number, keying the
 * pool's sample ids under 3 and 4 in a SparseIntArray.
 */
package com.daldarel.multiwii.helpers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.daldarel.multiwii.R;

/**
 * Short sounds by number: 3 armed, 4 disarmed.
 */
public class SoundManager {

    private final SoundPool soundPool;
    private final SparseIntArray sounds = new SparseIntArray();

    public SoundManager(Context context) {
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        sounds.put(3, soundPool.load(context, R.raw.armed, 1));
        sounds.put(4, soundPool.load(context, R.raw.disarmed, 1));
    }

    public void playSound(int sound) {
        // Plays once at full volume on both channels and normal rate; a number other than 3 or 4
        // looks up 0, the SparseIntArray default.
        soundPool.play(sounds.get(sound), 1f, 1f, 1, 0, 1f);
    }
}
