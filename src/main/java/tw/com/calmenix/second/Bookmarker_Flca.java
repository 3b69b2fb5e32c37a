/*
 * Lists the law-article bookmarks saved in the notes database and lets the user open or delete
 * each one. onCreate builds the custom title and menu, wires the list click and opens MyNotes. It
 * then starts runProc, whose worker thread loads MYFOLDER rows with FDPARENT '2', FDTYPE 'd' and
 * DATA_TYPE 'LA' into myCursor. The worker reaches the main thread only through handler: message 2
 * binds myCursor to the list and message 1 closes the progress dialog. Tapping a row opens
 * Flname_Content_Tabs with that row's FDLINK, and the row's delete control calls OnCustomClick,
 * which deletes by id after the user confirms.
 */
package tw.com.calmenix.second;

import tw.com.calmenix.Kotlin.Activity.Flname_Content_Tabs;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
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
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.MyNotes;

public class Bookmarker_Flca extends ActivityWithMenu implements
		OnCustomClickListener {
	/**
	 * Shared by the worker thread, the handler, the item click listener and onDestroy; each item
	 * click replaces it with the cursor the adapter returns, so onDestroy closes whichever cursor
	 * it last held.
	 */
	Cursor myCursor;
	MyNotes oMyNotes = null;
	ProgressDialog myProgressDialog = null;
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
		// The custom title must be requested before setContentView, and setTitleStatus fills it
		// only after the layout is set, so these three steps keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_bookmarker);
		context = this;

		setTitleStatus();

		setMenu();

		lv = (ListView) findViewById(R.id.Bookmarker_lv_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item for a position is read as a Cursor on that row, so the query
				// in runProc must keep selecting FDLINK for this lookup to work.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor
						.getColumnIndex("FDLINK")));
			}
		});
		oMyNotes = new MyNotes(this);

		// The dialog is created before the thread starts, so the worker's null check sees it and
		// queues message 1 to close it.
		showProgressDialog();
		runProc();
	}

	@Override
	protected void onDestroy() {
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
		if (oMyNotes != null) {
			SQLiteDatabase db = oMyNotes.getDatabase();
			if (db != null && !db.isOpen()) {
				oMyNotes.closeDatabase();
			}
			oMyNotes.close();
			oMyNotes = null;
		}

		super.onDestroy();
	}

	private void setTitleStatus() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		btnBookmarker = (Button) getWindow().findViewById(
				R.id.Common_Title_Img_RightButton_Id);
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "法條");
	}

	private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(Bookmarker_Flca.this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}

	private void dismissProgressDialog() {
		myProgressDialog.dismiss();
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so its messages run
	 * there; the worker thread never touches views directly and posts message codes here instead.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (myProgressDialog != null) {
					dismissProgressDialog();
				}
				break;
			case 2:
				// Shows FDNAME in Bookmarker_tvDes_Id for each row, and passes this activity as
				// the OnCustomClickListener so the adapter's delete control reaches OnCustomClick.
				SimpleBookmarkerFcourtCursorAdapter adapter = new SimpleBookmarkerFcourtCursorAdapter(Bookmarker_Flca.this,
						R.layout.bookmarker_flname_list, myCursor,
						new String[] { "FDNAME" },
						new int[] { R.id.Bookmarker_tvDes_Id},Bookmarker_Flca.this);
				lv.setAdapter(adapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void runProc() {
		new Thread() {
			public void run() {
				try {
					myCursor = oMyNotes
							.getData("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='2' AND FDTYPE='d' AND DATA_TYPE='LA'");
					// Message 2 is queued before the message 1 sent from finally, so the list is
					// bound before the dialog closes; if getData throws, only message 1 is sent
					// and the list stays empty.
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

	private void jumpto(String sLink) {
		Intent intent = new Intent();

		intent.setClass(this, Flname_Content_Tabs.class);

		Bundle bundle = new Bundle();
		bundle.putString("FDLINK", sLink);
		intent.putExtras(bundle);

		startActivity(intent);

	}

	/**
	 * sId is the row key handed to MyNotes.delete; requery then reloads myCursor in place and
	 * invalidateViews redraws the visible rows from it, while the cancel button leaves everything
	 * unchanged.
	 */
	public void OnCustomClick(View v, int position, final String sId,
			String value) {
		new AlertDialog.Builder(this).setMessage(
				"確定將" + value + "從書籤中刪除?").setPositiveButton("確認",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						oMyNotes.delete(sId);
						myCursor.requery();
						lv.invalidateViews();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).show();
	}

	private void setMenu() {

		TextView[] menuText = { (TextView) findViewById(R.id.tvMainmenuLaw),
				(TextView) findViewById(R.id.tvMainmenuNote),
				(TextView) findViewById(R.id.tvMainmenuSearch),
				(TextView) findViewById(R.id.tvMainmenuAbout),
				(TextView) findViewById(R.id.tvMainmenuFcourt) };
		Button[] menuButton = { (Button) findViewById(R.id.img_mainmenu_law),
				(Button) findViewById(R.id.img_mainmenu_note),
				(Button) findViewById(R.id.img_mainmenu_search),
				(Button) findViewById(R.id.img_mainmenu_about),
				(Button) findViewById(R.id.img_mainmenu_fcourt)

		};
		// The text and button arrays are parallel, with five entries in the same order, and 1 is
		// the position of the note entry in both.
		super.setMenu(menuText, menuButton, 1);
	}

}
