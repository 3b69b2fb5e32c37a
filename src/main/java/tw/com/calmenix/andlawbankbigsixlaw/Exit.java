/*
 * Reads the CLOSE extra when created. It finishes if the extra is missing or equals "1", and
 * otherwise starts the Flname screen, using the second-version class when Utils.SecondVersion is
 * set.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Exit extends Activity{
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Bundle bundle=this.getIntent().getExtras();
		if (bundle.get("CLOSE")==null) {
			finish();
		}else if (bundle.get("CLOSE")!=null && bundle.get("CLOSE").toString().equals("1")) {
			finish();
		}else{
			Intent intent=new Intent();
			if (!Utils.SecondVersion) {
				intent.setClass(this, Flname.class);	
			}else{
				intent.setClass(this, tw.com.calmenix.second.Flname.class);	
			}
			startActivity(intent);			
		}
	}
	/**
	 * When this activity is brought forward again with a new intent, it finishes instead of
	 * routing again.
	 */
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		finish();
	}
}
