/*
 * Shows the court rulings found for a keyword passed in the launching intent, and opens the tapped
 * ruling in Fcourt_Content. onCreate reads the extras, shows a progress dialog and calls runProc.
 * runProc's background thread spaces and escapes the keyword, runs the query and posts messages to
 * the handler. The handler builds the adapter and dismisses the dialog on the activity's thread.
 * myCursor is shared by the worker thread, the handler, the click listener and onDestroy.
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

import tw.com.calmenix.Adapter.SimpleFCourtCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

public class Searcher_tab_Fcourt_List extends ActivityWithMenu {

	
	/**
	 * Written by the worker thread and read by the handler; the click listener later reassigns it
	 * to the adapter's item.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	Button btnBookmarker = null;
    TextView tvTitle = null;
    String sLsid ="";
	String sFlno = "";
	String sKeyword = "";
	String sKeywordPattern = "";
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    oSLS = new SmallLawSQL(this);
	    
	    Bundle extraBundle = getIntent().getExtras();

	    // A missing key becomes an empty string, but getExtras is used without a null check, so
	    // the activity must be started with a bundle.
	    sKeyword = extraBundle.get("KEYWORD") == null ? "" : extraBundle.get("KEYWORD").toString();
	    sKeywordPattern = extraBundle.get("KEYWORDPATTERN") == null ? "" : extraBundle.get("KEYWORDPATTERN").toString();

		// The custom title must be requested before setContentView; setTitleStatus installs its
		// layout afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.fcourt);

        context = this;
		// 列表跳頁Listener
		lv = (ListView) findViewById(R.id.Fcourt_list_Id);
		lv.setOnItemClickListener(
				new ListView.OnItemClickListener() {
				    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				    	// The adapter item is cast to a Cursor placed on the tapped row, and the
				    	// _id, built TITLE and FDLINK columns are read from it.
				    	myCursor = (Cursor)lv.getAdapter().getItem(position);
				    	jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),
				    		   myCursor.getString(myCursor.getColumnIndex("TITLE")),
				    		   myCursor.getString(myCursor.getColumnIndex("FDLINK"))); 

				    } 
				});
		// The dialog exists before the thread starts, so the later dismiss message has something
		// to close.
		showProgressDialog();
		runProc(1);
		setTitleStatus(sKeyword);
	}

	@Override
	protected void onDestroy() {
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

	/**
	 * 資料處理與發訊息給Handler
	 * @param iSwitch 1:全文檢索
	 */
	private void runProc(final int iSwitch) {
		Thread oOpenThread;
		oOpenThread = new Thread() {
			public void run() {
				try {
					// Only switch value 1 runs a query; any other value leaves myCursor as it was
					// but still posts the messages.
					if (iSwitch == 1 ) {
						String sTmp_Keyword = "";
						// 單引號跳脫, 避免關鍵字破壞SQL字串
						sTmp_Keyword = appendSpace(sKeyword).replace("'", "''");
						// UNION joins, and removes duplicates from, two sets: rulings whose FTS
						// full text matches the spaced keyword as a phrase, and rulings whose CNO
						// equals the same string. A purely alphanumeric keyword such as 123 stays
						// unspaced, so it can hit a case number. Results sort by newest CDATE,
						// then descending CNO.
						String sql = "SELECT * FROM (SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE FROM FCOURT WHERE FDLINK " +
								     "in (SELECT FDLINK FROM FCOURT_FTS WHERE CFULL MATCH '\"" + sTmp_Keyword + "\"') " +
								     "UNION SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE FROM FCOURT WHERE CNO='" +
								     sTmp_Keyword + "') ORDER BY CDATE DESC,CNO DESC";
						myCursor = oSLS.getData(sql);
					}
					// Message 2 is queued before 1, so the list is bound before the dialog closes;
					// if the query throws, neither is sent and the dialog stays up.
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
	    // Runs on the looper of the thread that created the activity, the only place these views
	    // are touched.
	    public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case 1:
	    		if (myProgressDialog != null)
	    			dismissProgressDialog();
			    break;
	    	case 2:
	    		// CISSUE, TITLE and CDATE are bound in that order to the three text views, and the
	    		// keyword and pattern go to the adapter with the cursor.
	    		SimpleFCourtCursorAdapter adapter = new SimpleFCourtCursorAdapter(
					Searcher_tab_Fcourt_List.this,
					R.layout.fcourt_list_content, myCursor,
					new String[] {"CISSUE", "TITLE", "CDATE"},
					new int[] {R.id.Fcourt_tvCISSUE_Id, R.id.Fcourt_tvCCASE_Mix_Id, R.id.Fcourt_tvCDATE_Id}, sKeyword, sKeywordPattern);
	    		lv.setAdapter(adapter);
	    		break;
	        }
	        super.handleMessage(msg);
	    }
	};
	
	// 跳頁
	private void jumpto(String idx, String num, String fdlink) {
		Intent intent = new Intent();
			intent.setClass(Searcher_tab_Fcourt_List.this, Fcourt_Content.class);
			Bundle bundle = new Bundle();
	    	bundle.putString("ID", idx);
	    	bundle.putString("TITLE", num);
	    	// The keyword and pattern are forwarded, so the content screen gets the same search
	    	// terms.
	    	bundle.putString("KEYWORD", sKeyword);
	    	bundle.putString("KEYWORDPATTERN", sKeywordPattern);
	    	intent.putExtras(bundle);
	    	startActivity(intent);
	}
	
	// 設定Title狀態
	private void setTitleStatus(String title) {
		// Installs the shared title layout, hides its bookmark button and shows the given text as
		// the title.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) findViewById(R.id.Common_btnBookmarker_Id);
		btnBookmarker.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
        tvTitle.setText(title);
	}

	/**
	 * Any keyword that is not only ASCII letters and digits gets a space after each character,
	 * then is trimmed. Example: 民法 becomes 民 法, while Ab12 is returned unchanged. An empty string
	 * fails the pattern and comes back empty.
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
