// Stand-in for cn.hugo's BeepManager (the scanner's beep and vibration), through the platform's services.
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

public class BeepManager {
    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
    private final Vibrator vibrator;

    public BeepManager(Activity activity) {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** A short beep and a short vibration. Needs the VIBRATE permission. */
    public void playBeepSoundAndVibrate() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }
}
