/*
 * Lists the FTYPE entries whose code contains an asterisk, sorted by code, and opens Flname2 for
 * the entry the user taps. onCreate builds the view, and a worker thread runs the query. The
 * main-thread handler then binds the cursor to the list and dismisses the progress dialog. The
 * cursor field is shared by the worker, the adapter, the click listener and onDestroy.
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
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.db.SmallLawSQL;

public class Flname extends ActivityWithMenu
{
	private static Thread oThread;
	public ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS=null;
	Cursor myCursor;
	ListView lv = null;
	Button btnBookmarker=null;
	TextView tvTitle=null;
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setView();
    }
	
    private void setView() {
    	// Requested before setContentView, as the custom title feature requires; setTitleStatus
    	// then installs the title layout with an empty title.
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.second_flname);
		context = this;
	
		setTitleStatus();
    	setMenu();
		
		lv = (ListView)findViewById(R.id.Flname_list_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
  
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter hands back its own cursor, moved to the tapped row, so myCursor then
				// points at that row.
				myCursor = (Cursor)lv.getAdapter().getItem(position);
				jumpto(myCursor.getString(myCursor.getColumnIndex("_id")) ,myCursor.getString(myCursor.getColumnIndex("FNAME")));
			}
		});
		
    	// The dialog is shown before the worker starts, so the dismiss message it sends always
    	// finds it.
    	showProgressDialog();
		oSLS = new SmallLawSQL(this);
		runProc();
	}
    	
	@Override
	protected void onDestroy() {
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
    
	private void runProc() {
			oThread = new Thread() {
				@Override
				public void run() {
					try
					{
						// In SQL LIKE the asterisk is an ordinary character, so only codes
						// containing '*' match.
						myCursor = oSLS.getData("SELECT _id,FNAME FROM FTYPE WHERE FCODE LIKE '%*%' ORDER BY FCODE ASC");
						myCursor.moveToFirst();
						
						// With no rows, message 2 is never sent and the list stays empty; only the
						// dialog is dismissed.
						if(myCursor.getCount() > 0) {
							handler.sendEmptyMessage(2);
						}
						
						if(myProgressDialog != null) {
							handler.sendEmptyMessage(1);
						}
					} catch(Exception ex) {
						Log.v("CalmenixBSL", ex.getMessage(), ex);
						if(myProgressDialog != null) handler.sendEmptyMessage(1);
					}
				}
			};
	
			oThread.start();
	}
	
	// 1: hide progress, 2: fill the list
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 1:
					if(myProgressDialog != null) {
						dismissProgressDialog();
					}
					break;
				case 2:
					// SimpleCursorAdapter needs an _id column, which the query selects; FNAME
					// fills the single text view in each row.
					SimpleCursorAdapter myAdapter = new SimpleCursorAdapter(
							Flname.this
							, R.layout.ftype_list2
							, myCursor
							, new String[] {
									"FNAME"
							}
							, new int[] {
									R.id.Ftype_tvFname_Id
							}
					);
		
					lv.setAdapter(myAdapter);
					break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * Passes the tapped row's _id and FNAME to Flname2 as the ID and TITLE extras.
	 */
	private void jumpto(String sFTYPE_ID, String sTitle) {
		Intent oIntent = new Intent();
		oIntent.setClass(this, Flname2.class);
		Bundle oBundle=new Bundle();
		
		oBundle.putString("ID", sFTYPE_ID);
		oBundle.putString("TITLE", sTitle);
		
		oIntent.putExtras(oBundle);
		startActivity(oIntent);
	}
	
	private void setTitleStatus() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		btnBookmarker = (Button) getWindow().findViewById(R.id.btnBookmarker);	
		tvTitle = (TextView) getWindow().findViewById(R.id.Common_Title_Id);
		super.setTitle(tvTitle, btnBookmarker, "");
	}	
	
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
		
		// Index 0 is passed to the shared menu setup, where the judgment screen passes 2.
		setMenu(oTextView, oButton, 0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
