/*
 * Shows a list of FCOURT rows and opens a detail screen for the row the user taps. The list holds
 * either every row, newest first, or only the rows that FCRELA links to the LSID and FLNO extras
 * of the launching intent. onCreate reads the extras, shows a progress dialog, sets the title bar
 * and calls runProc, which queries on a background thread. runProc reports back through handler:
 * message 2 binds the cursor to the ListView and message 1 closes the dialog. A tap sends the
 * row's _id and TITLE, plus the keyword extras, to Fcourt_Content.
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

public class Fcourt2 extends ActivityWithMenu {

	/**
	 * Three parts share this field: the worker thread assigns the query result, the handler binds
	 * it to the list, and the click listener reassigns it to the tapped row's cursor. onDestroy
	 * closes whatever it holds last.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;

	/**
	 * Filled from the launching intent's extras; an empty sLsid selects the unfiltered list.
	 */
	String sLsid = "", sFlno = "", sTitle = "";

	/**
	 * These are passed through unchanged to Fcourt_Content, which uses them to highlight matches.
	 */
	String sKeyword = "", sKeywordPattern = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.oSLS = new SmallLawSQL(this);

		// The dialog is shown before runProc starts, so the worker sees a non-null
		// myProgressDialog and posts message 1 to close it.
		this.showProgressDialog();

		// 取得從上頁資訊
		Bundle oBundle = this.getIntent().getExtras();
		if (oBundle != null) {
			this.sLsid = (oBundle.get("LSID") == null) ? "" : oBundle.get(
					"LSID").toString();
			this.sFlno = (oBundle.get("FLNO") == null) ? "" : oBundle.get(
					"FLNO").toString();
			this.sTitle = (oBundle.get("TITLE") == null) ? "" : oBundle.get(
					"TITLE").toString();
			this.sKeyword = (oBundle.get("KEYWORD") == null) ? "" : oBundle
					.get("KEYWORD").toString();
			Log.v("Calmenix", this.sKeyword);

			this.sKeywordPattern = (oBundle.get("KEYWORDPATTERN") == null) ? ""
					: oBundle.get("KEYWORDPATTERN").toString();
			Log.v("Calmenix", this.sKeywordPattern);
		}

		// Android needs requestWindowFeature before setContentView; setTitleStatus later fills the
		// custom title area through setFeatureInt.
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(R.layout.fcourt);

		// With no LSID the list holds all rows under a default title (query 1); otherwise it is
		// filtered and shows the passed TITLE (query 2).
		if ((this.sLsid == null) || this.sLsid.equals("")) {
			this.setTitleStatus();
			this.runProc(1);
		} else {
			this.setTitleStatus(this.sTitle);
			this.runProc(2);
		}

		context = this;

		// lv is looked up after the thread starts. The handler was built on this main thread, so
		// it can only process message 2 after onCreate returns, when lv is already set.
		this.lv = (ListView) this.findViewById(R.id.Fcourt_list_Id);
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item is cast to a Cursor and read at its current row.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),
						myCursor.getString(myCursor.getColumnIndex("TITLE")),
						myCursor.getString(myCursor.getColumnIndex("FDLINK")));
			}
		});

	}

	/**
	 * Closes the last cursor first, then the database helper, and sets oSLS to null.
	 */
	@Override
	protected void onDestroy() {
		// 關閉資料來源
		if ((this.myCursor != null) && !this.myCursor.isClosed())
			this.myCursor.close();
		// *************************** 資料庫 ***************************
		if (this.oSLS != null) {
			SQLiteDatabase oSLSDb = this.oSLS.getDatabase();
			if (oSLSDb != null) {
				if (oSLSDb.isOpen()) {
					this.oSLS.closeDatabase();
				}
			}
			this.oSLS.close();
			this.oSLS = null;
		}

		super.onDestroy();
	}

	// ************************ 開啟 & 關閉 ProgressDialog ************************
	private void showProgressDialog() {
		this.myProgressDialog = new ProgressDialog(this);
		this.myProgressDialog.setMessage("資料讀取中 ");
		this.myProgressDialog.show();
	}

	private void dismissProgressDialog() {
		this.myProgressDialog.dismiss();
	}

	// ************************** 執行緒 ****************************
	private void runProc(final int iSwitch) {
		new Thread() {
			@Override
			public void run() {
				try {
					switch (iSwitch) {
					// Case 1 orders by CDATE and then CNO, both descending. TITLE joins CCASE and
					// CNO, so CCASE 'X' with CNO '12' gives 'X字第12號'.
					case 1:
						// 列出全部資料
						myCursor = oSLS
								.getData("SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE FROM FCOURT ORDER BY CDATE DESC,CNO DESC");
						break;
					// Single quotes in sLsid and sFlno are doubled before they go into the SQL
					// literals, so A'B becomes 'A''B'. FCRELA is matched to FCOURT on RCCODE=CCODE
					// and on the trimmed RCNO against CNO.
					case 2:
						// 加了"DISTINCT"才不會有重複的資料發生
						myCursor = oSLS
								.getData("SELECT DISTINCT B._id AS _id,B.FDLINK AS FDLINK,B.CISSUE AS CISSUE,"
										+ "B.CCASE AS CCASE,B.CNO AS CNO,B.CDATE AS CDATE,B.CCASE || '字第' || B.CNO || '號' AS TITLE "
										+ "FROM FCRELA AS A LEFT JOIN FCOURT AS B ON A.RCCODE=B.CCODE AND TRIM(A.RCNO)=B.CNO "
										+ "WHERE A.RLSID='"
										+ sLsid.replace("'", "''")
										+ "' AND TRIM(A.NEWNO)='"
										+ sFlno.replace("'", "''")
										+ "' ORDER BY B.CDATE DESC,B.CNO DESC");
						break;
					}

					// Message 2 is queued before message 1, so the list is filled before the
					// dialog closes. If the query throws, only message 1 is sent and the dialog
					// closes.
					handler.sendEmptyMessage(2); // 處理顯示在螢幕上的資訊

					// 條件成立代表RunProc是從onCreate呼叫來的
					if (myProgressDialog != null)
						handler.sendEmptyMessage(1);
				} catch (Exception e) {
					Log.v("Calmenix", e.getMessage(), e);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * The handler is created during construction on the main thread, so handleMessage runs where
	 * views and dialogs may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 關閉 ProgressDialog
				if (myProgressDialog != null)
					dismissProgressDialog();
				break;
			// The three columns fill the three view ids in order: CISSUE, TITLE, CDATE.
			case 2:
				// 顯示清單
				SimpleFCourtCursorAdapter adapter = new SimpleFCourtCursorAdapter(
						Fcourt2.this,
						R.layout.fcourt_list_content,
						myCursor,
						new String[] { "CISSUE", "TITLE", "CDATE" },
						new int[] { R.id.Fcourt_tvCISSUE_Id,
								R.id.Fcourt_tvCCASE_Mix_Id,
								R.id.Fcourt_tvCDATE_Id }, "", "");

				lv.setAdapter(adapter);

				break;
			}

			super.handleMessage(msg);
		}
	};

	// ***********************************************************************************
	private void jumpto(String sId, String sTitle, String sFdlink) {
		// Passes ID, TITLE and both keyword extras to Fcourt_Content.
		Intent oIntent;
		oIntent = new Intent();

		oIntent.setClass(this, Fcourt_Content.class);
		Bundle oBundle = new Bundle();
		oBundle.putString("ID", sId);
		oBundle.putString("TITLE", sTitle);
		oBundle.putString("KEYWORD", sKeyword);
		oBundle.putString("KEYWORDPATTERN", sKeywordPattern);
		oIntent.putExtras(oBundle);

		// 呼叫下一頁
		startActivity(oIntent);
	}

	// ***********************************************************************************
	// 設定 Activity 的 Title
	private void setTitleStatus(String sTitle) {
		// Used for the filtered list: the bookmark button is hidden and the passed title is shown.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		this.btnBookmarker = (Button) this.findViewById(R.id.Common_Button_Id);
		this.btnBookmarker.setVisibility(View.GONE);
		this.tvTitle = (TextView) this.findViewById(R.id.Common_Title_Id);
		this.tvTitle.setText(sTitle);
	}

	/**
	 * Used for the full list: the title view and button go to the base class's setTitle with an
	 * empty title.
	 */
	private void setTitleStatus() {
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		this.btnBookmarker = (Button) this.findViewById(R.id.Common_Button_Id);
		this.tvTitle = (TextView) this.findViewById(R.id.Common_Title_Id);

		super.setTitle(this.tvTitle, this.btnBookmarker, "");
	}
}
