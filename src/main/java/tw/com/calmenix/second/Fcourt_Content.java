/*
 * Shows one interpretation row from FCOURT, found by the FDLINK extra when given and otherwise by
 * ID, and lets the user bookmark it in the MyNotes database. onCreate reads the extras, opens both
 * helpers and calls runProc(1), whose worker thread queries into myCursor and posts message 2 so
 * setData fills the views on the main thread, then message 1 to dismiss the dialog. setData also
 * builds the bookmark insert in sSQL, stores the row's FDLINK and only then wires the bookmark
 * button. Confirming a bookmark runs runProc(2), which inserts unless a matching bookmark exists
 * and posts 3, 4 or 5 to report the outcome.
 */
package tw.com.calmenix.second;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import android.widget.TextView.BufferType;

import java.util.regex.Matcher;

import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.MyNotes;
import tw.com.calmenix.db.SmallLawSQL;

public class Fcourt_Content extends ActivityWithMenu{
	
    Cursor myCursor;
    /**
     * Holds the bookmark count query; it is closed before each new count and in onDestroy.
     */
    Cursor myCursor2;
    
    ProgressDialog myProgressDialog = null; 
    SmallLawSQL oSLS = null;
    MyNotes oMyNotes = null;
    
    String sId = "0";   
    String sFdlink = "";
    /**
     * Empty until setData builds the bookmark insert; the bookmark button ignores clicks while it
     * is empty.
     */
    String sSQL = "";
	String sTitle = "";
	
	Button btnBookmarker = null;
	TextView tvTitle = null;
	
	// 自 Search 查詢結果進入
	String sKeyword = "";			// 查詢的keyword
	String sKeywordPattern = "";	// RegExp的 keyword
    
	// 設定 Handler 讓 Thread 可以跟 GUI 介面溝通
	private Handler handler = new Handler() {
		// Runs on the main thread: 1 dismisses the dialog, 2 fills the views, and 3, 4 and 5 are
		// the outcomes posted by runProc(2): added, already present, insert failed.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (myProgressDialog != null) {
						dismissProgressDialog();
					}
					break;
				case 2:
					setData();
					break;
				case 3:
					new AlertDialog.Builder(Fcourt_Content.this)   
					.setMessage("加入完成")
					.setPositiveButton("確認",   
					new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface dialog, int which) {}			
					}).show();
					break;
				case 4:
					new AlertDialog.Builder(Fcourt_Content.this)   
					.setTitle("錯誤訊息")
					.setMessage("書籤中已有此筆資料")
					.setPositiveButton("確認",   
					new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface dialog, int which) {}			
					}).show();
					break;
				case 5:
					new AlertDialog.Builder(Fcourt_Content.this)   
					.setTitle("加入失敗")
					.setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
					.setPositiveButton("確認",   
					new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface dialog, int which) {}			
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
        
        // Must precede setContentView; the title layout is installed later, by setTitleStatus once
        // data has loaded.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	setContentView(R.layout.second_fcourt_content);  
		
		context = Fcourt_Content.this;
	    setMenu(); 
	    
	    //取得Intent內容,建立DB連結,執行DataBase syn為背景執行	
        Bundle extras  = getIntent().getExtras();
    	sId   = (extras.get("ID") == null) ? "" : extras.get("ID").toString();
    	sTitle = (extras.get("TITLE") == null) ? "" : extras.get("TITLE").toString();
    	sFdlink = (extras.get("FDLINK") == null) ? "" : extras.get("FDLINK").toString(); 
    	
    	//由 Search 查詢結果進入,目的是搜尋keyword需上色(半形or全形皆假設)
		sKeyword = (extras.get("KEYWORD") == null) ? "" : extras.get("KEYWORD").toString();
		// KEYWORDPATTERN is a regular expression applied with replaceAll. Each match is replaced
		// by KEYWORD in red, not by the matched text. KEYWORD is quoted, so a $ or \ in it is
		// kept as typed.
		sKeywordPattern = (extras.get("KEYWORDPATTERN") == null) ? "" : extras.get("KEYWORDPATTERN").toString();
		
		// Both helpers are created before runProc starts because the worker thread uses them.
		oSLS = new SmallLawSQL(this);
	    oMyNotes = new MyNotes(this);
	    
	    showProgressDialog();
	    runProc(1);  
    }
    
    protected void onDestroy() {
    	if(myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
    	if(oSLS != null) {
    		SQLiteDatabase db = oSLS.getDatabase();
    		if(db != null && !db.isOpen()) {
    			oSLS.closeDatabase();
    		}
    		oSLS.close();
    		oSLS = null;
    	}
    	
    	if(myCursor2 != null && !myCursor2.isClosed()) {
			myCursor2.close();
		}
    	if(oMyNotes != null) {
    		SQLiteDatabase db = oMyNotes.getDatabase();
    		if(db != null && !db.isOpen()) {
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
		Thread thread = new Thread() {
		public void run() {
			try {
                switch(iSwitch){
    				case 1:			// 查詢大法官解釋Content
    					// FDLINK takes precedence; with FDLINK empty the row is found by _id, and
    					// quotes are doubled to stay inside the SQL literal.
    					if(sFdlink.equals("")){
    						myCursor = oSLS.getData("SELECT _id,FDLINK,CCONTENT,CISSUE,CCASE,CNO," +
		    										"CDATE,CCASE || '字第' || CNO || '號' AS TITLE," +
		    										"CFULL " +
		    										"FROM FCOURT WHERE _id='" + sId.replace("'", "''") + "'");
    					}else{
    						myCursor = oSLS.getData("SELECT _id,FDLINK,CCONTENT,CISSUE,CCASE,CNO," +
		    										"CDATE,CCASE || '字第' || CNO || '號' AS TITLE," +
		    										"CFULL " +
		    										"FROM FCOURT WHERE FDLINK='" + sFdlink.replace("'", "''") + "'");
    					}
    					// Posted inside case 1 and before message 1, so setData runs before the
    					// dialog is dismissed.
    					handler.sendEmptyMessage(2);
    					break;
    				case 2:			// 查詢此筆fdlink在書籤中是否存在,不存在則加入書籤
    					// The button can be confirmed repeatedly, so an earlier count cursor is
    					// closed before being replaced.
    					if(myCursor2 != null) myCursor2.close();
    					// Matches the same FDTYPE 'd', DATA_TYPE 'C' and FDPARENT '3' that sSQL
    					// writes, so after one successful insert the count is 1 and another
    					// confirm posts 4.
    					myCursor2 = oMyNotes.getData("SELECT COUNT(*) AS CNT FROM MyFolder " +
						  							"WHERE FDTYPE='d' AND DATA_TYPE='C' AND FDLINK='" + sFdlink.replace("'", "''") + "' AND FDPARENT='3'");
						myCursor2.moveToFirst();
						// CNT is read as text and parsed; e.g. "0" leads to the insert, whose
						// boolean result picks message 3 or 5.
						if(Integer.valueOf(myCursor2.getString(myCursor2.getColumnIndex("CNT"))) == 0){
							if(oMyNotes.insert(sSQL)){
								handler.sendEmptyMessage(3);		// 加入完成
							}else{
								handler.sendEmptyMessage(5);		// 加入失敗
							}
						}else{
							handler.sendEmptyMessage(4);			// 書籤中已有此資料
						}
    					break;
				}
				
				if(myProgressDialog != null) {
					handler.sendEmptyMessage(1);
				}
		    } catch (Exception e) {
		    	Log.v("CalmenixBSL", e.getMessage(), e);
		    	if(myProgressDialog != null) handler.sendEmptyMessage(1);
		    }
		}
		};    
		    thread.start();
	}
	
	//設定直上方標題的屬性
	private void setTitleStatus() {
		//載入title
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		// 書籤Button,並秀出title
		btnBookmarker = (Button) findViewById(R.id.Common_btnBookmarker);
		btnBookmarker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks before setData has built sSQL do nothing; otherwise a confirm dialog must
				// be accepted before the insert runs on a new thread.
				if(!sSQL.equals("")) new AlertDialog.Builder(Fcourt_Content.this)    
					.setTitle("確定加入書籤?")  
					.setMessage("將此筆大法官解釋加入到您的大法官解釋書籤中")  
					.setPositiveButton("確認",   
						new DialogInterface.OnClickListener() {   
							public void onClick(DialogInterface dialog, int which) {
								runProc(2);			// 加入此筆書籤的動作
							}   
						})
					.setNegativeButton("取消",   
						new DialogInterface.OnClickListener() {   
							public void onClick(DialogInterface dialog, int which) {}   
					}).show();
			}
		});
		
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		// sTitle is the TITLE extra or, when that was empty, the TITLE column copied in setData.
		super.setTitle(tvTitle, btnBookmarker, sTitle);
	}
	
	// 資料填入UI
	private void setData(){
		// Expects at least one row; with none, moveToFirst returns false and the getString calls
		// below throw.
		myCursor.moveToFirst();
    	
    	/* CISSUE起始區 */
    	String Result = myCursor.getString(myCursor.getColumnIndex("CISSUE"));
    	TextView tv=(TextView)findViewById(R.id.Fcourt_tvPOINT_Content);			
			
        if(sKeyword.equals("")){	//代表是一般路線進入
        	// Only carriage returns are stripped here; unlike the sections below, newlines are not
        	// turned into <br>, so Html.fromHtml renders them as spaces.
        	tv.setText(Html.fromHtml(Result.replace("\r", "")),BufferType.SPANNABLE);
        }else{
        	// Example: pattern "(?i)abc" with keyword "abc" turns "xABCy" into x, then abc in red,
        	// then y.
        	tv.setText(Html.fromHtml(Result.replace("\r", "").replaceAll(sKeywordPattern, "<font color='red'>" + Matcher.quoteReplacement(sKeyword) + "</font>")),BufferType.SPANNABLE);	
        }

    	/*CCONTENT起始區*/
    	Result = myCursor.getString(myCursor.getColumnIndex("CCONTENT"));
		tv=(TextView)findViewById(R.id.Fcourt_tvCCONTENT_Content);						
        
        if(sKeyword.equals("")){	//代表是一般路線進入
        	// Newlines become <br> before Html.fromHtml so line breaks survive; the highlight runs
        	// after that, so the pattern also sees the <br> tags.
        	tv.setText(Html.fromHtml(Result.replace("\r", "").replace("\n", "<br>")),BufferType.SPANNABLE);
        }else{
        	tv.setText(Html.fromHtml(Result.replace("\r", "").replace("\n", "<br>").replaceAll(sKeywordPattern, "<font color='red'>" + Matcher.quoteReplacement(sKeyword) + "</font>")),BufferType.SPANNABLE);	
        }

        // 案件編號 
        tv=(TextView)findViewById(R.id.Fcourt_tvCCASE_Mix_Id);			
        tv.setText(Html.fromHtml("<b><font color='#000080'>"
        						 + myCursor.getString(myCursor.getColumnIndex("TITLE")) + "</font></b>"), BufferType.SPANNABLE);
        
        // Fills sTitle from the row when no TITLE extra was given, before setTitleStatus reads it
        // below.
        if(sTitle.equals("")) sTitle = myCursor.getString(myCursor.getColumnIndex("TITLE"));	
        
        // 大法官解釋日期
		tv=(TextView)findViewById(R.id.Fcourt_tvCDATE_Id);	
		// transDate needs at least six characters with a numeric four-digit year first; other
		// values throw here on the main thread.
		tv.setText(transDate(myCursor.getString(myCursor.getColumnIndex("CDATE"))));
		
		// 改變UI
		((TextView) findViewById(R.id.Fcourt_tvCFULL_Id)).setTextColor(Color.BLUE);
		((TextView) findViewById(R.id.Fcourt_tvCCONTENT_Id)).setTextColor(Color.BLUE);
		((TextView) findViewById(R.id.Fcourt_tvPoint_Id)).setTextColor(Color.BLUE);
    	 
        //CFULL
		LinearLayout layout = (LinearLayout)findViewById(R.id.Fcourt_Content_linearLayout_Cfull_Id);
		Result = myCursor.getString(myCursor.getColumnIndex("CFULL"));
        // An empty CFULL hides its whole block instead of showing an empty section.
        if(Result.equals("")){	
        	layout.setVisibility(View.GONE);
        }else{
        	tv=(TextView)findViewById(R.id.Fcourt_tvCFULL_Content);
        
        	if(sKeyword.equals("")){ 
        		tv.setText(Html.fromHtml(Result.replace("\r", "").replace("\n", "<br>")),BufferType.SPANNABLE);
        	}else{
        		tv.setText(Html.fromHtml(Result.replace("\r", "").replace("\n", "<br>").replaceAll(sKeywordPattern, "<font color='red'>" + Matcher.quoteReplacement(sKeyword) + "</font>")),BufferType.SPANNABLE);	
        	}
        }
        
        //書籤為3
        sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT) " +
			   "values ('d','C','" + myCursor.getString(myCursor.getColumnIndex("FDLINK")).replace("'", "''") + "'," +
			   		   "'大法官解釋-" + "第" + myCursor.getString(myCursor.getColumnIndex("CNO")).replace("'", "''") + "號','3')";
        
        // The same FDLINK was written into sSQL, whose FDNAME comes from CNO, e.g. CNO '12' gives
        // '大法官解釋-第12號'; keeping it here lets runProc(2) count exactly the bookmark this insert
        // would add.
        sFdlink = myCursor.getString(myCursor.getColumnIndex("FDLINK"));
        // Called last so the bookmark listener is attached only after sSQL and sTitle are set.
        setTitleStatus();  
        // All columns are read by now; onDestroy skips this cursor because it is already closed.
        myCursor.close();
	}
	
	//日期格式轉換,由西元轉為民國年
	private String transDate(String sDate){
		// Subtracts 1911 from the Western year to get the Minguo year, e.g. "20110715" gives
		// 民國100年07月15日; month and day keep their zero padding.
		return "民國" + String.valueOf(Integer.valueOf(sDate.substring(0, 4))-1911) + "年" + sDate.substring(4, 6) + "月" + sDate.substring(6) + "日";
	}
	
	private void setMenu() {
		setMenu(new TextView[]{
				(TextView) findViewById(R.id.tvMainmenuLaw),
	            (TextView) findViewById(R.id.tvMainmenuNote),
	            (TextView) findViewById(R.id.tvMainmenuSearch),
	            (TextView) findViewById(R.id.tvMainmenuAbout),
	            (TextView) findViewById(R.id.tvMainmenuFcourt)  
	            },
	            new Button[]{
				(Button) findViewById(R.id.img_mainmenu_law),
				(Button) findViewById(R.id.img_mainmenu_note),
				(Button) findViewById(R.id.img_mainmenu_search),
				(Button) findViewById(R.id.img_mainmenu_about),
				(Button) findViewById(R.id.img_mainmenu_fcourt)  
	            }, 4);
	}
}
