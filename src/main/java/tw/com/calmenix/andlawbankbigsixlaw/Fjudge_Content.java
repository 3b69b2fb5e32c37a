/*
 * Shows one judgment in full and lets the user bookmark it into a notes database. onCreate reads
 * the ID, FDLINK and keyword extras, opens SmallLawSQL and MyNotes, shows a progress dialog and
 * calls runProc(1), which loads the row on a worker thread and posts message 2. handler then runs
 * setData on the main thread to fill the views, build the bookmark insert statement and title, and
 * wire the title bar. The bookmark button asks for confirmation and calls runProc(2), which counts
 * matching MyFolder rows and inserts only when none exist, reporting through messages 3, 4 or 5.
 * sSQL, sFdlink, sDataType and sFDPARENT are written by setData and read by runProc(2), so
 * bookmarking depends on setData having run first.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;

import tw.com.calmenix.db.MyNotes;
import tw.com.calmenix.db.SmallLawSQL;

public class Fjudge_Content extends ActivityWithMenu {
    ProgressDialog myProgressDialog = null;
    SmallLawSQL oSLS = null;
    /**
     * Second database helper, used for the MyFolder bookmark table; myCursor2 holds its count
     * query.
     */
    MyNotes oMyNotes = null;
    Cursor myCursor;
    Cursor myCursor2;
    Button btnBookmarker = null;
    TextView tvTitle = null;
    String sId = "0";
    String sFdlink = "";
    /**
     * Bookmark insert statement built by setData; it holds "" until a row has been shown.
     */
    String sSQL = "";
    String sTitle = "";
    /**
     * Title-bar label, court plus case type, set by setData.
     */
    String sTitle2 = "";
    String sKeyword = "";
    String sKeywordPattern = "";
    /**
     * Data type and parent folder written into the bookmark row and also used in the duplicate
     * count; both are set by setData.
     */
    String sDataType = "";
    String sFDPARENT = "";

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 follow runProc(1) and close the dialog or fill the views; codes 3, 4
            // and 5 report a bookmark added, already present or failed, and their OK buttons only
            // close the alert.
            switch (msg.what) {
                case 1:
                    // 關閉ProgressDialog
                    if (myProgressDialog != null) {
                        dismissProgressDialog();
                    }
                    break;
                case 2:
                    // 資料設定
                    setData();
                    break;
                case 3:
                    //加入完成
                    new AlertDialog.Builder(Fjudge_Content.this).setMessage("加入完成").setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 按下"Yes"按鈕後會執行
                        }
                    }).show();
                    break;
                case 4:
                    //書籤中已有此筆資料
                    new AlertDialog.Builder(Fjudge_Content.this).setTitle("錯誤訊息").setMessage("書籤中已有此筆資料")
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 按下"Yes"按鈕後會執行
                                }
                            }).show();
                    break;
                case 5:
                    //加入失敗
                    new AlertDialog.Builder(Fjudge_Content.this).setTitle("加入失敗")
                            .setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 按下"Yes"按鈕後會執行
                                }
                            }).show();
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

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  //自訂樣式
        setContentView(R.layout.fjudge_content);

        context = this;

        Bundle bl = this.getIntent().getExtras();
        // Missing ID, FDLINK, KEYWORD or KEYWORDPATTERN extras become ""; an empty FDLINK makes
        // runProc(1) look the row up by ID.
        sId = (bl.get("ID") == null ? "" : bl.get("ID").toString());
        sFdlink = (bl.get("FDLINK") == null ? "" : bl.get("FDLINK").toString());
        sKeyword =(bl.get("KEYWORD") == null ? "" : bl.get("KEYWORD").toString());
        sKeywordPattern = (bl.get("KEYWORDPATTERN") == null ? "" : bl.get("KEYWORDPATTERN").toString());

        oSLS = new SmallLawSQL(this);   // 開啟SQL DB
        oMyNotes = new MyNotes(this);   // 開啟SQL DB

        showProgressDialog();

        // Called after both helpers and the dialog exist, since the worker thread reads oSLS and
        // checks myProgressDialog.
        runProc(1);
    }

    protected void onDestroy() {
        // Each cursor is closed before its database, and each database is closed only while still
        // open, before its helper is closed.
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

        if (myCursor2 != null && !myCursor2.isClosed()) {
            myCursor2.close();
        }
        if (oMyNotes != null) {
            SQLiteDatabase database = oMyNotes.getDatabase();
            if (database != null && database.isOpen()) {
                oMyNotes.closeDatabase();
            }
            oMyNotes.close();
            oMyNotes = null;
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

    private void runProc(final int iSwitch) {
        new Thread() {
            public void run() {
                try {
                    switch (iSwitch) {
                        case 1:
                            // With no FDLINK the row is fetched by _id. Long.parseLong throws on
                            // an empty or non-numeric ID, which is caught and logged, and the
                            // dialog is then closed.
                            if (sFdlink.equals("")) {	// 內文
                                myCursor = oSLS.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE _id=" + Long.parseLong(sId));
                            }else{	//關聯
                                // The FDLINK lookup doubles single quotes so the value stays one
                                // SQL literal.
                                myCursor = oSLS.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK='" + sFdlink.replace("'", "''") + "'");
                            }
                            // Message 2 is queued before message 1, so setData fills the views
                            // before the dialog closes.
                            handler.sendEmptyMessage(2);    //訊息佇列中加了一個編號為2的訊息
                            break;
                        case 2:
                            // 寫入Bookmarker
                            myCursor2 = oMyNotes.getData("SELECT COUNT(*) AS CNT FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='" + sDataType + "' AND FDLINK='" + sFdlink.replace("'", "''") + "'" + " AND FDPARENT='" + sFDPARENT + "'");
                            myCursor2.moveToFirst();
                            // CNT is read as a string and parsed, and the cursor is closed at once
                            // because only this value is needed.
                            int iCnt = Integer.valueOf(myCursor2.getString(myCursor2.getColumnIndex("CNT"))).intValue();
                            myCursor2.close();

                            // Only a zero count leads to an insert, and the insert's boolean
                            // result chooses message 3 or 5; any other count sends 4 and writes
                            // nothing.
                            if (iCnt == 0) {
                                if (oMyNotes.insert(sSQL)) {
                                    // dialog 完成
                                    handler.sendEmptyMessage(3);
                                } else {
                                    // dialog 失敗
                                    handler.sendEmptyMessage(5);
                                }
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                            break;
                    }

                    // Reached after either case, so message 1 is also sent after a bookmark
                    // attempt.
                    if (myProgressDialog != null) {
                        // 主動關閉ProgressDialog
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    Log.v("Calmenix", e.getMessage(), e);
                    if (myProgressDialog != null) handler.sendEmptyMessage(1);
                }
            }
        }.start();
    }

    // ======================== 以下為標題列 ========================

    private void setTitleStatus() {

        //螢幕標題列
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE,
                R.layout.title);

        btnBookmarker = (Button) findViewById(R.id.Common_Btn_Bookmarker);
        btnBookmarker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The prompt appears only once sSQL has been replaced by setData, which assigns it
                // before calling this method; confirming runs runProc(2) off the main thread.
                if (sSQL != "") {
                    // 把這筆判例新增到書籤中
                    new AlertDialog.Builder(Fjudge_Content.this).setTitle("確定加入書籤?").setMessage("將此筆" + "判例" + "加入到您的" + "判例" + "書籤中")
                            .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // 按下"Yes"按鈕後會執行
                                    runProc(2);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 按下"No"按鈕後會執行
                        }
                    }).show();
                }
            }
        });

        tvTitle = (TextView) findViewById(R.id.Common_Title_Id);

        super.setTitle(tvTitle, btnBookmarker, sTitle2);
    }

    private void setData() {
        // Runs on the main thread for message 2 and reads the first row of the cursor that
        // runProc(1) loaded.
        myCursor.moveToFirst();

        String sJcodeName = "";
        String sJcourtName = "";
        // Codes A, B and E name judicial precedents and C, D and F name judgments; any other code
        // leaves the name empty. The court name equals the code name except for E, which shows
        // 行政判例.
        String sJcode = myCursor.getString(myCursor.getColumnIndex("JCODE"));
        if (sJcode.equals("A")) {
            sJcodeName = "民事判例";
        }else if (sJcode.equals("B")) {
            sJcodeName = "刑事判例";
        }else if (sJcode.equals("E")) {
            sJcodeName = "判例";
        }else if (sJcode.equals("C")) {
            sJcodeName = "民事裁判";
        }else if (sJcode.equals("D")) {
            sJcodeName = "刑事裁判";
        }else if (sJcode.equals("F")) {
            sJcodeName = "行政裁判";
        }

        if (sJcode.equals("E")) {
            sJcourtName = "行政判例";
        }else{
            sJcourtName = sJcodeName;
        }

        // Example: JCODE A, JYEAR 18, JCASE 上, JNO 2 give sCase "民事判例：18年上字第2號" and sCaseN
        // "18年上字第2號"; sCase is shown bold and blue through Html.fromHtml.
        String sCase = sJcourtName + "：" +myCursor.getString(myCursor.getColumnIndex("JYEAR"))+"年"+myCursor.getString(myCursor.getColumnIndex("JCASE"))+"字第"+myCursor.getString(myCursor.getColumnIndex("JNO"))+"號";
        String sCaseN =myCursor.getString(myCursor.getColumnIndex("JYEAR"))+"年"+myCursor.getString(myCursor.getColumnIndex("JCASE"))+"字第"+myCursor.getString(myCursor.getColumnIndex("JNO"))+"號";
        TextView tv2 = (TextView) this.findViewById(R.id.Fjudge_tvYEARCASENO_Mix_Id);
        tv2.setText(Html.fromHtml("<b><font color='blue'>"+sCase+"</font></b>"), TextView.BufferType.SPANNABLE);

        tv2 = (TextView) this.findViewById(R.id.Fjudge_tvJDATE_Id);
        tv2.setText(transDate(myCursor.getString(myCursor.getColumnIndex("JDATE"))));

        LinearLayout linearLayout;
        TextView tv;
        linearLayout =(LinearLayout) findViewById(R.id.linearLayout1);
        tv = (TextView) this.findViewById(R.id.Fjudge_tvJtitle_Id_Des);
        final String sJTITLE = myCursor.getString(myCursor.getColumnIndex("JTITLE"));
        // An empty JTITLE hides its whole section, linearLayout1.
        if (sJTITLE.equals("")) {
            linearLayout.setVisibility(View.GONE);
        }else{
            if (sKeyword.equals("")) {  // 沒有給定KeyWord
                tv.setText(Html.fromHtml(sJTITLE.replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
            }else{
                // Each match of the regex sKeywordPattern is replaced by sKeyword itself wrapped
                // in a red font tag, with quoteReplacement keeping any $ or \ in the keyword
                // literal. Then each \r becomes <br>, because Html.fromHtml collapses raw line
                // breaks.
                tv.setText(Html.fromHtml(sJTITLE.replaceAll(sKeywordPattern, "<font color='red'>"+Matcher.quoteReplacement(sKeyword)+"</font>").replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
            }
        }

        linearLayout =(LinearLayout) findViewById(R.id.linearLayout3);
        tv = (TextView) this.findViewById(R.id.Fjudge_tvJcontent_Id_Des);
        final String sJCONTENT = myCursor.getString(myCursor.getColumnIndex("JCONTENT"));
        // JCONTENT follows the same rule as the title: empty hides linearLayout3, otherwise it is
        // highlighted and line-broken the same way.
        if (sJCONTENT.equals("")) {
            linearLayout.setVisibility(View.GONE);
        }else{
            if (sKeyword.equals("")) {  //沒有給定KeyWord
                tv.setText(Html.fromHtml(sJCONTENT.replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
            }else{
                tv.setText(Html.fromHtml(sJCONTENT.replaceAll(sKeywordPattern, "<font color='red'>"+Matcher.quoteReplacement(sKeyword)+"</font>").replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
            }
        }

        // 設定Bookmarker SQL
        if (sJcode.equals("A")) {
            sFDPARENT = "4";
        }else if (sJcode.equals("B")) {
            sFDPARENT = "5";
        }else if (sJcode.equals("E")) {
            sFDPARENT = "6";
        }
        sDataType = "J";

        // Example: code A with the case above gives the bookmark name "最高法院18年上字第2號民事判例" and the
        // label "最高法院民事判例"; code E uses 最高行政法院 instead.
        sTitle = (sJcode.equals("E") ? "最高行政法院" : "最高法院") + sCaseN +sJcodeName;	// 書籤名稱
        sTitle2 = (sJcode.equals("E") ? "最高行政法院" : "最高法院") +sJcodeName;	//label要顯示的

        // Single quotes in FDLINK and in the name are doubled; FDTYPE, sDataType and sFDPARENT are
        // fixed values set above.
        sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT) values ('d','"+sDataType+"','"+myCursor.getString(myCursor.getColumnIndex("FDLINK")).replace("'", "''")+"','"+sTitle.replace("'", "''")+"','"+sFDPARENT+"')";
        // Replaces the FDLINK extra so the duplicate count in runProc(2) checks the same link the
        // insert writes, also when the row was opened by _id.
        sFdlink = myCursor.getString(myCursor.getColumnIndex("FDLINK"));// 加入書籤要使用

        // The title bar is wired only now, once sSQL and sTitle2 exist; the cursor is closed after
        // every column has been read, and onDestroy's isClosed check then skips it.
        setTitleStatus();
        myCursor.close();
    }

    //民國年
    private String transDate(String CE_date){
        String newDate="";
        // The first four characters are the year, the next two the month and the rest the day;
        // subtracting 1911 gives the 民國 year, so a year of 2000 becomes 89. Month and day are
        // copied as they are, and a string shorter than six characters or a non-numeric year
        // throws.
        int year=Integer.valueOf(CE_date.substring(0,4));
        String Month=CE_date.substring(4,6);
        String day=CE_date.substring(6);
        newDate="民國"+String.valueOf(year-1911)+"年"+Month+"月"+day+"日";
        return newDate;
    }

}
