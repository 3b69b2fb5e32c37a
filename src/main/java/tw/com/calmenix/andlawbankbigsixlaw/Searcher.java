/*
 * Counts how many records in six categories match the text typed into the search box. The counting
 * runs on a background thread, and then the code either opens the result screen with those counts
 * or shows a no-data dialog. An Enter key-up with non-empty input that passes the injection check
 * shows a progress dialog and starts runProc. runProc runs one count query per category through
 * the shared SmallLawSQL instance and stores each result in the string count fields. The thread
 * reports back through the handler: message 2 or 3 depending on whether every count is "0", then
 * message 1 to dismiss the dialog.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

import tw.com.calmenix.db.SmallLawSQL;

public class Searcher extends ActivityWithMenu
{
	
	/**
	 * Holds whichever cursor runProc opened last; onDestroy closes it if it is still open.
	 */
	Cursor myCursor;
	ProgressDialog myProgressDialog = null;
	// Create DB Instance
	SmallLawSQL oSLS = null;

	Button btnBookmarker = null;
	TextView tvTitle = null;

	EditText etInput = null;
	Button btnCancelKeyboard = null;	
	TextView tvDesc = null;

	InputMethodManager imm = null;
	/**
	 * Counts are kept as strings because they come straight from cursor getString and are passed
	 * on unchanged in the intent extras; "0" means no match and is the value runProc resets each
	 * one to before its query.
	 */
	String sFlnameCount = "0";
	String sFlcaCount="0";
	String sFcourtCount="0";
	/**
	 * Judgment counts for JCODE A, B and E, filled from the grouped query in runProc.
	 */
	String sACount="0",sBCount="0",sECount="0";
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);        
		setContentView(R.layout.searcher);
		
		context = this;

		setTitleStatus();
		imm = 
				(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		tvDesc = (TextView)findViewById(R.id.Searcher_Des);
		tvDesc.setText("‧可輸入「檢索字詞」查詢法規名稱、法條內容、" +
				"大法官解釋、判例" +
				"\n\n‧可輸入條號、大法官解釋號次、判例號次（阿拉伯數字）查詢特定資料");

		etInput = (EditText)findViewById(R.id.Searcher_Content);
		etInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				setKeyboardShow(hasFocus);			
			}
		});
	
		oSLS = new SmallLawSQL(this);
		
		//// open keyboard automatically
		final java.util.Timer mTimer = new java.util.Timer();
		// Runs once after 500 ms, toggling the soft input and then requesting it for etInput; the
		// task cancels its own timer so the timer thread ends after this single run.
		mTimer.schedule( (new java.util.TimerTask() {	
			@Override
			public void run()
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				setKeyboardShow(true);
				mTimer.cancel();
			}		
		}), 500);

	}	
	
	@Override
	protected void onDestroy()
	{

		// Closes the last cursor from runProc if it was left open.
		if (myCursor != null)
			if (!myCursor.isClosed())
				myCursor.close();
		
		if (oSLS != null)
		{
			SQLiteDatabase oSQLDB = null;
			oSQLDB = oSLS.getDatabase();
			if (oSQLDB != null)
				if (!oSQLDB.isOpen())
					oSLS.closeDatabase();
			oSLS.close();
			oSLS = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// The search starts only on Enter key-up with non-empty text that chkSql_Injection does
		// not reject; the event is passed to the superclass in every case.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if (!etInput.getText().toString().equals("")){
				if (!chkSql_Injection()){
					showProgressDialog();
					// Recreates the helper if the field was cleared, since runProc dereferences
					// oSLS without a null check.
					if (oSLS == null)
						oSLS = new SmallLawSQL(this);
					runProc(1);
				}
			}
		}
						
		return super.onKeyUp(keyCode, event);
	}	
	
	///////////////////////////////////////////////////////////
	// Title Bar Status
	private void setTitleStatus()
	{
		// Must follow requestWindowFeature and setContentView in onCreate, because the custom
		// title views exist only once the title layout is applied.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) this.getWindow().findViewById(R.id.Common_Bookmark);
		tvTitle = (TextView)getWindow().findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "");
	}
	
	///////////////////////////////////////////////////////////
	// Function: show or hide the soft keyboard
	private void setKeyboardShow(boolean IsOpen)
	{
		// Called from the focus listener and from the startup timer; hiding uses the input field's
		// window token.
		if (IsOpen)
			imm.showSoftInput(etInput, 0);
		else
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	} 
	
	///////////////////////////////////////////////////////////
	// Function: counts the matches of each category in a background thread
	private void runProc(final int iSwitch)
	{
		// Only iSwitch 1 runs the queries; any other value only sends the dismiss message.
		new Thread(){
			@Override public void run()	{
				try	{
					if (iSwitch == 1)
					{
						// Example: input 民法 becomes "民 法", while abc123 stays as is. For the match
						// literal, double quotes are turned into spaces, the term is wrapped in
						// double quotes as an FTS phrase, and sqlEscapeString then makes it an SQL
						// string literal: '"民 法"'.
						String sTerm = appendSpace(etInput.getText().toString());
						String sMatchLiteral = DatabaseUtils.sqlEscapeString("\"" + sTerm.replace("\"", " ") + "\"");
						// Plain literal of the spaced term, used for the exact CNO comparison in
						// the interpretation query.
						String sTermLiteral = DatabaseUtils.sqlEscapeString(sTerm);
						
						// 法條
						String sFlcaSql = "SELECT COUNT(FLCODE) AS CNT " + 
								  " FROM (SELECT FLCODE FROM FLCA_FTS WHERE ATYPE='1' AND FLDATA MATCH " + sMatchLiteral + " GROUP BY FLCODE)";
						// Counts distinct FLCODE values among ATYPE '1' rows whose FLDATA matches,
						// so a code with several matching rows counts once.
						myCursor = oSLS.getData(sFlcaSql);
						sFlcaCount = "0";
						// A null cursor leaves the count at "0"; moveToFirst is needed before
						// reading the single aggregate row.
						if (myCursor != null) {
							myCursor.moveToFirst();
							sFlcaCount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
							myCursor.close();
						}
						oSLS.closeDatabase();
						
						// 法規名稱
						String sFlnameSql = "SELECT COUNT(LSID) AS CNT FROM FLNAME_FTS WHERE LNNAME MATCH " + sMatchLiteral;
						// No grouping here, so every matching name row adds to the count.
						myCursor = oSLS.getData(sFlnameSql);
						sFlnameCount = "0";
						if (myCursor != null) {
							myCursor.moveToFirst();
							sFlnameCount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
							myCursor.close();
						}
						oSLS.closeDatabase();

						// 大法官解釋
						String sFcourtSql = "SELECT COUNT(FDLINK) AS CNT  " + 
								" FROM( " +
								"   SELECT FDLINK FROM FCOURT_FTS WHERE CFULL MATCH " + sMatchLiteral + " " +
								"   UNION " +
								"   SELECT FDLINK FROM FCOURT WHERE CNO=" + sTermLiteral + " " +
								" )";
						// UNION drops duplicate FDLINK values, so an interpretation found both by
						// full-text match and by number counts once. Example: input 748 is
						// alphanumeric, stays unspaced, and is compared as CNO='748'.
						myCursor = oSLS.getData(sFcourtSql);
						sFcourtCount = "0";
						if (myCursor != null) {
							myCursor.moveToFirst();
							sFcourtCount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
							myCursor.close();
						}
						oSLS.closeDatabase();
						
						// 判例
						String sFcfSql = "select JCODE,COUNT(JCODE) AS CNT from fjudge where fdlink in (select FDLINK from fjudge_fts " +
								" where jtitle match " + sMatchLiteral + 
								" UNION " +
								" select FDLINK from fjudge_fts where jcontent match " + sMatchLiteral + ") GROUP BY JCODE";
						// FDLINKs matching in title or content are merged by UNION before the IN
						// test, then grouped by JCODE, giving at most one row per code.
						myCursor = oSLS.getData(sFcfSql);
						sACount = "0"; sBCount = "0";sECount = "0";
						if (myCursor != null) 
						{
							myCursor.moveToFirst();
							// Visits every row; the isLast check keeps moveToNext from stepping
							// past the final row, and codes other than A, B and E leave the counts
							// unchanged.
							for (int i = 0; i < myCursor.getCount(); i++)
							{
								String sCode = String.valueOf(myCursor.getString(myCursor.getColumnIndex("JCODE")));
								if (sCode.equals("A"))
									sACount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
								else if (sCode.equals("B"))
									sBCount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
								else if (sCode.equals("E"))
									sECount = String.valueOf(myCursor.getString(myCursor.getColumnIndex("CNT")));
								
								if (!myCursor.isLast())
									myCursor.moveToNext();
							}
							myCursor.close();
						}
						oSLS.closeDatabase();
						
						// If all six counts are "0", message 3 is sent (no-data dialog); otherwise
						// message 2 opens the results screen.
						if (sFlnameCount.equals("0") &&	sFlcaCount.equals("0")	&&
							sFcourtCount.equals("0") && sACount.equals("0") && 
							sBCount.equals("0") && sECount.equals("0"))
							handler.sendEmptyMessage(3);
						else
							handler.sendEmptyMessage(2);
					}
					
					// Close DIALOG
					if (myProgressDialog != null)
						handler.sendEmptyMessage(1);
				} catch(Exception e) {
					// An exception skips messages 2 and 3, so the user only sees the dialog close.
					Log.v("CalmenixBSL", e.getMessage(), e);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	///////////////////////////////////////////////////////////
	// Function: show the loading progress dialog.
	private	void showProgressDialog()
	{
		// A new dialog is created for each search; the non-null field tells the thread and the
		// handler that one was shown.
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();			
	}
	
	///////////////////////////////////////////////////////////
	// Function: progress bar close.
	private	void dismissProgressDialog()
	{
		myProgressDialog.dismiss();
	}
	
	///////////////////////////////////////////////////////////
	// Function: jump to
	private void jumpto()
	{
		Intent intent = new Intent();
		intent.setClass(this, Searcher_Result.class);				
		Bundle bundle = new Bundle();
		// The raw input, without the added spaces, goes out as both KEYWORD and KEYWORDPATTERN.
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
	
	// Function: Call AlertDialog for Error Handling
	private boolean chkSql_Injection()
	{
		// Returns true after showing an alert when Utils.chkSQL_Injection flags the input; onKeyUp
		// then skips the search.
		boolean isBadString = false;
		/// test sql_injection
		if (Utils.chkSQL_Injection(etInput.getText().toString()))
		{
			isBadString = true;
			new AlertDialog.Builder(Searcher.this)
			.setMessage("查詢字串中有不合法的字元或符號，請重新輸入！！")
			.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which)
				{}
			}).show();
		
		}
		return isBadString;
	}
	
	// Function: Call AlertDialog for Error Handling
	private void nodataDialog()
	{
		new AlertDialog.Builder(Searcher.this)
		.setMessage("查無資料，請修改條件後再查詢！！").setPositiveButton("確認", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which)
			{	}
		}).show();
	}

	// Function: Handler for the search thread results
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Created as a field during activity construction, so messages are handled on the UI
			// thread: 1 dismisses the progress dialog, 2 opens the results, 3 dismisses the dialog
			// and shows the no-data alert.
			switch (msg.what)
			{
				case 1 : if (myProgressDialog != null)
							dismissProgressDialog();
						 break;
				// Case 2 leaves dismissing the dialog to the message 1 that follows it.
				case 2 : jumpto(); break;
				case 3 : {
							// No Data Message
							if (myProgressDialog != null)
								dismissProgressDialog();
							
							nodataDialog();
						 }
						 break;
			}   		
		}
	};	
	
	///////////////////////////////////////////////////////////
	// Function: puts a space after every character unless the input is purely alphanumeric
	private String appendSpace(String sData)
	{
		// Pure ASCII letters and digits return unchanged (for example "123"). Any other string
		// gets a space after each char, with the trailing space trimmed: "民法" becomes "民 法" and
		// "a民" becomes "a 民". Empty input fails the regex and returns "".
		String sVal = "";
		
		// 純英數字串不插入空白
		if (sData.matches("^[0-9A-Za-z]+$") != false)
			return sData;
		
		if (sData != null && !sData.equals(""))
		{
			for (int i=0; i<sData.length(); i++)
			{
				sVal += sData.charAt(i) + " ";
			}
		}
		
		return sVal.trim();
	}
	
	private String appendSpace2(String sData)
	{
		// Same spacing as appendSpace but with no alphanumeric shortcut, so "abc" becomes "a b c";
		// empty input gives "".
		String sVal = "";
		
		if (sData != null && !sData.equals(""))
		{
			for (int i=0; i<sData.length(); i++)
			{
				sVal += sData.charAt(i) + " ";
			}
		}
		
		return sVal.trim();
	}

}
