/*
 * Lists the laws whose articles match a keyword, with a count of hits per law. onCreate sets up
 * the menu and the list, reads KEYWORD and KEYWORDPATTERN for the title, then shows a progress
 * dialog and runs the query on a new thread. The thread posts message 2, which binds the cursor,
 * only when rows were found, and then posts message 1 to close the dialog. The main-thread handler
 * processes them in that order. Tapping a row opens Flname_Tabs with the law's id and name and the
 * keyword.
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

import tw.com.calmenix.Adapter.SimpleFlcaOfSearcherCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Searcher_tab_Flca_Count_List extends ActivityWithMenu {
	
	/**
	 * Result cursor shared by the worker thread, the handler, the click listener and onDestroy.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	
	//UI物件
	ListView lv = null;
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

		// Must precede setContentView. setTitleStatus later fills this custom title.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_searcher_tab_flca_count_list);
		context = this;

		setMenu();

		lv = (ListView) findViewById(R.id.Searcher_tab_Flca_Count_list_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,
					View v, int position, long id) {
				// The tapped row's _id and LNNAME columns become the id and title passed to
				// jumpto.
				myCursor = ((Cursor) lv.getAdapter().getItem(position));
				jumpto(
						myCursor.getString(myCursor.getColumnIndex("_id")),
						myCursor.getString(myCursor
								.getColumnIndex("LNNAME")));
			}
		});

		// 從前一個activity接收資料
		Bundle extras = this.getIntent().getExtras();
		// Missing extras become empty strings. getExtras returns null when the Intent has no
		// extras at all, so the caller must supply at least one.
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
					// Counts hits per law code from FLCA_FTS rows with ATYPE '1'. One branch
					// matches FLNO exactly, with hyphens turned into dots, so 184-1 is compared as
					// 184.1; the other runs a full-text phrase match on FLDATA. UNION ALL keeps
					// both branch rows for the same FLCODE and the outer SUM adds them, so 1 FLNO
					// hit and 3 FLDATA hits give CNT 4. FLNAME is left-joined on LSID = FLCODE to
					// supply the id and name, and rows sort by LNABNDN, then LNCODE.
					String sql = "SELECT A._id AS _id,A.LNNAME AS LNNAME,B.CNT AS CNT FROM " +
							"(SELECT FLCODE,SUM(CNT) AS CNT FROM " +
					    	"(SELECT FLCODE,COUNT(FLCODE) AS CNT FROM FLCA_FTS " +
					        "WHERE ATYPE='1' AND FLNO='" + sQuery.replaceAll("[\\-]", ".") + "'  GROUP BY FLCODE " +
					        "UNION ALL " +
					        "SELECT FLCODE,COUNT(FLCODE) AS CNT FROM FLCA_FTS " +
					        "WHERE ATYPE='1' AND FLDATA MATCH '\"" + sQuery + "\"' GROUP BY FLCODE) " +
					    	"GROUP BY FLCODE) AS B " +
					    	"LEFT JOIN FLNAME AS A ON A.LSID=B.FLCODE " +
					    	"ORDER BY LNABNDN,LNCODE";
					myCursor = oSLS.getData(sql);
					
					// With zero rows no adapter is bound and the list stays empty; only the dialog
					// is dismissed.
					if(myCursor.getCount() > 0) {
						handler.sendEmptyMessage(2);
					}
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// On failure the error is logged and only the dialog is closed.
					Log.v("CalmenixBSL", e.getMessage(), e);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * Forwards ID, TITLE and KEYWORD to Flname_Tabs; KEYWORDPATTERN is not among the extras.
	 */
	private void jumpto(String sId, String sTitle) {
		Intent intent = new Intent();
		intent.setClass(this, Flname_Tabs.class);
		Bundle bundle = new Bundle();
		bundle.putString("ID", sId);
		bundle.putString("TITLE", sTitle);
		bundle.putString("KEYWORD", sKeyword);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Built on the main thread, so both messages run there. Message 1 closes the dialog and
	 * message 2 binds the cursor.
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
				// Only the LNNAME column is mapped to a row view.
				SimpleFlcaOfSearcherCursorAdapter adapter = new SimpleFlcaOfSearcherCursorAdapter(
								Searcher_tab_Flca_Count_List.this, R.layout.searcher_tab_flca_count_list_layout, myCursor,
								new String[] { "LNNAME" }, new int[] { R.id.Searcher_tvLnname_Id });
				lv.setAdapter(adapter);
				break;
			}

			super.handleMessage(msg);
		}
	};

	private void setTitleStatus(String sTitle) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		btnBookmarker = (Button) findViewById(R.id.Common_Title_Bookmark_Id);
		btnBookmarker.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		tvTitle.setText(sTitle);
	}
	
	/**
	 * Keywords made only of digits and hyphens pass through unchanged; for example, 184-1 stays
	 * 184-1 and the FLNO branch can compare it exactly. Anything else gets spaces around each
	 * character that is not an ASCII letter or digit, and then double spaces collapse and the ends
	 * are trimmed, so 民法 becomes "民 法". An empty keyword returns empty.
	 */
	private String appendSpace(String pKeyword) {
		String sCh = "";
		if (!pKeyword.matches("^[0-9\\-]+$")) { // 純數字或-不需加空白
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
		// 2 is the position of the search pair in both arrays, so the two arrays must stay in
		// matching order.
		setMenu(arrTextView, arrButton, 2);
	}
}
