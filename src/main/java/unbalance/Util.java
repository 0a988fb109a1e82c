/*
 * Static helpers that the rest of the app reaches through Main.app(), covering storage paths, text
 * file writing, memory and screen metrics, text encoding detection, the clipboard and content-URI
 * file input and output. Reading the clipboard happens across threads: startGetClipBoardString
 * clears the shared volatile result and posts the read to a Handler, callers poll
 * isGetClipBoardStringBusy until it is false, and then getClipBoardString returns the text.
 * getFileTextFromUri asks chkTextCodeNo, which uses isTextCode, whether the bytes are UTF-8 or
 * Shift_JIS before decoding them. The last group of methods forwards storage-access, HTTP and
 * event-logging calls to Main.app().
 */
package unbalance;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

import jp.co.daldaro.android.gocsdl.R;

class Util {
	// デバッグ用成形
	static void TRACE(String fmt, Object... args) {
	}

	/**
	 * Prints the stack trace to standard error; the content-URI helpers below call it when they
	 * catch an exception.
	 */
	static void STACK(Exception e) {
		e.printStackTrace();
	}

	/**
	 * Passes system-wide figures from ActivityManager to TRACE first, then the process's own heap
	 * figures from the two helpers, then an empty TRACE as a separator; dividing byte counts by
	 * 1024 gives KB.
	 */
	static void tarceMemoryInfo(Context c) {
		ActivityManager activityManager = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		// 使用可能 メモリです。
		TRACE("availMem=%fKB", memoryInfo.availMem / 1024.0f);

		// 説明:メモリ不足時に true に設定
		TRACE("lowMemory=%d", memoryInfo.lowMemory ? 1 : 0);

		// 説明:メモリ不足とみなす使用可能メモリのしきい値.
		TRACE("threshold=%fKB", memoryInfo.threshold / 1024.0f);

		traceRuntimeMemoryInfo();
		traceDebugMemoryInfo();

		TRACE("");
	}

	/**
	 * Runtime reports this process's Java heap in bytes, so dividing by 1024 gives KB, e.g.
	 * 8388608 bytes becomes 8192.0KB.
	 */
	static void traceRuntimeMemoryInfo() {
		Runtime runtime = Runtime.getRuntime();
		TRACE("totalMemory=%fKB", runtime.totalMemory() / 1024.0f);
		TRACE("freeMemory=%fKB", runtime.freeMemory() / 1024.0f);
		TRACE("maxMemory=%fKB", runtime.maxMemory() / 1024.0f);
	}

	/**
	 * The Debug native-heap getters return bytes, so dividing by 1024 gives KB. The
	 * Debug.MemoryInfo fields are already in KB, so the same division by 1024 gives the MB that
	 * those labels show.
	 */
	static void traceDebugMemoryInfo() {
		TRACE("getNativeHeapFreeSize=%fKB", Debug.getNativeHeapFreeSize() / 1024.0f);
		TRACE("getNativeHeapAllocatedSize=%fKB", Debug.getNativeHeapAllocatedSize() / 1024.0f);
		TRACE("getNativeHeapSize=%fKB", Debug.getNativeHeapSize() / 1024.0f);

		Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memoryInfo);

		// Dalvik ヒープのプライベート ダーティ メモリの KB.
		TRACE("dalvikPrivateDirty=%fMB", memoryInfo.dalvikPrivateDirty / 1024.0f);

		// Dalvik ヒープの比例設定サイズ KB.
		TRACE("dalvikPss=%fMB", memoryInfo.dalvikPss / 1024.0f);

		// Dalvik ヒープの共有ダーティ メモリの KB.
		TRACE("dalvikSharedDirty=%fMB", memoryInfo.dalvikSharedDirty / 1024.0f);

		// Native ヒープのプライベート ダーティ メモリの KB.
		TRACE("nativePrivateDirty=%fMB", memoryInfo.nativePrivateDirty / 1024.0f);

		// Native ヒープの比例設定サイズ KB.
		TRACE("nativePss=%fMB", memoryInfo.nativePss / 1024.0f);

		// Native ヒープの共有ダーティ メモリの KB.
		TRACE("nativeSharedDirty=%fMB", memoryInfo.nativeSharedDirty / 1024.0f);

		// その他の領域のプライベート ダーティ メモリの KB.
		TRACE("otherPrivateDirty=%fMB", memoryInfo.otherPrivateDirty / 1024.0f);

		// その他の領域の比例設定サイズ KB.
		TRACE("otherPss=%fMB", memoryInfo.otherPss / 1024.0f);

		// その他の領域の共有ダーティ メモリの KB.
		TRACE("otherSharedDirty=%fMB", memoryInfo.otherSharedDirty / 1024.0f);

		// すべてのヒープのプライベート ダーティ メモリの合計 KB.
		TRACE("getTotalPrivateDirty=%fMB", memoryInfo.getTotalPrivateDirty() / 1024.0f);

		// すべてのヒープの比例設定サイズの合計 KB.
		TRACE("getTotalPss=%fMB", memoryInfo.getTotalPss() / 1024.0f);

		// すべてのヒープの共有ダーティ メモリの合計 KB.
		TRACE("getTotalSharedDirty=%fMB", memoryInfo.getTotalSharedDirty() / 1024.0f);
	}

	/**
	 * Builds the app-specific external files path by string concatenation from the external
	 * storage root and the package name; it does not create the directory.
	 */
	static String getPathForSD() {
		return Environment.getExternalStorageDirectory() + "/Android/data/" + Main.app().getPackageName() + "/files";
	}

	static String getPathForSD(String filename) {
		return getPathForSD() + "/" + filename;
	}

	/**
	 * Uses the platform's app-specific external directory with the "game_sgf" subdirectory.
	 */
	static String getSgfPath() {
		return Main.app().getExternalFilesDir("game_sgf").getPath();
	}

	/**
	 * Clears the "cache" subdirectory both in internal storage and in the external path above;
	 * removeFiles returns without doing anything when a directory does not exist.
	 */
	static void removeCacheFiles() {
		removeFiles(new File(Main.app().getFilesDir(), "cache"));
		removeFiles(new File(getPathForSD(), "cache"));
	}

	/**
	 * Deletes only the direct entries of dir and does not recurse. A non-empty subdirectory fails
	 * to delete and is only passed to TRACE. A missing path, or a path that is a plain file,
	 * returns at once.
	 */
	static void removeFiles(File dir) {
		if (!dir.exists()) {
			return;
		}

		if (!dir.isDirectory()) {
			return;
		}

		for (String filename : dir.list()) {
			TRACE("Util::removeFiles() filename='%s'", filename);
			if (!new File(dir, filename).delete()) {
				TRACE("[ERROR] Util::removeFiles() filename='%s'", filename);
			}
		}
	}

	// ex. saveText("sdcard/test.txt", "テスト", "UTF-8");
	static boolean saveText(String filename, String text, String enc, boolean append) {
		File file = new File(filename);
		boolean ret;
		
		// Creates any missing parent directories so that FileOutputStream can open the file; the
		// result of mkdirs is ignored because it is also false when the directories already exist.
		file.getParentFile().mkdirs();
		
		// Any exception, including an unknown encoding name in enc or a write error, is caught and
		// turns into a false return. try-with-resources closes the stream on every path.
		try (FileOutputStream fos = new FileOutputStream(file, append)) {
			OutputStreamWriter ow = new OutputStreamWriter(fos, enc);
			BufferedWriter bw = new BufferedWriter(ow);
			bw.write(text);
			bw.flush();
			bw.close();
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Overwrite variant: append is false, so an existing file is truncated before the text is
	 * written.
	 */
	static boolean saveText(String filename, String text, String enc) {
		return saveText(filename, text, enc, false);
	}

	/**
	 * Reads versionName from the app's own package info and returns "0.0.0" when the lookup
	 * throws.
	 */
	static String getAppVerStr() {
		String version;
		try {
			version = Main.app().getPackageManager().getPackageInfo(
				Main.app().getPackageName(),
				PackageManager.GET_META_DATA
			).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "0.0.0";
		}
		return version;
	}

	/**
	 * Compares only the language code of the default locale, e.g. "ja" matches both ja_JP and a
	 * bare ja.
	 */
	static boolean isDefLang(String lang) {
		return Locale.getDefault().getLanguage().equals(lang);
	}

	/**
	 * Adds a script suffix only for exact locale matches: zh_CN gives "zh-Hans" and zh_TW gives
	 * "zh-Hant", while zh_HK gives plain "zh" and ja_JP gives "ja".
	 */
	static String getAppleLanguage() {
		Locale defLocale = Locale.getDefault();

		String language = defLocale.getLanguage();

		if (defLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
			language += "-Hans";
		} else if (defLocale.equals(Locale.TRADITIONAL_CHINESE)) {
			language += "-Hant";
		}

		return language;

	}

	// checkLowMemory で使い回すメモリ情報
	static ActivityManager.MemoryInfo m_memoryInfo = new ActivityManager.MemoryInfo();

	/**
	 * Reports low memory earlier than the system does by doubling the threshold. Example:
	 * threshold 200 MB and availMem 300 MB give a threshold of 400 MB; 300 < 400, so it returns
	 * true even if the system's lowMemory was false. A system value of true is kept as it is.
	 */
	static boolean checkLowMemory() {
		final long MEM_LIMIT_RATE = 2;
		ActivityManager.MemoryInfo memoryInfo = m_memoryInfo;
		((ActivityManager)Main.app().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
		// The threshold is scaled in place on the shared static object, so this depends on
		// getMemoryInfo in the line above refilling the fields first.
		memoryInfo.threshold *= MEM_LIMIT_RATE;
		if (memoryInfo.availMem < memoryInfo.threshold) memoryInfo.lowMemory = true;
		if (memoryInfo.lowMemory) {
			TRACE("checkLowMemory: availMem=%fMB", memoryInfo.availMem / (1024.0f * 1024.0f));
			TRACE("checkLowMemory: lowMemory=%d", memoryInfo.lowMemory ? 1 : 0);
			TRACE("checkLowMemory: threshold=%fMB", memoryInfo.threshold / (1024.0f * 1024.0f));
		}
		return memoryInfo.lowMemory;
	}

	/**
	 * On API 17 and later getRealSize includes the system bars. On API 14–16 the sizes come from
	 * getRawWidth and getRawHeight called by reflection. On older versions, or when reflection
	 * fails, the point stays (0,0).
	 */
	static Point getRealScreenSize() {
		Display display = Main.app().getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(screenSize);
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				screenSize.x = (Integer)Display.class.getMethod("getRawWidth").invoke(display);
				screenSize.y = (Integer)Display.class.getMethod("getRawHeight").invoke(display);
			} catch (Exception e) {
			}
		}

		return screenSize;
	}

	/**
	 * getSize leaves out system decorations such as the navigation bar, so it can be smaller than
	 * getRealScreenSize.
	 */
	static Point getScreenSize() {
		Display display = Main.app().getWindowManager().getDefaultDisplay();
		Point screenSize = new Point();

		display.getSize(screenSize);

		return screenSize;
	}

	/**
	 * Looks up the platform dimension by name; getIdentifier returns 0 when the name is absent,
	 * and then 0 is returned. The three getters below follow the same pattern.
	 */
	static int getNavigationBarHeight() {
		int height = 0;
		int identifier = Main.app().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (identifier > 0) {
			height = Main.app().getResources().getDimensionPixelSize(identifier);
		}
		return height;
	}

	static int getNavigationBarHeightLandscape() {
		int height = 0;
		int identifier = Main.app().getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
		if (identifier > 0) {
			height = Main.app().getResources().getDimensionPixelSize(identifier);
		}
		return height;
	}

	static int getNavigationBarWidth() {
		int width = 0;
		int identifier = Main.app().getResources().getIdentifier("navigation_bar_width", "dimen", "android");
		if (identifier > 0) {
			width = Main.app().getResources().getDimensionPixelSize(identifier);
		}
		return width;
	}

	static int getStatusBarHeight() {
		int height = 0;
		int identifier = Main.app().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (identifier > 0) {
			height = Main.app().getResources().getDimensionPixelSize(identifier);
		}
		return height;
	}

	static void dumpBarSize() {
		int navigationBarHeight = getNavigationBarHeight();
		int navigationBarHeightLandscape = getNavigationBarHeightLandscape();
		int navigationBarWidth = getNavigationBarWidth();
		int statusBarHeight = getStatusBarHeight();

		TRACE("dumpBarSize: navigationBarHeight=%d", navigationBarHeight);
		TRACE("dumpBarSize: navigationBarHeightLandscape=%d", navigationBarHeightLandscape);
		TRACE("dumpBarSize: navigationBarWidth=%d", navigationBarWidth);
		TRACE("dumpBarSize: statusBarHeight=%d", statusBarHeight);
	}

	/**
	 * Always returns a portrait-shaped size, with x as the short side and y as the long side,
	 * whatever the current rotation. Example: real 1080x1920 and reported 1080x1794 mean a visible
	 * navigation bar, so y = 1920 minus the navigation bar height, and then minus the status bar
	 * height unless the window is fullscreen.
	 */
	static Point getViewSize() {
		Point viewSize = new Point();
		boolean isNavigationBarVisible;
		Point realScreenSize = getRealScreenSize();
		Point screenSize = getScreenSize();
		boolean fitsSystemWindows;

		// A gap between the real and the reported size on either axis is taken as a visible
		// navigation bar.
		isNavigationBarVisible = (realScreenSize.x > screenSize.x || realScreenSize.y > screenSize.y);
		if (isNavigationBarVisible) {
			viewSize.x = Math.min(realScreenSize.x, realScreenSize.y);
			viewSize.y = Math.max(realScreenSize.x, realScreenSize.y);
			viewSize.y -= getNavigationBarHeight();
		} else {
			viewSize.x = Math.min(screenSize.x, screenSize.y);
			viewSize.y = Math.max(screenSize.x, screenSize.y);
		}

		fitsSystemWindows = true;
		if ((Main.app().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			fitsSystemWindows = false;
		}

		if (fitsSystemWindows) {
			viewSize.y -= getStatusBarHeight();
		}

		return viewSize;
	}

	/**
	 * Converts the short side from pixels to dp and calls it a tablet at 600 dp or more. Example:
	 * 1200 px at 320 dpi gives 1200*160/320 = 600 dp, which is a tablet; 1080 px at 480 dpi gives
	 * 360 dp, which is not.
	 */
	static boolean isTablet(int width, int height) {
		final int TABLET_HEIGHT_DP = 600;
		int shortSize;
		int shortSizeDp;
		int densityDpi;
		int densityDef;
		float density;
		boolean isTablet;

		shortSize = Math.min(width, height);
		densityDpi = Main.app().getResources().getDisplayMetrics().densityDpi;
		density = Main.app().getResources().getDisplayMetrics().density;
		densityDef = DisplayMetrics.DENSITY_DEFAULT;
		// Integer division truncates, so 1199 px at 320 dpi gives 599 dp and is not a tablet.
		shortSizeDp = (shortSize * densityDef) / densityDpi;
		TRACE("isTablet: shortSize=%d densityDpi=%d shortSizeDp=%d density=%f densitydef=%d",
				shortSize, densityDpi, shortSizeDp, density, densityDef);

		isTablet = shortSizeDp >= TABLET_HEIGHT_DP;

		return isTablet;
	}

	static int getScreenOrientation() {
		int rotation = Main.app().getWindowManager().getDefaultDisplay().getRotation();
		int orientation;
		switch (rotation) {
		// The default label shares the ROTATION_0 branch, so any unexpected rotation value maps to
		// portrait.
		default:
		case Surface.ROTATION_0 :
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Surface.ROTATION_90 :
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case Surface.ROTATION_180 :
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			break;
		case Surface.ROTATION_270 :
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			break;
		}
		return orientation;
	}

	/**
	 * Decodes and then re-encodes with the same charset. Invalid byte sequences decode to
	 * replacement characters that re-encode to different bytes, so only buffers that round-trip
	 * byte for byte count as that encoding. An unsupported charset name gives false.
	 */
	static boolean isTextCode(byte[] buf, String code) {
		boolean is = false;
		try {
			byte[] cmp = (new String(buf, code)).getBytes(code);
			is = Arrays.equals(cmp, buf);
		} catch (UnsupportedEncodingException e) {
		}
		return is;
	}

	/**
	 * UTF-8 is tested first, so ASCII-only and empty buffers return 0. The result is 1 only for
	 * Shift_JIS text that is not valid UTF-8, and -1 when neither encoding fits.
	 */
	public static int chkTextCodeNo(byte[] buf) {
		int no = -1;
		if (isTextCode(buf, "UTF8")) {
			no = 0;
		} else if (isTextCode(buf, "Shift_JIS")) {
			no = 1;
		}
		return no;
	}

	/**
	 * Returns "" instead of throwing when the charset is unknown.
	 */
	public static String getStringData(byte[] buf, String code) {
		String str = "";
		try {
			str = new String(buf, code);
		} catch (Exception e) {
		}
		return str;
	}

	// //////////////////////////////////////////////////////////
	// クリップボードテキスト取得
	// //////////////////////////////////////////////////////////
	// クリップボード取得処理状態
	static volatile boolean isClipBoardBusy = false;

	/**
	 * Holds the last clipboard text read or set; it is null while a read is pending.
	 */
	static volatile String strClipBoard;
	/**
	 * The no-argument constructor binds to the Looper of the thread that initializes Util, and
	 * posted tasks run on that thread.
	 */
	private static Handler handler = new Handler();

	/**
	 * Clears the previous result before posting, so a poll that finds the busy flag false never
	 * returns stale text from an earlier read.
	 */
	static void startGetClipBoardString() {
		isClipBoardBusy = true;
		strClipBoard = null;

		// UI スレッドでキック
		handler.post(new Runnable() {
			public void run() {
				// The result is stored before the busy flag is cleared, so a thread that sees
				// false through the volatile flag also sees the new text.
				strClipBoard = Main.app().getClipBoardText();
				isClipBoardBusy = false;
				TRACE("ClipBoardBusy終了");
			}
		});

		TRACE("ClipBoardBusy開始");
	}

	static boolean isGetClipBoardStringBusy() {
		return isClipBoardBusy;
	}

	/**
	 * Returns null while a read is pending or when the read produced null.
	 */
	public static String getClipBoardString() {
		String strTemp = strClipBoard;

		TRACE("クリップボードテキスト>>\n%s\n<<", strTemp != null ? strTemp : "null");

		return strTemp;
	}

	/**
	 * Stores data at once, so getClipBoardString returns it without waiting for the posted system
	 * clipboard write.
	 */
	static void setClipBoardString(final String data) {
		strClipBoard = data;

		// UI スレッドでキック
		handler.post(new Runnable() {
			public void run() {
				// Sets the given data, so a clipboard read started before this task runs does not
				// replace it with null. Tasks run in order, so a later set still wins.
				Main.app().setClipBoardString(data);
			}
		});
	}

	// //////////////////////////////////////////////////////////
	// ファイル選択dialog呼び出し
	// //////////////////////////////////////////////////////////

	static String getFileNameFromUri(Context c, Uri uri) {
		// For file: URIs the name is the last path segment. Otherwise it is the "_display_name"
		// column of the first row from the content resolver. The result is null when the query
		// returns no cursor or no rows.
		String fileName = null;
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			fileName = uri.getLastPathSegment();
		} else {
			Cursor cursor = c.getContentResolver().query(uri, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						fileName = cursor.getString(cursor.getColumnIndex("_display_name"));
					}
				} finally {
					// The finally block closes the cursor even when reading the column throws.
					cursor.close();
				}
			}
		}
		return fileName;
	}

	// Returns false when the write fails.
	static boolean saveFileTextFromUri(Context c, Uri uri, String text) {
		// OutputStreamWriter is given no charset here, so the text is written in the platform
		// default charset.
		try (OutputStream outputStream = c.getContentResolver().openOutputStream(uri)) {
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
			writer.write(text);
			writer.flush();
			writer.close();
			return true;
		} catch (FileNotFoundException e) {
			STACK(e);
		} catch (IOException e) {
			STACK(e);
		}
		return false;
	}

	/**
	 * Reads the whole document into memory, detects its encoding, and shows a toast and returns
	 * null on any read failure.
	 */
	static String getFileTextFromUri(Context c, Uri uri) {
		// 読み込み可能な最大サイズ
		final int MAX_SIZE = 1024 * 1024;
		String str = null;
		try (ParcelFileDescriptor pfd = c.getContentResolver().openFileDescriptor(uri, "r")) {
			FileDescriptor fd = pfd.getFileDescriptor();
			// The long size is cast to int; the size check below rejects it before any buffer is
			// allocated.
			int size = (int)pfd.getStatSize();
			TRACE("size:%d", size);
			// Anything over 1 MiB (1048576 bytes), or of unknown size (-1), shows the read-error
			// toast and returns null.
			if (size < 0 || size > MAX_SIZE) {
				Toast.makeText(c, R.string.STR_FILE_READ_ERR, Toast.LENGTH_LONG).show();
				str = null;
			} else {
				FileInputStream fstream = new FileInputStream(fd);
				byte[] buf = new byte[size];
				fstream.read(buf);
				fstream.close();

				// 文字コードを判定して文字列化
				int no = chkTextCodeNo(buf);
				TRACE("テキストコードNo:%d", no);
				// Code -1 falls back to UTF8 like code 0, so bytes that are invalid in both
				// encodings decode with replacement characters.
				if (no == 0) {
					TRACE("UTF8");
					str = getStringData(buf, "UTF8");
				} else if (no == 1) {
					TRACE("Shift_JIS");
					str = getStringData(buf, "Shift_JIS");
				} else {
					TRACE("UTF8、Shift_JIS以外（仮でUTF8で");
					str = getStringData(buf, "UTF8");
				}
			}
		} catch (FileNotFoundException e) {
			// Opening the URI failed: the error toast is shown and str is still null.
			STACK(e);
			Toast.makeText(c, R.string.STR_FILE_READ_ERR, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			STACK(e);
			Toast.makeText(c, R.string.STR_FILE_READ_ERR, Toast.LENGTH_LONG).show();
		}
		return str;
	}

	/**
	 * This method and those below forward to the same-named methods on Main.app(). Judging by the
	 * names, each operation is started once, polled through its busy getter and then read through
	 * its result getters.
	 */
	public static void startStorageAccessFrameworkOpen() {
		Main.app().startStorageAccessFrameworkOpen();
	}

	public static void startStorageAccessFrameworkSave(String fileName, String dataText) {
		Main.app().startStorageAccessFrameworkSave(fileName, dataText);
	}

	public static String getDataTextSAF() {
		return Main.app().getDataTextSAF();
	}

	public static int getResultSAF() {
		return Main.app().getResultSAF();
	}

	public static boolean isBusySAF() {
		return Main.app().isBusySAF();
	}

	public static void startHttpAsync(String url) {
		Main.app().startHttpAsync(url);
	}

	public static String getHttpText() {
		return Main.app().getHttpText();
	}

	public static int getHttpErrCode() {
		return Main.app().getHttpErrCode();
	}

	public static boolean isHttpBusy() {
		return Main.app().isHttpBusy();
	}

	public static void fbaLogEventSelectContent(String ct, String item) {
		Main.app().fbaLogEventSelectContent(ct, item);
	}

}
