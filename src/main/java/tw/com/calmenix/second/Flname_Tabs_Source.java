/*
 * Shows the LNSOURCE text of the FLNAME row whose _id is the ID extra. onCreate opens a progress
 * dialog and starts a worker thread that reads the row into sLnsource and then posts code 2 and
 * code 1 to a main-thread handler. Code 2 puts the text into tvLnsource and code 1 dismisses the
 * dialog.
 */
package tw.com.calmenix.second;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

// 畫面控制類別
public class Flname_Tabs_Source extends ActivityWithMenu {
	// 物件宣告
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;

	// 傳遞參數宣告
	String sId = "0";

	// 版面配置物件宣告
	Button btnBookmarker = null;
	TextView tvTitle = null;
	TextView tvLnsource = null;

	// 資料內容宣告
	String sLnsource = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.second_flname_tab_source);
		context = this;

		// 解析傳遞參數
		Bundle extras = getIntent().getExtras();
		// ID must be present, or toString() throws during onCreate.
		sId = extras.get("ID").toString();

		// 版面配置物件宣告
		tvLnsource = (TextView) findViewById(R.id.Flname_tab_Source_tvLNSOURCE_Id);

		// 資料庫初始化
		oSLS = new SmallLawSQL(Flname_Tabs_Source.this);

		showProgressDialog(); // 顯示ProgressDialog
		runProc(); // 讀取資料
	}

	// 釋放資料
	@Override
	protected void onDestroy() {
		if (myCursor != null && (!myCursor.isClosed())) {
			myCursor.close();
		}
		if (oSLS != null) {
			SQLiteDatabase oSQLiteDatabase = oSLS.getDatabase();
			if (oSQLiteDatabase != null && (!oSQLiteDatabase.isOpen())) {
				oSLS.closeDatabase();
			}
			oSLS.close();
			oSLS = null;
		}
		super.onDestroy();
	}

	// 顯示 ProgressDialog
	private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(Flname_Tabs_Source.this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}

	// 關閉 ProgressDialog
	private void dismissProgressDialog() {
		myProgressDialog.dismiss();
	}

	// 執行緒處理程序
	private void runProc() {
		// 執行緒處理
		Thread mThread = new Thread() {
			@Override
			public void run() {
				try {
					// sqlEscapeString quotes the id, so it is compared as a string literal.
					String mSQL = "SELECT _id,LNSOURCE FROM FLNAME WHERE _id="
							+ DatabaseUtils.sqlEscapeString(sId);
					myCursor = oSLS.getData(mSQL);
					// With no matching row, sLnsource stays "" and code 2 shows empty text.
					if (myCursor != null && myCursor.getCount() > 0) {
						myCursor.moveToFirst();
						sLnsource = myCursor.getString(myCursor
								.getColumnIndex("LNSOURCE"));
					}
					// Code 2 is sent even with no row, and always before code 1.
					handler.sendEmptyMessage(2);
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
					// On failure only the dialog is dismissed, so the text view keeps its layout
					// text.
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		};
		mThread.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1:
				if (myProgressDialog != null) {
					dismissProgressDialog();
				}
				break;
			case 2:
				// Carriage returns are removed, so "\r\n" line endings show as single line breaks.
				tvLnsource.setText(sLnsource.replace("\r", ""));
				break;
			}
			super.handleMessage(m);
		}
	};
}
