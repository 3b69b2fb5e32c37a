/*
 * Lists the bookmarked entries stored under parent '2' with data type 'LA' in the local bookmark
 * database. The query runs on a worker thread, and the result is bound to the list on the main
 * thread through a Handler. Tapping a row opens Flname_Content_Tabs with that row's FDLINK. The
 * adapter's custom click lets the user delete an entry after a confirm dialog. myCursor is shared
 * by the worker thread, the handler, the click handlers and onDestroy.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.com.calmenix.Adapter.OnCustomClickListener;
import tw.com.calmenix.Adapter.SimpleBookmarkerFcourtCursorAdapter;
import tw.com.calmenix.db.MyNotes;

public class Bookmarker_Flca extends ActivityWithMenu implements OnCustomClickListener {
	/*《關於書籤頁的處理》*/

	/*◎顯示相關*/
	ProgressDialog myProgressDialog=null;		//處理中顯示...
	TextView tvTitle=null;						//Layout title
	Button btnBookmarker=null;					//書籤
	ListView lv=null;							//ListView的物件
	
	MyNotes oMyNotes=null;						//書籤使用的資料表
	Cursor myCursor;							//書籤資料持有之cursor
	
	
	Button btnDelete=null;						//編輯模式下刪除的按鈕
	

	/*◎覆寫方法*/
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.bookmarker);
		
		context=this;			//指定context
		
		/*◎以下依層別進行各項設定*/
		//標題設定
		setTitleStatus();
		
		//設定listview
		lv=(ListView)findViewById(R.id.Bookmarker_list_Id);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				// The adapter item at pos is cast to a Cursor and replaces myCursor, so later code
				// that reads myCursor sees this object.
				myCursor=(Cursor)lv.getAdapter().getItem(pos);
				// FDLINK is present because runProc's query selects it.
				jumpto(myCursor.getString(myCursor.getColumnIndex("FDLINK")));
			}
		});		
		
		// Must be created before runProc starts, because the worker thread reads oMyNotes.
		oMyNotes=new MyNotes(this);									//本地資料庫--書籤
		
		//資料讀取
		showProgressDialog();
		// Returns at once; the list is filled later when the handler gets message 2.
		runProc();
	}
	@Override
	protected void onDestroy() {
		// The cursor is closed before its database helper is released.
		if (myCursor!=null && !myCursor.isClosed()) {
			myCursor.close();
		}
		if (oMyNotes!=null) {
			SQLiteDatabase database=oMyNotes.getDatabase();
			if (database!=null && !database.isOpen()) {
				oMyNotes.closeDatabase();
			}
			// oMyNotes is set to null afterwards so nothing in this activity reuses the closed
			// helper.
			oMyNotes.close();
			oMyNotes=null;
		}			
		super.onDestroy();
	}	
	
	/*◎以下為每個Activity各自設定的內容*/
	private void setTitleStatus() {
		//設定標題列
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// The custom title layout only exists after FEATURE_CUSTOM_TITLE was requested before
		// setContentView in onCreate, so this must run after that call.
		btnBookmarker=(Button)getWindow().findViewById(R.id.Common_Btn_Bookmarker_Id);
		tvTitle=(TextView)getWindow().findViewById(R.id.Common_Title_Id);		
		super.setTitle(tvTitle, btnBookmarker, "法條");		
	}	
	private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}
	private void dismissProgressDialog(){
		myProgressDialog.dismiss();
	}
	private void runProc() {
		Thread t = new Thread() { 
			public void run(){
				try{
					// The filter values are fixed literals, so nothing from outside the query is
					// inserted into this string.
					String sSql="SELECT _id,FDLINK,FDNAME FROM MYFOLDER WHERE FDPARENT='2' AND FDTYPE='d' AND DATA_TYPE='LA'";
					myCursor=oMyNotes.getData(sSql);
					// Views may only be touched on the main thread, so binding is handed to the
					// handler.
					handler.sendEmptyMessage(2);
				}catch(Exception e) {
				  Log.v("CalmenixBSL",e.getMessage(),e);
				}finally{
				  if (myProgressDialog!=null) {
					  // Sent from finally so the dialog is dismissed even when the query throws;
					  // messages are handled in order, so any list binding happens first.
					  handler.sendEmptyMessage(1);
					}
				}
			}
		};
		t.start();
	}	
	private void jumpto(String sFDLINK) {
		Intent intent=new Intent();
		intent.setClass(this, Flname_Content_Tabs.class);	
		Bundle bundle=new Bundle();
		bundle.putString("FDLINK", sFDLINK);
		intent.putExtras(bundle);
		startActivity(intent);			
	}
	
	/*◎Handler*/
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1 :
					if (myProgressDialog!=null) { dismissProgressDialog();}
					break;
				case 2 :
					// Maps the FDNAME column to the row text view, and passes this activity as the
					// listener so the adapter's custom clicks arrive in OnCustomClick.
					SimpleBookmarkerFcourtCursorAdapter notes = new SimpleBookmarkerFcourtCursorAdapter(Bookmarker_Flca.this, R.layout.bookmarker_flname_list, myCursor, new String[]{"FDNAME"}, new int[]{R.id.Bookmarker_tvDes_Id}, Bookmarker_Flca.this);
					lv.setAdapter(notes);
					break;
			}
			super.handleMessage(msg);
		}
	}; 	
	
	@Override
	public void OnCustomClick(View v, int position, final String sId, final String sData) {
		new AlertDialog.Builder(this).setMessage("確定將" + sData + "從書籤中刪除?")
		.setPositiveButton("確認",new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				oMyNotes.delete(sId);
				// requery reloads the same cursor that the adapter holds, so the deleted row
				// disappears without building a new adapter.
				myCursor.requery();
				// Forces visible rows to redraw from the refreshed cursor.
				lv.invalidateViews();
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			// Does nothing; the dialog closes itself when either button is pressed.
			public void onClick( DialogInterface dialog, int which ) {
			}
		}).show();
	}	
}
