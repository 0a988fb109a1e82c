/*
 * A MediaPlayer that plays sounds from the assets' snd/ folder and tells native code when playback
 * ends, using a callback id. Completion is passed on in three hops: the completion listener posts
 * a 100 ms delayed runnable on the shared static handler, which queues work on the app view's
 * event queue, which calls App.onStopSound. Each hop first checks m_cb, so release, which zeroes
 * it, silences pending hops. Looping playback never reports completion.
 */
package unbalance;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

class AudioPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {

    int m_cb;
    /**
     * Shared by all players and created by init. init must run before any playback can complete.
     */
    static Handler m_handler;
    Runnable m_run;

    static void init() {
        m_handler=new Handler();
    }

    static void vibrate() {
        ((android.os.Vibrator)Main.app().getSystemService(Main.VIBRATOR_SERVICE)).vibrate(500); //1Shotで500msec
    }

    static boolean hasVibrator() {
        // Before Honeycomb there is no hasVibrator query, so a vibrator is assumed present.
        return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)?((android.os.Vibrator)Main.app().getSystemService(Main.VIBRATOR_SERVICE)).hasVibrator():true;
    }

    AudioPlayer(int cb) {
        m_cb=cb;
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        setOnCompletionListener(this);
    }
    public void release() {
        m_cb=0;
        super.release();
    }

    /**
     * reset lets one player be reused for another file. prepare runs synchronously. Any exception
     * returns false and leaves the player not prepared.
     */
    boolean setData(String filename) {
        boolean isSuccess=true;
        try {
            reset();
            AssetFileDescriptor afd=Main.app().getAssets().openFd("snd/"+filename);
            setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
            prepare();
        }
        catch(Exception e) {
            e.printStackTrace();
            isSuccess=false;
        }
        return isSuccess;
    }

    /**
     * Skips the report when there is no callback id or the player is looping.
     */
    public void onCompletion(MediaPlayer mp) {
        if (m_cb!=0 && !isLooping())
            m_handler.postDelayed(new Runnable() {
                                      public void run() {
                                          onCompletionDelayed();
                                      }
                                  },
                    100);
    }
    public void onCompletionDelayed() {
        if (m_cb!=0) {
            Main.app().view().queueEvent(new Runnable() {
                                             public void run() {
                                                 onCompletionQueued();
                                             }
                                         }
            );
        }
    }
    public void onCompletionQueued() {
        // Checks again because release may have run while this was queued.
        if (m_cb!=0)
            App.onStopSound(m_cb);
    }
}
