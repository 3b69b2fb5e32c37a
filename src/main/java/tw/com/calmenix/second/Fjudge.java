/*
 * Lists court judgments from the local law database and opens one when tapped. onCreate takes its
 * selection from the launching intent. With a law id it shows the judgments linked to that
 * article; otherwise it runs a full-text keyword search within one judgment code. The query runs
 * on a background thread that stores the shared cursor in myCursor and posts messages to the
 * handler. The handler binds the list adapter and closes the progress dialog on the UI thread, and
 * onDestroy closes the cursor and the database helper.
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

import tw.com.calmenix.Adapter.SimpleFjudgeCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Fjudge extends ActivityWithMenu {
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;
	ListView lv = null;
	Cursor myCursor;
	Button btnBookmarker = null;
	TextView tvTitle = null;
	String sLsid = "";
	String sFlno = "";
	String sTitle = "";
	String sJcode = "";
	String sKeyword = "";
	String sKeywordPattern = "";
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle mybundle = this.getIntent().getExtras();
		if (null != mybundle)
		{
			// Each extra is read in its string form, and a missing key becomes an empty string, so
			// the later equals checks never see null.
			this.sLsid = (mybundle.get("LSID")!=null)?mybundle.get("LSID").toString():"";
			this.sFlno = (mybundle.get("FLNO")!=null)?mybundle.get("FLNO").toString():"";
			this.sTitle = (mybundle.get("TITLE")!=null)?mybundle.get("TITLE").toString():"";
			this.sJcode = (mybundle.get("JCODE")!=null)?mybundle.get("JCODE").toString():"";
			this.sKeyword = (mybundle.get("KEYWORD")!=null)?mybundle.get("KEYWORD").toString():"";
			this.sKeywordPattern = (mybundle.get("KEYWORDPATTERN")!=null)?mybundle.get("KEYWORDPATTERN").toString():"";
		}
		
		// The custom title feature must be requested before setContentView, and setTitleStatus can
		// fill the title bar only after both.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_fcourt);
		
		// A non-empty LSID selects the article-linked query (case 2); without it the screen is a
		// keyword search (case 3).
		if(sLsid!=null && !sLsid.equals("")){
			// 第2層法院的判決
			setTitleStatus(sTitle);
			oSLS = new SmallLawSQL(this);
			showProgressDialog();
			runProc(2);
		}else{
			String sTitlestr="";
			// JCODE A, B and E each choose a fixed title; any other code leaves the title empty.
			if( sJcode.equals("A") )
				sTitlestr = "最高法院民事判例";
			else if( sJcode.equals("B") )
				sTitlestr = "最高法院刑事判例";
			else if( sJcode.equals("E") )
				sTitlestr = "最高行政法院判例";
			
			setTitleStatus(sTitlestr);
			oSLS = new SmallLawSQL(this);
			showProgressDialog();
			runProc(3);
		}
        context = this;
		setMenu();
		// lv is assigned after runProc has started, but the handler reads it only while processing
		// message 2 on the main thread, which happens after onCreate returns.
		lv = (ListView)findViewById(R.id.Fcourt_list_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		// 設定listview click事件的處理
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// onItemClick(AdapterView<?> adapter,View view,int position,long id)
			// adapter:listview本身的object，
			// position:所在位置
			// id:該list item 的database id
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    // 取得該list item的 cursor
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				// getItem returns the adapter's cursor moved to the tapped row, so the columns are
				// read from that row.
				jumpto(myCursor.getString(myCursor.getColumnIndex("_id")), myCursor.getString(myCursor.getColumnIndex("FDLINK")));
			} // end of onItemClick()method
		}); // end of OnItemClickListener		
	}	

	@Override
	protected void onDestroy() {
		// myCursor holds the query result, or the adapter cursor after a tap; it is closed first,
		// then the database if still open, then the helper.
		if(null != myCursor && !myCursor.isClosed()){
			myCursor.close();
		}
		if(null != oSLS){
			SQLiteDatabase oSID = oSLS.getDatabase();
			if(null != oSID && oSID.isOpen()){
				oSLS.closeDatabase();
			}
			oSLS.close();
			oSLS = null;
		}		
		super.onDestroy();
	}
	private void showProgressDialog()
	{   
		myProgressDialog = new ProgressDialog(Fjudge.this);  
		myProgressDialog.setMessage("資料讀取中 ");    
		myProgressDialog.show();    
	}    
	private void dismissProgressDialog()   
	{    
		myProgressDialog.dismiss();
	}
	/**
	 * iSwitch picks the query: 1 reads all rows, 2 reads judgments whose FDLINK is listed in
	 * FJRELA1 for the law id and trimmed article number, and 3 runs a full-text search. Each query
	 * sorts newest first by JDATE, then by year, case, number and code.
	 */
	private void runProc(int iSwitch)   
	{
		Thread thread = new Thread()
		{
			// 在 run()內的程式為啟動一個新的thread
		    public void run() 
		    {
		    	try{
					switch(iSwitch){
					case 1:// 全部
						myCursor = oSLS.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC");					
						break;
					case 2:
						// Doubling single quotes keeps each value inside one SQL string literal;
						// FLNO is trimmed only on the database side, not sFlno.
						myCursor = oSLS.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK IN (SELECT FDLINK FROM FJRELA1 WHERE LSID='"+ sLsid.replace("'", "''") + "' AND TRIM(FLNO)='"+ sFlno.replace("'", "''") +"') ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC");
						break;
					case 3:			
						// The keyword is spaced first and escaped second, and its own double quotes
						// become spaces. It is then wrapped in double quotes so the full-text MATCH
						// treats it as one phrase.
						String sTmpKeyword = appendSpace(sKeyword).replace("'", "''").replace("\"", " ");
						String sTmpJcode = sJcode.replace("'", "''");
						// Hits on JCONTENT and on JTITLE, both limited to the same JCODE, are
						// combined with UNION before filtering FJUDGE.
						myCursor = oSLS.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK IN (SELECT FDLINK FROM FJUDGE_FTS WHERE JCODE='"
								+ sTmpJcode + "' AND  JCONTENT MATCH '\"" + sTmpKeyword + "\"' UNION SELECT FDLINK FROM FJUDGE_FTS WHERE JCODE='"+ sTmpJcode +"' AND  JTITLE MATCH '\"" + sTmpKeyword + "\"') ORDER BY JDATE DESC,JYEAR DESC,JCASE DESC,JNO DESC,JCODE DESC");
						break;
					}	
					// Message 2 is queued before message 1, so the list gets its adapter before
					// the dialog closes; on an exception only the dialog is dismissed and the list
					// stays empty.
					handler.sendEmptyMessage(2);
					if( myProgressDialog != null ){
						handler.sendEmptyMessage(1);
					}
		    	}catch(Exception e)
		    	{
		    		Log.v("Calmenix", e.getMessage(), e);
		    		if( myProgressDialog != null ) handler.sendEmptyMessage(1);
		    	}
		    } // end of run() method
		}; // Thread class
		thread.start();
	} // end of runProc()method
	/**
	 * Passes the row id together with the search keyword and pattern, so the content screen
	 * receives the same search context.
	 */
	private  void jumpto(String ID, String FDLINK)
	{
    	Intent myIntent = new Intent();
    	myIntent.setClass(Fjudge.this, Fjudge_Content.class);
    	Bundle myBundle = new Bundle();
    	myBundle.putString("ID", ID);
    	myBundle.putString("KEYWORD", sKeyword);
    	myBundle.putString("KEYWORDPATTERN", sKeywordPattern);    	
    	myIntent.putExtras(myBundle);
		startActivity(myIntent);
	}
	
	
	
	private void setTitleStatus(String Title)
	{
		// Swaps in the shared title layout, hides its bookmark button and shows the given text.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		btnBookmarker = (Button)findViewById(R.id.Common_BTN_Id);
		btnBookmarker.setVisibility(View.GONE);// 將「書籤」由view變為gone
		tvTitle = (TextView)findViewById(R.id.Common_Title_Id);
		tvTitle.setText(Title);
	}
	private void setTitleStatus()
	{
		// Unlike the one-argument version, this leaves the bookmark button's visibility alone and
		// hands both views to the parent's setTitle with an empty string.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		btnBookmarker = (Button)findViewById(R.id.Common_BTN_Id); 
		tvTitle = (TextView)findViewById(R.id.Common_Title_Id);
        super.setTitle(tvTitle,btnBookmarker,"");		

	}
    /**
     * Pure alphanumeric input is only trimmed. Otherwise each other character gets a space on each
     * side and double spaces are collapsed. For example, "民法A1" becomes " 民  法 A1", then " 民 法
     * A1", then "民 法 A1". An empty keyword fails the regex and returns "".
     */
    private String appendSpace(String pKeyword) {
		if (pKeyword.matches("^[0-9A-Za-z]+$")){
			return pKeyword.trim();
		}else{	
		// 在非英數字元前後塞空白
		String sSpaced = "";
		if (pKeyword != null && !pKeyword.equals(""))
			for (int i = 0; i < pKeyword.length(); i++) {
				sSpaced = pKeyword.replaceAll("[^0-9a-zA-Z]", " $0 ").replaceAll("  ", " ");
			}
			return sSpaced.trim();
		}
    }
    private void setMenu() {
    	// The two arrays are parallel: label i belongs to button i.
    	TextView tvlabel[] = new TextView[5];
    	tvlabel[0] = (TextView) findViewById(R.id.tvMainmenuLaw);
    	tvlabel[1] = (TextView) findViewById(R.id.tvMainmenuNote);
    	tvlabel[2] = (TextView) findViewById(R.id.tvMainmenuSearch);
    	tvlabel[3] = (TextView) findViewById(R.id.tvMainmenuAbout);
    	tvlabel[4] = (TextView) findViewById(R.id.tvMainmenuFcourt);    
    	Button btnlabel[] = new Button[5];
    	btnlabel[0] = (Button) findViewById(R.id.img_mainmenu_law);
    	btnlabel[1] = (Button) findViewById(R.id.img_mainmenu_note);
    	btnlabel[2] = (Button) findViewById(R.id.img_mainmenu_search);
    	btnlabel[3] = (Button) findViewById(R.id.img_mainmenu_about);
    	btnlabel[4] = (Button) findViewById(R.id.img_mainmenu_fcourt);    	
    	//指出標籤為,第二層(子選單)的哪一個選單,用來更換底圖
    	setMenu(tvlabel, btnlabel, 2);	
    }
	/* 以下處理Handler */
	private Handler handler = new Handler() {
		// The handler is built during construction on the main thread, so handleMessage runs there
		// and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:	// 使「資料讀取中」的dialog消失
				if( myProgressDialog != null ){
					dismissProgressDialog();
				}
			    break;
			case 2:	// 資料讀取完畢後設定listview的adapter
				// Each row shows JTITLE and JCONTENT in its two text views, and the adapter also
				// receives the keyword and pattern.
				SimpleFjudgeCursorAdapter adapter = new SimpleFjudgeCursorAdapter(
						Fjudge.this, R.layout.fjudge_list_content, myCursor,
						new String[] { "JTITLE", "JCONTENT" },
						new int[] { R.id.Fjudge_tvJtitle_Id_Des,R.id.Fjudge_tvJcontent_Id_Des ,},sKeyword,sKeywordPattern);
				       lv.setAdapter(adapter);
				break;
			}
			super.handleMessage(msg);
		}
	};	
}
