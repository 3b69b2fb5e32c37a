/*
 * Lists the laws in the category whose id arrives in the ID extra, with TITLE shown in the custom
 * title bar. The query runs on a worker thread while a progress dialog is shown. The thread posts
 * message 2 to bind the cursor to the list, then message 1 to dismiss the dialog. Tapping a row
 * passes that law's _id, LNNAME, LSID and LNABNDN to Flname_Tabs.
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
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleFlnameCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname_List extends ActivityWithMenu {

	/**
	 * Holds the list query result, then is reassigned on each tap to the adapter's item for that
	 * position; onDestroy closes it if it is open.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	String sId = "0";
	String sTitle = "";
	Button btnBookmarker = null;
	TextView tvTitle = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flname);

		context = this;

		lv = (ListView) findViewById(R.id.Flname_list_Id);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is used as a Cursor, and the four columns read here are the ones
				// selected in runProc.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),
						myCursor.getString(myCursor.getColumnIndex("LNNAME")),
						myCursor.getString(myCursor.getColumnIndex("LSID")),
						myCursor.getString(myCursor.getColumnIndex("LNABNDN")));
			}
		});

		Bundle b = this.getIntent().getExtras();
		// Missing extras become ""; an empty id makes the category subquery match no FTYPE row.
		sId = (b.get("ID") == null ? "" : b.get("ID").toString());
		sTitle = (b.get("TITLE") == null ? "" : b.get("TITLE").toString());

		setTitleStatus();

		oSLS = new SmallLawSQL(this); // 提前開啟法條資料庫

		// Shown before the thread starts, so message 1 always has a dialog to dismiss.
		showProgressDialog();
		runProc();
	}

	@Override
	protected void onDestroy() {

		if (myCursor != null) {
			if (!myCursor.isClosed()) {
				myCursor.close();
			}
		}

		if (oSLS != null) {

			SQLiteDatabase db = oSLS.getDatabase();
			if (db != null) {
				if (!db.isOpen()) {
					oSLS.closeDatabase();
				}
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

	private void runProc() {
		new Thread() {
			public void run() {
				try {
					// FCODE with its asterisks removed is compared with the first four characters
					// of LNCODE. For example, FCODE 0101* becomes 0101 and matches LNCODE
					// 01010003. Rows are ordered by LNABNDN, then LNCODE.
					String sSQL = "SELECT _id,LNNAME,LNABNDN,LSID FROM FLNAME"
							+ " WHERE SUBSTR(LNCODE,1,4) = (SELECT REPLACE(FCODE,'*','') FROM FTYPE WHERE _id='"
							+ sId.replace("'", "''") + "')" + " ORDER BY LNABNDN,LNCODE";
					myCursor = oSLS.getData(sSQL);
					// Sent before message 1, and the handler processes them in send order, so the
					// list is bound before the dialog closes.
					handler.sendEmptyMessage(2);

					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					// If the query throws, neither message is sent, so the list stays unbound and
					// the dialog stays up.
					Log.v("CalmenixBSL", e.getMessage(), e);
				}
			}
		}.start();
	}

	/**
	 * Opens the tabbed law screen, passing the tapped row's values as string extras.
	 */
	private void jumpto(String sFlnameId, String sTitle, String sLsid,
			String sLnabndn) {
		// 跳至法條內容
		Intent i = new Intent();
		i.setClass(Flname_List.this, Flname_Tabs.class);

		Bundle b = new Bundle();
		b.putString("ID", sFlnameId);
		b.putString("TITLE", sTitle);
		b.putString("LSID", sLsid);
		b.putString("LNABNDN", sLnabndn);
		i.putExtras(b);

		startActivity(i);
	}

	private void setTitleStatus() {
		Window w = getWindow();
		w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		btnBookmarker = (Button) findViewById(R.id.Common_Bookmarker_Id);

		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);

		super.setTitle(tvTitle, btnBookmarker, sTitle);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (myProgressDialog != null) {
					dismissProgressDialog();
				}
				break;
			case 2:
				// Binds each row's LNNAME to the list item's text view, using myCursor as set by
				// the worker thread.
				SimpleFlnameCursorAdapter sca = new SimpleFlnameCursorAdapter(
						Flname_List.this, R.layout.flname_list_lnname3,
						myCursor, new String[] { "LNNAME" },
						new int[] { R.id.Flname_tvLnname_Id }, "", "");
				lv.setAdapter(sca);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
