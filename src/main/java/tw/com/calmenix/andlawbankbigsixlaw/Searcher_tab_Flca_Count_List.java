/*
 * Lists the laws whose article text matches a keyword from the launching intent, and opens the
 * tapped law in Flname_Tabs. onCreate sets up the list, reads the extras and calls runProc.
 * runProc runs the count query on a background thread and posts messages to the handler. The
 * handler binds the cursor and dismisses the progress dialog on the activity's thread. The worker
 * thread, handler, click listener and onDestroy all share myCursor.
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

import tw.com.calmenix.Adapter.SimpleFlcaOfSearcherCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

public class Searcher_tab_Flca_Count_List extends ActivityWithMenu {

	/**
	 * Set by the worker thread, read by the handler, and reassigned by the click listener to the
	 * adapter's item.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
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
	    setContentView(R.layout.searcher_tab_flca_count_list);

	    context = this;
		// 列表跳頁Listener
		lv = (ListView) findViewById(R.id.Searcher_tab_Flca_Count_list_Id);
		lv.setOnItemClickListener(
				new ListView.OnItemClickListener() {
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				    	// The adapter item is cast to a Cursor on the tapped row, and its _id and
				    	// LNNAME are passed to jumpto.
				    	myCursor = (Cursor)lv.getAdapter().getItem(position);
				    	jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),
				    		myCursor.getString(myCursor.getColumnIndex("LNNAME"))
				    		);
				    } 
				});

	    // The extras must be read before runProc, whose thread reads sKeyword; missing keys become
	    // empty strings.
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
		// The cursor is closed before the helper, and the helper reference is cleared afterwards.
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
					sTmp_Keyword = appendSpace(sKeyword).replace("'", "''");
											
					// Counts matching FTS rows for each FLCODE, limited to ATYPE '1'. It then
					// left-joins each code to its FLNAME row by LSID to get the id and name. A
					// code with no FLNAME row still appears, with null _id and LNNAME. Rows follow
					// LNABNDN, then LNCODE.
					String sql = "SELECT A._id AS _id,A.LNNAME AS LNNAME,B.CNT AS CNT FROM " +
								 "(SELECT FLCODE,COUNT(FLCODE) AS CNT FROM FLCA_FTS " + 
								 "WHERE ATYPE='1' AND FLDATA MATCH '\"" + sTmp_Keyword + "\"' " +
								 "GROUP BY FLCODE) AS B " + 
								 "LEFT JOIN FLNAME AS A ON A.LSID=B.FLCODE " +
								 "ORDER BY LNABNDN,LNCODE";
					myCursor = oSLS.getData(sql);
					myCursor.moveToFirst();
					// With zero matches, message 2 is skipped and no adapter is set, so the list
					// stays empty while the dialog is still dismissed.
					if (myCursor.getCount() > 0) {
						handler.sendEmptyMessage(2);
					}
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// On an exception neither message is posted, so the dialog is not dismissed.
					Log.v("CalmenixBSL", e.getMessage(), e);
				}
			}
		};
		oOpenThread.start();
	}

	// 結果的Handler
	private Handler handler = new Handler() {
	    // Runs on the looper of the thread that created the activity, so views are changed only
	    // here.
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case 1:
	    		if (myProgressDialog != null)
	    			dismissProgressDialog();
			    break;
	    	case 2:
	    		// Only LNNAME is mapped to a view, although the cursor also carries CNT.
	    		SimpleFlcaOfSearcherCursorAdapter adapter = new SimpleFlcaOfSearcherCursorAdapter(
					Searcher_tab_Flca_Count_List.this,
					R.layout.searcher_tab_flca_count_list_layout, myCursor,
					new String[] {"LNNAME"},
					new int[] {R.id.Searcher_tvLnname_Id});
	    		lv.setAdapter(adapter);
	    		break;
	        }
	        super.handleMessage(msg);
	    }
	};

	// 跳頁
	private void jumpto(String idx, String title) {
		// Only the id, law name and keyword travel to the tabs screen; the pattern is not
		// forwarded.
		Intent intent = new Intent();
			intent.setClass(this, Flname_Tabs.class);
				
			Bundle bundle = new Bundle();
	    	bundle.putString("ID", idx); 
	    	bundle.putString("TITLE", title);
	    	bundle.putString("KEYWORD", sKeyword);
	    	
	    	intent.putExtras(bundle);
	    	startActivity(intent);
	}
	
	// 設定Title狀態
	private void setTitleStatus(String title) {
		// Installs the shared title layout, hides its bookmark button and shows the keyword.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) findViewById(R.id.Common_btnBookmarker_Id);
		btnBookmarker.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
        tvTitle.setText(title);
	}
	
	/**
	 * Keeps a pure ASCII letter-and-digit keyword as it is. Otherwise it puts a space after each
	 * character and trims, so a-b becomes a - b for the FTS phrase. An empty string also ends up
	 * empty.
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
