/*
 * Lists the bookmarks that belong to folder '3' and have data type 'C'. Tapping a row opens its
 * content, and each row has a delete action. onCreate sets up the title, menu, list, MyNotes
 * connection and progress dialog, then starts runProc once. Its worker thread stores the cursor
 * and posts message 2 to bind the list and message 1 to close the dialog. The adapter calls
 * OnCustomClick for deletes, which confirms, removes the row through MyNotes, requeries the same
 * cursor and redraws the list. onDestroy closes the cursor and the database helper.
 */
package tw.com.calmenix.second;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.OnCustomClickListener;
import tw.com.calmenix.Adapter.SimpleBookmarkerFcourtCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.MyNotes;

public class Bookmarker_Fcourt extends ActivityWithMenu implements OnCustomClickListener {
	Cursor myCursor;
	MyNotes oMyNotes = null;
	ProgressDialog myProgressDialog = null;
	Button btnBookmarker = null; // 加入書籤
	TextView tvTitle = null; //標題
	ListView lv = null;
	Button btnDelete = null; // 刪除
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				// The tapped row's FDLINK is the only value passed on; Fcourt_Content receives it
				// as the "FDLINK" extra.
				jumpto(myCursor.getString(myCursor.getColumnIndex("FDLINK")));
			}
		});
		
		//資料庫連結
		oMyNotes = new MyNotes(this);
		
		showProgressDialog();
		
		// The list loads only here, not in onStart, so later changes appear only through the
		// requery after a delete.
		runProc();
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

	/******************
	 * 設定標題列
	 ******************/
	private void setTitleStatus() {
		// 把title內容填入
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		btnBookmarker = (Button) getWindow().findViewById(R.id.Bookmarker_Button_Id);
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		// The title is fixed text, since this screen always shows one folder.
		super.setTitle(tvTitle, btnBookmarker, "大法官解釋");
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
			case 2: // 顯示書籤清單
				// Passing this activity as the listener is what routes the adapter's delete
				// buttons to OnCustomClick.
				SimpleBookmarkerFcourtCursorAdapter adpa = 
					new SimpleBookmarkerFcourtCursorAdapter(Bookmarker_Fcourt.this, 
							R.layout.bookmarker_flname_list, 
							myCursor, 
							new String[] { "FDNAME" },
							new int[] { R.id.Bookmarker_tvDes_Id },
							Bookmarker_Fcourt.this);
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
					// FDPARENT '3' matches the folder id that Bookmarker.jumpto sends to this
					// screen.
					myCursor = oMyNotes.getData("SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='3' AND FDTYPE='d' AND DATA_TYPE='C'");
					handler.sendEmptyMessage(2); // 通知主執行緒顯示清單
				} catch (Exception e) {
					Log.v("CalmenixBSL", e.getMessage(), e);
					return;
				} finally{
					// Runs on success and after a logged failure, so the dialog is closed either
					// way.
					if(myProgressDialog!=null){
						handler.sendEmptyMessage(1);
					}
				}
			}
		}.start();
	}
	
	// 轉頁
	private void jumpto(String fdlink){
		Intent intent = new Intent();
		
		intent.setClass(this, Fcourt_Content.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("FDLINK", fdlink);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
	
	// 點到刪除的按鈕
	public void OnCustomClick(View v, final int position, final String id, final String title) {
    	new AlertDialog.Builder(Bookmarker_Fcourt.this)
		.setMessage("確定將" + title + "從書籤中刪除?")
		.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				oMyNotes.delete(id);
				// requery reruns the cursor's original SELECT, so the deleted row drops out
				// without a new adapter; invalidateViews then redraws the visible rows.
				myCursor.requery(); // 重新讀取資料
				lv.invalidateViews(); // 重新繪製
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancel does nothing, so the dialog just closes and the bookmark stays.
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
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

		// The text views and buttons are listed in matching order, so index i of each array refers
		// to the same menu entry.
		super.setMenu(tvMenu, btnMenu, 1);
	} // End : setMenu
}
