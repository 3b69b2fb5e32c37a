/*
 * Shows the second level of FTYPE: for the parent id passed in the ID extra, it lists the rows
 * without an asterisk whose FCODE starts with the parent's FCODE after its asterisk is removed.
 * The flow matches Flname: setView reads the extras, sets the title text, shows a progress dialog,
 * opens SmallLawSQL and starts runProc. The loader thread posts message 2 to bind results and
 * message 1 to dismiss the dialog. Tapping a row opens Flname_List with that row's _id and FNAME
 * as ID and TITLE.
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tw.com.calmenix.db.SmallLawSQL;

public class Flname2 extends ActivityWithMenu {


	private static Thread oThread;
	Cursor myCursor;
	public ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;
	/**
	 * Defaults to "0". setView replaces it with the ID extra, or with "" when the extra is absent.
	 */
	String sId = "0";
	String sTitle = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();

	}

	private void setView() {

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flname);

		this.context = Flname2.this;

		// This activity reuses the flname layout and its list id from Flname.
		lv = (ListView) findViewById(R.id.Flname_list_Id);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {

				// The adapter's getItem returns its cursor positioned at the tapped row, and that
				// cursor replaces the query result held in myCursor.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor
						.getColumnIndex("_id")), myCursor
						.getString(myCursor.getColumnIndex("FNAME")));

			}
		});
		// The starting intent must carry extras; Flname.jumpto always puts in ID and TITLE.
		Bundle extras = getIntent().getExtras();
		// A missing ID becomes "", which fails the digit check in runProc and is replaced by -1.
		// No FTYPE row has that id, so the subquery yields NULL, no row matches, and the list
		// stays empty.
		sId = (extras.get("ID") == null ? "" : extras.get("ID").toString());
		sTitle = (extras.get("TITLE") == null ? "" : extras.get("TITLE")
				.toString());

		// / Title 內容設置
		this.setTitleStatus(sTitle);

		// Shown before runProc so that the thread finds a dialog to dismiss through message 1.
		showProgressDialog();

		oSLS = new SmallLawSQL(Flname2.this);

		this.runProc();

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

	private void runProc() {
		oThread = new Thread() {
			public void run() {
				StringBuilder sSql = null;

				try {

					sSql = new StringBuilder();
					sSql.append("SELECT _id,FNAME");
					sSql.append(" FROM FTYPE ");
					// only a numeric id is placed into the statement
					sSql.append(" WHERE SUBSTR(FCODE,1,1) = (SELECT REPLACE(FCODE,'*','') FROM FTYPE WHERE _id="
							+ (sId.matches("\\d+") ? sId : "-1") + ")  AND FCODE NOT LIKE '%*%'");

					sSql.append(" ORDER BY FCODE ASC");
					myCursor = oSLS.getData(sSql.toString());
					myCursor.moveToFirst();

					// No rows means no adapter is bound. An exception is only logged, and the
					// dialog is not dismissed.
					if (myCursor.getCount() > 0)
						handler.sendEmptyMessage(2);

					if (myProgressDialog != null)
						handler.sendEmptyMessage(1);
				} catch (Exception e) {
					Log.v("Calmenix", e.getMessage(), e);
				}
			}
		};
		oThread.start();

	}

	private void jumpto(String sID, String sTitle) {

		Intent intent = new Intent();
		// The next level is Flname_List, which receives the same ID/TITLE extras that this
		// activity read.
		intent.setClass(Flname2.this, Flname_List.class);

		Bundle bundle = new Bundle();
		bundle.putString("ID", sID);
		bundle.putString("TITLE", sTitle);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * Runs on the UI thread: message 1 dismisses the dialog and message 2 binds FNAME from
	 * myCursor into the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (myProgressDialog != null)
					dismissProgressDialog();
				break;

			case 2:
				SimpleCursorAdapter mCA = new SimpleCursorAdapter(
						Flname2.this,
						R.layout.ftype_list2, myCursor, new String[] { "FNAME" },
						new int[] { R.id.Ftype_tvFname_Id });

				lv.setAdapter(mCA);

				break;
			}
			super.handleMessage(msg);
		}
	};

	private void setTitleStatus(String sTitle) {
		// ---for custom title---
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		// Unlike Flname, the bookmark button is hidden and the title text is set directly from the
		// TITLE extra instead of through the base setTitle.
		btnBookmarker = (Button) findViewById(R.id.Common_Title_btnBookmark_Id);
		btnBookmarker.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		// --- Title 內容設置(btnBookmarker,tvTitle,Title Text)---
		tvTitle.setText(sTitle);

	}
}
