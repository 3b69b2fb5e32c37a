/*
 * Shows the sub-categories of one category chosen on an earlier screen and opens Flname_List for
 * the row the user taps. onCreate builds the custom-title layout, reads ID and TITLE from the
 * intent and shows a progress dialog. A background thread then queries FTYPE through SmallLawSQL.
 * It posts message 2 to bind the cursor to the list, then message 1 to close the dialog. The
 * handler applies both on the UI thread, and myCursor is shared between the thread, the adapter
 * and onDestroy.
 */
package tw.com.calmenix.second;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname2 extends ActivityWithMenu {
	/**
	 * Static, so it holds the most recently started loader thread across all instances of this
	 * activity.
	 */
	private static Thread oThread;
	Cursor myCursor;
	public ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;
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
	    // Android accepts a custom-title request only before setContentView, so this call must
	    // stay first.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_flname);
		context = this;
		
		lv = (ListView) this.findViewById(R.id.Flname_list_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnItemClickListener(new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> av,View v, int position, long id) {  
			// A cursor adapter returns its own cursor moved to the given position, so the two
			// columns read next belong to the tapped row.
			myCursor=(Cursor)lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),myCursor.getString(myCursor.getColumnIndex("FNAME")));
			}
		});

		Bundle bunde = this.getIntent().getExtras();
		// A missing ID or TITLE becomes an empty string, but the intent itself must carry extras
		// or getExtras() yields null here.
		sId = bunde.get("ID") == null ? "" : bunde.get("ID").toString();
		sTitle = bunde.get("TITLE") == null ? "": bunde.get("TITLE").toString();
		setTitleStatus(sTitle);
		setMenu();
		showProgressDialog();

		oSLS = new SmallLawSQL(this);
		runProc();
	}

	@Override
	protected void onDestroy() {
		// The list adapter reads this same cursor, so it is closed only when the activity goes
		// away.
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
		}
		if (oSLS != null) {
			SQLiteDatabase oSQ = oSLS.getDatabase();
			if (oSQ != null && !oSQ.isOpen()) {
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

	private void runProc() {

		oThread = new Thread() {
			@Override
			public void run() {

				String sSQL;
				try{
				// The subquery takes FCODE of the row whose _id is sId and strips '*'. Rows are
				// kept when the first character of their FCODE equals that result and their FCODE
				// contains no '*'. If the chosen row's code is "A*", rows coded "A1" and "A2" are
				// listed and "A*" itself is not. sqlEscapeString turns sId into a quoted SQL
				// literal.
				sSQL = "SELECT _id,FNAME FROM FTYPE WHERE SUBSTR(FCODE,1,1) = "
						+ "(SELECT REPLACE(FCODE,'*','') FROM FTYPE WHERE _id="
						+ DatabaseUtils.sqlEscapeString(sId) + ")" + " AND FCODE NOT LIKE '%*%' ORDER BY FCODE ASC";
				myCursor = oSLS.getData(sSQL);
				myCursor.moveToFirst();
				
				// The list is bound only when rows exist; on an empty result the list stays
				// without an adapter.
				if (myCursor.getCount()>0){
					handler.sendEmptyMessage(2);
				}
				// Message 2 is queued before message 1, so the list is filled before the dialog
				// closes.
				if (myProgressDialog != null) {
					handler.sendEmptyMessage(1);
				}
				}catch (Exception ex){
					// On an exception a log entry is written, and only the dismiss message is sent.
					Log.v("Calmenix", ex.getMessage(),ex);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		};
		oThread.start();

	}

	private void jumpto(String id,String title) {
		Intent intent = new Intent();
				intent.setClass(this, Flname_List.class);
		Bundle bunde = new Bundle();
		bunde.putString("ID", id);
		bunde.putString("TITLE", title);
		intent.putExtras(bunde);
		this.startActivity(intent);		
	}

	
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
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
				// Binds FNAME to the row text view; the adapter needs the _id column, which the
				// query selects.
				SimpleCursorAdapter adapter = new SimpleCursorAdapter(Flname2.this,
						R.layout.ftype_list2, myCursor,
						new String[] { "FNAME"}, 
						new int[] {R.id.Ftype_tvFname_Id});
				lv.setAdapter(adapter);
				
			}
			}

			super.handleMessage(msg);

		}
	};
	
	private void setTitleStatus(String sTitle) {
		// setFeatureInt can only run after setContentView has installed the window that requested
		// the custom title.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		btnBookmarker = (Button) findViewById(R.id.Common_BookMark_Id);
		btnBookmarker.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		tvTitle.setText(sTitle);//設定Title	
		
	}
	
	
	private void setMenu(){
		TextView[] tvViews=new TextView[5];
		tvViews[0] = (TextView) findViewById(R.id.tvMainmenuLaw);
		tvViews[1] = (TextView) findViewById(R.id.tvMainmenuNote);
		tvViews[2] = (TextView) findViewById(R.id.tvMainmenuSearch);
		tvViews[3] = (TextView) findViewById(R.id.tvMainmenuAbout);
		tvViews[4] = (TextView) findViewById(R.id.tvMainmenuFcourt);
		Button[] imgViews=new Button[5];
		imgViews[0] = (Button) findViewById(R.id.img_mainmenu_law);
		imgViews[1] = (Button) findViewById(R.id.img_mainmenu_note);
		imgViews[2] = (Button) findViewById(R.id.img_mainmenu_search);
		imgViews[3] = (Button) findViewById(R.id.img_mainmenu_about);
		imgViews[4] = (Button) findViewById(R.id.img_mainmenu_fcourt);
		// The two arrays are index-aligned, so label i and button i belong to the same menu entry.
		super.setMenu(tvViews, imgViews, 0);
	}
}
