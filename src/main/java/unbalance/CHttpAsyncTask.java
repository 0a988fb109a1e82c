/*
 * Downloads one URL on a background thread, decodes the body as Shift_JIS or UTF8, and hands the
 * text and a result code to a callback on the UI thread. doInBackground records an error code, the
 * declared Content-Length and the bytes actually read. onPostExecute combines them into the final
 * code. The code starts as CANCEL, becomes ERROR on any failure, and becomes OK only when the byte
 * count matches the declared length.
 */
package unbalance;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CHttpAsyncTask extends AsyncTask<String,Void,String> {
    static final int RESULT_OK = 0;
    static final int RESULT_ERROR = -1;
    static final int RESULT_CANCEL = -2;

    /**
     * Limit of 1 MiB. A response without a Content-Length (-1) is rejected as well.
     */
    static final int MAX_SIZE=1024*1024;

    static void TRACE(String fmt, Object... args) {
        Main.TRACE(fmt,args);
    }

    static void STACK(Exception e) {
        e.printStackTrace();
    }
    private Callback m_cb;
    private int m_ErrCode, m_size, m_total;


    public CHttpAsyncTask(Callback cb) {
        m_cb=cb;
        m_ErrCode=RESULT_CANCEL;
    }

    protected String doInBackground(String... urlstr) {
        String ret=null;
        byte[] buf=new byte[1024];
        URL url;
        HttpURLConnection con=null;
        InputStream in=null;
        ByteArrayOutputStream out=null;
        m_total=0;

        try {
            // Only the first URL argument is used. A malformed URL returns null with ERROR.
            url=new URL(urlstr[0]);
        }
        catch (Exception e) {
            STACK(e);
            m_ErrCode=RESULT_ERROR;
            return ret;
        }
        try {
            // （1）指定したURLに対して接続
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            con.setConnectTimeout(10000);  //タイムアウト：10秒
            con.setReadTimeout(30000);     //タイムアウト：30秒
            con.connect();

			// （2）ファイルの情報を取得（ファイルサイズ）
			int resCode = con.getResponseCode();
			TRACE("レスポンスコード: %d", resCode);
			if (resCode != HttpURLConnection.HTTP_OK) {
				m_ErrCode = RESULT_ERROR;
				return ret;
			}
            m_size = con.getContentLength();
            TRACE("コンテンツサイズ: %d", m_size);
			if (m_size < 0 || m_size > MAX_SIZE) {
				m_ErrCode = RESULT_ERROR;
				return ret;
			}
			// （3）ファイルを読み込み
			in = con.getInputStream();
			out = new ByteArrayOutputStream();
			while (true) {
				final int size = in.read(buf);
				// read returns -1 at end of stream. A 0 is also treated as the end.
				if (size <= 0)
					break;
				out.write(buf, 0, size);
				m_total += size;
			}

			// SGFの場合、SJISまたはUTF8に限定される
			int no = Util.chkTextCodeNo(out.toByteArray());

			// A detector result of 1 selects Shift_JIS. Any other result decodes as UTF8.
			if (no == 1) {
				ret = Util.getStringData(out.toByteArray(), "Shift_JIS");
			} else {
				ret = Util.getStringData(out.toByteArray(), "UTF8");
			}
        } catch (Exception e) {
            STACK(e);
            m_ErrCode=RESULT_ERROR;
        } finally {
            // Runs on success and failure alike. A failure while closing is only logged and does
            // not change the result.
            try {
                if (con!=null)
                    con.disconnect();
                if (in!=null)
                    in.close();
                if (out!=null)
                    out.close();
            } catch (Exception e) {
                STACK(e);
            }
        }
        return ret;
    }

    protected void onPostExecute(String data) {
        TRACE("コンテンツサイズ: %d  total: %d", m_size, m_total);
        // For example, Content-Length 5000 with 4000 bytes read gives ERROR even though data may
        // be non-null. Equal counts turn the initial CANCEL into OK.
        if (m_ErrCode != RESULT_ERROR) {
            m_ErrCode = (m_size != m_total) ? RESULT_ERROR : RESULT_OK;
        }

        m_cb.onFinished(this, data, m_ErrCode);
    }

    interface Callback {
        void onFinished(CHttpAsyncTask task, String data, int code);
    }
}
