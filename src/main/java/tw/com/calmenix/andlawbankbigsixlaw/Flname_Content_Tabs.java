/*
 * Shows one law article in a single tab whose indicator is hidden, and lets the user bookmark that
 * article from the custom title bar. onCreate reads the ID, PARENTID, KEYWORD, KEYWORDPATTERN and
 * FDLINK extras, opens the article and bookmark databases, and wires the title bar. getData then
 * looks the article up by parent and article ids or by FDLINK, builds the bookmark INSERT, fills
 * in ids that were not passed and builds the tab. Bookmarking runs on a worker thread, which
 * checks MyFolder for duplicates and posts a result code to the handler, and the handler shows a
 * dialog on the UI thread.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import tw.com.calmenix.db.MyNotes;
import tw.com.calmenix.db.SmallLawSQL;

/**
 * 法條選單
 */
public class Flname_Content_Tabs extends TabActivity {

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Used by the bookmark worker thread for the duplicate count; myCursor2 holds the article
	 * lookup. onDestroy closes either one if it is still open.
	 */
	Cursor myCursor;
	Cursor myCursor2;
	Button btnBookmarker = null;
	TextView tvTitle = null;

	String sId = "0";
	String sParentId = "0";
	/**
	 * Bookmark INSERT statement built by getData. The click check compares it with the empty
	 * literal by reference, so the button only prompts once getData has assigned a built string.
	 */
	String sSQL = "";
	String sLsid = "";
	String sFlno = "";
	String sTitle = "";

	String sFdlink = "";
	String sKeyword = "";
	String sKeywordPattern = "";

	String sFcourtCount = "0";

	SmallLawSQL oSLS = null;
	MyNotes oMyNotes = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) { // Store the current
		// tab index.
		super.onSaveInstanceState(outState);
		// tabHost is set only in setTab, which never runs if getData returns early on a null
		// cursor.
		if (tabHost != null)
			outState.putInt("CurrentTab", tabHost.getCurrentTab());
	}

	/**
	 * Tab index restored from the saved state and applied when setTab builds the tab.
	 */
	int iCurrentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			iCurrentTab = savedInstanceState.getInt("CurrentTab");
		}

		// Must come before setContentView; setTitleStatus later calls setFeatureInt on this
		// feature.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flname_content_tabs);

		Bundle b = this.getIntent().getExtras();
		// Missing extras become "", which getData treats as "not supplied" (for example, ID and
		// PARENTID are absent when FDLINK is given).
		sId = (b.get("ID") == null ? "" : b.get("ID").toString());
		sParentId = (b.get("PARENTID") == null ? "" : b.get("PARENTID")
				.toString());
		sKeyword = (b.get("KEYWORD") == null ? "" : b.get("KEYWORD").toString());
		sKeywordPattern = (b.get("KEYWORDPATTERN") == null ? "" : b.get(
				"KEYWORDPATTERN").toString());
		sFdlink = (b.get("FDLINK") == null ? "" : b.get("FDLINK").toString());

		sTitle = "法條內容"; // 設定頁面主標題

		oMyNotes = new MyNotes(this); // 提前開啟書籤資料庫
		oSLS = new SmallLawSQL(this); // 提前開啟法條資料庫

		setTitleStatus(sTitle); // 設定各標籤主標題

		getData(); // 取得資料

	}

	private void getData() {

		String sQuery = "";

		// With no FDLINK, the row is found by law id plus article id. Otherwise it is found by
		// FDLINK alone, and that query also returns FLCAID so the article id can be recovered.
		if (sFdlink.equals("")) { // 從flnames來的參數，則取得其FDLINK
			// Single quotes are doubled so an id such as 12'3 becomes '12''3' inside the literal.
			sQuery = "SELECT A._id AS _id,A.LSID AS LSID,A.LNNAME AS LNNAME,B.FLNO AS FLNO,B.FDLINK AS FDLINK FROM FLNAME AS A LEFT JOIN FLCA AS B ON A.LSID=B.FLCODE WHERE A._id='"
					+ sParentId.replace("'", "''") + "' AND B._id='"
					+ sId.replace("'", "''") + "'";
		} else { // 從搜尋頁來的參數，已有FDLINK
			sQuery = "SELECT A._id AS _id,A.LSID AS LSID,A.LNNAME AS LNNAME,B.FLNO AS FLNO,B.FDLINK AS FDLINK,B._id AS FLCAID FROM FLNAME AS A LEFT JOIN FLCA AS B ON A.LSID=B.FLCODE WHERE B.FDLINK='"
					+ sFdlink.replace("'", "''") + "'";
		}

		myCursor2 = oSLS.getData(sQuery);

		// Leaves sSQL empty and adds no tab, so the bookmark button stays inert.
		if (myCursor2 == null) {
			return;
		}

		// Only the first matching row is used.
		myCursor2.moveToFirst();

		// The bookmark name joins the law name and article number; for example LNNAME 民法 with FLNO
		// 184 gives 民法-第184條, filed under FDPARENT '2'.
		String sLink = myCursor2.getString(myCursor2
				.getColumnIndex("FDLINK"));
		String sLnname = myCursor2.getString(myCursor2
				.getColumnIndex("LNNAME"));

		// 單引號需跳脫，避免破壞SQL字串
		sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT) values ('d','LA','"
				+ String.valueOf(sLink).replace("'", "''")
				+ "','"
				+ String.valueOf(sLnname).replace("'", "''")
				+ "-"
				+ "第"
				+ myCursor2.getString(myCursor2.getColumnIndex("FLNO"))
				+ "條" + "','2')";

		if (sId.equals("")) { // 從搜尋頁跳來的,則顯示第一筆法條內容
			sId = myCursor2.getString(myCursor2.getColumnIndex("FLCAID"));
		}

		if (sParentId.equals("")) { // 從搜尋頁跳來的,則顯示所屬的法規ID
			sParentId = myCursor2.getString(myCursor2.getColumnIndex("_id"));
		}

		// Taken from the row so the duplicate check in runProc uses the stored link even when the
		// screen was opened by ids.
		sFdlink = myCursor2.getString(myCursor2.getColumnIndex("FDLINK")); // 法條的FDLINK值
		sLsid = myCursor2.getString(myCursor2.getColumnIndex("LSID")); // 法條所屬類別

		sFlno = myCursor2.getString(myCursor2.getColumnIndex("FLNO"));
		myCursor2.close();

		setTab();
	}

	/**
	 * Closes both cursors and both database helpers, then nulls the helpers.
	 */
	protected void onDestroy() {

		if (myCursor != null) {
			if (!myCursor.isClosed()) {
				myCursor.close();
			}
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

		if (myCursor2 != null) {
			if (!myCursor2.isClosed()) {
				myCursor2.close();
			}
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

	TabHost tabHost = null;

	/** 設定顯示的標籤頁 **/
	private void setTab() {
		Resources res = getResources(); // Resource object to get Drawables

		tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		Bundle b = new Bundle();
		b.putString("ID", sId);
		b.putString("PARENTID", sParentId);

		intent = new Intent().setClass(this, Flname_Content.class);
		b.putString("KEYWORD", sKeyword);
		b.putString("KEYWORDPATTERN", sKeywordPattern);
		intent.putExtras(b);
		spec = tabHost.newTabSpec("flnameContent").setIndicator("法條內容")
				.setContent(intent);
		tabHost.addTab(spec);

		// A height of zero hides the only tab indicator, so the article content fills the tab
		// area.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 0;

		if (iCurrentTab != 0) {
			tabHost.setCurrentTab(iCurrentTab);
		} else {
			tabHost.setCurrentTab(0);
		}
	}

	private void setTitleStatus(String sTitle) {
		Window w = getWindow();
		w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		btnBookmarker = (Button) findViewById(R.id.Common_Bookmarker_Id);
		btnBookmarker.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reference comparison against the initial empty literal; see sSQL.
				if (sSQL != "") {
					new AlertDialog.Builder(Flname_Content_Tabs.this)
							.setTitle("確定加入書籤?")
							.setMessage("將此筆法條加入到您的法條書籤中")
							.setPositiveButton("確認",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											runProc(1); // 執行加入書籤的動作
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).show();
				}

			}
		});

		btnBookmarker.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		tvTitle.setText(sTitle);
	}

	/**
	 * Worker thread for database work. Only iSwitch 1 (add bookmark) is handled: it counts
	 * matching bookmarks, then sends 3 after a successful insert, 5 after a failed insert, or 4
	 * when one already exists. Any exception is only logged and no dialog appears.
	 */
	private void runProc(final int iSwitch) {
		new Thread() {
			public void run() {
				try {

					if (iSwitch == 1) {
						// 若書籤中已有相同資料,則停止並顯示提醒訊息
						myCursor = oMyNotes
								.getData("SELECT COUNT(*) AS CNT FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='LA' AND FDLINK='"
										+ String.valueOf(sFdlink).replace("'", "''") + "' AND FDPARENT='2'");
						myCursor.moveToFirst();
						// CNT is read as a string and parsed, so the count 0 unboxes to compare
						// equal to 0.
						Integer res = Integer.valueOf(myCursor
								.getString(myCursor.getColumnIndex("CNT")));
						myCursor.close();

						if (res == 0) {
							if (oMyNotes.insert(sSQL))
								handler.sendEmptyMessage(3);
							else
								handler.sendEmptyMessage(5);
						} else
							handler.sendEmptyMessage(4);
					}

				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * Created on the UI thread, so these dialogs run there even though the worker thread sends the
	 * codes. Code 2 rebuilds the tab; codes 3, 4 and 5 are the bookmark results from runProc.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				setTab();
				break;
			case 3:
				new AlertDialog.Builder(Flname_Content_Tabs.this).setMessage(
						"加入完成").setPositiveButton("確認",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				break;
			case 4:
				new AlertDialog.Builder(Flname_Content_Tabs.this).setTitle(
						"錯誤訊息").setMessage("書籤中已有此筆資料").setPositiveButton("確認",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				break;
			case 5:
				new AlertDialog.Builder(Flname_Content_Tabs.this).setTitle(
						"加入失敗").setMessage(
						"實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝").setPositiveButton(
						"確認", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
