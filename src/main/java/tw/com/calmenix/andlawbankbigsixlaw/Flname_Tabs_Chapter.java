/*
 * Lists the chapter headings of one law. onCreate reads the FLNAME _id from the ID extra, shows a
 * progress dialog and starts a worker thread that queries FLCA. When there are rows, the worker
 * sends message 2 to bind them to the list, then message 1 to close the dialog. Both messages are
 * handled on the main thread in that order.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleFlnameTabChpaterCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

/** 編章節
 * 
 * Lists the chapter headings of one law. Tapping a heading opens Flname_Tabs_Chapter_List with
 * that heading's FLNO and FLNOE.
 */
public class Flname_Tabs_Chapter extends ActivityWithMenu {

	/**
	 * Holds the query result bound to the list; a tap reassigns it to the adapter's item, and
	 * onDestroy closes it if still open.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	String sId = "0";
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.flname_tab_chapter);
		
		context = this;
		
		Bundle extras = getIntent().getExtras();
		// ID is required here; Flname_Tabs puts it in the bundle it gives each tab.
		sId = extras.get("ID").toString();

        lv = (ListView) findViewById(R.id.Flname_Chapter_List_Id);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The adapter hands back its cursor moved to the tapped row, so FLNO and FLNOE
				 // are read from that row.
				 myCursor = (Cursor) lv.getAdapter().getItem(position);

				 jumpto(sId,myCursor.getString(myCursor.getColumnIndex("FLNO")),myCursor.getString(myCursor.getColumnIndex("FLNOE")));
			 }
        });

        oSLS = new SmallLawSQL(this);
        
		showProgressDialog();
		
        runProc(); 
	}

	@Override
	protected void onDestroy() {
		if (myCursor != null && !myCursor.isClosed()) {
			myCursor.close();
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
				SimpleFlnameTabChpaterCursorAdapter adapter = new SimpleFlnameTabChpaterCursorAdapter(
						Flname_Tabs_Chapter.this, //context
						R.layout.flname_tab_chapter_list, //layout
						myCursor, //cursor
						new String[] {"FLDATA"}, //from
						new int[] {R.id.Flname_tvFldata_Id}); //to
				lv.setAdapter(adapter);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	
	private void runProc() {
		Thread thread = new Thread() {
			public void run() {
				try { 
		
					// Uses the same FLCA filter as the chapter count in Flname_Tabs, so whenever
					// that tab is shown this query returns rows. Since ATYPE is fixed at '0',
					// headings are ordered by FLNO1 and then LCAHRCODE.
					final String sql = "SELECT * FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id=" + sqlNumber(sId) + ") AND ATYPE='0' AND LCAHRCODE<>'0' ORDER BY FLNO1,ATYPE,LCAHRCODE";

					myCursor = oSLS.getData(sql);
										
					// With no rows the adapter is never set and the list stays empty.
					if (myCursor != null  && myCursor.getCount() > 0){
						handler.sendEmptyMessage(2);
					}
					
					// Sent after message 2, so the list is bound before the dialog closes. If the
					// query throws, neither message is sent and the dialog stays open.
					if (myProgressDialog != null) {
                        handler.sendEmptyMessage(1);  
					}					
				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
				}

			}
		};
		thread.start();
	}

	// 將 _id 值轉成 SQL 可用的數字形式
	private static String sqlNumber(String s) {
		// Accepts only a whole number, so " 7 " becomes 7; anything else throws and is logged by
		// runProc.
		return String.valueOf(Long.parseLong(s.trim()));
	}

    /**
     * Passes the law _id together with the tapped heading's FLNO and FLNOE to the chapter article
     * list.
     */
    private void jumpto(String sID,String sFLNO,String sFLNOE) {
       	Intent intent = new Intent();
        intent.setClass(this, Flname_Tabs_Chapter_List.class);
         Bundle bundle = new Bundle();
         bundle.putString("ID", sID);
         bundle.putString("FLNO", sFLNO);
         bundle.putString("FLNOE", sFLNOE);
         intent.putExtras(bundle);
         
         startActivity(intent);
    }
}
