package com.daldarel.multiwii.helpers;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.daldarel.multiwii.R;

/**
 * Speech and earcons through the platform's TextToSpeech. Speech is queued after what is already
 * being said.
 */
public class TTS implements TextToSpeech.OnInitListener {

    public static final String SOUND_Warning = "[warning]";
    public static final String SOUND_Earcon_ON = "[on]";

    private final TextToSpeech tts;

    public TTS(Context context) {
        tts = new TextToSpeech(context, this);
        tts.addEarcon(SOUND_Warning, context.getPackageName(), R.raw.warning);
        tts.addEarcon(SOUND_Earcon_ON, context.getPackageName(), R.raw.earcon_on);
    }

    @Override
    public void onInit(int status) {
    }

    public boolean IsSpeaking() {
        return tts.isSpeaking();
    }

    public void Speak(String text) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }

    public void PlayEarcon(String earcon) {
        tts.playEarcon(earcon, TextToSpeech.QUEUE_ADD, null, earcon);
    }

    /**
     * Drops what is queued and plays the earcon at once.
     */
    public void PlayEarconNow(String earcon) {
        tts.playEarcon(earcon, TextToSpeech.QUEUE_FLUSH, null, earcon);
    }
}
