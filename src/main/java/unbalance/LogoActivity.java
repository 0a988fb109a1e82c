/*
 * Splash screen: the logo fades in for 1 s, holds 1 s, fades out for 1 s, then Main starts and
 * this activity finishes. If launched with a URI whose file name ends in .sgf under the file or
 * content scheme, its text is read into the static m_sSgfData, which startNextActivity hands to
 * the CAppData application object. Other names show an error toast and leave the data null.
 */
package unbalance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import jp.co.daldaro.android.gocsdl.R;

public class LogoActivity extends Activity
{
	public static final String SGFTEXT_DATA = "LogoActivityToSgfText";
	static String m_sSgfData;

	CAppData m_AppData;
	
	static void TRACE(String fmt, Object... args){ Util.TRACE(fmt, args); }

	private ImageView logoImage;
	private final Handler handler = new Handler();
	/**
	 * One shared instance, so onDestroy can remove the pending fade-out with removeCallbacks.
	 */
	private Runnable startRunnable = new Runnable(){
		@Override
		public void run(){
			startFadeOut();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TRACE("LogoActivity");
		
		Intent i = getIntent();
	    Uri u = i.getData();
	    
	    // Reset on every launch so text from an earlier launch is never passed on; a null file
	    // name or another scheme also leaves it null.
	    m_sSgfData = null;
	    if(u == null)
	    {
	    	TRACE("uri null");
	    }else
	    {
	    	// URIスキーマー
	    	String schemeStr = u.getScheme();
	    	
	    	// 拡張子が sgf か？
	    	String strFileName = Util.getFileNameFromUri(this, u);
	    	if(strFileName != null)
	    	{
		    	if(!strFileName.endsWith(".sgf"))
		    	{
		    		// Toast
		    		Toast.makeText(this, R.string.STR_FILE_READ_ERR, Toast.LENGTH_LONG).show();
		    	}else
	    		if("file".equals(schemeStr))
	    		{
	    			// ファイルスキーム
	    			TRACE("file: %s", u.getPath());
	    			
	    			// ファイルを読み込みます
	    			m_sSgfData = Util.getFileTextFromUri(this, u);
	    			
	    		}else
	    		if("content".equals(schemeStr))
	    		{
	    			// コンテントスキーム
	    			
	    			TRACE("content: %s", u);
	    			TRACE("content path: %s", u.getEncodedPath());
	    			
	    			// ファイルを読み込みます
	    			m_sSgfData = Util.getFileTextFromUri(this, u);
	    		}
	    	}
	    	
	    	TRACE("ファイル名: %s", strFileName);
	    }

	    setContentView(R.layout.main);
		logoImage = findViewById(R.id.main_logo);

		startFadeIn();
	}

	@Override
	protected void onDestroy()
	{
		// Back during the logo: the hold's fade-out and Main do not start.
		handler.removeCallbacks(startRunnable);
		super.onDestroy();
	}

	void startFadeIn()
	{
		// アニメーション生成
		AlphaAnimation ani = new AlphaAnimation(0, 1);	// 管理クラス作成
		ani.setDuration(1000);						// 1秒(1000ms)を設定する
		ani.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation){
				handler.postDelayed(startRunnable, 1000);		// 1000ms(1秒)後にstartRunnableを動かす。
			}
			public void onAnimationRepeat(Animation animation){}
			public void onAnimationStart(Animation animation){}
		});

		// アニメーション開始
		logoImage.startAnimation(ani);
	}

	void startFadeOut()
	{
		// アニメーション生成
		AlphaAnimation ani = new AlphaAnimation(1, 0);	// 管理クラス作成
		ani.setDuration(1000);						// 1秒(1000ms)を設定する
		ani.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// フェードが終了したら画像を消す
				logoImage.setVisibility(View.INVISIBLE);

				startNextActivity();
			}
			public void onAnimationRepeat(Animation animation){}
			public void onAnimationStart(Animation animation){}
		});

		// アニメーション開始
		logoImage.startAnimation(ani);
	}

	void startNextActivity()
	{
		// 次のアクティビティを開く。
		Intent intent = new Intent(this, Main.class);
		
		// The cast requires the application object to be a CAppData; null is stored when no file
		// was read.
		m_AppData = (CAppData)this.getApplication();
		m_AppData.setSgfText(m_sSgfData);
		
		
		// finish removes the logo from the back stack, so back from Main does not return here.
		startActivity(intent);
		// 処理を停止。
		finish();
	}
}
