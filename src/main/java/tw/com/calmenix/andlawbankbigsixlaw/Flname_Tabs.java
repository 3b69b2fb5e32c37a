/*
 * Shows one law as a tab host. It reads the law's identifiers from the launching intent and looks
 * the law up on a worker thread. Once that lookup posts message 2, the handler builds the tabs on
 * the main thread. The lookup also prepares the INSERT that the title-bar bookmark button later
 * runs, again on a worker thread, and the outcome comes back as message 3, 4 or 5 and is shown in
 * a dialog. The selected tab index is saved when the activity is re-created and restored when the
 * tabs are built.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.Flname_Tabs_Searcher;
import tw.com.calmenix.second.Flname_Tabs_Source;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import tw.com.calmenix.db.MyNotes;
import tw.com.calmenix.db.SmallLawSQL;

/**
 * tabhost activity
 * 
 */
public class Flname_Tabs extends TabActivity {

	/**
	 * myCursor serves the bookmark duplicate check and myCursor2 the law lookup; both are filled
	 * on worker threads and closed in onDestroy if still open.
	 */
	Cursor myCursor, myCursor2;
	Button btnBookmarker = null;
	TextView tvTitle = null;
	String sId = "0",sSQL = "",sLsid = "",sTitle = "",sLnabndn = "", sFdlink="";
	MyNotes oMyNotes = null;
	SmallLawSQL oSLS = null;
	String sKeyword = "";
	String sKeywordPattern = "";
	TabHost tabHost = null;
	// 記錄原來的 tab
	int iCurrentTab = 0;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Before setTab has run tabHost is still null, so nothing is saved and a re-created
		// activity keeps iCurrentTab at 0.
		super.onSaveInstanceState(savedInstanceState);
		// 記錄原來的 tab id 到 savedInstanceState 這個 bundle
		if (tabHost != null)
			savedInstanceState
					.putInt("CurrentTab", tabHost.getCurrentTab());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a re-created activity has a bundle here; the restored index is applied later in
		// setTab, once the tabs exist.
		if (savedInstanceState != null) {
			// 從 savedInstanceState 這個 bundle 將產生前的 tab id 讀出 
			iCurrentTab = savedInstanceState.getInt("CurrentTab");
		}

		// The custom title feature has to be requested before setContentView; setTitleStatus later
		// fills it with R.layout.title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.flname_tabs);
        
        Bundle extras = getIntent().getExtras();
        // Each missing extra becomes an empty string, so the later equals checks against "" never
        // meet null.
        sId = ((extras.get("ID") == null) ? "" : extras.get("ID").toString());
        sTitle = ((extras.get("TITLE") == null) ? "" : extras.get("TITLE").toString());
        sLsid = ((extras.get("LSID") == null) ? "" : extras.get("LSID").toString());
        sLnabndn = ((extras.get("LNABNDN") == null) ? "" : extras.get("LNABNDN").toString());
        sKeyword = ((extras.get("KEYWORD") == null) ? "" : extras.get("KEYWORD").toString());
        sFdlink = ((extras.get("FDLINK") == null) ? "" : extras.get("FDLINK").toString());
        
        oMyNotes = new MyNotes(this);
        oSLS = new SmallLawSQL(this);

        // Tabs are not built here: runProc(2) first fills sId, sTitle, sLsid and sLnabndn, then
        // asks the handler to call setTab.
        runProc(2); 
	}

	@Override
	protected void onDestroy() {
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
		if (oSLS != null) {
			SQLiteDatabase db = oSLS.getDatabase();
			if (db != null) {
				if (!db.isOpen()) {
					oSLS.closeDatabase();
				}
			}
			oSLS.close();
			oSLS = null;
		}
		if (myCursor2 != null && !myCursor2.isClosed()) {
			myCursor2.close();
		}
		if (oMyNotes != null) {
			SQLiteDatabase db = oMyNotes.getDatabase();
			if (db != null) {
				if (!db.isOpen()) {
					oMyNotes.closeDatabase();
				}
			}
			oMyNotes.close();
			oMyNotes = null;
		}
		
		super.onDestroy();
	}

	
	/**
	 * Purpose   :設定 titlebar 與各個 tab
	 */
	private void setTab() {
		setTitleStatus(sTitle);

		Intent intent;
		TabHost.TabSpec spec;
		// The same bundle goes to every tab, so each tab activity receives ID, the law's FLNAME
		// _id as resolved by runProc(2).
		tabHost = getTabHost(); // The activity TabHost
		Bundle bundle = new Bundle();
		bundle.putString("ID", sId);
		int iTabs = 0;
        
		// 所有條文
		intent = new Intent().setClass(this, Flname_Tabs_Listall.class);
		intent.putExtras(bundle);

		spec = tabHost.newTabSpec("listall").setIndicator("所有條文").setContent(intent);
		tabHost.addTab(spec);
		iTabs += 1;

		// 計算編章節的筆數
		int iCount = getChapterCount();

		// 編章節
		if (iCount > 0) {
			intent = new Intent().setClass(this, Flname_Tabs_Chapter.class);
			intent.putExtras(bundle);
	
			spec = tabHost.newTabSpec("chapter").setIndicator("編章節").setContent(intent);
			tabHost.addTab(spec);
			iTabs += 1;
		}
		
		// 法規沿革
		intent = new Intent().setClass(this, Flname_Tabs_Source.class);
		intent.putExtras(bundle);

		spec = tabHost.newTabSpec("source").setIndicator("法規沿革").setContent(intent);
		tabHost.addTab(spec);
		iTabs += 1;

 
		// 條文檢索
		intent = new Intent().setClass(this, Flname_Tabs_Searcher.class);
		// KEYWORD is put into the shared bundle only now, after the earlier tabs' intents were
		// already filled, so only the search tab is given it.
		if (!sKeyword.equals("")) {
			bundle.putString("KEYWORD", sKeyword);
		}
		intent.putExtras(bundle);

		spec = tabHost.newTabSpec("searcher").setIndicator("條文檢索").setContent(intent);
		tabHost.addTab(spec);
		iTabs += 1;

		// 修正 tabs 高度, 文字置中
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++){
        	final View view = tabHost.getTabWidget().getChildAt(i);
        	TextView tv = (TextView) view.findViewById(android.R.id.title);
        	// Each tab is shrunk to 60% of its layout height, so a 100-pixel tab becomes 60, and
        	// its title is moved from the bottom to the centre.
        	view.getLayoutParams().height = (int) (view.getLayoutParams().height * .6);
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        	params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}
		
		// 預設先 show 出來
		if (iCurrentTab != 0) {
			tabHost.setCurrentTab(iCurrentTab);
		} else {
			// 由關鍵字引導過來, 顯示條文檢索
			if (!sKeyword.equals("")) {
				tabHost.setCurrentTab(iTabs - 1);
			} else {
				tabHost.setCurrentTab(0);
			}
		}
	}
	
	/**
	 * Purpose   :設定 titlebar上面的內容
	 */
	private void setTitleStatus(String sTitle) {
		
		// Installs the custom title layout, which holds the bookmark button and the title text.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		btnBookmarker = (Button) findViewById(R.id.btnBookmarker_Id);
		btnBookmarker.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// sSQL keeps its initial empty value until runProc(2) has built the INSERT, so the
	        	// confirmation appears only after the lookup succeeded.
	        	if (sSQL != "") {
		        	new AlertDialog.Builder(Flname_Tabs.this)
		        		.setTitle("確定加入書籤?")
		        		.setMessage("將此筆法規加入到您的法規書籤中")
		        		.setPositiveButton("確認",
		        		new DialogInterface.OnClickListener(){
		        			public void onClick(DialogInterface dialog,int which) {
		        				// Confirming runs the duplicate check and the insert off the main
		        				// thread; the result returns to the handler.
		        				runProc(1);
		        			}}
		        		)
		        		.setNegativeButton("取消",
		        		new DialogInterface.OnClickListener(){
		        			public void onClick(DialogInterface dialog,int which) {
		        			}}
		        		)
		        		.show();
	        	}
	        
	        }
	      });
		btnBookmarker.setVisibility(Button.VISIBLE);
		
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		tvTitle.setText(sTitle);
	}

	/**
	 * Receives results from the worker threads so that views and dialogs are touched only on the
	 * main thread. Message 2 builds the tabs, 3 reports a stored bookmark, 4 a bookmark that
	 * already existed and 5 a failed insert.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				setTab();
				break;
			case 3:
				new AlertDialog.Builder(Flname_Tabs.this)
					.setMessage("加入完成")
					.setPositiveButton("確認", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
					}})
					.show();
				break;
			case 4:
				new AlertDialog.Builder(Flname_Tabs.this)
					.setTitle("錯誤訊息")
					.setMessage("書籤中已有此筆資料")
					.setPositiveButton("確認", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which) { 
					}})
					.show();
				break;				
			case 5:
				new AlertDialog.Builder(Flname_Tabs.this)
					.setTitle("加入失敗")
					.setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
					.setPositiveButton("確認", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which) { 
					}})
					.show();
				break;				
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	private void runProc(final int iSwitch) {
		Thread thread = new Thread() {
			public void run() {
				try { 
			
					switch (iSwitch) {
					case 1:
						// Counts type 'd'/'LN' bookmarks under parent folder '1' that already link
						// to this LSID. Only a count of 0 leads to the insert, so the same law is
						// not stored twice.
						myCursor = oMyNotes.getData("SELECT COUNT(*) AS CNT FROM MyFolder" +
							" WHERE FDTYPE='d' AND " +
							"DATA_TYPE='LN' AND " +
							"FDLINK='" + escapeSql(sLsid) + "' AND " +
							"FDPARENT='1'");
						myCursor.moveToFirst();
						int iCount = Integer.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
						myCursor.close();
						if (iCount == 0) {
							boolean bSuccess = oMyNotes.insert(sSQL);
							if (bSuccess) {
								handler.sendEmptyMessage(3);
							} else {
								handler.sendEmptyMessage(5);								
							}
						} else {
							handler.sendEmptyMessage(4);
						}
						
						break;
					case 2:
						
						// With FDLINK the law is found by LSID, and its _id and title are taken
						// from the row, replacing the extras; without it the lookup uses the _id
						// from the extras.
						if (!sFdlink.equals("")) {
							myCursor2 = oSLS.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME WHERE LSID='" + escapeSql(sFdlink) + "'");
						} else {
							myCursor2 = oSLS.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME WHERE _id=" + sqlNumber(sId));
						}
						
						// If no row matches, moveToFirst fails and getString throws. The catch
						// below only logs it, so message 2 is never sent and no tabs are built.
						if (myCursor2 != null) {
							myCursor2.moveToFirst();
							
							if (!sFdlink.equals("")) {
								sId = myCursor2.getString(myCursor2.getColumnIndex("_id"));
								sTitle = myCursor2.getString(myCursor2.getColumnIndex("LNNAME"));
							}
							sLsid = myCursor2.getString(myCursor2.getColumnIndex("LSID"));
							sLnabndn = myCursor2.getString(myCursor2.getColumnIndex("LNABNDN"));
							
							// Every value is quoted through escapeSql, so the insert stays valid
							// when a title contains an apostrophe.
							sSQL = "Insert into MyFolder (" +
							"FDTYPE," +
							"DATA_TYPE," +
							"FDLINK," +
							"FDNAME," +
							"FDPARENT," +
							"FDINFO" +
							") values ('d','LN','" + escapeSql(sLsid) + "','" + escapeSql(sTitle) + "','1','" + escapeSql(sLnabndn) + "')";

							handler.sendEmptyMessage(2);
						}
						
						break;
					}
				} catch (Exception e) {
					// Any failure, including a non-numeric ID rejected by sqlNumber, is only
					// logged and sends no message, so the user sees no dialog.
					Log.v("CalmenixBSL", e.getMessage(), e);
				}

			}
		};
		thread.start();
	}
	
	/**
	 * Called from setTab on the main thread after the lookup. When FDLINK is empty, sId has
	 * already passed sqlNumber in runProc(2), so the parse here does not throw.
	 */
	private int getChapterCount() {
		
		int iCount = 0; 
		Cursor myCursor3 = null;
		
		if (sFdlink.equals("")) {
			myCursor3 = oSLS.getData("SELECT COUNT(*) AS CNT FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + sqlNumber(sId) + ") AND ATYPE='0' AND LCAHRCODE<>'0'");
		} else {
			myCursor3 = oSLS.getData("SELECT COUNT(*) AS CNT FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE LSID='" + escapeSql(sFdlink) + "') AND ATYPE='0' AND LCAHRCODE<>'0'");
		}
		
		if (myCursor3 != null) {
			// COUNT(*) yields exactly one row, so moveToFirst lands on the count, which is 0 when
			// the law has no headings.
			myCursor3.moveToFirst();
			// 取筆數
			iCount = Integer.valueOf(myCursor3.getString(myCursor3.getColumnIndex("CNT")));
			myCursor3.close();
		}
		
		return iCount;
	}

	// 將值中的單引號轉成 SQL 字串可用的形式
	private static String escapeSql(String s) {
		// Doubling each single quote keeps a value inside its SQL literal, so a'b becomes a''b;
		// null is passed through.
		return (s == null) ? null : s.replace("'", "''");
	}

	// 將 _id 值轉成 SQL 可用的數字形式
	private static String sqlNumber(String s) {
		// Parsing to a long and back trims spaces and keeps only a number, so " 42 " becomes 42;
		// anything non-numeric throws NumberFormatException.
		return String.valueOf(Long.parseLong(s.trim()));
	}

}
