/*
 * Wraps the GLSurfaceView so that touch, key, lifecycle, orientation, low-memory and screenshot
 * notifications from the UI thread reach App only through queueEvent, running on the renderer's GL
 * thread. Each notification becomes a Runnable that captures its values when queued. Screenshot
 * requests only set flags that GLRenderer reads in its next onDrawFrame.
 */
package unbalance;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;

class GLView extends GLSurfaceView
{
	private GLRenderer mRenderer;

	public GLView(Context context)
	{
		super(context);

		// When Build.MODEL is exactly "sdk", a 16-bit RGB565 config without alpha, depth or
		// stencil is requested.
		if(Build.MODEL.equals("sdk")){
			setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		}

		mRenderer = new GLRenderer();
		setRenderer(mRenderer);
	}

	@Override
	public void onPause(){
		// Queued ahead of super.onPause; a finishing activity stops App, otherwise App only
		// suspends and collects.
		queueEvent(new Runnable(){
			public void run(){
				App.suspend();

				if(Main.app().isFinishing()){
					App.stop();
				}else{
					App.gc();
				}
			}
		});

		super.onPause();
	}

	@Override
	public void onResume(){
		// super.onResume comes first so the GL thread is running again when App.resume is queued.
		super.onResume();

		queueEvent(new Runnable(){
			public void run(){
				App.resume();
				Util.TRACE("onResume");
			}
		});
	}


	class Input
	{
		// 入力種別
		static final int EVT_PUSH		= 0;	// 押す
		static final int EVT_MOVE		= 1;	// 動かす
		static final int EVT_PULL		= 2;	// 離す
		static final int EVT_CNCL		= 3;	// キャンセル
		static final int EVT_MAX		= 4;

		static final int KEY_TOUCH		= 0;
		static final int KEY_BACK		= 1;
		static final int KEY_MENU		= 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// getAction is compared unmasked, so only these four actions are forwarded; the rest are
		// consumed without an event. Event time in milliseconds becomes seconds: 12345 gives
		// 12.345.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			setInputEvent(Input.EVT_PUSH, Input.KEY_TOUCH, event.getX(), event.getY(), event.getEventTime() / 1000.0);
			break;
		case MotionEvent.ACTION_UP:
			setInputEvent(Input.EVT_PULL, Input.KEY_TOUCH, event.getX(), event.getY(), event.getEventTime() / 1000.0);
			break;
		case MotionEvent.ACTION_MOVE:
			setInputEvent(Input.EVT_MOVE, Input.KEY_TOUCH, event.getX(), event.getY(), event.getEventTime() / 1000.0);
			break;
		case MotionEvent.ACTION_CANCEL:
			setInputEvent(Input.EVT_CNCL, Input.KEY_TOUCH, event.getX(), event.getY(), event.getEventTime() / 1000.0);
			break;
		}

		return true;
	}

	public boolean onKeyEvent(KeyEvent event){
		// Only keys other than back and menu return false; key events carry no position (-1,-1)
		// and time 0.
		boolean ret = true;
		switch(event.getKeyCode())
		{
		case KeyEvent.KEYCODE_BACK:
			switch(event.getAction()){
			case KeyEvent.ACTION_DOWN:		setInputEvent(Input.EVT_PUSH, Input.KEY_BACK, -1, -1, 0);		break;
			case KeyEvent.ACTION_UP:		setInputEvent(Input.EVT_PULL, Input.KEY_BACK, -1, -1, 0);		break;
			}
			break;

		case KeyEvent.KEYCODE_MENU:
			switch(event.getAction()){
			case KeyEvent.ACTION_DOWN:		setInputEvent(Input.EVT_PUSH, Input.KEY_MENU, -1, -1, 0);		break;
			case KeyEvent.ACTION_UP:		setInputEvent(Input.EVT_PULL, Input.KEY_MENU, -1, -1, 0);		break;
			}
			break;

		default:
			ret = false;
		}
		
		return ret;
	}

	void setInputEvent(int event, int key, float x, float y, double time)
	{
		queueEvent(new InputEventQueue(event, key, x, y, time));
	}
	/**
	 * Fields are copied at construction because run happens later on the GL thread.
	 */
	class InputEventQueue implements Runnable
	{
		public InputEventQueue(int event, int key, float x, float y, double time)
		{
			this.event = event;
			this.key = key;
			this.x = x;
			this.y = y;
			this.time	= time;
		}
		public void run(){
			App.setInputEvent(event, key, x, y, time);
		}
		
		int event;
		int key;
		float x;
		float y;
		double time;
	}

	void onDirectionEvent(int dir, boolean binit)
	{
		setDirectionEvent(dir, binit);
	}

	void setDirectionEvent(int dir, boolean binit)
	{
		queueEvent(new DirectionEventQueue(dir, binit));
	}
	class DirectionEventQueue implements Runnable
	{
		public DirectionEventQueue(int dir, boolean binit)
		{
			this.dir = dir;
			this.binit = binit;
		}
		public void run(){
			App.setDirectionType(dir, binit);
		}
		
		int dir;
		boolean binit;
	}


	void onLowMemory()
	{
		queueEvent(new Runnable(){
			public void run(){
				App.onMemoryWarning();
			}
		});
	}


	void takeScreenshot()
	{
		queueEvent(new Runnable(){
			public void run(){
				// Set on the GL thread, the same thread where GLRenderer reads and clears it.
				mRenderer.takeScreenshot = true;
			}
		});
	}


	void hideScreenshot()
	{
		queueEvent(new Runnable(){
			public void run(){
				mRenderer.hideScreenshot = true;
			}
		});
	}


}
