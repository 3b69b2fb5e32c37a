/*
 * Lists the bookmarks filed in folder 3 with DATA_TYPE 'C', opens the linked content when a row is
 * tapped, and deletes a bookmark after the user confirms. onCreate shows a progress dialog and
 * starts runProc, which queries on a worker thread and signals the Handler. The Handler attaches
 * the cursor to the list, then dismisses the dialog. The adapter calls back into OnCustomClick for
 * deletes, and those reuse the same cursor through requery.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import tw.com.calmenix.Adapter.OnCustomClickListener;
import tw.com.calmenix.Adapter.SimpleBookmarkerFcourtCursorAdapter;
import tw.com.calmenix.db.MyNotes;

public class Bookmarker_Fcourt extends ActivityWithMenu implements OnCustomClickListener {

	MyNotes oMyNotes = null;

	ProgressDialog myProgressDialog = null;

	/**
	 * Shared by the worker thread, the Handler, the click listener and the delete confirmation;
	 * the adapter displays this same cursor.
	 */
	Cursor myCursor;

	Button btnBookmarker = null;
	TextView tvTitle = null;
	ListView lv = null;
	Button btnDelete = null;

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
		setTitleStatus();

		lv = (ListView) findViewById(R.id.Common_lv_Id);
		// getItem returns the adapter's cursor moved to the tapped row, so FDLINK is that row's
		// value.
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor.getColumnIndex("FDLINK")));
			}
		});

		oMyNotes = new MyNotes(this);

		// The dialog is created before the thread starts, so the finally block in runProc sees it
		// and requests its dismissal.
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

	private void setTitleStatus() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) getWindow().findViewById(R.id.Common_Btn_Bookmarker);
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		// The header text is fixed for this screen.
		super.setTitle(tvTitle, btnBookmarker, "大法官解釋");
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
					// Only 'd' rows whose parent is folder '3' and whose DATA_TYPE is 'C' are
					// listed; FDLINK is read on tap and FDNAME is displayed.
					myCursor = oMyNotes
							.getData("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='3' AND FDTYPE='d' AND DATA_TYPE='C'");
					// Message 2 is queued ahead of message 1, so the Handler fills the list before
					// it closes the dialog.
					handler.sendEmptyMessage(2);

				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
				} finally {
					// Runs even if the query throws, so the dialog is still closed when loading
					// fails; in that case message 2 is never sent and the list stays empty.
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}

	/**
	 * Built on the main thread during construction, so its messages are handled there, where views
	 * may be changed.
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
				// The final argument registers this activity as the adapter's
				// OnCustomClickListener, so delete taps reach OnCustomClick.
				SimpleBookmarkerFcourtCursorAdapter bfcu = new SimpleBookmarkerFcourtCursorAdapter(
						Bookmarker_Fcourt.this, R.layout.bookmarker_flname_list, myCursor,
						new String[] { "FDNAME" }, new int[] { R.id.Bookmarker_tvDes_Id },
						Bookmarker_Fcourt.this);

				lv.setAdapter(bfcu);
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	private void jumpto(String sFDLINK) {

		Intent intent = new Intent();
		// The content screen receives only FDLINK in its extras.
		intent.setClass(Bookmarker_Fcourt.this, Fcourt_Content.class);

		Bundle bundle = new Bundle();
		bundle.putString("FDLINK", sFDLINK);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void OnCustomClick(View v, final int iNo, final String sId, String sTitle) {
		new AlertDialog.Builder(Bookmarker_Fcourt.this).setMessage("確定將" + sTitle + "從書籤中刪除?")
				.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the row, then re-runs the cursor's query so the deleted row
						// drops out; invalidateViews redraws the visible rows from the refreshed
						// cursor.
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
