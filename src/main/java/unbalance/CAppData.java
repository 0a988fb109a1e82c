/*
 * Application subclass holding one SGF text string for the whole process. initSgfText clears it to
 * null.
 */
package unbalance;

import android.app.Application;

public class CAppData extends Application {
	private String m_sSgfText;

	void initSgfText() {
        m_sSgfText=null;
    }

	String getSgfText() {
        return m_sSgfText;
    }

    void setSgfText(String text) {
        m_sSgfText=text;
    }


}
