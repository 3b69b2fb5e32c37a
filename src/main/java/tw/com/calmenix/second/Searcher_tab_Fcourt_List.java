/*
 * Shows court decisions that match a keyword handed over in the launching Intent. onCreate reads
 * the KEYWORD and KEYWORDPATTERN extras, builds the custom title and the menu, shows a progress
 * dialog and calls runProc, which queries SmallLawSQL on a new thread. The worker thread touches
 * no views. It posts message 2 to bind the result cursor to the list, then message 1 to close the
 * dialog, and the handler runs both on the main thread in that order. Tapping a row opens
 * Fcourt_Content with that row's id and title plus both keyword strings.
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

import tw.com.calmenix.Adapter.SimpleFCourtCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Searcher_tab_Fcourt_List extends ActivityWithMenu {
	
	/**
	 * Result cursor that several places share: the worker thread writes it, the handler binds it,
	 * the row click listener reassigns it and onDestroy closes it.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	
	//UI物件
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;

	// 由其他地方傳入的資料
	String sLsid = "";
	String sFlno = "";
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

		// 從前一個activity接收資料
		Bundle extras = this.getIntent().getExtras();
		// A missing extra becomes an empty string, so later code never sees a null keyword.
		// getExtras returns null when the Intent carries no extras, so the caller must supply at
		// least one.
		sKeyword = extras.get("KEYWORD") == null ? "" : extras.get("KEYWORD")
				.toString();
		sKeywordPattern = extras.get("KEYWORDPATTERN") == null ? "" : extras
				.get("KEYWORDPATTERN").toString();

		// Must run before setContentView, because Android rejects window features requested after
		// the content is set, and setTitleStatus relies on this request.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_fcourt);
		// context is inherited from ActivityWithMenu and is set before setMenu runs.
		context = this;

		setTitleStatus(sKeyword);

		setMenu();

		lv = (ListView) findViewById(R.id.Fcourt_list_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent,
					View v, int position, long id) {
				// The adapter item at the tapped position is read as a Cursor, and its _id, TITLE
				// and FDLINK columns feed jumpto. TITLE is the alias built in the query.
				myCursor = ((Cursor) lv.getAdapter().getItem(position));
				jumpto(
						myCursor.getString(myCursor.getColumnIndex("_id")),
						myCursor.getString(myCursor
								.getColumnIndex("TITLE")),
						myCursor.getString(myCursor.getColumnIndex("FDLINK")));
			}
		});

		oSLS = new SmallLawSQL(this);

		// The dialog is created before the thread starts, so the worker finds it non-null and asks
		// for it to be dismissed.
		showProgressDialog();
		runProc(1);
	}

	@Override
	protected void onDestroy() {
		// Releases the result cursor first and then the SmallLawSQL helper, and sets the helper to
		// null so no later call reuses it.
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

	/**
	 * iSwitch selects the query. Only 1 runs one; any other value runs no query but still posts
	 * both messages.
	 */
	private void runProc(final int iSwitch) {
		new Thread() {
			public void run() {
				try {
					if (iSwitch == 1) {
						// 單引號需跳脫才能放入SQL字串
						String sQuery = appendSpace(sKeyword).replace("'", "''");
						// UNION merges two sources and drops rows found by both. One source is
						// rows whose FDLINK appears in a full-text phrase match on CFULL; the
						// other is rows whose CNO equals the keyword exactly. Double quotes become
						// spaces only inside the MATCH phrase, so they cannot close it. TITLE
						// joins CCASE, 字第, CNO and 號; for example, CCASE X and CNO 12 give X字第12號.
						// The newest CDATE comes first, with ties broken by CNO descending.
						myCursor = oSLS.getData("SELECT * FROM (SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE " +
								"FROM FCOURT WHERE FDLINK in (SELECT FDLINK FROM FCOURT_FTS WHERE CFULL MATCH '\"" + sQuery.replace("\"", " ") + "\"') " +
								"UNION SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE FROM FCOURT WHERE CNO='" + sQuery + "') " +
								"ORDER BY CDATE DESC,CNO DESC");
					}

					// Message 2 is queued before message 1, so the list is bound before the dialog
					// closes.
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
	 * ID, TITLE, KEYWORD and KEYWORDPATTERN are the extras Fcourt_Content receives.
	 */
	private void jumpto(String sId, String sTitle, String sFdlink) {
		Intent intent = new Intent();
		intent.setClass(Searcher_tab_Fcourt_List.this, Fcourt_Content.class);
		Bundle bundle = new Bundle();
		bundle.putString("ID", sId);
		bundle.putString("TITLE", sTitle);
		bundle.putString("KEYWORD", sKeyword);
		bundle.putString("KEYWORDPATTERN", sKeywordPattern);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * This Handler is built during construction on the main thread, so its messages run there.
	 * Message 1 dismisses the dialog and message 2 binds the cursor.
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
				// Maps CISSUE, TITLE and CDATE to the three row views and also passes both keyword
				// strings to the adapter.
				SimpleFCourtCursorAdapter adapter = new SimpleFCourtCursorAdapter(
						Searcher_tab_Fcourt_List.this, R.layout.fcourt_list_content, myCursor,
						new String[] { "CISSUE","TITLE","CDATE" }, new int[] {
								R.id.Fcourt_tvCISSUE_Id, R.id.Fcourt_tvCCASE_Mix_Id, R.id.Fcourt_tvCDATE_Id }, sKeyword, sKeywordPattern);
				lv.setAdapter(adapter);
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Needs the FEATURE_CUSTOM_TITLE request from onCreate and a content view already set. It
	 * hides the title layout's bookmark button and shows sTitle as the title text.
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
	 * Puts spaces around every character that is not an ASCII letter or digit, unless the keyword
	 * is only digits and hyphens, in which case it is returned unchanged. For example, 民法123
	 * becomes " 民  法 123"; the double space collapses to one and trimming gives "民 法 123". An
	 * empty keyword fails the + pattern and comes back empty.
	 */
	private String appendSpace(String pKeyword) {
		String sCh = "";
		if (!pKeyword.matches("^[0-9\\-]+$")) { // 純數字或-不需加空白
			if ((pKeyword == null) || (pKeyword != null && pKeyword.equals(""))) {
				sCh = pKeyword;
			} else {
				int iPos = 0;
				while (iPos < pKeyword.length()) {
					// Two neighbouring wrapped characters produce two spaces between them, and
					// this collapses them to one.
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
		// 2 is the index of the search pair (tvMainmenuSearch, img_mainmenu_search) in both
		// arrays, so the two arrays must keep the same order.
		setMenu(arrTextView, arrButton, 2);
	}
}
