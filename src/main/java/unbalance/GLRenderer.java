/*
 * Runs on the GL thread: starts App, reports size and orientation (1 when wider than tall, else
 * 0), and runs one App frame per draw.
 */
package unbalance;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GLRenderer implements GLSurfaceView.Renderer
{
	int width;
	int height;
	boolean takeScreenshot;
	boolean hideScreenshot;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		Util.TRACE("アプリstart");

		App.start();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		width = w;
		height = h;

		if(w > h)
		{
			App.setDirectionType(1, false);
		}else
		{
			App.setDirectionType(0, false);
		}
		App.setViewSize(w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		App.run();

		// Each flag is handled once after that frame's run, then cleared.
		if(takeScreenshot)
		{
			Main.app().m_screenshot.onTake(gl, width, height);
			takeScreenshot = false;
		}

		if(hideScreenshot)
		{
			Main.app().m_screenshot.onHide();
			hideScreenshot = false;
		}
	}
}
