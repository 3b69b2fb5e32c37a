/*
 * Lists the non-zero category counts received from Searcher and opens the matching detail screen
 * when one is tapped. onCreate reads the counts and keyword from the intent extras, and setList
 * builds one label per non-zero count. The item click matches the label text to pick an index for
 * jumpto, which chooses the target activity and forwards the keyword, adding JCODE for the three
 * judgment categories.
 */
package tw.com.calmenix.andlawbankbigsixlaw;

import tw.com.calmenix.Kotlin.Activity.ActivityWithMenu;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Searcher_Result extends ActivityWithMenu
{
	Button btnBookmarker = null;
	TextView tvTitle = null;

	String sKeyword = "";
	String sKeywordPattern = "";
	
	String sFlnamecnt = "";
	String sFlcacnt = "";
	String sFcourtcnt = "";
	String sACount = "0", sBCount = "0", sECount = "0";
	
	List<String> lstView = new ArrayList<String>();
	/**
	 * Category code for each label, appended in the same order as lstView.
	 */
	List<String> lstJcode = new ArrayList<String>();
	
	ArrayAdapter<String> adapter = null;
	ListView lstV = null;
	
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
		setContentView(R.layout.fcourt);
		
		context = this;
		
		// The six counts are read with toString() and no null check, so those extras must be
		// present, as Searcher.jumpto sets them; the keywords fall back to "".
		Bundle bundle = this.getIntent().getExtras();
		sFlnamecnt = bundle.get("FLNAMECNT").toString();
		sFlcacnt = bundle.get("FLCACNT").toString();
		sFcourtcnt = bundle.get("FCOURTCNT").toString();
		sACount = bundle.get("ACNT").toString();
		sBCount = bundle.get("BCNT").toString();
		sECount = bundle.get("ECNT").toString();
		
		sKeyword = bundle.get("KEYWORD") == null ? "" : bundle.get("KEYWORD").toString();
		sKeywordPattern = bundle.get("KEYWORDPATTERN") == null ? "" : bundle.get("KEYWORDPATTERN").toString();
		
		setTitleStatus(sKeyword);
		setList();
		
		// This local adapter shadows the field; the list shows lstView in the order setList built
		// it.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstView);
		lstV = (ListView)findViewById(R.id.Fcourt_list_Id);
		lstV.setAdapter(adapter);
		lstV.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// The label text decides the target. Checks run in order, and 民事判例 and 行政 match
				// the 最高法院民事判例 and 最高行政法院判例 labels.
				String sLabel = (String)lstV.getAdapter().getItem(pos);
				
				if (sLabel.indexOf("法規名稱") != -1)
					jumpto(sKeyword, sKeywordPattern, 0);
				else if (sLabel.indexOf("法條內容") != -1)
					jumpto(sKeyword, sKeywordPattern, 1);
				else if (sLabel.indexOf("大法官解釋") != -1)
					jumpto(sKeyword, sKeywordPattern, 2);
				else if (sLabel.indexOf("民事判例") != -1)
					jumpto(sKeyword, sKeywordPattern, 3);
				else if (sLabel.indexOf("刑事判例") != -1)
					jumpto(sKeyword, sKeywordPattern, 4);
				else if (sLabel.indexOf("行政") != -1)
					jumpto(sKeyword, sKeywordPattern, 5);
			}
		});
	}
	
	private void setList()
	{
		// Categories with count "0" are left out, so list positions do not map to fixed
		// categories, which is why the click handler matches text. Example: counts 0, 5, 0, 2, 0,
		// 0 give two rows: 法條內容 5 筆 and 最高法院民事判例 2 筆.
		if (!sFlnamecnt.equals("0"))
		{
			lstView.add("法規名稱　　　　：" + " " + sFlnamecnt + " 筆");
			lstJcode.add("Flname");
		}
		if (!sFlcacnt.equals("0"))
		{
			lstView.add("法條內容　　　　：" + " " + sFlcacnt + " 筆");
			lstJcode.add("Flca");
		}
		if (!sFcourtcnt.equals("0"))
		{
			lstView.add("大法官解釋　　　："+ " " + sFcourtcnt + " 筆");
			lstJcode.add("Fcourt");
		}
		if (!sACount.equals("0"))
		{
			lstView.add("最高法院民事判例："+ " " + sACount + " 筆");
			lstJcode.add("A");
		}
		if (!sBCount.equals("0"))
		{
			lstView.add("最高法院刑事判例："+ " " + sBCount + " 筆");
			lstJcode.add("B");
		}
		if (!sECount.equals("0"))
		{
			lstView.add("最高行政法院判例："+ " " + sECount + " 筆");
			lstJcode.add("E");
		}
	}
	
	///////////////////////////////////////////////////////////
	// Title Bar Status
	private void setTitleStatus(String Title)
	{
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// Looks the title views up on the activity after the custom title layout is set, then
		// hides the bookmark button.
		btnBookmarker = (Button) findViewById(R.id.Common_Bookmark);
		tvTitle = (TextView)findViewById(R.id.Common_Title_Id);
		btnBookmarker.setVisibility(View.GONE);
		tvTitle.setText(Title);

	}

	private void jumpto(String sKeyword, String sKeywordPattern, int idx)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		
		// Indexes 0–2 open the name, article and interpretation lists; 3–5 open Fjudge with JCODE
		// A, B or E.
		switch (idx)
		{
			case 0 : intent.setClass(this, Searcher_tab_Flname_List.class); break;
			case 1 : intent.setClass(this, Searcher_tab_Flca_Count_List.class); break;
			case 2 : intent.setClass(this, Searcher_tab_Fcourt_List.class); break;
			case 3 : bundle.putString("JCODE", "A"); intent.setClass(this, Fjudge.class); break;
			case 4 : bundle.putString("JCODE", "B"); intent.setClass(this, Fjudge.class); break;
			case 5 : bundle.putString("JCODE", "E"); intent.setClass(this, Fjudge.class); break;
		}
		
		bundle.putString("KEYWORD", sKeyword);
		bundle.putString("KEYWORDPATTERN", sKeywordPattern);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
