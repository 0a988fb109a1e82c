/*
 * Wraps the Storage Access Framework pickers for opening and saving SGF text. startOpen and
 * startSave mark the object busy with a cancel result and launch a picker for a result. The
 * hosting activity must pass its onActivityResult here, where the text is read or written through
 * Util and busy is cleared with OK or cancel. Callers poll isBusy, getResult and getDataText to
 * learn the outcome. The context must be an Activity, because activity() casts it.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import jp.co.daldaro.android.gocsdl.R;

public class CStorageAccessFramework
{


    private final static int RESULT_OK = Activity.RESULT_OK;
    /**
     * Request codes checked in onActivityResult. Any other code ends as cancel.
     */
    final static int REQ_SAF_OPEN = 1000;
    final static int REQ_SAF_SAVE = 1001;

    final static int RES_SAF_OK = 0;
    final static int RES_SAF_CANCEL = -1;

    /**
     * m_res is RES_SAF_OK or RES_SAF_CANCEL. m_dataText holds the loaded text, the pending save
     * text, or the saved file name, depending on the step.
     */
    public int m_res;
    public String m_dataText;

    private Context m_this;

    /**
     * True from a start call until onActivityResult or a stop method clears it.
     */
    public boolean m_busy;

    private Activity activity() {
        return (Activity)m_this;
    }

    static void TRACE(String fmt, Object... args) {
        Main.TRACE(fmt,args);
    }

    public CStorageAccessFramework(Context c) {
        m_this=c;
    }

    private void setData(boolean isBusy, int res, String dataText) {
        m_busy = isBusy;
        m_res = res;
        m_dataText = dataText;
    }

    private void startOpenSetData() {
        setData(true, RES_SAF_CANCEL, null);
    }

    private void startSaveSetData(String dataText) {
        setData(true, RES_SAF_CANCEL, dataText);

    }

    private void stop(int res, String dataText) {
        setData(false, res, dataText);
    }

    /**
     * Shows the read-error toast and ends the operation as cancel.
     */
    private void stopError() {
        Toast.makeText(m_this, R.string.STR_FILE_READ_ERR, Toast.LENGTH_LONG).show();
        stop(RES_SAF_CANCEL, null);
    }

    /**
     * Marks the object busy without launching a picker. Only stopErrorAndroidVer, which shows a
     * toast, clears it again.
     */
    public void startErrorAndroidVer() {
        setData(true, RES_SAF_CANCEL, null);
    }

    public void stopErrorAndroidVer() {
        Toast.makeText(m_this, R.string.STR_ANDROID_VER_ERR, Toast.LENGTH_LONG).show();
        stop(RES_SAF_CANCEL, null);
    }

    public void startOpen() {
        startOpenSetData();

        // Accepts any MIME type. The .sgf check is done by name after the user picks a file.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        activity().startActivityForResult(intent, REQ_SAF_OPEN);
    }

    public void startSave(String filename, String dataText) {
        startSaveSetData(dataText);

        // Keeps the text in m_dataText until the result arrives, because the write happens only
        // after the user picks a location.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/x-go-sgf");
        intent.putExtra(Intent.EXTRA_TITLE, filename);

        activity().startActivityForResult(intent, REQ_SAF_SAVE);
    }

    public String getDataText() {
        return m_dataText;
    }

    public int getResult() {
        return m_res;
    }

    public boolean isBusy() {
        return m_busy;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        TRACE("onActivityResultSAF >>> resultCode:%d requestCode:%d", resultCode, requestCode);

        // resultData is only read on RESULT_OK. Any other result ends as cancel.
        if (resultCode == RESULT_OK)
        {
            Uri uri = resultData.getData();
            switch (requestCode) {
                case REQ_SAF_OPEN:
                    TRACE("REQ_SAF_OPEN");
                    final String filename = Util.getFileNameFromUri(m_this, uri);
                    // A null name is an error. The suffix check is case-sensitive, so "game.SGF"
                    // is rejected.
                    if (filename != null) {
                        // ここは拡張子のチェックをする
                        if (!filename.endsWith(".sgf")) {
                            stopError();
                        } else {
                            final String text = Util.getFileTextFromUri(m_this, uri);
                            TRACE("%s", text);

                            stop(RES_SAF_OK, text);
                        }
                    } else {
                        stopError();
                    }
                    TRACE("ファイル名: %s", filename);
                    break;
                case REQ_SAF_SAVE: {
                    TRACE("REQ_SAF_SAVE");
                    final String fname = Util.getFileNameFromUri(m_this, uri);
                    TRACE("ファイル名: %s", fname);
                    TRACE("保存データ:\n%s\n<<", m_dataText);

                    // After a save, getDataText returns the chosen file name, not the saved
                    // content. A failed write reports cancel.
                    if (Util.saveFileTextFromUri(m_this, uri, m_dataText))
                        stop(RES_SAF_OK, fname);
                    else
                        stop(RES_SAF_CANCEL, null);
                }
                break;
                // An unknown request code ends the operation as cancel.
                default:
                    stop(RES_SAF_CANCEL, null);
                    break;
            }
        }
        else {
            TRACE("キャンセル");
            stop(RES_SAF_CANCEL, null);
        }
    }
}
