/*
 * Loads one court judgment row from the FJUDGE table, shows it with optional keyword highlighting,
 * and lets the user save it as a bookmark in the notes database. onCreate reads the extras and
 * starts a worker thread through runProc(1). The worker queries the row and posts messages to the
 * handler, which runs setData on the main thread. setData fills the views and builds the fields
 * the bookmark step needs: sSQL, sFdlink, sDataType and sFDPARENT. The bookmark button is wired
 * only at that point, and confirming it runs runProc(2), which checks for a duplicate before
 * inserting.
 */
package tw.com.calmenix.second;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;

import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.MyNotes;
import tw.com.calmenix.db.SmallLawSQL;

public class Fjudge_Content extends ActivityWithMenu
{
	/**
	 * Created once in onCreate and never set back to null, so the checks before message 1 pass on
	 * every run of runProc, bookmark runs included.
	 */
	ProgressDialog myProgressDialog = null;
	
	/**
	 * myCursor holds the judgment row and is closed at the end of setData; myCursor2 holds the
	 * bookmark duplicate count and is closed before each new count query.
	 */
	Cursor myCursor, myCursor2;
	SmallLawSQL oSLS=null;
	MyNotes oMyNotes=null;
	
	/**
	 * These fields are shared by the worker thread, the handler and the bookmark button: sId and
	 * sFdlink pick the row, sKeyword and sKeywordPattern drive highlighting, and setData fills the
	 * rest for the bookmark step.
	 */
	String sId="0", sFdlink="", sSQL="", sTitle="", sTitle2="", sKeyword="", sKeywordPattern="", sDataType="", sFDPARENT="";
	
	Button btnBookmarker=null;
	TextView tvTitle=null;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The custom title feature has to be requested before setContentView; setTitleStatus
		// installs the title layout later, once the data has loaded.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_fjudge_content);
		context = this;
		
		setMenu();
		
		Bundle oBundle = this.getIntent().getExtras();
		// A missing extra becomes "", so the query matches on _id only when FDLINK is absent or
		// empty.
		sId = oBundle.get("ID") == null ? "" : oBundle.get("ID").toString();
		sFdlink = oBundle.get("FDLINK") == null ? "" : oBundle.get("FDLINK").toString();
		sKeyword = oBundle.get("KEYWORD") == null ? "" : oBundle.get("KEYWORD").toString();
		sKeywordPattern = oBundle.get("KEYWORDPATTERN") == null ? "" : oBundle.get("KEYWORDPATTERN").toString();

		oSLS = new SmallLawSQL(this);
		oMyNotes = new MyNotes(this);
		
		// The dialog is shown before the worker starts, so the dismiss message the worker sends
		// always finds it.
		showProgressDialog();
		runProc(1);
	}
	
	@Override
	protected void onDestroy() {
		// Releases both cursors and both database helpers, and nulls the helpers after closing
		// them.
		if(myCursor != null) {
			if(!myCursor.isClosed()) {
				myCursor.close();
			} 
		}
		
		if(oSLS != null) {
			SQLiteDatabase oDatabase = oSLS.getDatabase();
			if(oDatabase != null) {
				if(!oDatabase.isOpen()) {
					oSLS.closeDatabase();
				}	
			}
			
			oSLS.close();
			oSLS = null;
		}
		
		if(myCursor2 != null) {
			if(!myCursor2.isClosed()) {
				myCursor2.close();
			} 
		}
		
		if(oMyNotes != null) {
			SQLiteDatabase oDatabase = oMyNotes.getDatabase();
			if(oDatabase != null) {
				if(!oDatabase.isOpen()) {
					oMyNotes.closeDatabase();
				}	
			}
			
			oMyNotes.close();
			oMyNotes = null;
		}
		
		super.onDestroy();
	}
	
    private void showProgressDialog() {
		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage("\u8cc7\u6599\u8b80\u53d6\u4e2d ");
		myProgressDialog.show();
    }
    
    private void dismissProgressDialog() {
		myProgressDialog.dismiss();
    }
    
    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
    }
    
	/**
	 * iSwitch 1 loads the row and iSwitch 2 adds the bookmark. Any exception is logged, and then
	 * only the message that dismisses the progress dialog is sent.
	 */
	private void runProc(final int iSwitch) {
		Thread oThread = new Thread() {
			@Override
			public void run() {
				try
				{
					switch(iSwitch) {
						case 1:
							// When FDLINK is non-empty it decides the row, even if an ID was
							// passed as well.
							if(sFdlink.equals("")) {
								myCursor = oSLS.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE _id='"+escapeSql(sId)+"'");
							} else {
								myCursor = oSLS.getData("SELECT _id,FDLINK,JCODE,JYEAR,JCASE,JNO,JDATE,JTITLE,JCONTENT FROM FJUDGE WHERE FDLINK='"+escapeSql(sFdlink)+"'");
							}
							// Message 2 is queued before message 1, and the handler runs them in
							// that order, so the content is filled while the progress dialog still
							// shows.
							handler.sendEmptyMessage(2);
							break;
						case 2:
							if(myCursor2 != null) myCursor2.close();
							// The count matches the type, link and parent that setData stored, so
							// it depends on message 2 having run first; the button that starts
							// this step is wired from setData, which keeps that order.
							myCursor2 = oMyNotes.getData("SELECT COUNT(*) AS CNT FROM MyFolder WHERE FDTYPE='d' AND DATA_TYPE='"+sDataType+"' AND FDLINK='"+escapeSql(sFdlink)+"' AND FDPARENT='"+sFDPARENT+"'");
							myCursor2.moveToFirst();
							// Example: one matching row gives CNT "1", so iCNT is 1 and message 4
							// is sent with no insert; a count of 0 runs the stored INSERT and
							// sends 3 if insert returns true, 5 if it returns false.
							int iCNT = Integer.valueOf(myCursor2.getString(myCursor2.getColumnIndex("CNT")));
							
							if(iCNT == 0) {
								if(oMyNotes.insert(sSQL)) {
									handler.sendEmptyMessage(3);
								} else {
									handler.sendEmptyMessage(5);
								}
							} else {
								handler.sendEmptyMessage(4);
							}
							break;
					}
					
					if(myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch(Exception ex) {
					Log.v("Calmenix", ex.getMessage(), ex);
					if(myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		};
		
		oThread.start();
	}
	
	// 1: hide progress, 2: show data, 3-5: result of adding the bookmark
	private Handler handler = new Handler() {
		// The handler is created on the main thread as a field initializer, so handleMessage runs
		// there and can touch views and show dialogs.
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					if(myProgressDialog != null) {
						dismissProgressDialog();
					}
					break;
				case 2:
					setData();
					break;
				case 3:
					// Cases 3 to 5 each show a one-button dialog whose button only closes it.
					new AlertDialog.Builder(Fjudge_Content.this)
						.setMessage("\u52a0\u5165\u5b8c\u6210")
						.setPositiveButton("\u78ba\u8a8d", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					break;
				case 4:
					new AlertDialog.Builder(Fjudge_Content.this)
						.setTitle("\u932f\u8aa4\u8a0a\u606f")
						.setMessage("\u66f8\u7c64\u4e2d\u5df2\u6709\u6b64\u7b46\u8cc7\u6599")
						.setPositiveButton("\u78ba\u8a8d", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					break;
				case 5:
					new AlertDialog.Builder(Fjudge_Content.this)
						.setTitle("\u52a0\u5165\u5931\u6557")
						.setMessage("\u5be6\u5728\u5f88\u62b1\u6b49!!\r\n\u5beb\u5165\u66f8\u7c64\u4f5c\u696d\u5931\u6557\r\n\u8acb\u9023\u7d61\u7a0b\u5f0f\u958b\u767c\u8005,\u5c0b\u6c42\u5354\u52a9,\u8b1d\u8b1d")
						.setPositiveButton("\u78ba\u8a8d", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
					break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * Called only from setData, after sSQL has been built, so the bookmark dialog always has a
	 * statement to run.
	 */
	private void setTitleStatus() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) findViewById(R.id.btnBookmarker);
		btnBookmarker.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sSQL != "") {
					new AlertDialog.Builder(Fjudge_Content.this)
					.setTitle("\u78ba\u5b9a\u52a0\u5165\u66f8\u7c64?")
					.setMessage("\u5c07\u6b64\u7b46"+"\u5224\u4f8b"+"\u52a0\u5165\u5230\u60a8\u7684"+"\u5224\u4f8b"+"\u66f8\u7c64\u4e2d")
					.setPositiveButton("\u78ba\u8a8d", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							runProc(2);
						}
					}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
				}
			}
		});	
		
		tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
		// The title bar shows sTitle2, which is the court prefix plus the type label without the
		// case reference.
		super.setTitle(tvTitle, btnBookmarker, sTitle2);
	}
	
	private void setData() {
		// Only the first row is read; the query selects by _id or by FDLINK.
		myCursor.moveToFirst();
		
		String sJcode = myCursor.getString(myCursor.getColumnIndex("JCODE"));
		String sLabel="";
		String sBasis="";
		
		// Codes A, B and E set both a label and a basis text, while C, D and F set only a label.
		// Any other code leaves both empty, which hides the basis view and starts the heading with
		// only the separator.
		if(sJcode.equals("A")) {
			sLabel="\u6c11\u4e8b\u5224\u4f8b";
			sBasis="\u4f9d\u64da\u53f8\u6cd5\u9662\u65bc\u6c11\u570b108\u5e741\u67084\u65e5\u4fee\u6b63\u3001\u540c\u5e747\u67084\u65e5\u65bd\u884c\u4e4b\u300c\u6cd5\u9662\u7d44\u7e54\u6cd5\u300d\u7b2c57\u689d\u4e4b1\uff0c\u300c\u6700\u9ad8\u6cd5\u9662\u65bc\u4e2d\u83ef\u6c11\u570b\u4e00\u767e\u96f6\u4e03\u5e74\u5341\u4e8c\u6708\u4e03\u65e5\u672c\u6cd5\u4fee\u6b63\u65bd\u884c\u524d\u4f9d\u6cd5\u9078\u7de8\u4e4b\u5224\u4f8b\uff0c\u82e5\u7121\u88c1\u5224\u5168\u6587\u53ef\u8cc7\u67e5\u8003\u8005\uff0c\u61c9\u505c\u6b62\u9069\u7528\u3002\u672a\u7d93\u524d\u9805\u898f\u5b9a\u505c\u6b62\u9069\u7528\u4e4b\u5224\u4f8b\uff0c\u5176\u6548\u529b\u8207\u672a\u7d93\u9078\u7de8\u70ba\u5224\u4f8b\u4e4b\u6700\u9ad8\u6cd5\u9662\u88c1\u5224\u76f8\u540c\u3002\u300d";
		} else if(sJcode.equals("B")) {
			sLabel="\u5211\u4e8b\u5224\u4f8b";
			sBasis="\u4f9d\u64da\u53f8\u6cd5\u9662\u65bc\u6c11\u570b108\u5e741\u67084\u65e5\u4fee\u6b63\u3001\u540c\u5e747\u67084\u65e5\u65bd\u884c\u4e4b\u300c\u6cd5\u9662\u7d44\u7e54\u6cd5\u300d\u7b2c57\u689d\u4e4b1\uff0c\u300c\u6700\u9ad8\u6cd5\u9662\u65bc\u4e2d\u83ef\u6c11\u570b\u4e00\u767e\u96f6\u4e03\u5e74\u5341\u4e8c\u6708\u4e03\u65e5\u672c\u6cd5\u4fee\u6b63\u65bd\u884c\u524d\u4f9d\u6cd5\u9078\u7de8\u4e4b\u5224\u4f8b\uff0c\u82e5\u7121\u88c1\u5224\u5168\u6587\u53ef\u8cc7\u67e5\u8003\u8005\uff0c\u61c9\u505c\u6b62\u9069\u7528\u3002\u672a\u7d93\u524d\u9805\u898f\u5b9a\u505c\u6b62\u9069\u7528\u4e4b\u5224\u4f8b\uff0c\u5176\u6548\u529b\u8207\u672a\u7d93\u9078\u7de8\u70ba\u5224\u4f8b\u4e4b\u6700\u9ad8\u6cd5\u9662\u88c1\u5224\u76f8\u540c\u3002\u300d";
		} else if(sJcode.equals("E")) {
			sLabel="\u5224\u4f8b";
			sBasis="\u4f9d\u64da\u53f8\u6cd5\u9662\u65bc\u6c11\u570b108\u5e741\u67084\u65e5\u4fee\u6b63\u3001\u540c\u5e747\u67084\u65e5\u65bd\u884c\u4e4b\u300c\u884c\u653f\u6cd5\u9662\u7d44\u7e54\u6cd5\u300d\u7b2c16\u689d\u4e4b1\uff0c\u300c\u6700\u9ad8\u884c\u653f\u6cd5\u9662\u65bc\u4e2d\u83ef\u6c11\u570b\u4e00\u767e\u96f6\u4e03\u5e74\u5341\u4e8c\u6708\u4e03\u65e5\u672c\u6cd5\u4fee\u6b63\u65bd\u884c\u524d\u4f9d\u6cd5\u9078\u7de8\u4e4b\u5224\u4f8b\uff0c\u82e5\u7121\u88c1\u5224\u5168\u6587\u53ef\u8cc7\u67e5\u8003\u8005\uff0c\u61c9\u505c\u6b62\u9069\u7528\u3002\u672a\u7d93\u524d\u9805\u898f\u5b9a\u505c\u6b62\u9069\u7528\u4e4b\u5224\u4f8b\uff0c\u5176\u6548\u529b\u8207\u672a\u7d93\u9078\u7de8\u70ba\u5224\u4f8b\u4e4b\u6700\u9ad8\u884c\u653f\u6cd5\u9662\u88c1\u5224\u76f8\u540c\u3002\u300d";
		} else if(sJcode.equals("C")) {
			sLabel="\u6c11\u4e8b\u88c1\u5224";
		} else if(sJcode.equals("D")) {
			sLabel="\u5211\u4e8b\u88c1\u5224";
		} else if(sJcode.equals("F")) {
			sLabel="\u884c\u653f\u88c1\u5224";
		}
		
		TextView tvJcontent = (TextView) findViewById(R.id.Fjudge_tvJcontent_Id4);
		if(sBasis.equals("")) {
			tvJcontent.setVisibility(View.GONE);
		} else {
			tvJcontent.setText(sBasis);
		}
		
		String sJTypeName = "";
		
		// Code E uses its own fixed heading prefix, and every other code reuses sLabel.
		if(sJcode.equals("E")) {
			sJTypeName = "\u884c\u653f\u5224\u4f8b";
		} else {
			sJTypeName = sLabel;
		}
		
		// The heading is built as prefix, separator, then year, case and number, each followed by
		// a fixed suffix; year "70", case "X" and number "12" give prefix + sep + "70" + s1 + "X"
		// + s2 + "12" + s3.
		sJTypeName = sJTypeName + "\uff1a";
		
		sJTypeName = sJTypeName + myCursor.getString(myCursor.getColumnIndex("JYEAR")) + "\u5e74";
		sJTypeName = sJTypeName + myCursor.getString(myCursor.getColumnIndex("JCASE")) + "\u5b57\u7b2c";
		sJTypeName = sJTypeName + myCursor.getString(myCursor.getColumnIndex("JNO")) + "\u865f";
		
		// The same case reference without the type prefix; it goes into the bookmark name.
		String sJTypeName2 = myCursor.getString(myCursor.getColumnIndex("JYEAR")) + "\u5e74";
		sJTypeName2 = sJTypeName2 + myCursor.getString(myCursor.getColumnIndex("JCASE")) + "\u5b57\u7b2c";
		sJTypeName2 = sJTypeName2 + myCursor.getString(myCursor.getColumnIndex("JNO")) + "\u865f";
		
		tvJcontent = (TextView) findViewById(R.id.Fjudge_tvYEARCASENO_Mix_Id);
		// Html.fromHtml turns the bold and font tags into spans, so the heading shows as bold blue
		// text.
		tvJcontent.setText(Html.fromHtml("<b><font color='blue'>" + sJTypeName + "</font></b>"), TextView.BufferType.SPANNABLE);
		
		tvJcontent = (TextView) findViewById(R.id.Fjudge_tvJDATE_Id);
		// transDate expects at least six characters, starting with a four-digit year.
		tvJcontent.setText(transDate(myCursor.getString(myCursor.getColumnIndex("JDATE"))));
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.linearLayout1);	
		tvJcontent = (TextView) findViewById(R.id.Fjudge_tvJtitle_Id_Des);

		String sJtitle = myCursor.getString(myCursor.getColumnIndex("JTITLE"));
		// An empty title hides the whole linearLayout1 block, not just the text view.
		if(sJtitle.equals("")) {
			ll.setVisibility(View.GONE);
		} else {
			if(sKeyword.equals("")) {
				// Carriage returns are turned into <br> because fromHtml treats raw line breaks as
				// plain white space.
				tvJcontent.setText(Html.fromHtml(sJtitle.replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
			} else {
				// sKeywordPattern is used as a regular expression and sKeyword, quoted, as a
				// replacement string, so '$' or '\' in the keyword is kept as typed. The highlight
				// is added before the <br> conversion.
				tvJcontent.setText(Html.fromHtml(sJtitle.replaceAll(sKeywordPattern, "<font color='red'>"+Matcher.quoteReplacement(sKeyword)+"</font>").replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
			}
		}
		
		ll = (LinearLayout)findViewById(R.id.linearLayout3);	
		tvJcontent = (TextView) findViewById(R.id.Fjudge_tvJcontent_Id_Des);
		
		String sJcontent = myCursor.getString(myCursor.getColumnIndex("JCONTENT"));
		// The body text follows the same rules as the title, inside linearLayout3.
		if(sJcontent.equals("")) {
			ll.setVisibility(View.GONE);
		} else {
			if(sKeyword.equals("")) {
				tvJcontent.setText(Html.fromHtml(sJcontent.replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
			} else {
				tvJcontent.setText(Html.fromHtml(sJcontent.replaceAll(sKeywordPattern, "<font color='red'>"+Matcher.quoteReplacement(sKeyword)+"</font>").replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
			}
		}
		
		// A, B and E map to parent values 4, 5 and 6; any other code leaves sFDPARENT at its last
		// value, which starts as "".
		if(sJcode.equals("A")) {
			sFDPARENT = "4";
		} else if(sJcode.equals("B")) {
			sFDPARENT = "5";
		} else if(sJcode.equals("E")) {
			sFDPARENT = "6";
		}
		sDataType = "J";
		// sTitle becomes the bookmark's FDNAME: the court prefix (E has its own), then the case
		// reference, then the label.
		sTitle = sJcode.equals("E") ? "\u6700\u9ad8\u884c\u653f\u6cd5\u9662" : "\u6700\u9ad8\u6cd5\u9662";
		sTitle = sTitle + sJTypeName2;
		sTitle = sTitle + sLabel;
		
		sTitle2 = sJcode.equals("E") ? "\u6700\u9ad8\u884c\u653f\u6cd5\u9662" : "\u6700\u9ad8\u6cd5\u9662";
		sTitle2 = sTitle2 + sLabel;
		
		// The INSERT takes FDLINK from the loaded row. The next line copies that same link into
		// sFdlink, so the duplicate count in runProc(2) uses it even when the screen was opened by
		// _id.
		sSQL = "Insert into MyFolder (FDTYPE,DATA_TYPE,FDLINK,FDNAME,FDPARENT) values ('d','"+sDataType+"','"+escapeSql(myCursor.getString(myCursor.getColumnIndex("FDLINK")))+"','"+escapeSql(sTitle)+"','"+sFDPARENT+"')";
		sFdlink = myCursor.getString(myCursor.getColumnIndex("FDLINK"));
		
		setTitleStatus();
		
		// The cursor can be closed here because every value needed later has already been copied
		// into strings.
		myCursor.close();
	}
	
	/**
	 * Example: "20190104" gives 2019 - 1911 = 108, month "01" and day "04", each followed by a
	 * fixed suffix, with a fixed prefix in front. substring(6) keeps everything after the sixth
	 * character, and a string shorter than six characters throws.
	 */
	private String transDate(String sDate) {
		int i = Integer.valueOf(sDate.substring(0, 4));
		i -= 1911;
		
		String sReturn = "\u6c11\u570b";
		
		sReturn = sReturn + String.valueOf(i);
		sReturn = sReturn + "\u5e74";
	
		sReturn = sReturn + sDate.substring(4, 6);
		sReturn = sReturn + "\u6708";
		
		sReturn = sReturn + sDate.substring(6);
		sReturn = sReturn + "\u65e5";
		
		return sReturn;
	}
	
	/**
	 * Collects the five menu labels and buttons in matching order and passes index 2 to the shared
	 * setMenu in ActivityWithMenu.
	 */
	private void setMenu() {			
		TextView[] oTextView = {
				(TextView)findViewById(R.id.tvMainmenuLaw)
				, (TextView)findViewById(R.id.tvMainmenuNote)
				, (TextView)findViewById(R.id.tvMainmenuSearch)
				, (TextView)findViewById(R.id.tvMainmenuAbout)
				, (TextView)findViewById(R.id.tvMainmenuFcourt)
		};
		
		Button[] oButton = {
				(Button)findViewById(R.id.img_mainmenu_law)
				, (Button)findViewById(R.id.img_mainmenu_note)
				, (Button)findViewById(R.id.img_mainmenu_search)
				, (Button)findViewById(R.id.img_mainmenu_about)
				, (Button)findViewById(R.id.img_mainmenu_fcourt)
		};
		
		setMenu(oTextView, oButton, 2);
	}
	
	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		super.onConfigurationChanged(_newConfig);
	}
}
