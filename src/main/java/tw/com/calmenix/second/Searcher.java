/*
 * Search entry screen: when Enter is released over non-empty text that passes a character check,
 * it shows a progress dialog and runs a series of count queries through SmallLawSQL on a
 * background thread. The queries fill six string count fields. The worker then posts messages to
 * the handler, which either opens Searcher_Result with the typed text and the counts, or shows a
 * no-data alert, and then dismisses the dialog. The SmallLawSQL helper is created in onCreate,
 * rebuilt on demand if it is null, and released and nulled in onDestroy.
 */
package tw.com.calmenix.second;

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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.andlawbankbigsixlaw.Utils;
import tw.com.calmenix.db.SmallLawSQL;

public class Searcher extends ActivityWithMenu {

	//    	Common Declaration 
	ProgressDialog myProgressDialog = null;
	/**
	 * Reused by the worker thread for each query in turn; onDestroy closes it if it is still open.
	 */
	Cursor myCursor;
	SmallLawSQL oSLS = null;
	
	//	各標題Declaration
	Button btnBookmarker = null;
	TextView tvTitle = null;
	EditText etInput = null;
	Button btnCancelKeyboard = null;
	TextView tvDesc = null;
	
	//	變數Declaration
	InputMethodManager imm = null;
	/**
	 * Match counts are kept as text and reset to "0" before each query. All six staying "0"
	 * selects the no-data path, and the six values are passed on as extras to Searcher_Result.
	 */
	String sFlnameCount = "0";
	String sFlcaCount = "0";
	String sFcourtCount = "0";
	String sACount = "0";
	String sBCount = "0";
	String sECount = "0";

	
	//  Activity生命週期Event及相關Declaration(含bundle)
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
			
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// A window feature must be requested before setContentView; setTitleStatus then installs
		// the custom title layout for it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_searcher);
		context = this;

		//	設定title狀態及menu狀態
		setTitleStatus();
		setMenu();
						
		imm = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
		tvDesc = (TextView)findViewById(R.id.Searcher_Des);
		tvDesc.setText("‧可輸入「檢索字詞」查詢法規名稱、法條內容、大法官解釋、判例\n\n‧可輸入條號、司法解釋號次、判例號次（阿拉伯數字）查詢特定資料");
		
		etInput = (EditText) findViewById(R.id.second_searcher_edit_id);
		etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// 鍵盤展開收起設定
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setKeyboardShow(hasFocus);
			}
		});
		// Built here so the first search can run at once; onKeyUp builds a new one only if
		// onDestroy has nulled this one.
		oSLS = new SmallLawSQL(this);
				
		// 以計時器方式延遲呼叫keyboard
		Timer timer = new Timer();
		// Runs once, on a Timer thread, 500 ms after creation. It toggles the soft input and then
		// asks for it on the edit field, so the keyboard shows once the screen is laid out.
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// 鍵盤展開收起設定
				InputMethodManager imm =  (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				setKeyboardShow(true);
			}    		
		}, 500);

	}
	
	/**
	 * Closes a cursor left open by the worker, then closes the helper and nulls it.
	 */
	@Override
	protected void onDestroy() {
		// Cursor release and Database closing
		if (myCursor != null) {
			if(!myCursor.isClosed()){
				myCursor.close();
			}
		}
		if (oSLS != null) {
			SQLiteDatabase db = oSLS.getDatabase();		
			if (db != null){
				if(!db.isOpen()){
					oSLS.closeDatabase();
				}			
			}
			oSLS.close();
			oSLS = null;
		}    
		super.onDestroy();
	}

	
	// 	Key Event
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the release of Enter over non-empty text can start a search. chkSql_Injection is
		// tested last, so its alert appears only in that case, and flagged text starts no query.
		// Every key still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_ENTER && !etInput.getText().toString().equals("") && !chkSql_Injection()){
			showProgressDialog();	
			if (oSLS == null) {
				oSLS = new SmallLawSQL(this);
			}
			runProc(1);	
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	// 	Custom Function - title狀態及menu狀態設定
	private void setTitleStatus() {
		// Installs the shared title layout and hands its title view and bookmark button to the
		// superclass setTitle with an empty title.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// 設定書籤Button表現形式
		btnBookmarker = (Button) getWindow().findViewById(R.id.btn_Bookmark_Id);
		// 設定標題Textview
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "");
	}
	
	
	//	Custom Function - 鍵盤顯示與否狀態
	private void setKeyboardShow(boolean keyboardShowFlag) {
		// True opens the keyboard on etInput; false hides it using the field's window token.
		if (keyboardShowFlag){
			imm.showSoftInput(etInput,0);
		}else{
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	//	Custom Function - Run Procedure
	private void runProc(final int iSwitch) {

		// Only iSwitch 1 runs queries; any other value skips them but still gets the dialog
		// dismissed.
		Thread thrRunProc = new Thread() {

			public void run() {
				try {
					// iSwitch == 1, 查詢(1.法源 2.法條 3.大法官解釋 4.判例) 筆數

					// Searching dataset count in Specific Law Table
					if (iSwitch == 1) {

						// Unless the text is only digits and hyphens, appendSpace puts spaces
						// around non-alphanumeric characters. This spaced form is used both inside
						// the MATCH phrases and in the equality tests on number columns.
						String sInput_Modi = appendSpace(etInput.getText().toString());
						// 跳脫單引號，避免破壞SQL字串
						sInput_Modi = sInput_Modi.replace("'", "''");

						// ---flca---							
						String sqlFlca = "" +
								"SELECT COUNT(FLCODE) AS CNT FROM (SELECT FLCODE FROM FLCA_FTS WHERE FLNO='"+ sInput_Modi +"' AND ATYPE='1' UNION SELECT FLCODE FROM FLCA_FTS WHERE FLDATA MATCH '\""+ sInput_Modi +"\"' AND ATYPE='1')";
						// Counts distinct FLCODE values whose FLNO equals the input or whose
						// FLDATA matches the phrase, both limited to ATYPE '1'. UNION drops codes
						// that both branches find.
						myCursor = oSLS.getData(sqlFlca);
						sFlcaCount = "0";
						if (myCursor != null) {
							myCursor.moveToFirst();
							// moveToFirst places the cursor on the single COUNT row. CNT is read
							// as text so that the later "0" comparisons can be made as string
							// tests.
							sFlcaCount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
							myCursor.close();
						}
						// Each query is followed by closeDatabase before the next getData call on
						// the same helper.
						oSLS.closeDatabase();

						// ---flname---
						String sqlFlname = "SELECT COUNT(LSID) AS CNT FROM FLNAME_FTS WHERE LNNAME MATCH '\"" + sInput_Modi + "\"'";
						myCursor = oSLS.getData(sqlFlname);
						sFlnameCount = "0";
						if (myCursor != null) {
							myCursor.moveToFirst();
							sFlnameCount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
							myCursor.close();
						}
						oSLS.closeDatabase();					

						// ---fcourt---                        
						String sqlFcourt = "SELECT COUNT(FDLINK) AS CNT FROM(SELECT FDLINK FROM FCOURT_FTS WHERE CFULL MATCH '\"" + sInput_Modi + "\"' UNION SELECT FDLINK FROM FCOURT WHERE CNO='" + sInput_Modi + "')";
						// Joins interpretations whose CFULL matches the phrase with those whose
						// CNO equals the input, each FDLINK counted once.
						myCursor = oSLS.getData(sqlFcourt);
						sFcourtCount = "0";
						if (myCursor != null) {
							myCursor.moveToFirst();
							sFcourtCount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
							myCursor.close();
						}
						oSLS.closeDatabase();
												

						// ---fjudge---					
						String sqlJudge = "select JCODE,COUNT(JCODE) AS CNT from fjudge where fdlink in (select FDLINK from fjudge_fts where jtitle match '\"" + sInput_Modi + "\"' UNION select FDLINK from fjudge_fts where jcontent match '\"" + sInput_Modi + "\"') GROUP BY JCODE";
					    // Returns one row for each JCODE, holding how many judgments match in
					    // title or content. A code with no hits has no row, so its count keeps the
					    // "0" set just below.
					    myCursor = oSLS.getData(sqlJudge);
						sACount = "0";
						sBCount = "0";
						sECount = "0";
						if (myCursor != null) {
							myCursor.moveToFirst();
							// 表示如果搜尋到多個類別的結果，需要跑迴圈抓值              
							// 處理A,B,E三個類別
							for (int i = 0; i < myCursor.getCount(); i++) {
								String sJcode = String.valueOf(myCursor.getString(myCursor.getColumnIndex("JCODE")));

								if (sJcode.equals("A")) {
									sACount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
								} else if (sJcode.equals("B")) {
									sBCount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
								} else if (sJcode.equals("E")) {
									sECount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
								}
								if (!myCursor.isLast()){
									myCursor.moveToNext();
								}
							}
							myCursor.close();
						}
						oSLS.closeDatabase();

						// Message 3 leads to the no-data alert; message 2 starts the result
						// screen.
						if (sFlnameCount.equals("0") && sFlcaCount.equals("0") && sFcourtCount.equals("0") && sACount.equals("0") && sBCount.equals("0") && sECount.equals("0")) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(2);
						}
					}

					// Message 1 is queued after 2 or 3, so the dialog is dismissed after the
					// result screen has been started.
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					// A failure in any query is logged, and only the dialog is dismissed after it.
					Log.v("CalmenixBSL", e.getMessage(), e);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		};
		thrRunProc.start();
	}
	
	//	Custom Function - ProgressDialog相關
	private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(Searcher.this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}

	private void dismissProgressDialog() {
		myProgressDialog.dismiss();
	}
	
	//	Custom Function - 傳遞keyword變數以在Searcher_Result進行查詢
	private void jumpto() {
		Intent intent = new Intent();
		intent.setClass(Searcher.this, Searcher_Result.class);
		Bundle bundle = new Bundle();
		bundle.putString("KEYWORD", etInput.getText().toString());
		bundle.putString("KEYWORDPATTERN", etInput.getText().toString());
		bundle.putString("FLNAMECNT", sFlnameCount);
		bundle.putString("FLCACNT", sFlcaCount);
		bundle.putString("FCOURTCNT", sFcourtCount);
		bundle.putString("ACNT", sACount);
		bundle.putString("BCNT", sBCount);
		bundle.putString("ECNT", sECount);		
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	// Custom Function - SQL injection
	private boolean chkSql_Injection() {
		boolean rc = false;
		if (Utils.chkSQL_Injection(etInput.getText().toString())) {
			rc = true;
			new AlertDialog.Builder(Searcher.this).setMessage("查詢字串中有不合法的字元或符號，請重新輸入！！").setPositiveButton("確認", 
					new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
			}).show();
		} else {
			rc = false;
		}

		return rc;
	}
	
	// 	Custom Function - Show dialogue when NO Dataset condition filtered in current Law Table 
	private void nodataDialog() {
		// The OK listener is empty, so it only closes the alert, and the input stays on screen to
		// be edited.
		new AlertDialog.Builder(Searcher.this).setMessage("查無資料，請修改條件後再查詢！！").setPositiveButton("確認", 
				new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
		}).show();
	}

	//	Custom Function - Append space	
	private String appendSpace(String sInput_Modi) {

		// Text made only of digits and hyphens, such as "12-3", is returned trimmed and unchanged.
		// Otherwise every character outside 0-9a-zA-Z is wrapped in spaces and double spaces are
		// collapsed, so "ab民法" becomes "ab 民 法" after the trim.
		boolean bolCheckNumAndLine = sInput_Modi.matches("^[0-9\\-]+$");
		if (!bolCheckNumAndLine) {

			String reSult = "";
			if (sInput_Modi != null && !sInput_Modi.equals("")) {
				for (int i = 0; i < sInput_Modi.length(); i++) {
					reSult = sInput_Modi.replaceAll("[^0-9a-zA-Z]", " $0 ").replaceAll("  ", " ");
				}
			}
			sInput_Modi = reSult;
		}

		return sInput_Modi.trim();
	}
	
	//	Custom Function - Append space
	private String appendSpace2(String sInput_Modi) {

		// Puts a space after every character and trims the result, so "abc" gives "a b c". Null or
		// empty input gives an empty string.
		String reSult = "";
		if (sInput_Modi != null && !sInput_Modi.equals("")) {
			for (int i = 0; i < sInput_Modi.length(); i++) {
				reSult += sInput_Modi.charAt(i) + " ";
			}
		}

		return reSult.trim();
	}
	
	// Handler : 進行將前端UI與後端processing分離
	private Handler handler = new Handler() {
		// The Handler is created with the activity on its main thread, so the UI work the worker
		// posts as messages runs here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					//UI元件控制
					if (myProgressDialog != null) {
						dismissProgressDialog();
					}
					break;
				case 2:
					jumpto();
					break;
				case 3:
					if (myProgressDialog != null) {
						dismissProgressDialog();
					}
					nodataDialog();
					break;
			}
		}
		
	};
	
	private void setMenu() {
		// Passes five label views and five buttons in matching order, plus the value 2, to the
		// ActivityWithMenu version.
		setMenu(
				new TextView[]{
						(TextView) findViewById(R.id.tvMainmenuLaw),
						(TextView) findViewById(R.id.tvMainmenuNote),
						(TextView) findViewById(R.id.tvMainmenuSearch),
						(TextView) findViewById(R.id.tvMainmenuAbout),
						(TextView) findViewById(R.id.tvMainmenuFcourt)
				}, 
				new Button[]{
						(Button) findViewById(R.id.img_mainmenu_law),
						(Button) findViewById(R.id.img_mainmenu_note),
						(Button) findViewById(R.id.img_mainmenu_search),
						(Button) findViewById(R.id.img_mainmenu_about),
						(Button) findViewById(R.id.img_mainmenu_fcourt)
				}, 2);
	}
}
