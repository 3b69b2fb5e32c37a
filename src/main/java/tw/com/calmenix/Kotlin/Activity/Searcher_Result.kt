/*
 * Shows a keyword search summary: each result category with a non-zero count becomes one row, and
 * tapping a row opens the list screen for that category. onCreate reads the keyword, pattern and
 * six counts from the intent extras. It then sets the title and menu, and calls setList before
 * attaching the adapter. The click handler maps a row's label text to a jump index, and jumpto
 * turns that index into an Intent that carries the keyword and pattern forward.
 */
package tw.com.calmenix.Kotlin.Activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import tw.com.calmenix.andlawbankbigsixlaw.R

class Searcher_Result : ActivityWithMenu() {
	internal var adapter: ArrayAdapter<String>? = null
	internal var lstV: ListView? = null
	internal var btnBookmarker: Button? = null
	internal var tvTitle: TextView? = null
	/**
	 * Both default to empty and are forwarded unchanged to every target screen.
	 */
	internal var sKeyword = ""
	internal var sKeywordPattern = ""
	/**
	 * Counts stay as strings. setList compares them textually to "0", so a row appears for any
	 * value that is not exactly "0".
	 */
	internal var sFlnamecnt = ""
	internal var sFlcacnt = ""
	internal var sFcourtcnt = ""
	internal var sACount = "0"
	internal var sBCount = "0"
	internal var sECount = "0"
	/**
	 * lstView holds the displayed labels and lstJcode the matching codes, appended together in
	 * setList so their indices line up.
	 */
	internal var lstView: MutableList<String> = ArrayList()
	internal var lstJcode: MutableList<String> = ArrayList()

	public override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Create Customized TITLE
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE)
		setContentView(R.layout.second_fcourt)
		this.setContext(this)
		// The six count keys use !!, so a missing one throws. KEYWORD and KEYWORDPATTERN fall back
		// to an empty string.
		val bundle = this.intent.extras!!
		sFlnamecnt = bundle.get("FLNAMECNT")!!.toString()
		sFlcacnt = bundle.get("FLCACNT")!!.toString()
		sFcourtcnt = bundle.get("FCOURTCNT")!!.toString()
		sACount = bundle.get("ACNT")!!.toString()
		sBCount = bundle.get("BCNT")!!.toString()
		sECount = bundle.get("ECNT")!!.toString()
		sKeyword = if (bundle["KEYWORD"] == null)
			""
		else
			bundle["KEYWORD"]!!.toString()
		sKeywordPattern = if (bundle["KEYWORDPATTERN"] == null)
			""
		else
			bundle["KEYWORDPATTERN"]!!.toString()

		// Set CustomizedTitle (Logo + Title + Bookmark)
		setTitleStatus(sKeyword)
		// Set Menu (Law,Note,Search,About,Fcourt)
		setMenu()
		// This must fill lstView before the adapter below is built over it.
		setList()
		val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
				lstView)
		lstV = findViewById(R.id.Fcourt_list_Id) as ListView
		lstV!!.setAdapter(adapter)
		lstV!!
				.setOnItemClickListener { parent, view, position, id ->
					val sRow = lstV!!.adapter.getItem(position) as String
					// Dispatch goes by label text, not position, because zero-count rows are
					// skipped. For example, with only article and Fcourt counts non-zero, position
					// 0 is the 法條內容 row and still maps to index 1.
					if (sRow.indexOf("法規名稱") != -1) {
						jumpto(sKeyword, sKeywordPattern, 0)
					} else if (sRow.indexOf("法條內容") != -1) {
						jumpto(sKeyword, sKeywordPattern, 1)
					} else if (sRow.indexOf("大法官解釋") != -1) {
						jumpto(sKeyword, sKeywordPattern, 2)
					} else if (sRow.indexOf("民事判例") != -1) {
						jumpto(sKeyword, sKeywordPattern, 3)
					} else if (sRow.indexOf("刑事判例") != -1) {
						jumpto(sKeyword, sKeywordPattern, 4)
					} else if (sRow.indexOf("行政") != -1) {
						jumpto(sKeyword, sKeywordPattern, 5)
					}
				}
	}

	private fun setList() {
		if (sFlnamecnt != "0") {
			lstView.add("法規名稱　　　　： " + sFlnamecnt + " 筆")
			lstJcode.add("Flname")
		}
		if (sFlcacnt != "0") {
			lstView.add("法條內容　　　　： " + sFlcacnt + " 筆")
			lstJcode.add("Flca")
		}
		if (sFcourtcnt != "0") {
			lstView.add("大法官解釋　　　： " + sFcourtcnt + " 筆")
			lstJcode.add("Fcourt")
		}
		if (sACount != "0") {
			lstView.add("最高法院民事判例： " + sACount + " 筆")
			lstJcode.add("A")
		}
		if (sBCount != "0") {
			lstView.add("最高法院刑事判例： " + sBCount + " 筆")
			lstJcode.add("B")
		}
		if (sECount != "0") {
			lstView.add("最高行政法院判例： " + sECount + " 筆")
			lstJcode.add("E")
		}
	}

	private fun setTitleStatus(sTitle: String?) {
		// Set Customized TITLE
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title)
		// Bookmark Button
		btnBookmarker = this
				.findViewById(R.id.Common_Bookmark2assistant_Id) as Button
		// The shared title layout has a bookmark button, which this screen hides.
		btnBookmarker!!.setVisibility(View.GONE)
		// TITLE msg
		tvTitle = findViewById(R.id.Common_Title_Id) as TextView
		tvTitle!!.setText(sTitle)
	}

	private fun jumpto(sKeyword: String?, sKeywordPattern: String?,
	                   iForward: Int) {
		val extras = Bundle()
		val intent: Intent
		// Indices 0 to 2 open the three search list activities. Indices 3 to 5 all open Fjudge and
		// differ only in the JCODE extra A, B or E.
		when (iForward) {
			0 -> {
				intent = Intent()
				intent.setClass(this@Searcher_Result,
						Searcher_tab_Flname_List::class.java)
			}
			1 -> {
				intent = Intent()
				intent.setClass(this@Searcher_Result,
						Searcher_tab_Flca_Count_List::class.java)
			}
			2 -> {
				intent = Intent()
				intent.setClass(this@Searcher_Result,
						Searcher_tab_Fcourt_List::class.java)
			}
			3 -> {
				extras.putString("JCODE", "A")
				intent = Intent()
				intent.setClass(this@Searcher_Result, Fjudge::class.java)
			}
			4 -> {
				extras.putString("JCODE", "B")
				intent = Intent()
				intent.setClass(this@Searcher_Result, Fjudge::class.java)
			}
			5 -> {
				extras.putString("JCODE", "E")
				intent = Intent()
				intent.setClass(this@Searcher_Result, Fjudge::class.java)
			}
			else -> {
				intent = Intent()
			}
		}

		// Added after the when, so every branch carries the keyword and pattern.
		extras.putString("KEYWORD", sKeyword)
		extras.putString("KEYWORDPATTERN", sKeywordPattern)

		intent.putExtras(extras)
		this@Searcher_Result.startActivity(intent)
	}

	private fun setMenu() {
		val txtLawMainmenuId = findViewById(R.id.tvMainmenuLaw) as TextView
		val btnLawMainmenuId = findViewById(R.id.img_mainmenu_law) as Button
		val txtNoteMainmenuId = findViewById(R.id.tvMainmenuNote) as TextView
		val btnNoteMainmenuId = findViewById(R.id.img_mainmenu_note) as Button
		val txtSearchMainmenuId = findViewById(R.id.tvMainmenuSearch) as TextView
		val btnSearchMainmenuId = findViewById(R.id.img_mainmenu_search) as Button
		val txtAboutMainmenuId = findViewById(R.id.tvMainmenuAbout) as TextView
		val btnAboutMainmenuId = findViewById(R.id.img_mainmenu_about) as Button
		val txtFcourtMainmenuId = findViewById(R.id.tvMainmenuFcourt) as TextView
		val btnFcourtMainmenuId = findViewById(R.id.img_mainmenu_fcourt) as Button

		// The text and button arrays are paired by position in Law, Note, Search, About, Fcourt
		// order.
		setMenu(arrayOf<TextView>(txtLawMainmenuId, txtNoteMainmenuId, txtSearchMainmenuId, txtAboutMainmenuId, txtFcourtMainmenuId),
				arrayOf<Button>(btnLawMainmenuId, btnNoteMainmenuId, btnSearchMainmenuId, btnAboutMainmenuId, btnFcourtMainmenuId), 2)
	}
}
