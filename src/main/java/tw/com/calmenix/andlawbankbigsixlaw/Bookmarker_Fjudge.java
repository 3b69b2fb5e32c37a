/*
 * Lists the bookmarks filed under a folder whose ID and TITLE come from the intent extras, opens
 * the linked content when a row is tapped, and deletes a bookmark after confirmation. onCreate
 * reads the extras into the sId and sTitle fields, sets the header and starts runProc. runProc
 * queries on a worker thread and signals the Handler, which attaches the cursor, then closes the
 * progress dialog. OnCustomClick, called by the adapter, deletes a row and refreshes the same
 * shared cursor.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

import tw.com.calmenix.Adapter.OnCustomClickListener;
import tw.com.calmenix.Adapter.SimpleBookmarkerFlnameCursorAdapter;
import tw.com.calmenix.db.MyNotes;

public class Bookmarker_Fjudge extends ActivityWithMenu implements OnCustomClickListener {

	MyNotes oMyNotes = null;

	ProgressDialog myProgressDialog = null;

	Cursor myCursor;

	Button btnBookmarker = null;
	TextView tvTitle = null;
	ListView lv = null;
	Button btnDelete = null;

	/**
	 * Folder id and header text from the extras; OnCustomClick's parameters of the same names hide
	 * these fields inside that method.
	 */
	String sId = "0";
	String sTitle = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bookmarker);
		context = this;

		Bundle myBundle = getIntent().getExtras();

		// A missing ID or TITLE becomes an empty string; an empty ID matches no FDPARENT, so the
		// list comes back empty.
		sId = myBundle.get("ID") == null ? "" : myBundle.get("ID").toString();
		sTitle = myBundle.get("TITLE") == null ? "" : myBundle.get("TITLE").toString();

		// The header shows the title handed over by the caller, e.g. the folder name chosen on the
		// Bookmarker screen.
		setTitleStatus(sId, sTitle);

		lv = (ListView) findViewById(R.id.Common_lv_Id);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem returns the shared cursor moved to the tapped row.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor.getColumnIndex("FDLINK")));
			}
		});

		oMyNotes = new MyNotes(this);

		// The dialog must exist before runProc starts, because the finally block asks for its
		// dismissal only when the field is non-null.
		showProgressDialog();
		runProc();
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

	private void setTitleStatus(String sId, String sTitle) {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) getWindow().findViewById(R.id.Common_Btn_Bookmarker);
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, sTitle);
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
					// sId comes from the intent extras, so it is quoted as a SQL literal
					myCursor = oMyNotes.getData("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT="
							+ DatabaseUtils.sqlEscapeString(sId) + " AND FDTYPE='d'");
					// Message 2 goes ahead of message 1, so the list is attached before the dialog
					// is closed.
					handler.sendEmptyMessage(2);

				} catch (Exception e) {
					Log.v("Calmenix", e.getMessage(), e);
				} finally {
					// Runs after a failed query as well, so the dialog still closes; message 2 is
					// skipped, and the list keeps no adapter.
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}

	/**
	 * Initialised on the main thread, so both cases run where view and dialog calls are allowed.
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
				// Passing this activity as the last argument routes the adapter's delete taps to
				// OnCustomClick.
				SimpleBookmarkerFlnameCursorAdapter bflcu = new SimpleBookmarkerFlnameCursorAdapter(
						Bookmarker_Fjudge.this, R.layout.bookmarker_flname_list, myCursor,
						new String[] { "FDNAME" }, new int[] { R.id.Bookmarker_tvDes_Id },
						Bookmarker_Fjudge.this);

				lv.setAdapter(bflcu);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	private void jumpto(String sFDLINK) {

		Intent intent = new Intent();
		intent.setClass(Bookmarker_Fjudge.this, Fjudge_Content.class);

		Bundle bundle = new Bundle();
		bundle.putString("FDLINK", sFDLINK);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void OnCustomClick(View v, final int iNo, final String sId, String sTitle) {
		new AlertDialog.Builder(Bookmarker_Fjudge.this).setMessage("確定將" + sTitle + "從書籤中刪除?")
				.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After the delete, requery reloads the shared cursor, and invalidateViews
						// redraws the rows so the removed bookmark disappears.
						oMyNotes.delete(sId);
						myCursor.requery();
						lv.invalidateViews();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}
}
