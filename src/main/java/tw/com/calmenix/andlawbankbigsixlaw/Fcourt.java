/*
 * Lists court rulings from the local law database. With no LSID extra, it shows every FCOURT row
 * under a custom title bar. With an LSID, it shows only the rulings linked through FCRELA to that
 * law id and article number. The query runs on a worker thread, and a Handler binds the adapter
 * and dismisses the progress dialog on the main thread. Tapping a row opens Fcourt_Content with
 * the row's id and title.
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

import tw.com.calmenix.Adapter.SimpleFCourtCursorAdapter;
import tw.com.calmenix.db.SmallLawSQL;

public class Fcourt extends ActivityWithMenu {
	/*∼.傳入參數*/
	String sLsid="";		//法規編號
	String sFlno="";		//條文號碼
	
	/*∼.顯示相關*/
	ProgressDialog myProgressDialog=null;		//處理中顯示...
	TextView tvTitle=null;						//Layout title
	Button btnBookmarker=null;					//書籤
	
	/*∼.資料相關*/
	SmallLawSQL oSLS=null;						//本地資料庫
	ListView lv=null;							//ListView的物件
	Cursor myCursor;							//列表資料持有之cursor
	
	
	/*∼.覆寫方法*/
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before runProc, whose worker thread reads oSLS.
		oSLS=new SmallLawSQL(this);
		
		showProgressDialog();
		
		/*∼.接收參數*/
		Bundle bundle=this.getIntent().getExtras();
		if (bundle!=null) {
			// A missing extra becomes an empty string, and an empty LSID selects the show-all
			// branch below.
			this.sLsid=(bundle.get("LSID")!=null)?bundle.get("LSID").toString():"";
			this.sFlno=(bundle.get("FLNO")!=null)?bundle.get("FLNO").toString():"";
		}
		
		//未指定法規時顯示全部，並帶標題列
		if (this.sLsid==null || this.sLsid.equals("")) {
			// Must come before setContentView; only this branch requests it, so only the show-all
			// view has the custom title.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			
			setContentView(R.layout.fcourt);
			
			/*◎以下依層別進行各項設定*/
			//標題設定
			setTitleStatus();
			
			//資料讀取
			runProc(1);
		}else{
			// When a law is given, the plain layout is used with no custom title.
			setContentView(R.layout.fcourt);
			
			//資料讀取
			runProc(2);
		}
		
			
		context=this;			//指定context
		// Safe to assign after runProc starts, because the handler runs on this same main thread
		// and cannot process message 2 until onCreate returns.
		lv=(ListView)findViewById(R.id.Fcourt_list_Id);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				myCursor=(Cursor)lv.getAdapter().getItem(pos);
				// _id, TITLE and FDLINK are selected by both queries, so either branch supports
				// this lookup.
				jumpto(myCursor.getString(myCursor.getColumnIndex("_id")),
					   myCursor.getString(myCursor.getColumnIndex("TITLE")),
					   myCursor.getString(myCursor.getColumnIndex("FDLINK")));
			}
		});		
		
	}
	@Override
	protected void onDestroy() {
		if (myCursor!=null && !myCursor.isClosed()) {
			myCursor.close();
		}
		if (oSLS!=null) {
			SQLiteDatabase database=oSLS.getDatabase();
			if (database!=null && database.isOpen()) {
				oSLS.closeDatabase();
			}
			oSLS.close();
			oSLS=null;
		}			
		super.onDestroy();
	}		
	
	/*∼.以下為此Activity各自設定的內容*/
	private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}
	private void dismissProgressDialog(){
		myProgressDialog.dismiss();
	}
	private void runProc(final int iSwitch) {
		Thread t=new Thread(){
			public void run(){
				try{
					switch(iSwitch){
						case 1:
							// Builds TITLE by concatenation; for example, CCASE '台上' and CNO '123'
							// give '台上字第123號'. Rows are sorted newest date first, then by CNO
							// descending.
							String sSql="SELECT _id,FDLINK,CISSUE AS CISSUE,CCASE,CNO,CDATE,CCASE || '字第' || CNO || '號' AS TITLE FROM FCOURT ORDER BY CDATE DESC,CNO DESC";
							myCursor=oSLS.getData(sSql);
							break;
						case 2:
							// DISTINCT removes duplicate rulings when several FCRELA rows point to
							// the same one. sqlEscapeString wraps each value in single quotes and
							// doubles any inner quote. For example, sFlno 12 becomes '12' and is
							// compared with the trimmed NEWNO.
							sSql="SELECT DISTINCT B._id AS _id," +
							"B.FDLINK AS FDLINK," +
							"B.CISSUE AS CISSUE," +
							"B.CCASE AS CCASE," +
							"B.CNO AS CNO," +
							"B.CDATE AS CDATE," +
							"B.CCASE || '字第' || B.CNO || '號' AS TITLE " +
							"FROM FCRELA AS A " +
							"LEFT JOIN FCOURT AS B ON A.RCCODE=B.CCODE AND TRIM(A.RCNO)=B.CNO " +
							"WHERE A.RLSID=" + DatabaseUtils.sqlEscapeString(sLsid) + " AND TRIM(A.NEWNO)=" + DatabaseUtils.sqlEscapeString(sFlno) + " " +
							"ORDER BY B.CDATE DESC,B.CNO DESC";
							myCursor=oSLS.getData(sSql);
							break;
					}
					// Message 2 is queued before message 1, so the list is bound before the dialog
					// closes; both are sent only after the query returns.
					handler.sendEmptyMessage(2);
					if (myProgressDialog!=null) {
						handler.sendEmptyMessage(1);
					}
				}catch (Exception e) {
					// An exception is only logged; neither message is sent in that case.
					Log.v("CalmenixBSL",e.getMessage(),e);
				}
			}
		};
		t.start();
	}
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1 :
					if (myProgressDialog!=null) { dismissProgressDialog();}
					break;
				case 2 :
					// Maps CISSUE, TITLE and CDATE to the three row text views.
					SimpleFCourtCursorAdapter fcourt = new SimpleFCourtCursorAdapter(Fcourt.this, R.layout.fcourt_list_content, myCursor, new String[]{"CISSUE","TITLE","CDATE"}, new int[]{R.id.Fcourt_tvCISSUE_Id,R.id.Fcourt_tvCCASE_Mix_Id,R.id.Fcourt_tvCDATE_Id},"","");
					lv.setAdapter(fcourt);											
					break;
			}
			super.handleMessage(msg);
		}
	};  	
	/**
	 * Only ID and TITLE are put into the extras.
	 */
	private void jumpto(String ID,String sTITLE,String sFDLINK) {
		Intent intent=new Intent();
		intent.setClass(this, Fcourt_Content.class);	
		Bundle bundle=new Bundle();
		bundle.putString("ID", ID);
		bundle.putString("TITLE", sTITLE);
		intent.putExtras(bundle);
		startActivity(intent);			
	}
	private void setTitleStatus() {
		//設定標題列
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// Looked up through the activity rather than the window, after the custom title layout has
		// been set.
		btnBookmarker=(Button)findViewById(R.id.Common_Btn_Bookmarker_Id);
		tvTitle=(TextView)findViewById(R.id.Common_Title_Id);		
		// The title text is empty for this screen.
		super.setTitle(tvTitle, btnBookmarker, "");		
	}
}
