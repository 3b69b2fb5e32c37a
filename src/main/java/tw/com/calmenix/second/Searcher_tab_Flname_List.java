/*
 * Lists law names matching a keyword. onCreate builds the menu, the list, and the custom title
 * from the KEYWORD extra, then shows a progress dialog and runs a full-text query on a new thread.
 * The thread posts message 2, which binds the cursor to the list, and then message 1, which closes
 * the dialog; the main-thread handler runs them in that order. Tapping a row opens Flname_Tabs
 * with the row's id, name, LSID and LNABNDN.
 */
package tw.com.calmenix.second;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Searcher_tab_Flname_List extends ActivityWithMenu {
	
	/**
	 * Result cursor shared by the worker thread, the handler, the click listener and onDestroy.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	
	//UI物件
	ListView lv = null;
	String sTitle = "";
	Button btnBookmarker = null;
	TextView tvTitle = null;

	// 由其他地方傳入的資料
	String sKeyword = "";
	String sKeywordPattern = "";
	
	/**
	 * On config change.
	 *
	 * @param newConfig the new config
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; setTitleStatus depends on this request.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_flname);
		context = this;

		setMenu();

		lv = (ListView) findViewById(R.id.Flname_list_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,
					View v, int position, long id) {
				// Reads four columns of the tapped row, all of which the query selects: _id,
				// LNNAME, LSID and LNABNDN.
				myCursor = ((Cursor) lv.getAdapter().getItem(position));
				jumpto(
						myCursor.getString(myCursor.getColumnIndex("_id")),
						myCursor.getString(myCursor
								.getColumnIndex("LNNAME")),
						myCursor.getString(myCursor
								.getColumnIndex("LSID")),
						myCursor.getString(myCursor
								.getColumnIndex("LNABNDN")));
			}
		});

		// 從前一個activity接收資料
		Bundle extras = this.getIntent().getExtras();
		// Missing extras become empty strings. getExtras returns null if the Intent has no extras,
		// so at least one must be supplied.
		sKeyword = extras.get("KEYWORD") == null ? "" : extras.get("KEYWORD")
				.toString();
		sKeywordPattern = extras.get("KEYWORDPATTERN") == null ? "" : extras
				.get("KEYWORDPATTERN").toString();
		setTitleStatus(sKeyword);
		
		oSLS = new SmallLawSQL(this);
		
		showProgressDialog();
		runProc();
	}

	@Override
	protected void onDestroy() {
		// Closes the cursor first, then releases the SmallLawSQL helper and nulls it.
		if ((myCursor != null) && (!myCursor.isClosed())) {
			myCursor.close();
		}
		if(oSLS != null) {
			SQLiteDatabase db = oSLS.getDatabase();
			if ((db != null) && (!db.isOpen())) {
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

	private void runProc() {
		new Thread() {
			public void run() {
				try {
					// 單引號需跳脫才能放入SQL字串
					String sQuery = appendSpace(sKeyword).replace("'", "''");
					// Selects FLNAME rows whose LSID appears among FLNAME_FTS rows whose LNNAME
					// matches the spaced keyword as one quoted phrase. Double quotes become spaces
					// so they cannot end the phrase, and single quotes were already doubled above.
					// Rows come back ordered by LNABNDN, then LNCODE.
					myCursor = oSLS.getData("SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME " +
							"WHERE LSID IN (SELECT LSID FROM FLNAME_FTS WHERE LNNAME MATCH '\"" + sQuery.replace("\"", " ") + "\"') " +
							"ORDER BY LNABNDN,LNCODE");
					
					// Message 2 is queued ahead of message 1, so the list is bound before the
					// dialog closes.
					handler.sendEmptyMessage(2);
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// On failure no adapter is set and only the dialog is dismissed.
					Log.v("CalmenixBSL", e.getMessage(), e);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * LSID and LNABNDN are forwarded along with ID and TITLE; no keyword is passed on.
	 */
	private void jumpto(String sId, String sTitle, String sLsid, String sLnabndn) {
		Intent intent = new Intent();
		intent.setClass(this, Flname_Tabs.class);
		Bundle bundle = new Bundle();
		bundle.putString("ID", sId);
		bundle.putString("TITLE", sTitle);
		bundle.putString("LSID", sLsid);
		bundle.putString("LNABNDN", sLnabndn);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Created on the main thread, so message 1 (dismiss) and message 2 (bind) both run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (myProgressDialog != null) {
					dismissProgressDialog();
				}
				break;

			case 2:
				// Binds LNNAME to the row text and gives the adapter both keyword strings.
				SimpleFlnameCursorAdapter adapter = new SimpleFlnameCursorAdapter(
								Searcher_tab_Flname_List.this, R.layout.flname_list_lnname3, myCursor,
								new String[] { "LNNAME" }, new int[] { R.id.Flname_tvLnname_Id },
								sKeyword, sKeywordPattern);
				lv.setAdapter(adapter);
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Requires the FEATURE_CUSTOM_TITLE request and a content view. It hides the bookmark button
	 * and shows sTitle as the title text.
	 */
	private void setTitleStatus(String sTitle) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		btnBookmarker = (Button) findViewById(R.id.Common_Title_Bookmark_Id);
		btnBookmarker.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		tvTitle.setText(sTitle);
	}
	
	/**
	 * Unlike the digit-and-hyphen test in the neighbouring search lists, only keywords made
	 * entirely of ASCII letters and digits skip the spacing; ABC stays ABC. Otherwise each other
	 * character is wrapped in spaces, double spaces collapse and the ends are trimmed, so A-1
	 * becomes "A - 1" and 民法 becomes "民 法". An empty keyword fails the + pattern and returns
	 * empty.
	 */
	private String appendSpace(String pKeyword) {
		String sCh = "";
		if (!pKeyword.matches("^[0-9A-Za-z]+$")) { // 純英數字不需加空白
			if ((pKeyword == null) || (pKeyword != null && pKeyword.equals(""))) {
				sCh = pKeyword;
			} else {
				int iPos = 0;
				while (iPos < pKeyword.length()) {
					sCh = pKeyword.replaceAll("[^0-9a-zA-Z]", " $0 ").replaceAll("  ", " ");
					iPos++;
				}
			}
		} else {
			sCh = pKeyword;
		}
		return sCh.trim();
	}

	/**
	 * Sets the menu.
	 */
	private void setMenu() {
		TextView[] arrTextView = {
				(TextView) findViewById(R.id.tvMainmenuLaw),
				(TextView) findViewById(R.id.tvMainmenuNote),
				(TextView) findViewById(R.id.tvMainmenuSearch),
				(TextView) findViewById(R.id.tvMainmenuAbout),
				(TextView) findViewById(R.id.tvMainmenuFcourt) };
		Button[] arrButton = {
				(Button) findViewById(R.id.img_mainmenu_law),
				(Button) findViewById(R.id.img_mainmenu_note),
				(Button) findViewById(R.id.img_mainmenu_search),
				(Button) findViewById(R.id.img_mainmenu_about),
				(Button) findViewById(R.id.img_mainmenu_fcourt) };
		// 2 is the index of the search pair in both arrays, which must therefore keep the same
		// order.
		setMenu(arrTextView, arrButton, 2);
	}
}
