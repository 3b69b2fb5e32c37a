/*
 * Lists court rulings from SmallLawSQL and opens Fcourt_Content for the tapped one. onCreate picks
 * a mode from the extras. With a non-empty LSID it uses the fcourt layout and runProc(2), which
 * joins FCRELA to FCOURT to list rulings linked to that LSID and FLNO. Otherwise it uses
 * second_fcourt with a custom title and runProc(1), which lists every FCOURT row. Both queries
 * return the same column names, newest CDATE first with CNO descending breaking ties, so the one
 * adapter in handler serves both modes. The worker thread stores the cursor in myCursor, then
 * posts message 2 to bind it and message 1 to close the progress dialog.
 */
package tw.com.calmenix.second;

import android.app.ProgressDialog;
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

import tw.com.calmenix.Adapter.SimpleFCourtCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Fcourt extends ActivityWithMenu {
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;
	/**
	 * Stays empty when there are no extras or the key is missing, and an empty value selects the
	 * list-everything mode in onCreate.
	 */
	String sLsid = "";
	String sFlno = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			// bundle.get returns the value as an Object, so toString turns a non-string extra into
			// text before it is placed in the SQL.
			sLsid = (bundle.get("LSID") == null ? "" : bundle.get("LSID")
					.toString());
			sFlno = (bundle.get("FLNO") == null ? "" : bundle.get("FLNO")
					.toString());
		}

		// Only the list-everything branch requests the custom title, and it does so before its
		// setContentView, as the window requires.
		if (sLsid != null && !sLsid.equals("")) {
			setContentView(R.layout.fcourt);
			oSLS = new SmallLawSQL(this);

			showProgressDialog();
			runProc(2);
		} else {
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.second_fcourt);
			setTitleStatus();
			oSLS = new SmallLawSQL(this);

			showProgressDialog();
			runProc(1);
		}

		context = this;

		setMenu();

		// Looked up after either branch, so both fcourt and second_fcourt must contain
		// Fcourt_list_Id.
		lv = (ListView) findViewById(R.id.Fcourt_list_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads _id, TITLE and FDLINK from the row the adapter returns; TITLE is the alias
				// built in both queries, not a column of FCOURT.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(
						myCursor.getString(myCursor
								.getColumnIndex("_id")),
						myCursor.getString(myCursor
								.getColumnIndex("TITLE")),
						myCursor.getString(myCursor
								.getColumnIndex("FDLINK")));
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Closes the last cursor, then the helper's database if it is still open, then the helper
		// itself; oSLS is set to null so the block cannot run twice.
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
		if (oSLS != null) {
			SQLiteDatabase db = oSLS.getDatabase();
			if (db != null && db.isOpen()) {
				oSLS.closeDatabase();
			}
			oSLS.close();
			oSLS = null;
		}

		super.onDestroy();
	}

	private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(Fcourt.this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}

	private void dismissProgressDialog() {
		myProgressDialog.dismiss();
	}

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
				SimpleFCourtCursorAdapter adapter = null;

				// CISSUE, TITLE and CDATE go to the three text views in matching positions of the
				// two arrays.
				adapter = new SimpleFCourtCursorAdapter(Fcourt.this,
						R.layout.fcourt_list_content, myCursor, new String[] {
								"CISSUE", "TITLE",
								"CDATE" }, new int[] {
								R.id.Fcourt_tvCISSUE_Id,
								R.id.Fcourt_tvCCASE_Mix_Id,
								R.id.Fcourt_tvCDATE_Id }, "", "");

				lv.setAdapter(adapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void runProc(final int mode) {
		new Thread() {
			public void run() {
				try {
					switch (mode) {
					case 1:
						myCursor = oSLS
								.getData("SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,"
										+ "CCASE || '字第' || CNO || '號' AS TITLE"
										+ " FROM FCOURT ORDER BY CDATE DESC,CNO DESC");
						break;
					case 2:
						// quotes are doubled so the extras cannot break out of the SQL literals
						myCursor = oSLS
								.getData("SELECT DISTINCT B._id AS _id,B.FDLINK AS FDLINK,B.CISSUE AS CISSUE,B.CCASE AS CCASE,B.CNO AS CNO,B.CDATE AS CDATE,"
										+ "B.CCASE || '字第' || B.CNO || '號' AS TITLE"
										+ " FROM FCRELA AS A LEFT JOIN FCOURT AS B ON A.RCCODE=B.CCODE AND TRIM(A.RCNO)=B.CNO"
										+ " WHERE A.RLSID='"
										+ sLsid.replace("'", "''")
										+ "' AND TRIM(A.NEWNO)='"
										+ sFlno.replace("'", "''")
										+ "' ORDER BY B.CDATE DESC,B.CNO DESC");
						break;
					}

					// The adapter is bound before the dialog is dismissed because the handler
					// processes the two messages in the order they are queued.
					handler.sendEmptyMessage(2);
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
					// On failure only the dialog is closed, so no adapter is set and the list
					// stays empty.
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	private void jumpto(String sID, String sTitle, String sLink) {
		Intent intent = new Intent();

		// Passes the ruling's ID and TITLE as extras for Fcourt_Content.
		intent.setClass(this, Fcourt_Content.class);

		Bundle bundle = new Bundle();
		bundle.putString("ID", sID);
		bundle.putString("TITLE", sTitle);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	private void setTitleStatus() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		// Called only in the list-everything mode, after its custom-title request and
		// setContentView.
		btnBookmarker = (Button) findViewById(R.id.Common_Title_Img_RightButton_Id);
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "");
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
		// 4 is the position of the img_mainmenu_fcourt entry in the two parallel arrays.
		super.setMenu(menuText, menuButton, 4);
	}

}
