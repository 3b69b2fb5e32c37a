/*
 * Shows one FCOURT row in detail and lets the user bookmark it into MyNotes. onCreate reads the
 * extras, opens both databases and calls runProc(1), which loads the row on a worker thread by
 * FDLINK when one was passed, otherwise by numeric _id. Handler message 2 runs setData on the UI
 * thread. setData fills the text views, highlights keyword matches, formats CDATE, builds the
 * bookmark insert in sSQL and wires the title bar. Confirming the bookmark button runs runProc(2):
 * it counts matching MyFolder rows and inserts only when the count is zero. Messages 3, 4 and 5
 * report added, duplicate and failed; message 1 closes the progress dialog.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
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

import tw.com.calmenix.db.MyNotes;
import tw.com.calmenix.db.SmallLawSQL;

public class Fcourt_Content extends ActivityWithMenu {
	/**
	 * myCursor holds the loaded row until setData closes it. myCursor2 holds the bookmark count
	 * and is replaced on each bookmark attempt.
	 */
	Cursor myCursor, myCursor2;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	MyNotes oMyNotes = null;

	String sId = "0";
	/**
	 * When non-empty at start, the row is looked up by this link. setData then sets it to the
	 * loaded row's FDLINK, so the duplicate check always uses the row on screen.
	 */
	String sFdlink = "";
	/**
	 * Holds the bookmark insert statement. It is empty until setData builds it, and the bookmark
	 * button only opens its dialog after that.
	 */
	String sSQL = "";
	String sTitle = "";
	Button btnBookmarker = null;
	TextView tvTitle = null;

	String sKeyword = "", sKeywordPattern = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.setContentView(R.layout.fcourt_content);

		context = this;

		// 取得從上頁資訊
		Bundle oBundle = this.getIntent().getExtras();
		// A missing key becomes an empty string.
		this.sId = (oBundle.get("ID") == null) ? "" : oBundle.get("ID")
				.toString();
		this.sTitle = (oBundle.get("TITLE") == null) ? "" : oBundle
				.get("TITLE").toString();
		this.sFdlink = (oBundle.get("FDLINK") == null) ? "" : oBundle
				.get("FDLINK").toString();
		this.sKeyword = (oBundle.get("KEYWORD") == null) ? "" : oBundle.get(
				"KEYWORD").toString();
		this.sKeywordPattern = (oBundle.get("KEYWORDPATTERN") == null) ? ""
				: oBundle.get("KEYWORDPATTERN").toString();

		// Both helpers must exist before runProc, because the worker thread uses them. The dialog
		// is shown first so the worker sees it as non-null and posts message 1.
		this.oSLS = new SmallLawSQL(this);
		this.oMyNotes = new MyNotes(this);
		this.showProgressDialog();
		this.runProc(1);
	}

	/**
	 * Closes both cursors and both helpers, then sets the helper fields to null.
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
				if (!oSLSDb.isOpen()) {
					this.oSLS.closeDatabase();
				}
			}
			this.oSLS.close();
			this.oSLS = null;
		}
		if ((this.myCursor2 != null) && !this.myCursor2.isClosed())
			this.myCursor2.close();
		// *************************** 資料庫 ***************************
		if (this.oMyNotes != null) {
			SQLiteDatabase oMyNotesDb = this.oMyNotes.getDatabase();
			if (oMyNotesDb != null) {
				if (!oMyNotesDb.isOpen()) {
					this.oMyNotes.closeDatabase();
				}
			}
			this.oMyNotes.close();
			this.oMyNotes = null;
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

	// ***********************************************************************************
	// 執行緒Thread標準寫法: 1.先new 2.再Override 3.再start
	private void runProc(final int iSwitch) {
		// The SQL runs on a worker thread. The thread touches no views; it posts message codes to
		// handler instead.
		new Thread() {
			@Override
			public void run() {
				try {
					switch (iSwitch) {
					case 1:
						// With no FDLINK, ID must parse as a long. An empty or non-numeric ID
						// throws, which is logged and closes the dialog.
						if (sFdlink.equals(""))
							myCursor = oSLS
									.getData("SELECT _id,FDLINK,CCONTENT,CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE,CFULL FROM FCOURT WHERE _id="
											+ Long.parseLong(sId));
						else
							myCursor = oSLS
									.getData("SELECT _id,FDLINK,CCONTENT,CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE,CFULL FROM FCOURT WHERE FDLINK='"
											+ sFdlink.replace("'", "''") + "'");
						
						// Message 2 is posted before the shared message 1, so the views are filled
						// before the dialog closes.
						handler.sendEmptyMessage(2); // 處理顯示在螢幕上的資訊
						break;
					// The count uses the same FDTYPE, DATA_TYPE, FDLINK and FDPARENT values that
					// sSQL inserts, so the same row can't be bookmarked twice.
					case 2:
						// 檢查書籤中是否已有相同FDLINK的記錄,有了就不能寫入
						if (myCursor2 != null) myCursor2.close();
						myCursor2 = oMyNotes
								.getData("SELECT COUNT(*) AS CNT FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='C' "
										+ "AND FDLINK='"
										+ sFdlink.replace("'", "''")
										+ "' AND FDPARENT='3'");

						// COUNT(*) always returns exactly one row, so moveToFirst always finds the
						// CNT value.
						myCursor2.moveToFirst();
						if (Integer
								.valueOf(
										myCursor2.getString(myCursor2
												.getColumnIndex("CNT")))
								.intValue() == 0) {
							// The boolean result of the insert chooses message 3 (added) or 5
							// (failed).
							if (oMyNotes.insert(sSQL)) {
								handler.sendEmptyMessage(3);
							} else {
								handler.sendEmptyMessage(5);
							}
						} else {
							handler.sendEmptyMessage(4);
						}
						break;
					}

					// 條件成立代表RunProc是從onCreate呼叫來的
					if (myProgressDialog != null)
						handler.sendEmptyMessage(1);
				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	/**
	 * The handler is created on the main thread, so setData and the alert dialogs run on the UI
	 * thread.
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
			case 2:
				setData();
				break;
			// Cases 3 to 5 only inform the user; their OK buttons just close the dialog.
			case 3:
				// 加入完成
				new AlertDialog.Builder(Fcourt_Content.this)
						.setMessage("加入完成")
						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// User clicked OK button
									}
								}).show();
				break;
			case 4:
				// 書籤中已有此筆資料
				new AlertDialog.Builder(Fcourt_Content.this)
						.setTitle("錯誤訊息")
						.setMessage("書籤中已有此筆資料")
						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// User clicked OK button
									}
								}).show();
				break;
			case 5:
				// 寫入失敗
				new AlertDialog.Builder(Fcourt_Content.this)
						.setTitle("加入失敗")
						.setMessage(
								"實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										// User clicked OK button
									}
								}).show();
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Called only from setData, after sTitle and sSQL are set, so the button and the title reflect
	 * the loaded row.
	 */
	private void setTitleStatus() {
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		this.btnBookmarker = (Button) this.findViewById(R.id.Common_Button_Id);
		// After the user confirms, runProc(2) runs the duplicate check and the insert off the UI
		// thread.
		this.btnBookmarker.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (sSQL != "") {
					// 確認是否要加入
					new AlertDialog.Builder(Fcourt_Content.this)
							.setTitle("確定加入書籤?")
							.setMessage("將此筆大法官解釋加入到您的司法解釋書籤中")
							.setPositiveButton("確認",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// User clicked OK button
											runProc(2);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// User cancelled the dialog
										}
									}).show();
				}
			}
		});
		this.tvTitle = (TextView) this.findViewById(R.id.Common_Title_Id);

		// The base class shows sTitle in the title view, together with the bookmark button.
		super.setTitle(this.tvTitle, this.btnBookmarker, this.sTitle);
	}

	/**
	 * setData reads the single loaded row, fills the views, then prepares the bookmark data before
	 * it wires the title bar.
	 */
	private void setData() {
		// Only the first row is read. The query must return at least one row, because getString on
		// an empty cursor throws.
		this.myCursor.moveToFirst();

		String sCISSUE = this.myCursor.getString(this.myCursor
				.getColumnIndex("CISSUE"));
		TextView tvPOINT_Content = (TextView) findViewById(R.id.Fcourt_tvPOINT_Content);
		// replaceAll treats sKeywordPattern as a regex and puts the literal keyword in place of
		// every match. A $ or \ in sKeyword is taken literally. For example, pattern
		// "a|b" with keyword "a" turns "ab" into two red "a".
		if (this.sKeyword.equals(""))
			tvPOINT_Content.setText(Html.fromHtml(sCISSUE.replace("\r", "")),
					BufferType.SPANNABLE);
		else
			tvPOINT_Content.setText(
					Html.fromHtml(sCISSUE.replace("\r", "").replaceAll(
							this.sKeywordPattern,
							"<font color='red'>" + Matcher.quoteReplacement(this.sKeyword) + "</font>")),
					BufferType.SPANNABLE);

		String sCCONTENT = this.myCursor.getString(this.myCursor
				.getColumnIndex("CCONTENT"));
		TextView tvCCONTENT_Content = (TextView) findViewById(R.id.Fcourt_tvCCONTENT_Content);
		// Html.fromHtml treats newlines as whitespace, so \n becomes <br> to keep the paragraph
		// breaks; \r is dropped first so CRLF yields one break.
		if (this.sKeyword.equals(""))
			tvCCONTENT_Content.setText(
					Html.fromHtml(sCCONTENT.replace("\r", "").replace("\n",
							"<br>")), BufferType.SPANNABLE);
		else
			tvCCONTENT_Content.setText(Html.fromHtml(sCCONTENT.replace("\r", "")
					.replace("\n", "<br>").replaceAll(this.sKeywordPattern,
							"<font color='red'>" + Matcher.quoteReplacement(this.sKeyword) + "</font>")),
					BufferType.SPANNABLE);

		TextView tvCCASE_Mix_Id = (TextView) findViewById(R.id.Fcourt_tvCCASE_Mix_Id);
		String sTITLE = this.myCursor.getString(this.myCursor
				.getColumnIndex("TITLE"));
		tvCCASE_Mix_Id.setText(
				Html.fromHtml("<b><font color='#000080'>" + sTITLE
						+ "</font></b>"), BufferType.SPANNABLE);

		// When no TITLE was passed, as on a lookup by FDLINK, the row's composed TITLE is used for
		// the title bar.
		this.sTitle = this.sTitle.equals("") ? this.myCursor.getString(this.myCursor
				.getColumnIndex("TITLE")) : this.sTitle;

		TextView tvCDATE_Id = (TextView) findViewById(R.id.Fcourt_tvCDATE_Id);
		tvCDATE_Id.setText(transDate(this.myCursor.getString(this.myCursor
				.getColumnIndex("CDATE"))));

		// Three section labels are coloured blue; the variable is reused only as a holder.
		tvCCONTENT_Content = (TextView) findViewById(R.id.Fcourt_tvCFULL_Id);
		tvCCONTENT_Content.setTextColor(Color.BLUE);

		tvCCONTENT_Content = (TextView) findViewById(R.id.Fcourt_tvCCONTENT_Id);
		tvCCONTENT_Content.setTextColor(Color.BLUE);

		tvCCONTENT_Content = (TextView) findViewById(R.id.Fcourt_tvPoint_Id);
		tvCCONTENT_Content.setTextColor(Color.BLUE);

		// 理由書整段部分
		String sCFULL = this.myCursor.getString(this.myCursor
				.getColumnIndex("CFULL"));
		LinearLayout llGroup = (LinearLayout) findViewById(R.id.Fcourt_Content_linearLayout_Cfull_Id);
		// A row with an empty CFULL hides the whole CFULL group.
		if (sCFULL.equals(""))
			llGroup.setVisibility(View.GONE);
		else {
			tvCCONTENT_Content = (TextView) findViewById(R.id.Fcourt_tvCFULL_Content);
			if (this.sKeyword.equals(""))
				tvCCONTENT_Content.setText(Html.fromHtml(sCFULL
						.replace("\r", "").replace("\n", "<br>")),
						BufferType.SPANNABLE);
			else
				tvCCONTENT_Content.setText(Html.fromHtml(sCFULL
						.replace("\r", "")
						.replace("\n", "<br>")
						.replaceAll(this.sKeywordPattern,
								"<font color='red'>" + Matcher.quoteReplacement(this.sKeyword)
										+ "</font>")), BufferType.SPANNABLE);
		}

		// Single quotes in FDLINK and CNO are doubled for the SQL literal. For example, CNO '748'
		// gives the FDNAME '大法官解釋-第748號' under FDPARENT '3'.
		this.sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT) "
				+ "values ('d','C','"
				+ this.myCursor.getString(this.myCursor.getColumnIndex("FDLINK")).replace("'", "''")
				+ "','大法官解釋-第"
				+ this.myCursor.getString(this.myCursor.getColumnIndex("CNO")).replace("'", "''")
				+ "號','3')";

		this.sFdlink = this.myCursor.getString(this.myCursor.getColumnIndex("FDLINK"));
		// setTitleStatus must run after sSQL and sTitle are set, because the button and the title
		// depend on them.
		this.setTitleStatus();

		// The cursor is closed once read, so onDestroy's isClosed check skips it.
		this.myCursor.close();
	}

	// 西元轉民國
	private String transDate(String date) {
		
		// The first four characters are the year and the rest is month and day. For example,
		// "20150301" gives 2015-1911=104, so "民國104年03月01日". A non-numeric year throws
		// NumberFormatException.
		String sYYYY = String.valueOf(Integer.parseInt(date.substring(0, 4))-1911);
		String sMM = date.substring(4, 6);
		String sDD = date.substring(6);
		return "民國" + sYYYY + "年" + sMM + "月" + sDD + "日";
	}

}
