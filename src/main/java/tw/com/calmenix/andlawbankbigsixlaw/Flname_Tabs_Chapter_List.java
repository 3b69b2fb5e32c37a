/*
 * Lists the chapter and section rows of one law that fall between two article numbers, and opens a
 * row's content when a row of type 1 is tapped. onCreate reads the ID, FLNO and FLNOE extras,
 * wires the list click, opens SmallLawSQL and shows a progress dialog, then runProc queries on a
 * background thread. That thread stores the result in myCursor and posts messages to handler,
 * which builds the adapter on the UI thread and then dismisses the dialog; onDestroy releases the
 * cursor and helper.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleFlnameTabChapterListCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname_Tabs_Chapter_List extends ActivityWithMenu {

	/**
	 * Holds the query result once runProc finishes; the click handler overwrites it with the
	 * adapter's item, and onDestroy closes whatever it last holds.
	 */
	Cursor myCursor;
	ProgressDialog		myProgressDialog			= null;
	SmallLawSQL			oSLS						= null;
	/**
	 * Law _id plus the lower and upper article bounds, each either a plain number or two parts
	 * joined by a dash, as transFlnoAndFlnoe expects.
	 */
	String	sId		= "0", sFlno = "0", sFlnoe="0";
	ListView			lv							= null;
	Button				btnBookmarker				= null;
	TextView			tvTitle						= null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can only be requested before
		// content is set; setTitleStatus then fills the custom title.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.flname_tab_chapter_list_selected);
		
		context=this;
		
		// Setup data from previous activity.
		Bundle extras = getIntent().getExtras();
		// A missing extra makes toString throw, so the caller must supply all three.
		sId = extras.get("ID").toString();
		sFlno = extras.get("FLNO").toString();
		sFlnoe = extras.get("FLNOE").toString();
		
		// Setup the window content
		setTitleStatus();
		
		// Setup the listview
		lv = (ListView) findViewById(R.id.Flca_List_Id);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
					
					// 透過 listview 傳回來的 position 值取得 cursor 的資料
					myCursor = (Cursor) lv.getAdapter().getItem(position);
					
					String ntype=myCursor.getString(myCursor.getColumnIndex("ATYPE"));
					// Only rows whose ATYPE is "1" open content; taps on other rows do nothing.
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
	 * Created on the UI thread during construction, so its messages run there: 2 attaches an
	 * adapter over myCursor, and 1 closes the dialog.
	 */
	private	Handler	handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (myProgressDialog != null)
						dismissProgressDialog();
					break;

				case 2:
					SimpleFlnameTabChapterListCursorAdapter sFlcA = new SimpleFlnameTabChapterListCursorAdapter(
																					Flname_Tabs_Chapter_List.this,
																					R.layout.flname_tab_chapter_list_selected_layout,
																					myCursor, 
																					new String[] {"FLDATA"}, 
																					new int[] { R.id.Flname_tvFldata_Id });
					lv.setAdapter(sFlcA);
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
					// Picks FLCA rows whose FLCODE equals the LSID of the chosen FLNAME row and
					// whose FLNO1 lies between the padded bounds, adding that law's LNDEFINE to
					// each row.
					String sSql="SELECT *,(SELECT LNDEFINE FROM FLNAME WHERE _id="+qId+") AS LNDEFINE " +
					"FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id="+qId+") " +
					"AND FLNO1>="+DatabaseUtils.sqlEscapeString(transFlnoAndFlnoe(sFlno))+" AND FLNO1<="+DatabaseUtils.sqlEscapeString(transFlnoAndFlnoe(sFlnoe))+" " +
					"ORDER BY FLNO1,ATYPE,LCAHRCODE";
					myCursor = oSLS.getData(sSql);
					// Message 2 is queued before 1, so the list is filled before the dialog
					// closes; with no rows no adapter is set and the list stays empty.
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
	
	/**
	 * Pads the main number to four characters and any dash suffix to two, so "12-3" becomes "  12-
	 * 3"; equal-width text then compares like numbers, e.g. "  12" sorts before " 100". Parts
	 * after a second dash are dropped.
	 */
	private String transFlnoAndFlnoe(String str) {
		String temp="";
		if (str.indexOf("-")==-1) {
			temp=spaceAdd(str, 4);
		} else {
			String splitstr[]=str.split("-");
			temp=spaceAdd(splitstr[0], 4)+"-"+spaceAdd(splitstr[1], 2);
		}
		return temp;
	}
	
	private String spaceAdd(String str, int length) {
		String temp=str;
		
		// Input longer than the width gives an empty string rather than a cut one.
		if (length < str.length()) return "";
		
		// Prepends one space per missing character, so ("5", 4) gives "   5".
		for (int x = 0; x < (length-str.length()); x++) {
			  temp = " " + temp;
		  }
		
		return temp;
	}
	
	private void setTitleStatus() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) findViewById(R.id.btnBookmarker_Id);
		//  設定標題內容
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "編章節");

	}

}
