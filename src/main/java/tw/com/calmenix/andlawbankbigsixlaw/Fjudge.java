/*
 * Lists judgment rows from the FJUDGE table in a ListView, either the rows linked to an LSID/FLNO
 * pair or the results of a full-text keyword search within one court code. onCreate reads the
 * intent extras, shows a progress dialog, sets the custom title and starts runProc on a worker
 * thread. That thread stores the query cursor in myCursor and posts message 2 and then message 1
 * to handler, which binds the adapter and closes the dialog on the main thread. Tapping a row
 * opens Fjudge_Content with that row's _id and the keyword extras, and onDestroy closes the cursor
 * and the database.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleFjudgeCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

public class Fjudge extends ActivityWithMenu {
    ProgressDialog myProgressDialog = null;
    SmallLawSQL oSLS = null;
    Cursor myCursor;
    ListView lv = null;
    Button btnBookmarker = null;
    TextView tvTitle = null;
    String sLsid = "";
    String sFlno = "";
    String sTitle = "";
    String sJcode = "";
    String sKeyword = "";
    String sKeywordPattern = "";

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity, the main
     * thread; the worker thread in runProc only posts message codes here, and all view work
     * happens in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // runProc posts code 2, which binds myCursor to the list, before code 1, which closes
            // the progress dialog.
            switch (msg.what) {
                case 1:
                    // 關閉ProgressDialog
                    if (myProgressDialog != null) {
                        dismissProgressDialog();
                    }
                    break;
                case 2:
                    // 查詢結果放入ListView
                    SimpleFjudgeCursorAdapter adapter = new SimpleFjudgeCursorAdapter(Fjudge.this,
                            R.layout.fjudge_list_content, myCursor, new String[] { "JTITLE", "JCONTENT" }, new int[] {
                                    R.id.Fjudge_tvJtitle_Id_Des, R.id.Fjudge_tvJcontent_Id_Des }, sKeyword, sKeywordPattern);
                    // The keyword and its pattern are handed to the adapter along with the JTITLE
                    // and JCONTENT columns and the row views they fill.
                    lv.setAdapter(adapter);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        oSLS = new SmallLawSQL(this);   // 開啟SQL DB

        showProgressDialog();

        // Each extra falls back to "" when absent, so these fields are not null after this block;
        // with no extras at all they keep their "" defaults.
        Bundle bl = this.getIntent().getExtras();
        if (bl != null) {
            sLsid = bl.get("LSID") == null ? "" : bl.get("LSID").toString();
            sFlno = bl.get("FLNO") == null ? "" : bl.get("FLNO").toString();
            sTitle = bl.get("TITLE") == null ? "" : bl.get("TITLE").toString();
            sJcode = bl.get("JCODE") == null ? "" : bl.get("JCODE").toString();
            sKeyword = (bl.get("KEYWORD") == null ? "" : bl.get("KEYWORD").toString());
            sKeywordPattern = (bl.get("KEYWORDPATTERN") == null ? "" : bl.get("KEYWORDPATTERN").toString());
        }

        // requestWindowFeature has to come before setContentView, and setTitleStatus below needs
        // both to have run.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  //自訂樣式
        setContentView(R.layout.fcourt);

        // An empty LSID selects keyword mode: the title comes from JCODE (A, B and E have names,
        // any other code leaves it empty) and runProc(3) searches. Otherwise the passed TITLE is
        // shown and runProc(2) lists the rows linked to LSID and FLNO.
        if ((sLsid == null) ||(sLsid.equals(""))){
            String sJcourtName = "";
            if (sJcode.equals("A")) {
                sJcourtName = "最高法院民事判例";
            }else if (sJcode.equals("B")) {
                sJcourtName = "最高法院刑事判例";
            }else if (sJcode.equals("E")) {
                sJcourtName = "最高行政法院判例";
            }
            setTitleStatus(sJcourtName);
            runProc(3);	//依關鍵字列出資料
        }else{
            setTitleStatus(sTitle);
            runProc(2);	//列出關聯資料
        }

        context = this;
        // lv is looked up after runProc has started, but it is first used only when message 2 is
        // handled on the main thread, which happens after onCreate returns.
        lv = (ListView) findViewById(R.id.Fcourt_list_Id);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The adapter's item at the clicked position is read as a Cursor and replaces
                // myCursor, and its _id and FDLINK columns are handed to jumpto.
                myCursor = (Cursor) lv.getAdapter().getItem(position);
                jumpto(myCursor.getString(myCursor.getColumnIndex("_id")), myCursor.getString(myCursor.getColumnIndex("FDLINK")));
            }
        });
    }

    protected void onDestroy() {
        // The cursor is closed before the database it came from; the database is closed only if it
        // is still open, and then the helper itself is closed.
        if (myCursor != null && !myCursor.isClosed()) {
            myCursor.close();
        }
        if (oSLS != null) {
            SQLiteDatabase database = oSLS.getDatabase();
            if (database != null && database.isOpen()) {
                oSLS.closeDatabase();
            }
            oSLS.close();
            oSLS = null;
        }
        super.onDestroy();
    }

    private void showProgressDialog() {
        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage("資料讀取中 ");
        myProgressDialog.show();
    }

    private void dismissProgressDialog() {
        myProgressDialog.dismiss();
    }

    /**
     * 1 lists all rows, 2 lists rows linked to LSID/FLNO, and 3 runs the keyword search. On an
     * exception only message 1 is sent, so the list stays empty and the dialog is closed.
     */
    private void runProc(final int iSwitch) {
        new Thread() {
            public void run() {
                try {
                    switch (iSwitch) {
                        case 1:
                            // Fdata -> ListView(全部)
                            myCursor = oSLS
                                    .getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC");
                            break;
                        case 2:
                            // Fdata -> ListView(鍵結)
                            myCursor = oSLS
                                    .getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK IN (SELECT FDLINK FROM FJRELA1 WHERE LSID='"
                                            + sLsid.replace("'", "''")
                                            + "' AND TRIM(FLNO)='"
                                            + sFlno.replace("'", "''")
                                            + "') ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC");
                            break;
                        case 3:
                            //Fdata -> ListView(關鍵字)
                            String keyword=appendSpace(sKeyword).replace("\"", " ").replace("'", "''");
                            String jcode=sJcode.replace("'", "''");
                            // FDLINKs whose JCONTENT or JTITLE match the phrase within the court
                            // code are merged by UNION, which drops duplicates, and the matching
                            // FJUDGE rows are listed newest JDATE first. Example: keyword 契約 with
                            // JCODE A becomes MATCH '"契 約"' on both columns, limited to JCODE 'A'.
                            myCursor = oSLS.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK IN "+
                                        "(SELECT FDLINK FROM FJUDGE_FTS WHERE JCODE='"+jcode+"' AND  JCONTENT MATCH '\"" + keyword + "\"' UNION SELECT FDLINK FROM FJUDGE_FTS WHERE JCODE='"+jcode+"' AND  JTITLE MATCH '\"" + keyword + "\"') "+
                                        "ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC");
                            break;
                    }
                    // Both messages go to the same queue, so the adapter is set before the dialog
                    // closes.
                    handler.sendEmptyMessage(2); // 訊息佇列中加了一個編號為2的訊息

                    if (myProgressDialog != null) {
                        // 主動關閉ProgressDialog
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // When getData throws, myCursor is not reassigned and message 2 is never sent,
                    // so no adapter is bound.
                    Log.v("Calmenix", e.getMessage(), e);
                    if (myProgressDialog != null) handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    /**
     * Only the _id goes into the extras and sFdlink is not passed on, so Fjudge_Content, seeing no
     * FDLINK, looks the row up by _id; the keyword and pattern are forwarded for highlighting
     * there.
     */
    private void jumpto(String sRec,String sFdlink) {
        Intent intent = new Intent();
        intent.setClass(this, Fjudge_Content.class);

        // 建立Bundle物件，藉由Bundle物件與另外Activity傳遞資料
        Bundle bl = new Bundle();
        bl.putString("ID", sRec);
        bl.putString("KEYWORD", sKeyword);
        bl.putString("KEYWORDPATTERN", sKeywordPattern);
        intent.putExtras(bl);

        startActivity(intent);
    }

    // ======================== 以下為標題列 ========================

    private void setTitleStatus(String sTitle) {
        //螢幕標題列
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);

        // On this list screen the bookmark button is hidden and only the title text is set.
        btnBookmarker = (Button) findViewById(R.id.Common_Btn_Bookmarker);
        btnBookmarker.setVisibility(View.GONE);

        tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
        tvTitle.setText(sTitle);
    }

    private void setTitleStatus() {

        //螢幕標題列
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);

        btnBookmarker = (Button) findViewById(R.id.Common_Btn_Bookmarker);

        tvTitle = (TextView) findViewById(R.id.Common_Title_Id);

        super.setTitle(tvTitle, btnBookmarker, "");
    }

    private String appendSpace(String keyword){
        // 如果不是數字和英文組成,則將每一個字中間加一個空格
        if (!keyword.matches("^[0-9A-Za-z]+$")) {
            String tmp = "";
            if (keyword != null && !keyword.equals("")) {
                for (int i = 0; i < keyword.length(); i++) {
                    tmp = tmp + keyword.charAt(i) + " ";
                }
                keyword = tmp;
            }
        }
        return keyword.trim();
    }
}
