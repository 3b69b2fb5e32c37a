/*
 * Shows the list of FTYPE categories whose FCODE contains an asterisk, sorted by FCODE, and opens
 * Flname2 for the row the user taps. onCreate calls setView, which sets up the custom title, binds
 * the item click listener, shows a progress dialog, opens SmallLawSQL and only then starts the
 * loader thread in runProc. The thread runs the query and posts message 2 to bind the adapter and
 * message 1 to dismiss the dialog. The Handler field is created while the activity is constructed
 * on the UI thread, so both steps run there. The myCursor field is shared by the thread, the
 * adapter, the click listener and onDestroy.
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

public class Flname extends ActivityWithMenu {


	/**
	 * Static, so it holds the loader thread most recently started by any instance; it is only
	 * assigned and started here.
	 */
	private static Thread oThread;
	/**
	 * First set by the loader thread to the query result, then reassigned on each tap to the
	 * adapter's row cursor; onDestroy closes whichever it holds last.
	 */
	Cursor myCursor;
	public ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;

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

		// requestWindowFeature has to be called before setContentView, otherwise Android refuses
		// the custom title feature.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flname);

		this.context = Flname.this;

		// / Title 內容設置
		this.setTitleStatus();

		lv = (ListView) findViewById(R.id.Flname_list_Id);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v,
					int position, long id) {

				// A cursor adapter's getItem returns its cursor moved to that position, so _id and
				// FNAME are read from the tapped row.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor
						.getColumnIndex("_id")), myCursor
						.getString(myCursor.getColumnIndex("FNAME")));

			}
		});
		// The dialog must exist before the thread starts, because the thread checks
		// myProgressDialog to decide whether to send message 1.
		showProgressDialog();

		// oSLS is created before runProc because the background thread queries through it right
		// away.
		oSLS = new SmallLawSQL(Flname.this);

		this.runProc();

	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the database helper is released.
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
					// Only rows with an asterisk in FCODE are listed; Flname2 strips that asterisk
					// to find the matching rows without one.
					sSql.append(" WHERE FCODE LIKE '%*%'");
					sSql.append(" ORDER BY FCODE ASC");
					myCursor = oSLS.getData(sSql.toString());
					myCursor.moveToFirst();

					// An empty result sends no message 2, so the list keeps no adapter and stays
					// empty. If getData throws, neither message is sent and the dialog stays up.
					if (myCursor.getCount() > 0)
						handler.sendEmptyMessage(2);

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
	 * Passes the row id and name as the ID and TITLE extras that Flname2 reads in its setView.
	 */
	private void jumpto(String sID, String sTitle) {

		Intent intent = new Intent();
		intent.setClass(Flname.this, Flname2.class);

		Bundle bundle = new Bundle();
		bundle.putString("ID", sID);
		bundle.putString("TITLE", sTitle);
		intent.putExtras(bundle);

		startActivity(intent);

	}

	/**
	 * Message 1 dismisses the loading dialog and message 2 binds myCursor to the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (myProgressDialog != null)
					dismissProgressDialog();
				break;

			case 2:
				// SimpleCursorAdapter requires an _id column, which is why the query selects _id
				// along with FNAME. FNAME is the only column shown.
				SimpleCursorAdapter mCA = new SimpleCursorAdapter(
						Flname.this,
						R.layout.ftype_list2, myCursor, new String[] { "FNAME" },
						new int[] { R.id.Ftype_tvFname_Id });

				lv.setAdapter(mCA);

				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * setFeatureInt is called after setContentView, once the requested custom title feature is in
	 * place. The base class then receives the title views and an empty title text.
	 */
	private void setTitleStatus() {
		// ---for custom title---
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);

		btnBookmarker = (Button) getWindow().findViewById(
				R.id.Common_Title_btnBookmark_Id);
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		// --- Title 內容設置(btnBookmarker,tvTitle,Title Text)---

		super.setTitle(tvTitle, btnBookmarker, "");

	}
}
