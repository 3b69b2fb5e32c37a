/*
 * Lists one row for each non-zero count received from the search screen, and a tap on a row opens
 * the matching detail screen with the keyword. onCreate reads the count and keyword extras and
 * builds the row labels through setList. It then binds the labels to the list and maps a tapped
 * row back to a target by looking for fixed substrings in its label. jumpto turns that target
 * index into an Intent, adding a JCODE extra for the three precedent targets.
 */
package tw.com.calmenix.second;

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

import tw.com.calmenix.andlawbankbigsixlaw.R;

public class Searcher_Result extends ActivityWithMenu {

	
	// 各標題Declaration
	Button btnBookmarker = null;
	TextView tvTitle = null;

	// 一般變數Declaration
	String sKeyword = "";
    String sKeywordPattern = "";
    String sFlnamecnt = "";
    String sFlcacnt = "";
    String sFcourtcnt = "";
    String sACount = "0";
	String sBCount = "0";
	String sECount = "0";

	/**
	 * lstView holds the labels shown in the list; lstJcode receives a matching code for each row
	 * in the same order.
	 */
	List<String> lstView = new ArrayList<String>();
	List<String> lstJcode = new ArrayList<String>();
	ArrayAdapter<String> adapter = null;
	ListView lstV = null;
	
	
	
	//  Activity生命週期Event及相關Declaration(含bundle)	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
			
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.second_fcourt);
		context = this;
		// 獲取bundle
		Bundle bundle = getIntent().getExtras();
		// The six count extras are read with no null check, so the caller must supply all of them.
		// Only KEYWORD and KEYWORDPATTERN fall back to an empty string.
		sFlnamecnt = bundle.get("FLNAMECNT").toString();
		sFlcacnt = bundle.get("FLCACNT").toString();
		sFcourtcnt = bundle.get("FCOURTCNT").toString();
		sACount = bundle.get("ACNT").toString();
		sBCount = bundle.get("BCNT").toString();
		sECount = bundle.get("ECNT").toString();
		
		sKeyword = bundle.get("KEYWORD") == null ? "" : bundle.get("KEYWORD").toString();		
        sKeywordPattern = bundle.get("KEYWORDPATTERN") == null ? "" : bundle.get("KEYWORDPATTERN").toString();
        
		// 設定title狀態及menu狀態
		setTitleStatus(sKeyword);
		setMenu();
		
		// 設定List property
		setList();
				
		// Rows appear in the order setList adds them: name, article, interpretation, then the A, B
		// and E precedents.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lstView);		
		lstV = (ListView) findViewById(R.id.Fcourt_list_Id);
		lstV.setAdapter(adapter);
		lstV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// The target is chosen by testing the label for substrings in order. For example,
				// "最高法院刑事判例" contains "刑事判例" and gives 4, and "最高行政法院判例" reaches the "行政" test and
				// gives 5. A label that matches none of the tests opens nothing.
				String sLstVal = (String)lstV.getAdapter().getItem(position);
				int iJumpto = 0;
  
                if (sLstVal.indexOf("法規名稱") != -1) {        	
                	iJumpto = 0;
                	jumpto(sKeyword, sKeywordPattern, iJumpto);
                } else if (sLstVal.indexOf("法條內容") != -1) {
                	iJumpto = 1;
                	jumpto(sKeyword, sKeywordPattern, iJumpto);
                } else if (sLstVal.indexOf("大法官解釋") != -1) {
                	iJumpto = 2;
                	jumpto(sKeyword, sKeywordPattern, iJumpto);
                } else if (sLstVal.indexOf("民事判例") != -1) {
                	iJumpto = 3;
                	jumpto(sKeyword, sKeywordPattern, iJumpto);
                } else if (sLstVal.indexOf("刑事判例") != -1) {
                	iJumpto = 4;
                	jumpto(sKeyword, sKeywordPattern, iJumpto);
                } else if (sLstVal.indexOf("行政") != -1) {
                	iJumpto = 5;
                	jumpto(sKeyword, sKeywordPattern, iJumpto);
                }
                
			}
        });
	}



	// Custom Function - set List property in current Case
	private void setList() {   		

		// 法規名稱
        if (!sFlnamecnt.equals("0")) {
            lstView.add("法規名稱　　　　： " + sFlnamecnt + " 筆");
            lstJcode.add("Flname");
        }
        // 法條內容
        if (!sFlcacnt.equals("0")) {
            lstView.add("法條內容　　　　： " + sFlcacnt + " 筆");
            lstJcode.add("Flca");
        }
        // 司法院解釋(大法官解釋)
        if (!sFcourtcnt.equals("0")) {
            lstView.add("大法官解釋　　　： " + sFcourtcnt + " 筆");
            lstJcode.add("Fcourt");
        }

        // 最高法院民事判例
        if (!sACount.equals("0")) {
            lstView.add("最高法院民事判例： " + sACount + " 筆");
            lstJcode.add("A");
        }
        // 最高法院刑事判例
        if (!sBCount.equals("0")) {
            lstView.add("最高法院刑事判例： " + sBCount + " 筆");
            lstJcode.add("B");
        }
        // 最高行政法院判例
        if (!sECount.equals("0")) {
            lstView.add("最高行政法院判例： " + sECount + " 筆");
            lstJcode.add("E");
        }
	}
	
    // Custom Function - title狀態設定
    private void setTitleStatus(final String sTitle) {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // 設定書籤Button表現形式
        btnBookmarker = (Button) findViewById(R.id.btn_Bookmark_Id);
        // The bookmark button is hidden on this screen, and the title shows the raw keyword.
        btnBookmarker.setVisibility(View.GONE);
        // 設定標題Textview
        tvTitle = (TextView) findViewById(R.id.Common_Title_Id);
        tvTitle.setText(sTitle);
    }
  
    // Custom Function - Jump to the selected item
    private void jumpto(String sKeyword, String sKeywordPattern, int iJumpto) {
    	// Indexes 0 to 2 open their own list screens, while 3 to 5 all open Fjudge and differ only
    	// by JCODE A, B or E. The two keyword extras are added for every target.
    	Bundle bundle = new Bundle();
        Intent intent = new Intent();

        switch (iJumpto) {
            case 0:
            	// 法規名稱
            	intent.setClass(Searcher_Result.this, Searcher_tab_Flname_List.class);
            	break;
            case 1:
            	// 法條內容
                intent.setClass(Searcher_Result.this, Searcher_tab_Flca_Count_List.class);
            	break;
            case 2:
            	// 大法官解釋
                intent.setClass(Searcher_Result.this, Searcher_tab_Fcourt_List.class);
            	break;
            case 3:
            	// 民事判例
                bundle.putString("JCODE", "A");
                intent.setClass(Searcher_Result.this, Fjudge.class);	  
                break;
            case 4:
            	// 刑事判例
                bundle.putString("JCODE", "B");
                intent.setClass(Searcher_Result.this, Fjudge.class);	  
                break;
            case 5:
            	// 行政判例
                bundle.putString("JCODE", "E");
                intent.setClass(Searcher_Result.this, Fjudge.class);
                break;
        }

		bundle.putString("KEYWORD", sKeyword);
        bundle.putString("KEYWORDPATTERN", sKeywordPattern);
        intent.putExtras(bundle);
        startActivity(intent);
    }
	
	private void setMenu() {
		// Same menu wiring as the search screen, with the same five views, five buttons and the
		// value 2.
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
