/*
 * Bridges to the native library "app". A static initializer loads the library, and init passes the
 * app name, version, file paths, language, asset manager, screen size, density and orientation
 * into native code before marking the app running. The native lifecycle calls (save, run, start,
 * suspend, stop and the rest) are static synchronized, so they share the App class lock and never
 * run at the same time. setInputEvent and setStartUpSgfText are not synchronized.
 */
package unbalance;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

import jp.co.daldaro.android.gocsdl.R;

class App {
    static boolean m_isRunning=false;
    static boolean m_isTablet;

    static {
        // Loads the shared library when App is first used, before any native method can be called.
        // If loading fails, an UnsatisfiedLinkError is thrown.
        System.loadLibrary("app");
    }

    static void TRACE(String fmt, Object... args) {
        Util.TRACE(fmt,args);
    }

    /**
     * Normalizes the size to portrait order before handing it to native code: (1920,1080) becomes
     * (1080,1920). It does not recompute m_isTablet, so the trace shows the value stored earlier.
     */
    static void setDefViewSize2(int w, int h) {
        Point view=new Point();
        view.x=Math.min(w, h);
        view.y=Math.max(w, h);

        float density=Main.app().getResources().getDisplayMetrics().density;

        setDefViewSize(view.x, view.y, density);

        TRACE("getViewSize: scr=(%d,%d) tab:%b", view.x, view.y, m_isTablet);
    }

    static void init() {
        setAppName(Main.app(), Main.app().getTitle().toString());
        setAppVerStr(Util.getAppVerStr());
        setApkPath(Main.app(), Main.app().getPackageCodePath());
        setDocPath(Main.app().getFilesDir().getPath());
        setSharePath(Util.getSgfPath());
        setDefLang(Main.app().getString(R.string.Language));
        setAssetMgr(Main.app().getAssets());

        Point view=Util.getViewSize();
        // In immersive fullscreen the size from getRealScreenSize replaces the view size, again
        // put in smaller-then-larger order.
        if ( Main.isImmersiveFullscreen()) {
            Point realSize=Util.getRealScreenSize();
            view.x=Math.min(realSize.x, realSize.y);
            view.y=Math.max(realSize.x, realSize.y);
        }
        // The tablet decision uses the normalized portrait-order size.
        m_isTablet=Util.isTablet(view.x, view.y);
        float density=Main.app().getResources().getDisplayMetrics().density;
        setDefViewSize(view.x, view.y, density);
        DC.init();
        // AudioPlayer.init creates its Handler here, so it is bound to the thread that calls
        // App.init.
        AudioPlayer.init();

        if (Main.app().getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT) {
            // 0 means portrait and 1 landscape. The second argument is true only on the first
            // init, because m_isRunning is set at the end. Without immersive mode, portrait shows
            // the status bar and landscape hides it.
            setDirectionType(0, !m_isRunning);
            if (!Main.isImmersiveFullscreen())
                Main.app().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            setDirectionType(1, !m_isRunning);
            if (!Main.isImmersiveFullscreen())
                Main.app().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Immersive mode always keeps the window fullscreen, whatever the orientation.
        if (Main.isImmersiveFullscreen())
            Main.app().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TRACE("sgf共有パス: %s", Util.getSgfPath());
        m_isRunning=true;
    }

    static native void setApkPath(Object context, String filename);
    static native void setAppName(Object context, String title);
    static native void setAppVerStr(String verStr);
    static native void setDocPath(String path);
    static native void setSharePath(String path);
    static native void setDefLang(String lang);
    static native void setAssetMgr(AssetManager mgr);
    static native void setDefViewSize(int w, int h, float density);
    static native void setDirectionType(int type, boolean set);
    static native void setViewSize(int w, int h);

    /**
     * Each synchronized static native method locks App.class, so these calls are serialized across
     * threads.
     */
    static synchronized native void save();
    static synchronized native void gc();
    static synchronized native void run();
    static synchronized native void start();
    static synchronized native void resume();
    static synchronized native void suspend();
    static synchronized native void stop();

    static synchronized native void onMemoryWarning();

    static synchronized native void onStopSound(int cb);
    static native void setInputEvent(int type, int key, float x, float y, double time);
    static native void setStartUpSgfText(String text);
}
