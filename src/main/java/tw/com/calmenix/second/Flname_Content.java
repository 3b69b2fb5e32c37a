/*
 * Shows one law article with its law name, amendment line, optional foreword, article number and
 * body text. ID (article) and PARENTID (law) are required extras; KEYWORD and KEYWORDPATTERN are
 * optional and turn on highlighting. A background thread joins FLNAME with FLCA for that pair and
 * posts message 2, which runs setData on the UI thread, then message 1 to close the progress
 * dialog. setData also builds the MyFolder insert kept in sSQL. The bookmark button in
 * setTitleStatus shows a confirm dialog only while sSQL is non-empty, and confirming calls
 * runProc(2). Messages 3 to 5 show the bookmark result dialogs.
 */
package tw.com.calmenix.second;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.widget.TextView.BufferType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname_Content extends ActivityWithMenu {
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	String sSQL = "";
	String sId = "0";// 項次ID
	String sParentId = "0";
	String sFdlink = "";
	String sKeyword = "";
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
		setContentView(R.layout.second_flname_content);
		context = this;
		Bundle bunde = this.getIntent().getExtras();
		// toString() is called directly, so both ID and PARENTID must be present or onCreate
		// throws.
		sId = bunde.get("ID").toString();
		sParentId = bunde.get("PARENTID").toString();
		sKeyword = bunde.get("KEYWORD") == null ? "" : bunde.get("KEYWORD")
				.toString();
		sKeywordPattern = bunde.get("KEYWORDPATTERN") == null ? "" : bunde.get(
				"KEYWORDPATTERN").toString();

		oSLS = new SmallLawSQL(this);
		showProgressDialog();
		runProc(1);
	}

	@Override
	protected void onDestroy() {
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
		if (oSLS != null) {
			SQLiteDatabase oSQ = oSLS.getDatabase();
			if (oSQ != null && oSQ.isOpen()) {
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
	 * nOpt selects the work: only 1 runs the article query, and any other value just sends the
	 * dismiss message.
	 */
	private void runProc(final int nOpt) {

		new Thread() {
			@Override
			public void run() {

				String sql = "";
				try {
					if (nOpt == 1) {
						// The FLNAME row A is picked by sParentId and joined to the FLCA row B
						// whose FLCODE equals A.LSID. The B._id condition in WHERE keeps only the
						// row for sId. Both ids are escaped as quoted SQL literals.
						sql = "SELECT A._id AS _id,A.LSID AS LSID,"
								+ "A.LNNAME AS LNNAME,"
								+ "A.LNABNDN AS LNABNDN,"
								+ "A.LNODATE AS LNODATE,"
								+ "A.LNNDATE AS LNNDATE,"
								+ "A.VALIDDATE AS VALIDDATE,"
								+ "A.VALIDMEMO AS VALIDMEMO,"
								+ "A.FOREWORD AS FOREWORD,"
								+ "A.LNDEFINE AS LNDEFINE,"
								+ "B.FLNO1 AS FLNO1,B.FLNO AS FLNO,"
								+ "B.ATYPE AS ATYPE,"
								+ "B.LCAHRCODE AS LCAHRCODE,"
								+ "B.FLDESC AS FLDESC,"
								+ "B.FLDATA AS FLDATA, "
								+ "B.FDLINK AS FDLINK "
								+ "FROM FLNAME AS A LEFT JOIN FLCA AS B ON A.LSID=B.FLCODE WHERE A._id="
								+ DatabaseUtils.sqlEscapeString(sParentId) + "" + " AND B._id="
								+ DatabaseUtils.sqlEscapeString(sId);
						myCursor = oSLS.getData(sql);
						// setData is requested only when a row came back; the dialog is closed
						// either way.
						if (myCursor != null && myCursor.getCount() > 0) {
							handler.sendEmptyMessage(2);
						}
					}
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception ex) {
					Log.v("CalmenixBSL", ex.getMessage(), ex);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}

			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: {
				if (myProgressDialog != null) {
					dismissProgressDialog();
				}
				break;
			}
			case 2: {
				setData();
				break;
			}
			case 3: {
				new AlertDialog.Builder(Flname_Content.this)
						.setMessage("加入完成")
						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

				break;
			}
			case 4: {
				new AlertDialog.Builder(Flname_Content.this)
						.setTitle("錯誤訊息")
						.setMessage("書籤中已有此筆資料")

						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				break;

			}
			case 5: {
				new AlertDialog.Builder(Flname_Content.this)
						.setTitle("加入失敗")
						.setMessage(
								"實在很抱歉!!"
										+ "\r\n寫入書籤作業失敗"
										+ "\r\n請連絡程式開發者,尋求協助,謝謝")
						.setPositiveButton("確認",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				break;
			}
			}

			super.handleMessage(msg);
		}
	};

	private void setTitleStatus() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// 取得控制項
		btnBookmarker = (Button) findViewById(R.id.Common_BookMark_Id);
		btnBookmarker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sSQL is filled only at the end of setData, so the bookmark confirm dialog
				// appears only after an article has been shown.
				if (sSQL != "") {
					new AlertDialog.Builder(Flname_Content.this)
							.setTitle("確定加入書籤?")
							.setMessage("將此筆法條加入到您的法條書籤中")
							.setPositiveButton("確認",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											runProc(2);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();

				}
			}

		});
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		// 設定Title
		super.setTitle(tvTitle, btnBookmarker, "法條內容");
	}

	private void setData() {
		String sLnname = "", sValidmemo = "", sDefine_no = "", sContent = "";
		try {
			myCursor.moveToFirst();

			TextView tvLnname = (TextView) findViewById(R.id.Flname_tvLnname_Id);
			sLnname = myCursor.getString(myCursor.getColumnIndex("LNNAME"));
			tvLnname.setText(Html.fromHtml("<b>" + sLnname + "</b>"),
					BufferType.SPANNABLE);

			String sLnndate = "";
			// An LNABNDN of "*" uses the Des3 label. Otherwise the label is Des1 when LNNDATE
			// equals LNODATE and Des2 when they differ. The converted LNNDATE is then appended to
			// the label.
			if (myCursor.getString(myCursor.getColumnIndex("LNABNDN")).equals(
					"*")) {
				sLnndate = context.getString(R.string.FLNAME_LNNDATE_Des3);
			} else {
				if (myCursor.getString(myCursor.getColumnIndex("LNNDATE"))
						.equals(myCursor
								.getString(myCursor.getColumnIndex("LNODATE")))) {
					sLnndate = context.getString(R.string.FLNAME_LNNDATE_Des1);
				} else {
					sLnndate = context.getString(R.string.FLNAME_LNNDATE_Des2);
				}
			}
			final TextView tvLnndate = (TextView) findViewById(R.id.Flname_tvLnndate_Id);
			sLnndate += transDate(myCursor.getString(myCursor
					.getColumnIndex("LNNDATE")));
			tvLnndate.setText(sLnndate);

			// 判斷是否有前言
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			if (!myCursor.getString(myCursor.getColumnIndex("VALIDDATE")).equals("")) {
				// Fixed-width yyyyMMdd integers compare in calendar order, so the memo is shown
				// only while today is before VALIDDATE. Spaces are removed first because
				// Integer.valueOf rejects them.
				int nSysdate = Integer.valueOf(df.format(new Date()));
				int nValiddate = Integer.valueOf(myCursor.getString(
						myCursor.getColumnIndex("VALIDDATE")).replace(" ", ""));

				if (nSysdate < nValiddate) {
					sValidmemo = myCursor.getString(
							myCursor.getColumnIndex("VALIDMEMO")).replace("\r",
							"");
				}
			} else {
				sValidmemo = "";
			}
			TextView tvForeword = (TextView) findViewById(R.id.Flname_tvForeword_Id);
			if (sValidmemo.equals("")) {
				tvForeword.setVisibility(View.GONE);
			} else {
				tvForeword.setText(Html.fromHtml("<b>" + sValidmemo + "</b>"),
						BufferType.SPANNABLE);
			}

			TextView tvFno = (TextView) findViewById(R.id.Flname_tvFno_Id);
			// When LNDEFINE is not "*", FLNO1 is wrapped in the "第 … 條" article form. Otherwise
			// the bare FLNO1 is shown between spaces.
			if (!myCursor.getString(myCursor.getColumnIndex("LNDEFINE"))
					.equals("*")) {
				sDefine_no = "第 "
						+ myCursor.getString(myCursor.getColumnIndex("FLNO1"))
						+ " 條";
				tvFno.setText(
						Html.fromHtml("<b><u>" + sDefine_no + "</u></b>"),
						BufferType.SPANNABLE);
			} else {
				sDefine_no = " "
						+ myCursor.getString(myCursor.getColumnIndex("FLNO1"))
						+ " ";
				tvFno.setText(
						Html.fromHtml("<b><u>" + sDefine_no + "</u></b>"),
						BufferType.SPANNABLE);
			}
			TextView tvFldata = (TextView) findViewById(R.id.Flname_tvFldata_Des);
			if (sKeyword.equals("")) {
				sContent = myCursor.getString(
						myCursor.getColumnIndex("FLDATA")).replace("\r", "");
				tvFldata.setText(sContent);
			} else {
				// Html.fromHtml folds raw newlines, so they become <br> first. Every match of the
				// regex sKeywordPattern is replaced by sKeyword itself in red. The keyword is
				// quoted, so '$' and '\' in it are kept as typed.
				sContent = myCursor
						.getString(myCursor.getColumnIndex("FLDATA"))
						.replace("\r", "").replace("\n", "<br>")
						.replaceAll(sKeywordPattern,
								"<font color='red'>" + Matcher.quoteReplacement(sKeyword) + "</font>");
				tvFldata.setText(Html.fromHtml(sContent),
						BufferType.SPANNABLE);
			}

		} catch (Exception ex) {
			// A failing read is only logged, so the fields filled before it keep their text.
			Log.v("CalmenixBSL", ex.getMessage(), ex);
		}

		// Bookmark insert statement for this article
		String sLink = myCursor.getString(myCursor.getColumnIndex("FDLINK"));
		sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT)"
				+ " values "
				+ "('d','LA','"
				+ sLink
				+ "','"
				+ myCursor.getString(myCursor.getColumnIndex("LNNAME"))
				+ "-第"
				+ myCursor.getString(myCursor.getColumnIndex("FLNO"))
				+ "條','2')";
		sFdlink = myCursor.getString(myCursor.getColumnIndex("FDLINK"));
	}

	/**
	 * Expects at least 8 characters in yyyyMMdd form. The Gregorian year minus 1911 gives the
	 * Republic of China era year, so a year part of 2000 becomes 89. The month is characters 4–5
	 * and the day is everything from index 6.
	 */
	private String transDate(String sSolarDate) {
		int tmpDate;
		String sDate = "";
		tmpDate = Integer.valueOf(sSolarDate.substring(0, 4)) - 1911;
		sDate = "民國" + String.valueOf(tmpDate) + "年" + sSolarDate.substring(4, 6)
				+ "月" + sSolarDate.substring(6) + "日";
		return sDate;
	}
}
