/*
 * Shows the top-level bookmark folders, each with a count of the bookmarks filed under it, and
 * opens a folder's screen when it is tapped. The query runs on a worker thread in runProc, and the
 * Handler then attaches the cursor to the list and closes the progress dialog on the main thread.
 * myCursor is shared by the worker thread, the Handler and the click listener. The list is
 * reloaded on every onStart, so counts are read again each time the screen comes back into view.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleBookmarkerCursorAdapter;
import tw.com.calmenix.db.MyNotes;

public class Bookmarker extends ActivityWithMenu {

	MyNotes oMyNotes = null;

	ProgressDialog myProgressDialog = null;

	/**
	 * Written by the worker thread in runProc, then read by the Handler, and replaced by the row
	 * cursor in the click listener; onStart and onDestroy close it.
	 */
	Cursor myCursor;

	Button btnBookmarker = null;
	TextView tvTitle = null;
	ListView lv = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; setTitleStatus then fills it
		// in afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bookmarker);
		context = this;
		setTitleStatus();

		lv = (ListView) findViewById(R.id.Common_lv_Id);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A cursor adapter's getItem hands back its cursor already moved to this position,
				// so the columns below are read from the tapped row.
				myCursor = (Cursor) lv.getAdapter().getItem(position);

				// CNT arrives as text; a folder with no bookmarks has CNT "0" and the tap is
				// ignored.
				if (!myCursor.getString(myCursor.getColumnIndex("CNT")).equals("0")) {
					jumpto(myCursor.getString(myCursor.getColumnIndex("_id")), myCursor.getString(myCursor
							.getColumnIndex("FDNAME")));
				}
			}
		});

		oMyNotes = new MyNotes(this);

		// Only the dialog is started here; the data load begins in onStart, which runs after
		// onCreate, so the dialog already exists when runProc checks it.
		showProgressDialog();
	}

	@Override
	protected void onDestroy() {
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
		if (oMyNotes != null) {
			SQLiteDatabase dbtemp = oMyNotes.getDatabase();
			if (dbtemp != null && !dbtemp.isOpen()) {
				oMyNotes.closeDatabase();
			}
			oMyNotes.close();
			oMyNotes = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Closes the cursor from the previous visit before runProc replaces it with a fresh query.
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
		runProc();
		super.onStart();
	}

	private void setTitleStatus() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) getWindow().findViewById(R.id.Common_Btn_Bookmarker);
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "");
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
					// TA holds the top-level folders (FDTYPE 'f', no parent) and TB counts the 'd'
					// rows per parent; e.g. folder 2 with three 'd' rows gets CNT 3, while a
					// folder with none gets null from the left join, which ifnull turns into 0.
					myCursor = oMyNotes
							.getData("select _id,FDNAME,ifnull(TB.CNT,0) as CNT from (select * from MyFolder where FDTYPE = 'f' and FDPARENT is null) as TA left join (select FDPARENT,count(_id) as CNT from MyFolder where FDTYPE = 'd' group by FDPARENT) as TB on TA._id = TB.FDPARENT");
					// Message 2 is queued before message 1 from the same thread, so the list is
					// filled before the dialog is closed.
					handler.sendEmptyMessage(2);

				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
				} finally {
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}

	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may touch
	 * the ListView and the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 讀取中
				if (myProgressDialog != null) {
					dismissProgressDialog();
				}
				break;
			}
			case 2: {
				// Binds the FDNAME column of each row to the row's description text view.
				SimpleBookmarkerCursorAdapter bkcu = new SimpleBookmarkerCursorAdapter(Bookmarker.this,
						R.layout.bookmarker_list, myCursor, new String[] { "FDNAME" },
						new int[] { R.id.Bookmarker_tvDes_Id });

				lv.setAdapter(bkcu);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Picks the target screen from the folder _id: 1, 2 and 3 each have their own screen; 4, 5 and
	 * 6 share Bookmarker_Fjudge.
	 */
	private void jumpto(String sId, String sTitle) {

		Intent intent = new Intent();
		if (sId.equals("1")) {
			intent.setClass(Bookmarker.this, Bookmarker_Flname.class);
		} else if (sId.equals("2")) {
			intent.setClass(Bookmarker.this, Bookmarker_Flca.class);
		} else if (sId.equals("3")) {
			intent.setClass(Bookmarker.this, Bookmarker_Fcourt.class);
		} else if (sId.equals("4") || sId.equals("5") || sId.equals("6")) {
			// Bookmarker_Fjudge reads ID to choose which folder to list and TITLE for its header,
			// e.g. ID "5" lists the rows whose FDPARENT is 5.
			Bundle bundle = new Bundle();
			bundle.putString("ID", sId);
			bundle.putString("TITLE", sTitle);
			intent.setClass(Bookmarker.this, Bookmarker_Fjudge.class);
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
