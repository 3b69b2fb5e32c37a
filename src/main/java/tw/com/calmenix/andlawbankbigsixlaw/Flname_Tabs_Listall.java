/*
 * Lists one law's header row followed by all its chapter and section rows, and opens a row's
 * content when a row of type 1 is tapped. onCreate reads the ID extra, wires the click, opens
 * SmallLawSQL and shows a progress dialog, then runProc queries on a background thread. The thread
 * posts to handler, which attaches the cursor adapter on the UI thread and then dismisses the
 * dialog; onDestroy closes the cursor and helper.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleFlnameTabListallCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname_Tabs_Listall extends ActivityWithMenu {

	Cursor myCursor;
	ProgressDialog		myProgressDialog			= null;
	SmallLawSQL			oSLS						= null;
	String				sId							= "0";
	ListView			lv							= null;
	Button				btnBookmarker				= null;
	TextView			tvTitle						= null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flname_tab_listall);
		
		context=this;
		
		// Setup data from previous activity.
		sId = getIntent().getExtras().get("ID").toString();
		
		// Setup the listview
		lv = (ListView) findViewById(R.id.Flname_Lnname_List_Id);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					
					// 透過 listview 傳回來的 position 值取得 cursor 的資料
					myCursor = (Cursor) lv.getAdapter().getItem(position);
					
					String ntype=myCursor.getString(myCursor.getColumnIndex("ATYPE"));
					// The law header row carries an empty ATYPE, so tapping it does nothing; only
					// rows of type "1" navigate.
					if (ntype.equals("1")) {
						// 從 cursor 取得 _id 欄位資料並傳入 jumpto 當中
						jumpto(myCursor.getString(myCursor.getColumnIndex("_id")), sId);	
					}
					
				}
			});		
		// 產生 SmallLawSQL 物件
		oSLS = new SmallLawSQL(this);
		
		showProgressDialog();
		
		runProc();
	}

	@Override
	protected void onDestroy() {
		if (myCursor != null && myCursor.isClosed() == false)
			myCursor.close();
		if (oSLS != null) {
			SQLiteDatabase	db	= oSLS.getDatabase();
			if (db != null && db.isOpen() == false)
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

	/**
	 * Message 2 builds the adapter over myCursor showing LNNAME, and message 1 closes the dialog;
	 * both run on the UI thread because the handler is created there.
	 */
	private	Handler	handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (myProgressDialog != null)
						dismissProgressDialog();
					break;

				case 2:
					SimpleFlnameTabListallCursorAdapter sFlA = new SimpleFlnameTabListallCursorAdapter(
																					Flname_Tabs_Listall.this,
																					R.layout.flname_tab_listall_list,
																					myCursor, 
																					new String[] {"LNNAME"}, 
																					new int[] { R.id.Flname_tvLnname_Id });
					lv.setAdapter(sFlA);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void runProc() {
		new Thread() {
			public void run() {
				try {
					String qId = DatabaseUtils.sqlEscapeString(sId);
					// The first SELECT yields the FLNAME row with blank chapter columns and the
					// second yields the FLCA rows of its LSID with blank law columns, so both
					// halves share one column list for the adapter. UNION also drops duplicate
					// rows, and ORDER BY applies to the whole result, where an empty FLNO1 sorts
					// before any non-empty text.
					String sSql="SELECT _id,LSID,LNNAME,LNABNDN,LNODATE,LNNDATE,VALIDDATE,VALIDMEMO,FOREWORD," +
							"LNDEFINE,'' AS FLNO1,'' AS ATYPE,'' AS LCAHRCODE,'' AS FLDESC,'' AS FLDATA FROM FLNAME WHERE _id="+qId+" " +
							"UNION " +
							"SELECT _id,'' AS LSID,'' AS LNNAME,'' AS LNABNDN,'' AS LNODATE,'' AS LNNDATE,'' AS VALIDDATE,'' AS VALIDMEMO," +
							"'' AS FOREWORD,'' AS LNDEFINE,FLNO1,ATYPE,LCAHRCODE,FLDESC,FLDATA " +
							"FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id="+qId+") ORDER BY FLNO1,ATYPE,LCAHRCODE";
					myCursor = oSLS.getData(sSql);
					// Sends 2 before 1 so the list is set before the dialog closes; an empty
					// result leaves the list without an adapter.
					if (myCursor != null && myCursor.getCount() > 0)
						handler.sendEmptyMessage(2);
					if (myProgressDialog != null)
						handler.sendEmptyMessage(1);
				} catch (Exception ex) {
					Log.v("CalmenixBSL", ex.getMessage(), ex);
				}
			} 
		}.start();
	}
	
	/**
	 * Opens Flname_Content_Tabs with the tapped row's _id as ID and this law's _id as PARENTID.
	 */
	private void jumpto(String cId, String cParentId) {
        Intent intent = new Intent();
        intent.setClass(this, Flname_Content_Tabs.class); 
        
        //以 bundle 攜帶資料
        Bundle bundle = new Bundle();
        //把檔題的 _id 傳入
        bundle.putString("ID", cId);
        //把本檔的 _id 傳入
        bundle.putString("PARENTID", cParentId);
        intent.putExtras(bundle);
        
        startActivity(intent);
    } 
	
}
