/*
 * Displays one law article, read from FLNAME joined to FLCA (LSID = FLCODE) using the PARENTID and
 * ID extras. onCreate reads the extras, opens SmallLawSQL, shows a progress dialog and calls
 * runProc(1). That thread queries, posts message 2 so setData fills the views on the UI thread,
 * and posts message 1 to dismiss the dialog. setData shows the law name, an amendment description
 * with a Minguo-year date, a notice memo while its date is still ahead, the article number, and
 * the article text with keyword matches shown in red. It then stores a bookmark INSERT statement
 * in sSQL and the FDLINK value. The handler also has messages 3–5, which show the bookmark result
 * dialogs.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.calmenix.db.SmallLawSQL;

public class Flname_Content extends ActivityWithMenu {

	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	/**
	 * Empty until setData builds the MyFolder INSERT statement; the bookmark click handler looks
	 * at it before showing its confirmation.
	 */
	String sSQL = "";
	String sId = "0";
	String sParentId = "0";
	String sFdlink = "";
	String sKeyword = "";
	/**
	 * A regular expression given to replaceAll. Each match is replaced by sKeyword wrapped in red
	 * font, so the displayed text is sKeyword, not the matched text.
	 */
	String sKeywordPattern = "";
	Button btnBookmarker = null;
	TextView tvTitle = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flname_content);
		this.context = Flname_Content.this;

		Bundle extras = getIntent().getExtras();
		// ID and PARENTID are required, and toString on a missing extra throws here. KEYWORD and
		// KEYWORDPATTERN fall back to "".
		sId = extras.get("ID").toString();
		sParentId = extras.get("PARENTID").toString();
		sKeyword = (extras.get("KEYWORD") == null ? "" : extras.get("KEYWORD")
				.toString());
		sKeywordPattern = (extras.get("KEYWORDPATTERN") == null ? "" : extras
				.get("KEYWORDPATTERN").toString());

		oSLS = new SmallLawSQL(Flname_Content.this);

		this.showProgressDialog();
		// Switch value 1 is the only branch in runProc that queries.
		this.runProc(1);

	}

	@Override
	protected void onDestroy() {
		if (myCursor != null && !myCursor.isClosed())
			myCursor.close();
		if (oSLS != null) {
			SQLiteDatabase oDB = oSLS.getDatabase();
			if (oDB != null && oDB.isOpen() != true)
				oSLS.closeDatabase();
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
	 * 啟動執行緒
	 * 
	 */
	private void runProc(final int iSwitch) {

		// 使用build in 的Thread Class
		Thread oThread = new Thread() {

			public void run() {
				String sSql;

				try {
					if (iSwitch == 1) {

						// only numeric ids are placed into the statement
						sSql = "SELECT A._id AS _id,A.LSID AS LSID,A.LNNAME AS LNNAME,A.LNABNDN AS LNABNDN,A.LNODATE AS LNODATE,A.LNNDATE AS LNNDATE,A.VALIDDATE AS VALIDDATE,A.VALIDMEMO AS VALIDMEMO,A.FOREWORD AS FOREWORD,A.LNDEFINE AS LNDEFINE,B.FLNO1 AS FLNO1,B.FLNO AS FLNO,B.ATYPE AS ATYPE,B.LCAHRCODE AS LCAHRCODE,B.FLDESC AS FLDESC,B.FLDATA AS FLDATA, B.FDLINK AS FDLINK FROM FLNAME AS A LEFT JOIN FLCA AS B ON A.LSID=B.FLCODE WHERE A._id="
								+ (sParentId.matches("\\d+") ? sParentId : "-1")
								+ " AND B._id=" + (sId.matches("\\d+") ? sId : "-1");
						myCursor = oSLS.getData(sSql);

						// The cursor is not moved here; setData calls moveToFirst before reading.
						if (myCursor != null && myCursor.getCount() > 0)
							handler.sendEmptyMessage(2);

					}
					// Sent for every switch value once the work finishes without an exception. An
					// exception is only logged, so the dialog stays open.
					if (myProgressDialog != null)
						handler.sendEmptyMessage(1);

				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
				}
			}
		};
		oThread.start();
	}

	/**
	 * Runs on the UI thread. Message 1 dismisses the dialog, 2 fills the views, and 3, 4 and 5
	 * show the bookmark result messages (added, already present, write failed) with an OK button
	 * that only closes them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (myProgressDialog != null)
					dismissProgressDialog();
				break;
			case 2:
				setData();
				break;
			case 3:
				new AlertDialog.Builder(Flname_Content.this)
						.setMessage("加入完成")
						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
				break;
			case 4:

				new AlertDialog.Builder(Flname_Content.this)
						.setTitle("錯誤訊息")
						.setMessage("書籤中已有此筆資料")
						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();

				break;
			case 5:

				new AlertDialog.Builder(Flname_Content.this)
						.setTitle("加入失敗")
						.setMessage("實在很抱歉!!\r\n寫入書籤作業失敗\r\n請連絡程式開發者,尋求協助,謝謝")
						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
				break;

			}
			super.handleMessage(msg);
		}
	};

	private void setTitleStatus() {
		// ---for custom title---
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		btnBookmarker = (Button) findViewById(R.id.Common_Title_btnBookmark_Id);

		// Asks for confirmation; on OK it calls runProc(2), and the cancel button only closes the
		// dialog.
		btnBookmarker.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (sSQL != "")

					new AlertDialog.Builder(Flname_Content.this).setTitle("確定加入書籤?")
							.setMessage("將此筆法條加入到您的法條書籤中")
							.setPositiveButton("確認",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											runProc(2);
										}
									}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
			}
		});

		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		// --- Title 內容設置(btnBookmarker,tvTitle,Title Text)---

		super.setTitle(tvTitle, btnBookmarker, "法條內容");

	}

	private void setData() {

		try {
			// A fresh query cursor sits before the first row, so it must be moved before any
			// getString.
			myCursor.moveToFirst();

			TextView tvLnname = (TextView) findViewById(R.id.Flname_tvLnname_Id);
			tvLnname.setText(Html.fromHtml(
					"<b>"
							+ myCursor.getString(myCursor
									.getColumnIndex("LNNAME"))
							+ "</b>"), TextView.BufferType.SPANNABLE);

			String sAbolutionDescription = "";

			// -- 法規最後異動日期
			if (myCursor.getString(
					myCursor.getColumnIndex("LNABNDN")).equals(
					"*"))
				sAbolutionDescription = context
						.getString(R.string.FLNAME_LNNDATE_Des3);
			else {
				if (myCursor.getString(
						myCursor.getColumnIndex("LNNDATE"))
						.equals(myCursor.getString(myCursor
								.getColumnIndex("LNODATE"))))
					sAbolutionDescription = context
							.getString(R.string.FLNAME_LNNDATE_Des1);
				else
					sAbolutionDescription = context
							.getString(R.string.FLNAME_LNNDATE_Des2);
			}

			TextView tvLnndate = (TextView) findViewById(R.id.Flname_tvLnndate_Id);
			tvLnndate.setText(sAbolutionDescription
					+ transDate(myCursor.getString(myCursor
							.getColumnIndex("LNNDATE"))));

			// -- 公告資料
			String sValidMemo = "";
			// Both today and VALIDDATE (spaces removed) are yyyyMMdd integers, so numeric order is
			// calendar order. The memo is kept only while today is earlier. A VALIDDATE that is
			// not a number throws, and the catch below ends the view filling.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			if (!myCursor.getString(
					myCursor.getColumnIndex("VALIDDATE"))
					.equals("")) {

				String sValidDate = myCursor.getString(
						myCursor.getColumnIndex("VALIDDATE"))
						.replace(" ", "");
				if (Integer.valueOf(sdf.format(new Date())) < Integer
						.valueOf(sValidDate))
					sValidMemo = myCursor.getString(
							myCursor.getColumnIndex("VALIDMEMO"))
							.replace("\r", "");
			}

			TextView tvForeword = (TextView) findViewById(R.id.Flname_tvForeword_Id);
			// With no current memo the foreword view is hidden entirely instead of showing blank
			// space.
			if (sValidMemo.equals(""))
				tvForeword.setVisibility(View.GONE);
			else
				tvForeword.setText(
						Html.fromHtml("<b>" + sValidMemo + "</b>"),
								TextView.BufferType.SPANNABLE);

			// -- 法條條號(第1條)
			TextView tvFno = (TextView) findViewById(R.id.Flname_tvFno_Id);
			// LNDEFINE "*" shows FLNO1 as it is; otherwise FLNO1 is wrapped in the "第 … 條"
			// article-number form.
			if (myCursor.getString(
					myCursor.getColumnIndex("LNDEFINE")).equals(
					"*"))
				tvFno.setText(Html.fromHtml(
						"<b><u> "
								+ myCursor
										.getString(myCursor
												.getColumnIndex("FLNO1"))
								+ " </u></b>"), TextView.BufferType.SPANNABLE);
			else
				tvFno.setText(Html.fromHtml(
						"<b><u>"
								+ "第 "
								+ myCursor
										.getString(myCursor
												.getColumnIndex("FLNO1"))
								+ " 條</u></b>"), TextView.BufferType.SPANNABLE);

			// -- 法條內容
			TextView tvFldata = (TextView) findViewById(R.id.Flname_tvFldata_Des);

			// Without a keyword the text is shown plain. With one, newlines become <br>, because
			// Html.fromHtml would otherwise fold them into spaces.
			if (sKeyword.equals(""))
				tvFldata.setText(myCursor.getString(
						myCursor.getColumnIndex("FLDATA"))
						.replace("\r", ""));
			else
				tvFldata.setText(
						Html.fromHtml(
								myCursor.getString(
										myCursor.getColumnIndex("FLDATA"))
										.replace("\r", "").replace("\n", "<br>")
										.replaceAll(sKeywordPattern,
												"<font color='red'>" + sKeyword
														+ "</font>")),
								TextView.BufferType.SPANNABLE);

		} catch (Exception e) {
			Log.v("CalmenixBSL", e.getMessage(), e);
		}
		// Built after the try from the same first row. It inserts FDTYPE 'd', DATA_TYPE 'LA',
		// FDPARENT '2', the FDLINK, and a name made of LNNAME, "-第", FLNO and "條". The values are
		// concatenated into the SQL text.
		sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT) values ('d','LA','"
				+ myCursor.getString(myCursor.getColumnIndex("FDLINK"))
				+ "','"
				+ myCursor.getString(myCursor.getColumnIndex("LNNAME"))
				+ "-第"
				+ myCursor.getString(myCursor.getColumnIndex("FLNO"))
				+ "條','2')";
		sFdlink = myCursor.getString(myCursor.getColumnIndex("FDLINK"));

	}

	private String transDate(String sDate) {
		// Expects at least eight characters in yyyyMMdd form. The first four digits minus 1911
		// give the Minguo year; for example 2011 gives 100. Characters 4–5 become the month and
		// the rest become the day, with any leading zeros kept.
		Integer iTaiwanDate = (Integer.valueOf(sDate.substring(0, 4)) - 1911);
		return "民國" + String.valueOf(iTaiwanDate) + "年"
				+ sDate.substring(4, 6) + "月" + sDate.substring(6) + "日";
	}

}
