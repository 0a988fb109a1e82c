/*
 * Moves UI work onto the thread that created its Handler. Each public static method packs its
 * arguments into a small holder object and posts a numbered message, and the handler's switch then
 * changes a view, starts an intent, shows a dialog or sets a window flag. init must run first, on
 * a thread with a Looper, because it builds the wait spinner and the handler that every other
 * method uses. Static fields carry state across calls: whether the spinner is visible, where it
 * sits, and an auth result that showAuth and showStore reset and setAuthResult sets.
 */
package unbalance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class AndroidView {
    /**
     * Sentinel meaning "no explicit position". If either coordinate holds it, the spinner is
     * centered instead of placed by margins.
     */
    static int POS_INIT=Integer.MIN_VALUE;

    static final int MSG_NONE=0;

    static final int MSG_SHOW_WAIT=1;
    static final int MSG_HIDE_WAIT=2;
    static final int MSG_SHOW_LINEUP=3;
    static final int MSG_SHOW_MAILTO=4;
    static final int MSG_SHOW_MSGBOX=5;
    static final int MSG_QUIT=6;
    static final int MSG_SHOW_AUTH=7;
    static final int MSG_SHOW_STORE=8;

    static final int MSG_START_BANNER=9;
    static final int MSG_STOP_BANNER=10;
    static final int MSG_SET_WAIT_RECT=11;
    static final int MSG_START_UNB_BANNER=12;
    static final int MSG_STOP_UNB_BANNER=13;
    static final int MSG_SET_UNB_BANNER_RECT=14;
    static final int MSG_KEEP_SCR_ON=15;
    static final int MSG_KEEP_SCR_OFF=16;
    static final int MSG_POLICY=17;

    static final int AUTH_RESULT_NONE = 0;
    static final int AUTH_RESULT_OK = 1;
    static final int AUTH_RESULT_NG = 2;

    static ProgressBar m_waitView;
    static boolean m_isWaitVisible=false;
    /**
     * Starts at the sentinel, so the spinner stays centered until a valid rectangle arrives
     * through MSG_SET_WAIT_RECT.
     */
    static Point m_waitPos=new Point(POS_INIT,POS_INIT);
    /**
     * Holds one of the AUTH_RESULT_* values. NONE means a request is still pending.
     */
    static int m_authResult;
    static Handler m_handler;

    static void TRACE(String fmt, Object... args) {
        Util.TRACE(fmt,args);
    }
    static void init() {
        m_authResult=AUTH_RESULT_NG;

        m_waitView=addWaitView();
        // The handler is built after the spinner because its cases dereference m_waitView. It must
        // also exist before showWait below, which posts to it.
        m_handler=createHandler();

        //待ち表示初期化
        showWait(m_isWaitVisible);
    }

    /**
     * Adds a full-screen RelativeLayout on top of the activity's content and puts a wrap-content
     * spinner in it. The spinner is placed at the stored position, or centered when that position
     * is unset.
     */
    static ProgressBar addWaitView() {
        RelativeLayout layout=new RelativeLayout(Main.app());
        Main.app().addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Uses the same centering-or-margin rule as MSG_SET_WAIT_RECT, so the spinner comes back
        // where it last was.
        if (m_waitPos.x==POS_INIT || m_waitPos.y==POS_INIT)
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        else
            params.setMargins(m_waitPos.x,m_waitPos.y,0,0);
        ProgressBar v=new ProgressBar(Main.app());

        v.setLayoutParams(params);
        layout.addView(v);
        return v;
    }
    static Handler createHandler() {
        return
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case MSG_SHOW_WAIT:
                        // Setting GONE before VISIBLE makes the view go through a visibility
                        // change even if it was already visible.
                        m_waitView.setVisibility(View.GONE);
                        m_waitView.setVisibility(View.VISIBLE);
                        break;
                    case MSG_HIDE_WAIT:
                        // INVISIBLE hides the spinner but keeps its place in the layout.
                        m_waitView.setVisibility(View.INVISIBLE);
                        break;
                    case MSG_SHOW_LINEUP:{
                        LineupParams params=(LineupParams)msg.obj;
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(params.url));
                        Main.app().startActivity(intent);
                        }break;
                    case MSG_SHOW_MAILTO:{
                        MailToParams params=(MailToParams)msg.obj;

                        // Writes the attachment text into the cache folder on shared storage. It
                        // uses Shift-JIS when the default language is Japanese and UTF-8
                        // otherwise.
                        String filename=Util.getPathForSD("cache/"+params.filename);
                        Util.saveText(filename, params.data, Util.isDefLang("ja")?"SJIS":"UTF8");

                        Intent intent=new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{params.to});
                        intent.putExtra(Intent.EXTRA_SUBJECT, params.subject);
                        intent.putExtra(Intent.EXTRA_TEXT,params.body);
                        intent.setType(params.mimeType);
                        ArrayList<Uri> uris=new ArrayList<Uri>();
                        uris.add(Uri.parse("file://"+filename));
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,uris);

                        Main.app().startActivity(Intent.createChooser(intent,null));//確認ダイアログを省く場合は第１引数のintentをそのまま渡す
                        }break;
                    case MSG_SHOW_MSGBOX:{
                        MsgBoxParams params=(MsgBoxParams)msg.obj;
                        AlertDialog.Builder ad = new AlertDialog.Builder(Main.app());
                        ad.setTitle(params.title);
                        ad.setMessage(params.msg);
                        // A null listener means OK only dismisses the dialog.
                        ad.setPositiveButton("OK", null);
                        ad.show();
                        }break;
                    case MSG_QUIT:
                        Main.app().finish();
                        break;
                    case MSG_SET_WAIT_RECT:{
                        RectParams params=(RectParams)msg.obj;
                        // Centers the spinner inside the given rectangle. For example, x=100,
                        // w=200 and a spinner 40 wide give 100+(200-40)/2=180. A negative x or w
                        // gives the sentinel, which centers the spinner instead. If the spinner
                        // has not been laid out yet its width is 0, so its left edge lands on the
                        // rectangle's center.
                        m_waitPos.x= params.x >=0 && params.w >=0 ?  (params.x + (params.w-m_waitView.getWidth())/2) : POS_INIT;
                        m_waitPos.y= params.y >=0 && params.h >=0 ?  (params.y + (params.h-m_waitView.getHeight())/2): POS_INIT;
                        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        if (m_waitPos.x==POS_INIT || m_waitPos.y==POS_INIT)
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        else
                            lp.setMargins(m_waitPos.x ,m_waitPos.y,0,0);
                        // Replacing the layout params moves the spinner on the next layout pass.
                        m_waitView.setLayoutParams(lp);
                        }break;
                    case MSG_KEEP_SCR_ON:
                        Main.app().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    case MSG_KEEP_SCR_OFF:
                        Main.app().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        break;
                    }
                }
            };
    }
    /**
     * Resets the result to NONE before posting, so a caller polling getAuthResult can tell that a
     * request is pending.
     */
    static void showAuth() {
        m_authResult=AUTH_RESULT_NONE;
        m_handler.sendEmptyMessage(MSG_SHOW_AUTH);
    }

    static void showStore() {
        m_authResult=AUTH_RESULT_NONE;
        m_handler.sendEmptyMessage(MSG_SHOW_STORE);
    }

    /**
     * true maps to OK, false to NG.
     */
    static void setAuthResult(boolean flag) {
        m_authResult=flag?AUTH_RESULT_OK:AUTH_RESULT_NG;
    }

    static int getAuthResult() {return m_authResult;}
    static void startUnbBanner() { m_handler.sendEmptyMessage(MSG_START_UNB_BANNER);}
    static void stopUnbBanner() { m_handler.sendEmptyMessage(MSG_STOP_UNB_BANNER);}
    static void setUnbBannerRect(int x, int y, int w, int h) {
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SET_UNB_BANNER_RECT, new RectParams(x,y,w,h) ));
    }
    /**
     * Stores the flag before posting, so that a later init re-applies the same visibility.
     */
    static void showWait(boolean flag) {
        m_isWaitVisible=flag;
        m_handler.sendEmptyMessage(flag?MSG_SHOW_WAIT:MSG_HIDE_WAIT);
    }
    static void setWaitRect(int x, int y, int w, int h) {
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SET_WAIT_RECT, new RectParams(x,y,w,h) ));
    }
    static void showLineup(String url) {
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SHOW_LINEUP, new LineupParams(url) ));
    }
    static void showMailTo(String to, String subject, String body, String data, String mimeType, String filename) {
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SHOW_MAILTO, new MailToParams(to, subject, body, data, mimeType, filename) ));
    }
    static void msgBox(String title, String msg) {
        m_handler.sendMessage(Message.obtain(m_handler, MSG_SHOW_MSGBOX, new MsgBoxParams(title, msg) ));
    }
    static void quit() {m_handler.sendEmptyMessage(MSG_QUIT);}
    static void setKeepScreenOn(boolean isKeep) {
        m_handler.sendEmptyMessage(isKeep?MSG_KEEP_SCR_ON:MSG_KEEP_SCR_OFF);
    }

    static void onClickPolicy() {
        m_handler.sendEmptyMessage(MSG_POLICY);
    }
    /**
     * Rectangle in pixels. A negative x/w or y/h means that axis is not set.
     */
    static class RectParams {
        int x, y, w, h;
        RectParams(int x, int y, int w, int h) {
            this.x=x; this.y=y; this.w=w; this.h=h;
        }
    }
    static class LineupParams {
        String url;
        LineupParams(String url) {
            this.url=url;
        }
    }
    /**
     * data is the text saved as the attachment. filename is relative to the cache folder.
     */
    static class MailToParams {
        String to, subject, body, data, mimeType, filename;
        MailToParams(String to, String subject, String body, String data, String mimeType, String filename) {
            this.to=to;
            this.subject=subject;
            this.body=body;
            this.data=data;
            this.mimeType=mimeType;
            this.filename=filename;
        }
    }
    static class MsgBoxParams {
        String title, msg;
        MsgBoxParams(String title, String msg) {
            this.title=title;
            this.msg=msg;
        }
    }

}
