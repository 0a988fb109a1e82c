/*
 * Hosts the app's GL view and connects the rest of the program to Android services: clipboard
 * text, an HTTP fetch, Storage Access Framework open and save, analytics events, and a screenshot
 * overlay. The static mApp lets other classes reach the activity through app(). The HTTP and SAF
 * features are polled: a caller starts the work, checks the busy flag until it turns false, then
 * reads the text and result code. onCreate must run first, because it sets mApp, the SAF helper,
 * analytics and the view that the other methods use.
 */
package unbalance;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Main extends Activity {
	static final boolean DEBUG_LOG = false;
	static final String TAG_APP = "gocsdl";
	static final boolean USE_PORTRAIT_ONLY = false;
	static final boolean USE_LANDSCAPE_FIT = false;	//  USE_PORTRAIT_ONLY == true の時のみ有効
	static final boolean USE_IMMERSIVE_FULLSCREEN = false;

	/**
	 * Assigned in onCreate; null until the first onCreate runs.
	 */
	static Main mApp;

	private String m_HttpText;
	private int m_errCode;
	private boolean m_bHttpBusy;
	private CStorageAccessFramework m_SAF = null;

	private GLView mGLView;
	private ScreenLock m_screenLock = new ScreenLock();
	Screenshot m_screenshot = new Screenshot();

	CAppData m_AppData;

	static Main app() {
		return mApp;
	}

	static void TRACE(String fmt, Object ... args) {
		Util.TRACE(fmt, args);
	}

	GLView view() {
		return mGLView;
	}

	private FirebaseAnalytics firebaseAnalytics;

	public void initFirebaseAnalytics() {
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	/**
	 * firebaseAnalytics is only set by initFirebaseAnalytics, so this must run after onCreate.
	 */
	public void fbaLogEventSelectContent(String ct, String item) {	// ContentType, ItemId
		TRACE("CONTENT_TYPE;%s ITEM_ID:%s", ct, item);
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, ct);
		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	/**
	 * Reads only the first clip item, and returns null when there is no clip or that item has no
	 * text.
	 */
	public String getClipBoardText () {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData cd = cm.getPrimaryClip();
		String s;
		if (cd != null) {
			ClipData.Item item = cd.getItemAt(0);
			CharSequence text = item.getText();
			s = text != null ? text.toString() : null;
		} else {
			s = null;
		}
		return s;
	}

	public void setClipBoardString (String data) {
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipdata = ClipData.newPlainText("label", data);
		cm.setPrimaryClip(clipdata);
	}

	/**
	 * Busy is set before execute, so a caller polling isHttpBusy right after this call sees true.
	 * onFinished hands the result to stopHttpAsync.
	 */
	public void startHttpAsync (String url) {
		m_bHttpBusy = true;
		m_HttpText = null;
		// Cancel is the error code reported while a request is still running; the callback
		// overwrites it along with the text.
		m_errCode = CHttpAsyncTask.RESULT_CANCEL;
		CHttpAsyncTask http = new CHttpAsyncTask(new CHttpAsyncTask.Callback() {
			@Override
			public void onFinished (CHttpAsyncTask sender, String data, int code) {
				stopHttpAsync(data, code);
			}
		});
		http.execute(url);
		TRACE("開始 startHttpAsync: %s", url);
	}

	/**
	 * Stores the text and code before clearing busy, so a poller that sees busy false then reads
	 * the finished values.
	 */
	public void stopHttpAsync (String data, int code) {
		TRACE("終了 stopHttpAsync err code: %d", code);
		TRACE("sgfText: %s", data);
		m_HttpText = data;
		m_errCode = code;
		m_bHttpBusy = false;
	}

	public String getHttpText() {
		return m_HttpText;
	}

	public int getHttpErrCode () {
		return m_errCode;
	}

	public boolean isHttpBusy () {
		return m_bHttpBusy;
	}

	// SAF
	private void initSAF () {
		if (m_SAF == null) {
			m_SAF = new CStorageAccessFramework(this);
		}
	}

	private void releaseSAF () {
		m_SAF = null;
	}

	/**
	 * Does nothing when m_SAF is null, as after releaseSAF on finishing. Below KitKat the SAF
	 * pickers are unavailable, so an error state is started here and ended on a later pass of
	 * AndroidView's handler.
	 */
	public void startStorageAccessFrameworkOpen () {
		if (m_SAF != null) {
			if (!isKitKatOrNewer()) {
				m_SAF.startErrorAndroidVer();
				AndroidView.m_handler.post(new Runnable() {
					@Override
					public void run() {
						m_SAF.stopErrorAndroidVer();
					}
				});
			} else {
				m_SAF.startOpen();
			}
		}
	}

	/**
	 * Same version check and error path as startStorageAccessFrameworkOpen, but starts a save of
	 * text under name.
	 */
	public void startStorageAccessFrameworkSave (String name, String text) {
		if (m_SAF != null) {
			if (!isKitKatOrNewer()) {
				m_SAF.startErrorAndroidVer();
				AndroidView.m_handler.post(new Runnable() {
					@Override
					public void run() {
						m_SAF.stopErrorAndroidVer();
					}
				});
			} else {
				m_SAF.startSave(name, text);
			}
		}
	}

	public String getDataTextSAF () { return m_SAF != null ? m_SAF.getDataText() : null; }
	/**
	 * Reports cancel when no SAF helper exists.
	 */
	public int getResultSAF () { return m_SAF != null ? m_SAF.getResult() : CStorageAccessFramework.RES_SAF_CANCEL; }
	/**
	 * Reports not busy when no helper exists, so a poll loop ends.
	 */
	public boolean isBusySAF () { return m_SAF != null ? m_SAF.isBusy() : false; }

	private void onActivityResultSAF (int requestCode, int resultCode, Intent resultData) {
		if (m_SAF != null) {
			m_SAF.onActivityResult(requestCode, resultCode, resultData);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TRACE("onCreate");
		// With both flags false, this resolves to SCREEN_ORIENTATION_UNSPECIFIED.
		setRequestedOrientation(USE_PORTRAIT_ONLY
				? (USE_LANDSCAPE_FIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// mApp is assigned before App.init and the view are created, so any call from them back
		// through app() returns this activity.
		mApp = this;
		App.init();

		setStartUpSgfText();
		initSAF();
		initFirebaseAnalytics();

		mGLView = new GLView(this);
		setContentView(mGLView);
		// Screenshot.init adds its layout with addContentView, which must come after
		// setContentView so the overlay sits above the GL view.
		m_screenshot.init(this);
		AndroidView.init();

		if (isImmersiveFullscreen()) {
			// ナビゲーションバーの表示・非表示のオートコントロール
			mGLView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				public void onSystemUiVisibilityChange(int visibility) {
					// The flags are reapplied whenever either fullscreen or hide-navigation has
					// been cleared; both bits must be present to skip.
					if ((visibility & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) != (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
						mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					}
				}
			});
		}
	}

	public static boolean isImmersiveFullscreen () {
		return USE_IMMERSIVE_FULLSCREEN;
	}

	private static boolean isKitKatOrNewer () {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		TRACE("onNewIntent");
		setStartUpSgfText();
	}

	/**
	 * The text is read before initSgfText runs on the application data, and a null text is passed
	 * on as an empty string.
	 */
	void setStartUpSgfText () {
		m_AppData = (CAppData) getApplication();
		String sgfText = m_AppData.getSgfText();
		m_AppData.initSgfText();
		TRACE("sgfText: %s", sgfText);
		if (sgfText == null) sgfText = "";
		App.setStartUpSgfText(sgfText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Only the two SAF request codes are forwarded; other results go no further than the
		// superclass.
		if (requestCode == CStorageAccessFramework.REQ_SAF_OPEN || requestCode == CStorageAccessFramework.REQ_SAF_SAVE) {
			onActivityResultSAF(requestCode, resultCode, resultData);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When the activity was resumed under the keyguard, the GL view was never resumed, so it
		// is not paused here, and the finishing cleanup is skipped too.
		if (!m_screenLock.onPause()) {
			mGLView.onPause();
			TRACE("onPause");
			if (isFinishing()) {
				TRACE("isFinishing");
				Util.removeCacheFiles();
				releaseSAF();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Under the keyguard, the GL view's resume waits for the USER_PRESENT broadcast in
		// ScreenLock.onReceive.
		if (!m_screenLock.onResume()) {
			mGLView.onResume();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mGLView.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any orientation other than portrait, including undefined, gets FLAG_FULLSCREEN unless
		// immersive mode is on.
		if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
			TRACE("横画面");
			if (!isImmersiveFullscreen()) {
				app().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} else {
			TRACE("縦画面");
			if (!isImmersiveFullscreen()) {
				app().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The GL view gets the key first; the superclass sees it only when the view returns false.
		return mGLView.onKeyEvent(event) ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// ナビゲーションバーの隠し方
		if (isImmersiveFullscreen()) {
			if (hasFocus && mGLView != null) {
				mGLView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		}
	}

	/**
	 * Defers the GL view's resume while the keyguard is up. onResume registers for USER_PRESENT
	 * when locked, and either onReceive or onPause unregisters it, so a registration is always
	 * followed by exactly one of them.
	 */
	private class ScreenLock extends BroadcastReceiver {
		boolean m_isScreenLocked = false;

		boolean onResume() {
			boolean lock = false;
			KeyguardManager keyguardManager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				lock = true;
			}

			if (lock) {
				TRACE("ScreenLock::onResume:");
				registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
				m_isScreenLocked = true;
				return true;
			}
			return false;
		}

		boolean onPause() {
			if (m_isScreenLocked) {
				TRACE("ScreenLock::onPause:");
				unregisterReceiver(this);
				m_isScreenLocked = false;
				return true;
			}
			return false;
		}

		/**
		 * Completes the deferred resume; the next onPause then finds the flag cleared and pauses
		 * the GL view normally.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			TRACE("ScreenLock::onReceive:");
			unregisterReceiver(this);
			m_isScreenLocked = false;
			mGLView.onResume();
		}
	}

	/**
	 * Shows a still image of the last GL frame over the view. start blocks its thread until
	 * onTake, called through the GL view, fills m_bitmap and notifies. stop leads through
	 * hideScreenshot and onHide to a 100 ms fade, after which hide removes the image, restores
	 * orientation and frees the bitmap.
	 */
	class Screenshot {
		Bitmap m_bitmap;
		RelativeLayout m_layout;
		ImageView m_view;
		boolean m_isVisible;
		/**
		 * -1 is the value of SCREEN_ORIENTATION_UNSPECIFIED, which hide would restore if no
		 * capture had saved an orientation.
		 */
		int m_orientation = -1;

		/**
		 * This no-op hides Main.TRACE inside this class, so the screenshot traces print nothing.
		 */
		void TRACE (String fmt, Object ... args) {}

		void init (Context context) {
			TRACE("Screenshot::init()");
			if (m_layout == null) {
				m_layout = new RelativeLayout(context);
				Main.this.addContentView(m_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (m_view == null) {
				m_view = new ImageView(context);
				m_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}

		/**
		 * m_isVisible makes repeated calls do nothing. If the wait is interrupted, show still runs
		 * with whatever m_bitmap holds.
		 */
		void start () {
			if (!m_isVisible) {
				m_isVisible = true;
				TRACE("Screenshot::start()");
				// The lock is taken before the capture is asked for, so onTake() cannot notify
				// before this thread waits.
				synchronized (this) {
					takeAsync();
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				show();
			}
		}

		void stop () {
			if (m_isVisible) {
				m_isVisible = false;
				TRACE("Screenshot::stop()");
				hideAsync();
			}
		}

		void takeAsync () {
			TRACE("Screenshot::takeAsync()");
			// The requested orientation is saved, then locked to the sensor variant of the current
			// one, so the screen cannot rotate away from the captured image; hide restores the
			// saved value.
			m_orientation = getRequestedOrientation();
			switch (app().getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				break;
			}
			app().view().takeScreenshot();
		}

		void onTake (GL10 gl, int w, int h) {
			TRACE("Screenshot::onTake() w=%d h=%d", w, h);
			// Four bytes per RGBA pixel; for example, 1080 x 1920 needs 8,294,400 bytes.
			ByteBuffer bb = ByteBuffer.allocateDirect(w * h * 4);
			gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, bb);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(bb);
			Matrix matrix = new Matrix();
			// glReadPixels returns the bottom row first, so a vertical flip puts the top row at
			// the top of the bitmap.
			matrix.preScale(1.0f, -1.0f);
			m_bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
			bitmap.recycle();
			synchronized (this) {
				notify();
			}
		}

		void show () {
			TRACE("Screenshot::show()");
			m_view.setImageBitmap(m_bitmap);
			// indexOfChild guards against adding the same view twice on a later start.
			if (m_layout.indexOfChild(m_view) < 0) {
				m_layout.addView(m_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		void hideAsync () {
			TRACE("Screenshot::hideAsync()");
			app().view().hideScreenshot();
		}

		void onHide () {
			TRACE("Screenshot::onHide()");
			// fadeout is posted to AndroidView's handler rather than run on the caller's thread.
			AndroidView.m_handler.post(new Runnable() {
				@Override
				public void run() {
					fadeout();
				}
			});
		}

		void fadeout () {
			TRACE("Screenshot::fadeout()");
			Animation an = new AlphaAnimation(1.0f, 0.0f);
			an.setDuration(100);
			an.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hide();
				}
			});

			if (m_layout.indexOfChild(m_view) >= 0) {
				m_view.startAnimation(an);
			}
		}

		void hide () {
			TRACE("Screenshot::hide()");
			// Restores the orientation saved by takeAsync only when it differs from the current
			// request.
			if (getRequestedOrientation() != m_orientation) {
				setRequestedOrientation(m_orientation);
			}
			if (m_layout.indexOfChild(m_view) >= 0) {
				m_layout.removeView(m_view);
			}
			// The view drops its reference before recycle, so it never draws a recycled bitmap.
			m_view.setImageBitmap(null);
			if (m_bitmap != null) {
				m_bitmap.recycle();
				m_bitmap = null;
			}
		}
	}
}
