/*
 * Shows the top-level bookmark folders, each with a count of the entries filed under it, and opens
 * the matching bookmark screen when a folder is tapped. onCreate builds the custom title bar, the
 * menu, the list and the MyNotes connection, then shows a progress dialog. Each onStart closes the
 * previous cursor and calls runProc, whose worker thread stores the query result in myCursor. The
 * thread then posts message 2 to bind the list and message 1 to close the dialog, both handled on
 * the UI thread. A tap on a folder with a nonzero count passes its _id and name to jumpto.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.SimpleBookmarkerCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.MyNotes;

public class Bookmarker extends ActivityWithMenu{
	Cursor myCursor;
	MyNotes oMyNotes = null;
	ProgressDialog myProgressDialog = null;
	Button btnBookmarker = null; // 加入書籤
	TextView tvTitle = null; //標題
	ListView lv = null;
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	
		setContentView(R.layout.second_bookmarker);
		context = this;
        
		setTitleStatus();
		setMenu();
		
		lv = (ListView) findViewById(R.id.Bookmarker_List_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped item is cast to a Cursor on that row and replaces myCursor, so
				// onStart and onDestroy later close this object.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				
				// 資料夾內有書籤才轉頁
				if(!myCursor.getString(myCursor.getColumnIndex("CNT")).equals("0")){
					jumpto(myCursor.getString(myCursor.getColumnIndex("_id")), myCursor.getString(myCursor.getColumnIndex("FDNAME")));
				}
			}
		});
		
		//資料庫連結
		oMyNotes = new MyNotes(this);
		
		// The dialog is closed by message 1 from runProc, which onStart starts after onCreate
		// returns.
		showProgressDialog();
    }
    
	@Override
	protected void onDestroy() {
		//關閉Cursor
		if(myCursor!=null && !myCursor.isClosed()){
			myCursor.close();
		}
		
		//資料庫關閉
    	if(oMyNotes!=null){
	    	SQLiteDatabase db = oMyNotes.getDatabase();
	    	if(db!=null && !db.isOpen() ){
	    		oMyNotes.closeDatabase();
	    	}
	    	oMyNotes.close();
	    	oMyNotes=null;
    	}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// 關閉Cursor
		if (myCursor!=null && !myCursor.isClosed()) {
			myCursor.close();
		}
		runProc();
		super.onStart();
	}

	/******************
	 * 設定標題列
	 ******************/
	private void setTitleStatus() {
		// 把title內容填入
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		btnBookmarker = (Button) getWindow().findViewById(R.id.Bookmarker_Button_Id);
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "");
	}
	
	private void showProgressDialog(){
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}
	
	private void dismissProgressDialog(){
		myProgressDialog.dismiss();
	}
	
	// handle 作為執行緒間的橋樑
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1: // 關閉 進度對話框
				if(myProgressDialog!=null){
					dismissProgressDialog();
				}
				break;
			case 2: // 顯示書籤資料夾清單
				// FDNAME is mapped to the row's text view; myCursor must already hold the worker's
				// result when message 2 arrives.
				SimpleBookmarkerCursorAdapter adpa = new SimpleBookmarkerCursorAdapter(
				Bookmarker.this, R.layout.bookmarker_list, myCursor, new String[] { "FDNAME" },
				new int[] { R.id.Bookmarker_tvDes_Id });
				lv.setAdapter(adpa);
				break;
			default:
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/******************
	 * 執行
	 ******************/
	private void runProc(){
		/*
    	 *  1.執行緒
    	 *    在主執行緒中，以其他執行緒來執行資料庫存取
    	 *  2.go back 主執行緒
		 */
		new Thread() {
			@Override
			public void run() {
				try {
					// TA holds root folders (type 'f', no parent) and TB counts type 'd' rows per
					// parent. The left join keeps folders with no entries. For example, two 'd'
					// rows with FDPARENT 3 give folder 3 a CNT of 2.
					myCursor = oMyNotes.getData("select _id,FDNAME,ifnull(TB.CNT,0) as CNT from (select * from MyFolder where FDTYPE = 'f' and FDPARENT is null) as TA left join (select FDPARENT,count(_id) as CNT from MyFolder where FDTYPE = 'd' group by FDPARENT) as TB on TA._id = TB.FDPARENT");
					// Sent before message 1 on the same handler, so the list is bound before the
					// dialog closes.
					handler.sendEmptyMessage(2); // 通知主執行緒顯示清單
				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
					// On failure the list is not bound, but finally still runs and the dialog is
					// still dismissed.
					return;
				} finally{
					if(myProgressDialog!=null){
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}
	
	// 轉頁
	private void jumpto(String fdlink, String title){
		Intent intent = new Intent();
		//1.法學資料檢索
		//2.法學資料類目檢索
		//3.大法官解釋
		
		if(fdlink.equals("1")){
			intent.setClass(this, Bookmarker_Flname.class);
		}
		else if(fdlink.equals("2")){
			intent.setClass(this, Bookmarker_Flca.class);
		}
		else if(fdlink.equals("3")){
			intent.setClass(this, Bookmarker_Fcourt.class);
		}
		else if(fdlink.equals("4") || fdlink.equals("5") || fdlink.equals("6")){
			Bundle bundle = new Bundle();
			bundle.putString("ID", fdlink);
			bundle.putString("TITLE", title);
			intent.setClass(this, Bookmarker_Fjudge.class);
			intent.putExtras(bundle);
		}
		
		startActivity(intent);
	}
	
	/******************
	 * 設定功能選單
	 ******************/
	private void setMenu() {

		TextView[] tvMenu = { 
				(TextView)findViewById(R.id.tvMainmenuLaw), 
				(TextView)findViewById(R.id.tvMainmenuNote), 
				(TextView)findViewById(R.id.tvMainmenuSearch),
				(TextView)findViewById(R.id.tvMainmenuAbout), 
				(TextView)findViewById(R.id.tvMainmenuFcourt) };

		Button[] btnMenu = { 
				(Button)findViewById(R.id.img_mainmenu_law),
				(Button)findViewById(R.id.img_mainmenu_note),
				(Button)findViewById(R.id.img_mainmenu_search),
				(Button)findViewById(R.id.img_mainmenu_about),
				(Button)findViewById(R.id.img_mainmenu_fcourt) };

		// Both arrays list the same five menu entries in the same order, so index i of each refers
		// to one entry.
		super.setMenu(tvMenu, btnMenu, 1);
	} // End : setMenu
}
