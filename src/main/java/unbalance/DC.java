/*
 * Draws text, rectangles and lines into an offscreen ARGB_8888 bitmap through Canvas, then hands
 * the pixels to OpenGL or a ByteBuffer. All state is static and shared: one Paint, one bounds
 * Rect, and the current bitmap and canvas. Calls run as begin, then draw methods, then
 * texSubImage2D or getBytes, then end, because end recycles the bitmap. The measuring methods need
 * no bitmap but do change the shared paint.
 */
package unbalance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
class DC
{
	static final int ALIGN_LEFT		= 0;
	static final int ALIGN_CENTER	= 1;
	static final int ALIGN_RIGHT	= 2;

	static void TRACE(String fmt, Object... args)
	{
		Util.TRACE(fmt, args);
	}

	static Bitmap m_bitmap;
	static Canvas m_canvas;

	static Typeface m_stylePlain	= Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	static Typeface m_styleBold 	= Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
	static Typeface m_styleItalic	= Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);

	static Paint	m_paint = new Paint();
	static Rect		m_bounds = new Rect();

	class Font
	{
		static final int STYLE_PLAIN	= 1;
		static final int STYLE_BOLD		= 2;
		static final int STYLE_ITALIC	= 3;
	}

	static void init()
	{
		m_paint.setAntiAlias(true);
	}

	
	static int adjustLineH(int h)
	{
		return h;
	}

	static int adjustLineY(int y)
	{
		return y;
	}

	/**
	 * Style or align values outside the constants skip their switch and keep whatever the previous
	 * call left on the paint.
	 */
	static void preparePaint(int c, int fontStyle, int fontSize, int align)
	{
		// Paint
		m_paint.setColor(c);
		
		switch(fontStyle){
		case Font.STYLE_PLAIN:
			m_paint.setTypeface(m_stylePlain);
			break;
		case Font.STYLE_BOLD:
			m_paint.setTypeface(m_styleBold);
			break;
		case Font.STYLE_ITALIC:
			m_paint.setTypeface(m_styleItalic);
			break;
		}

		m_paint.setTextSize(fontSize);

		switch(align){
		case ALIGN_LEFT:
			m_paint.setTextAlign(Paint.Align.LEFT);
			break;
		case ALIGN_CENTER:
			m_paint.setTextAlign(Paint.Align.CENTER);
			break;
		case ALIGN_RIGHT:
			m_paint.setTextAlign(Paint.Align.RIGHT);
			break;
		}
	}

	/**
	 * Measures wrapped text without drawing; read the result through getBoundsWidth and
	 * getBoundsHeight. Width is the widest line and height is line count times lineH, so 3 lines
	 * at 24 give 72.
	 */
	static void setTextBounds(
			String	text,		// テキスト（\nで改行）
			int		w,			// 幅
			int		h,			// 高さ（print時の1行の高さ）
			int		fontStyle,	// フォント style
			int		fontSize)	// フォント size
	{
		preparePaint(Color.WHITE, fontStyle, fontSize, ALIGN_LEFT);

		// 1行分の縦サイズ
		int lineH = (int)Math.ceil(-m_paint.ascent()) + (int)Math.ceil(m_paint.descent());
		// lineH above rounds each metric up separately: ascent -18.6 and descent 4.2 give 19 + 5 =
		// 24.
		lineH = adjustLineH(lineH);

		// 全体の座標を作成
		m_bounds.setEmpty();
		// StaticLayoutを作成
		TextPaint textPaint = new TextPaint(m_paint);
		StaticLayout staticLayout = new StaticLayout(text, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
		for(int i=0; i<staticLayout.getLineCount(); i++)
		{
			// Bounds start at zero, so right ends as the widest line measured from each line's own
			// character range.
			int lw = (int)Math.ceil(m_paint.measureText(text.substring(staticLayout.getLineStart(i), staticLayout.getLineEnd(i))));
			if(m_bounds.right < lw)
				m_bounds.right = lw;

			m_bounds.bottom += lineH;
		}
	}

	static int getBoundsWidth()
	{
		return m_bounds.width();
	}

	static int getBoundsHeight()
	{
		return m_bounds.height();
	}

	/**
	 * Only the size changes here; typeface stays as the previous preparePaint left it.
	 */
	static int getTextWidth(
			String	text,		// テキスト（\nで改行）
			int		fontSize)	// フォント size
	{
		m_paint.setTextSize(fontSize);

		return (int)Math.ceil(m_paint.measureText(text));
	}

	static int getTextHeight(
			String	text,		// テキスト
			int		fontSize)	// フォント size
	{
		m_paint.setTextSize(fontSize);

		// 1行分の縦サイズ
		int h = (int)Math.ceil(-m_paint.ascent()) + (int)Math.ceil(m_paint.descent());
		h = adjustLineH(h);

		return h;
	}

	static void begin(int w, int h)
	{
		m_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		m_bitmap.eraseColor(Color.TRANSPARENT);
		m_canvas = new Canvas(m_bitmap);
	}

	static void drawText(
			String	text,		// テキスト（\nで改行）
			int     x,			// X座標
			int		y,			// Y座標
			int		w,			// 幅
			int		h,			// 高さ（print時の1行の高さ）
			int		c,			// 色
			int		fontStyle,	// フォント style
			int		fontSize,	// フォント size
			int		align)		// 配置
	{
		// The paint stays left-aligned because StaticLayout places each line by textAlignment;
		// ALIGN_RIGHT maps to ALIGN_OPPOSITE.
		preparePaint(c, fontStyle, fontSize, ALIGN_LEFT);

		Layout.Alignment textAlignment = null;
		switch(align){
		case ALIGN_LEFT:
			textAlignment = Layout.Alignment.ALIGN_NORMAL;
			break;
		case ALIGN_CENTER:
			textAlignment = Layout.Alignment.ALIGN_CENTER;
			break;
		case ALIGN_RIGHT:
			textAlignment = Layout.Alignment.ALIGN_OPPOSITE;
			break;
		}

		// canvasにtextを描写
		m_canvas.save();
		// save and restore keep this offset from reaching later draws.
		m_canvas.translate(x, y);

		TextPaint textPaint = new TextPaint(m_paint);
		StaticLayout staticLayout = new StaticLayout(text, textPaint, w, textAlignment, 1.0f, 0, false);
		staticLayout.draw(m_canvas);

		m_canvas.restore();
	}

	static void drawString(
			String	text,		// テキスト
			int     x,			// X座標
			int		y,			// Y座標
			int		c,			// 色
			int		fontStyle,	// フォント style
			int		fontSize)	// フォント size
	{
		preparePaint(c, fontStyle, fontSize, ALIGN_LEFT);

		// Canvas.drawText takes a baseline, so y becomes the text top: y 10 with ascent -18.6
		// draws on baseline 29.
		y += adjustLineY((int)Math.ceil(-m_paint.ascent()));
		m_canvas.drawText(text, x, y, m_paint);
	}


	static void fillRect(
			float	x,
			float	y,
			float	w,
			float	h,
			int		c)
	{
		m_paint.setColor(c);
		m_canvas.drawRect(x, y, x + w, y + h, m_paint);
	}

	static void drawLine(
			float	x,
			float	y,
			float	x2,
			float	y2,
			int		c)
	{
		m_paint.setColor(c);
		m_canvas.drawLine(x, y, x2, y2, m_paint);
	}

	static void drawLines(
			float[]	pts,
			int		c)
	{
		m_paint.setColor(c);

		Paint.Style pre = m_paint.getStyle();
		// The polyline joins pts as x,y pairs; the style is restored afterwards so fillRect still
		// fills.
		m_paint.setStyle(Paint.Style.STROKE);

		Path path = new Path();
		path.moveTo(pts[0], pts[1]);
		for(int i = 2; i < pts.length; i+=2)
		{
			path.lineTo(pts[i], pts[i+1]);
		}
		m_canvas.drawPath(path, m_paint);

		m_paint.setStyle(pre);
	}


	static void texSubImage2D()
	{
		// Uploads to level 0 of the bound GL_TEXTURE_2D at 0,0, so it must run on the GL thread.
		GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, m_bitmap);
	}

	static void getBytes(ByteBuffer bb)
	{
		// ARGB_8888 uses 4 bytes per pixel, so bb needs width times height times 4 bytes
		// remaining.
		m_bitmap.copyPixelsToBuffer(bb);
	}


	static void end()
	{
		m_canvas = null;
		m_bitmap.recycle();
		m_bitmap = null;
	}
}
