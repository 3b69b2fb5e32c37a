/*
 * Shows the about screen: it builds a custom title bar, wires the shared bottom menu with the
 * fourth entry highlighted, and shows the installed package's version name. The order in onCreate
 * matters. The custom title feature must be requested before setContentView, and the title and
 * menu views can only be found once the layout is set. ActivityWithMenu supplies back-key handling
 * and navigation, and it uses the context field assigned here.
 */
package tw.com.calmenix.second;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;

public class About extends ActivityWithMenu 
{
	Cursor				myCursor;
	String appVersion = "";
	
	/*功能按鈕*/
	Button btnBookmarker = null;
	TextView tvTitle = null;
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        super.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.second_about);
         
        // The base class builds its menu intents from this context, so it must be set before
        // setMenu runs.
        context = this;
        
        this.setTitleStatus();
        this.setMenu();
        
        /*設定版本*/
        this.getVerName();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    }
    
    private void setTitleStatus()
    {
    	/*設定功能button*/
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        btnBookmarker = 
        		(Button)getWindow().findViewById(R.id.Search_Bookmarker_Id);

        tvTitle = ((TextView)getWindow().findViewById(R.id.Common_Title_Id));
        
        // Because the class is named About, the base setTitle ignores the empty string, shows its
        // own fixed title and hides the bookmark button with GONE.
        super.setTitle(this.tvTitle, this.btnBookmarker, "");

    }
       	
    private void getVerName() 
    {
	    PackageManager packageManager = this.getPackageManager();
	    try 
	    {
	        // Flag 0 asks for no extra package details; only versionName is read.
	        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
	        
	        TextView TV = (TextView)findViewById(R.id.About_Version_Des);
	        TV.setText(packageInfo.versionName);
	        
	    } 
	    catch (PackageManager.NameNotFoundException e) 
	    {
			// A missing package is only logged, and the version view keeps the text from its
			// layout.
			Log.v("CalmenixBSL", e.getMessage(), e);
	    }
    }
	
	private void setMenu()
	{
    	// The order must match the switch in ActivityWithMenu.setMenu, which maps indexes 0 to 4
    	// to Flname, Bookmarker, Searcher, About and Fcourt.
    	TextView[] tvs = 
	        	{
	    				(TextView)findViewById(R.id.tvMainmenuLaw),
	    				(TextView)findViewById(R.id.tvMainmenuNote),
	    				(TextView)findViewById(R.id.tvMainmenuSearch),
	    				(TextView)findViewById(R.id.tvMainmenuAbout),
	    				(TextView)findViewById(R.id.tvMainmenuFcourt)
	    	   };
    	
    	Button[] btns =
	    	    {
					(Button) findViewById(R.id.img_mainmenu_law),
					(Button) findViewById(R.id.img_mainmenu_note),
					(Button) findViewById(R.id.img_mainmenu_search),
					(Button) findViewById(R.id.img_mainmenu_about),
					(Button) findViewById(R.id.img_mainmenu_fcourt)
			    };
    	
    	// Index 3 marks the About entry as the current screen.
    	super.setMenu(tvs, btns, 3);
	}
	
    
}
