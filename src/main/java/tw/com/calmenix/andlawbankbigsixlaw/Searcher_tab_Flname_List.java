/*
 * Lists the laws whose names match a keyword from the launching intent, and opens the tapped law
 * in Flname_Tabs. onCreate wires the list, reads the extras and calls runProc. runProc's
 * background thread cleans the keyword and queries the name index, then posts to the handler. The
 * handler binds the cursor and dismisses the progress dialog on the activity's thread. myCursor is
 * shared by that thread, the handler, the click listener and onDestroy.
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

import tw.com.calmenix.Adapter.SimpleFlnameCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

public class Searcher_tab_Flname_List extends ActivityWithMenu {

	/**
	 * Assigned by the worker thread and, on a tap, replaced by the adapter's item cursor.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	String sTitle = "";
	Button btnBookmarker = null;
    TextView tvTitle = null;
	String sKeyword = "";
	String sKeywordPattern = "";
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.flname);

        context = this;
		// 列表跳頁Listener
		lv = (ListView) findViewById(R.id.Flname_list_Id);
		lv.setOnItemClickListener(
				new ListView.OnItemClickListener() {
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				    	// The adapter item is cast to a Cursor on the tapped row, and four columns
				    	// are read from it for the next screen.
				    	myCursor = (Cursor)lv.getAdapter().getItem(position);
				    	jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),
				    		   myCursor.getString(myCursor.getColumnIndex("LNNAME")),
				    		   myCursor.getString(myCursor.getColumnIndex("LSID")),
				    		   myCursor.getString(myCursor.getColumnIndex("LNABNDN")));
				    } 
				});
		
	    // The extras are read before runProc starts, because the thread uses sKeyword; missing
	    // keys become empty strings.
	    Bundle extraBundle = getIntent().getExtras();

	    sKeyword = extraBundle.get("KEYWORD") == null ? "" : extraBundle.get("KEYWORD").toString();
	    sKeywordPattern = extraBundle.get("KEYWORDPATTERN") == null ? "" : extraBundle.get("KEYWORDPATTERN").toString();

	    oSLS = new SmallLawSQL(this);
		showProgressDialog();
		runProc();
		setTitleStatus(sKeyword);
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the helper is released and cleared.
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
		
		if (oSLS != null) {
			SQLiteDatabase db = oSLS.getDatabase();
			if (db != null && !db.isOpen()) {
				oSLS.closeDatabase();
			}
			oSLS.close();
			oSLS = null;
		}
		
		super.onDestroy();
	}


	// 顯示等待視窗
	private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}

	// 取消等待視窗
	private void dismissProgressDialog() {
		myProgressDialog.dismiss();
	}

	// 作業Thread
	private void runProc() {
		Thread oOpenThread;
		oOpenThread = new Thread() {
			public void run() {
				try {
					String sTmp_Keyword = "";
					// 單引號跳脫, 避免關鍵字破壞SQL字串
					sTmp_Keyword = appendSpace(sKeyword).replace("\"", " ").replace("'", "''");
					// Selects the FLNAME rows whose LSID appears among the LNNAME matches in
					// FLNAME_FTS, ordered by LNABNDN, then LNCODE.
					String sql = "SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME " + 
							     "WHERE LSID IN (SELECT LSID FROM FLNAME_FTS WHERE LNNAME MATCH '\"" + sTmp_Keyword + "\"') " +
								 "ORDER BY LNABNDN,LNCODE";
					myCursor = oSLS.getData(sql);
					// Message 2 is posted even for an empty result, so an empty adapter is bound;
					// it is queued before the dismiss message.
					handler.sendEmptyMessage(2);
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
				}
			}
		};
		oOpenThread.start();
	}

	// 結果的Handler
	private Handler handler = new Handler() {
	    // Runs on the looper of the thread that created the activity, so the ListView is touched
	    // only here.
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case 1:
	    		if (myProgressDialog != null)
	    			dismissProgressDialog();
			    break;
	    	case 2:
	    		// LNNAME is bound to the single text view, and the keyword and pattern are handed
	    		// to the adapter.
	    		SimpleFlnameCursorAdapter adapter = new SimpleFlnameCursorAdapter(
					Searcher_tab_Flname_List.this,
					R.layout.flname_list_lnname3, myCursor,
					new String[] {"LNNAME"},
					new int[] {R.id.Flname_tvLnname_Id}, sKeyword, sKeywordPattern);
	    		lv.setAdapter(adapter);
	    		break;
	        }
	        super.handleMessage(msg);
	    }
	};

	// 跳頁
	private void jumpto(String idx, String title, String lsid, String lnAbnDn) {
		// Passes the row's id, name, LSID and LNABNDN; no search terms are forwarded.
		Intent intent = new Intent();
			intent.setClass(this, Flname_Tabs.class);
				
			Bundle bundle = new Bundle();
	    	bundle.putString("ID", idx); 
	    	bundle.putString("TITLE", title);
	    	bundle.putString("LSID", lsid);
	    	bundle.putString("LNABNDN", lnAbnDn);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
	}
	
	// 設定Title狀態
	private void setTitleStatus(String title) {
		// Installs the shared title layout, hides the bookmark button and shows the keyword.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) findViewById(R.id.Common_btnBookmarker_Id);
		btnBookmarker.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
        tvTitle.setText(title);
	}
	
	/**
	 * A keyword that is not only ASCII letters and digits is split into space-separated characters
	 * and trimmed, so 刑法 becomes 刑 法. Ab12 passes through unchanged, and an empty string comes
	 * back empty.
	 */
	private String appendSpace(String sKeyword) {	
		String sTmp = "";
	
		if (!sKeyword.matches("^[0-9A-Za-z]+$"))
		{
			if (sKeyword != null && !sKeyword.equals("")) {
				for (int i = 0; i < sKeyword.length(); i++) {
					sTmp += sKeyword.charAt(i) + " ";
				}
			}
			sKeyword = sTmp;
		}
		sKeyword = sKeyword.trim();
		return sKeyword;
	}	
}
