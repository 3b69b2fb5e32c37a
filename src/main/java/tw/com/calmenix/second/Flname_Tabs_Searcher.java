/*
 * Searches the articles of one law, given by the ID extra, either by article number or by a
 * full-text phrase, and lists the matches. Enter, the IME Next or Done key, or an incoming KEYWORD
 * extra shows a progress dialog and calls runProc(1), which builds and runs the query on a worker
 * thread and stores the result in myCursor. The worker then posts codes to handler, which runs on
 * the main thread: 2 binds the list adapter, 3 swaps the description for the result list, 5 shows
 * the no-data dialog, and 1 dismisses the progress dialog. Tapping a row opens Flname_Content_Tabs
 * with that row's _id. myCursor is shared by the worker, the handler and the click listener.
 */
package tw.com.calmenix.second;

import tw.com.calmenix.Kotlin.Activity.Flname_Content_Tabs;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import tw.com.calmenix.Kotlin.Adapter.SimpleFlnameTabSearcherCursorAdapter;
import tw.com.calmenix.andlawbankbigsixlaw.R;
import tw.com.calmenix.andlawbankbigsixlaw.Utils;
import tw.com.calmenix.db.SmallLawSQL;

// 畫面控制類別
public class Flname_Tabs_Searcher extends ActivityWithMenu {
	// 物件宣告
	Cursor myCursor;
	/**
	 * showProgressDialog replaces this on each search. The worker only sends code 1 when it is
	 * non-null.
	 */
	ProgressDialog myProgressDialog = null;
	SmallLawSQL oSLS = null;

	// 版面配置物件宣告
	ListView lv = null;
	Button btnBookmarker = null;
	TextView tvTitle = null;
	EditText etInput = null;
	Button btnCancelKeyboard = null;
	TextView tvDesc = null;

	// 傳遞參數宣告
	String sParentId = "";

	// input_method管理物件宣告
	InputMethodManager imm = null;
	int SoftInputAnchor = -1;

	// 檢索字詞宣告
	String sKeyword = "";
	String sKeywordPattern = "";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.second_flname_tab_searcher);
		context = this;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// 解析傳遞參數
		Bundle extras = getIntent().getExtras();
		// ID must be present: a missing extra makes toString() throw and the screen fails to
		// start.
		sParentId = extras.get("ID").toString();
		// KEYWORD is optional. When it is present, onCreate fills the input and starts the search
		// at once.
		sKeyword = extras.get("KEYWORD") == null ? "" : extras.get("KEYWORD")
				.toString();

		// 說明文字初始化
		tvDesc = (TextView) findViewById(R.id.Flname_tab_searcher_Des);
		final String sDes = "‧可輸入檢索字詞查詢條文內容"
				+ "\n\n" + "‧可輸入條號（阿拉伯數字）查詢特定法條";
		tvDesc.setText(sDes);

		// 檢索輸入框繫結TouchListener事件處理程序
		etInput = (EditText) findViewById(R.id.Flname_tab_searcher_input_Id);
		etInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the EditText still handles the touch itself, for focus and the
				// cursor, after the keyboard toggle.
				if (event.getAction() == MotionEvent.ACTION_DOWN	// 按下
						&& imm.isActive()) {
					// 切換延伸鍵盤
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		// 檢索輸入框繫結FocusChange事件處理程序
		etInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setKeyboardShow(hasFocus);
			}
		});

		// 檢索輸入框繫結軟鍵盤輸入事件監聽
		etInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down of Enter starts a search. Empty input does nothing, and input
				// rejected by chkSql_Injection only shows its alert. The old cursor is closed
				// before runProc replaces myCursor. Returning true consumes the Enter key-down.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					// 按enter鍵
					if (!etInput.getText().toString().equals("")) {
						if (!chkSql_Injection()) {
							if (myCursor != null && (!myCursor.isClosed())) {
								myCursor.close();
							}
							showProgressDialog();
							runProc(1);
						}
					}
					return true;
				}
				return false;
			}
		});

		// 檢索輸入框繫結動作鍵輸入事件監聽
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Same search path as Enter, for the IME Next and Done actions. Returning false
				// lets the editor's default action still run.
				if (actionId == EditorInfo.IME_ACTION_NEXT
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					// 按下一步或完成鍵
					if (!etInput.getText().toString().equals("")) {
						if (!chkSql_Injection()) {
							if (myCursor != null && (!myCursor.isClosed())) {
								myCursor.close();
							}
							showProgressDialog();
							runProc(1);
						}
					}
				}
				return false;
			}
		});

		// 結果清單初始化
		lv = (ListView) findViewById(R.id.Flname_tab_Searcher_Result_List_Id);
		lv.setCacheColorHint(Color.TRANSPARENT);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowID) {
				// The cursor adapter returns its cursor moved to the tapped row. Its _id becomes
				// the ID passed to the content screen.
				myCursor = (Cursor) lv.getAdapter().getItem(position);
				jumpto(
						myCursor.getString((myCursor
								.getColumnIndex("_id"))),
						sParentId);
			}
		});

		// 外觀配置切換
		switchShow(false);

		// 資料庫初始化
		oSLS = new SmallLawSQL(Flname_Tabs_Searcher.this);
		// With no keyword, the keyboard is hidden after 500 ms. The TimerTask runs on the Timer's
		// own thread, not the main thread.
		if (sKeyword.equals("")) {
			// 宣告與設定Time
			Timer timer = new Timer();

			// 500毫秒後隱藏鍵盤
			timer.schedule(new TimerTask() {
				public void run() {
					setKeyboardShow(false);
					// android隱藏input keyboard
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);
		} else {
			// Text already in the field is kept and used for the search instead of KEYWORD.
			if (etInput.getText().toString().equals("")) {
				etInput.setText(sKeyword);
			}
			showProgressDialog();
			runProc(1);
		}
	}

	// 釋放資料
	@Override
	protected void onDestroy() {
		if (myCursor != null && (!myCursor.isClosed())) {
			myCursor.close();
		}
		if (oSLS != null) {
			SQLiteDatabase oSQLiteDatabase = oSLS.getDatabase();
			if (oSQLiteDatabase != null && (!oSQLiteDatabase.isOpen())) {
				oSLS.closeDatabase();
			}
			oSLS.close();
			oSLS = null;
		}
		super.onDestroy();
	}

	// 鍵盤顯示與隱藏
	private void setKeyboardShow(boolean keyboardShow) {
		if (keyboardShow) {
			imm.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
		} else {
			imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
		}
	}

	// 執行緒處理程序
	private void runProc(final int iTask) {
		// 執行緒處理
		Thread mThread = new Thread() {
			@Override
			public void run() {
				try {
					// 1 is the only task runProc handles; any other value only dismisses the
					// dialog.
					if (iTask == 1) {
						// 條號與內容查詢；單引號轉義以免破壞SQL字串
						String sInput = appendSpace(etInput.getText()
								.toString()).replace("'", "''");
						// sqlEscapeString wraps the id in single quotes, so _id is compared with a
						// string literal.
						String sParent = DatabaseUtils.sqlEscapeString(sParentId);

						// Selects FLCA rows whose FDLINK comes from either an exact FLNO match or
						// an FTS phrase MATCH on FLDATA. Both branches are limited to ATYPE '1'
						// and the parent law's LSID. UNION removes duplicate links, and each row
						// carries the parent law's LNDEFINE.
						String mSQL = "SELECT _id,FLNO1,FLDATA,(SELECT LNDEFINE FROM FLNAME WHERE _id="
								+ sParent
								+ ") AS LNDEFINE FROM FLCA WHERE FDLINK IN (SELECT FDLINK FROM FLCA_FTS WHERE FLNO='"
								+ sInput
								+ "' AND ATYPE='1' AND FLCODE=(SELECT LSID FROM FLNAME WHERE _id="
								+ sParent
								+ ") UNION SELECT FDLINK FROM FLCA_FTS WHERE FLDATA MATCH '\""
								+ sInput
								+ "\"' AND ATYPE='1' AND FLCODE=(SELECT LSID FROM FLNAME WHERE _id="
								+ sParent
								+ ")) ORDER BY FLNO1,LCAHRCODE";
						myCursor = oSLS.getData(mSQL);

						// Codes 2 and 3 are queued in that order, so the adapter is bound before
						// the result layout is shown. A null or empty cursor sends 5 instead.
						if (myCursor != null && myCursor.getCount() > 0) {
							handler.sendEmptyMessage(2);
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(5);
						}
					}
					// Queued after the result codes, so the dialog is dismissed only after the
					// list or the no-data alert is handled.
					if (myProgressDialog != null) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// On failure the exception is logged and only the dialog is dismissed; no result
					// message is sent.
					Log.v("CalmenixBSL", e.getMessage(), e);
					if (myProgressDialog != null) handler.sendEmptyMessage(1);
				}
			}
		};
		mThread.start();
	}

	// 顯示 ProgressDialog
	private void showProgressDialog() {
		// Each call builds a new dialog and overwrites the earlier reference.
		myProgressDialog = new ProgressDialog(Flname_Tabs_Searcher.this);
		myProgressDialog.setMessage("資料讀取中 ");
		myProgressDialog.show();
	}

	// 關閉 ProgressDialog
	private void dismissProgressDialog() {
		myProgressDialog.dismiss();
	}

	/**
	 * Reads etInput when the row is tapped, so the text passed as KEYWORD and KEYWORDPATTERN is
	 * the text in the field at that moment.
	 */
	private void jumpto (String _id, String parentId){
		Intent intent = new Intent();
		intent.setClass(Flname_Tabs_Searcher.this, Flname_Content_Tabs.class);
		// 將ID參數傳給Content畫面
		Bundle bundle = new Bundle();
		bundle.putString("ID", _id);
		bundle.putString("PARENTID", parentId);
		bundle.putString("KEYWORD", etInput.getText().toString());
		bundle.putString("KEYWORDPATTERN", etInput.getText().toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 設定切換顯示
	private void switchShow(boolean bMode) {
		LinearLayout llDesSrc = (LinearLayout) findViewById(R.id.Flname_tab_Searcher_Des_Linearlayout);
		LinearLayout llResultSrc = (LinearLayout) findViewById(R.id.Flname_tab_Searcher_Result_List_Linearlayout);
		if (bMode) {
			// True shows the results and hides the description.
			llDesSrc.setVisibility(View.GONE);
			llResultSrc.setVisibility(View.VISIBLE);
		} else {
			llDesSrc.setVisibility(View.VISIBLE);
			llResultSrc.setVisibility(View.GONE);
		}
	}

	// 字串資安檢查- sql syntax injection
	private boolean chkSql_Injection() {
		boolean bFlag = false;
		// A true result from Utils.chkSQL_Injection means the input is rejected. The dialog's
		// button only closes it.
		if (Utils.chkSQL_Injection(etInput.getText().toString())) {
			bFlag = true;
			AlertDialog dlg1 = new AlertDialog.Builder(this).setMessage(
					"查詢字串中有不合法的字元或符號，請重新輸入！！")
					.setPositiveButton("確認",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
		return bFlag;
	}

	// 查無資料因應對策
	private void nodataDialog() {
		AlertDialog dlg1 = new AlertDialog.Builder(this).setMessage(
				"查無資料，請修改條件後再查詢！！")
				.setPositiveButton("確認",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	// 空白處理
	private String appendSpace(String sKey) {
		// Input made only of digits and hyphens, such as "12-1", is kept whole as an article
		// number. Any other input has each character outside 0-9a-zA-Z padded with spaces. For
		// example, "第5條" becomes " 第 5 條 ", which trims to "第 5 條".
		if (!sKey.matches("^[0-9\\-]+$")) {
			if (sKey != null && !sKey.equals("")) {
				sKey = sKey.replaceAll("[^0-9a-zA-Z]",
						" $0 ").replaceAll("  ", " ");
			} else {
				sKey = "";
			}
		}
		return sKey.trim();
	}

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where
	 * views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 1:
				if (myProgressDialog != null) {
					dismissProgressDialog();
				}
				break;
			case 2:
				// The adapter maps FLDATA to the row text and receives the typed text twice, read
				// when code 2 is handled.
				SimpleFlnameTabSearcherCursorAdapter adContent;
				adContent = new SimpleFlnameTabSearcherCursorAdapter(
						Flname_Tabs_Searcher.this,
						R.layout.flname_tab_searcher_result_list,
						myCursor,
						new String[] { "FLDATA" },
						new int[] { R.id.Flname_tvFldata_Des },
						etInput.getText().toString(),
						etInput.getText().toString());
				lv.setAdapter(adContent);
				break;
			case 3:
				switchShow(true);
				break;
			case 4:
				showProgressDialog();
				// Runs the query synchronously on the main thread. It matches FLNO exactly or
				// FLDATA as a substring with the raw input, without appendSpace, and then queues
				// 2, 3 and 1.
				myCursor = oSLS
						.getData("SELECT _id,FLNO1,FLDATA FROM FLCA WHERE FLCODE=(SELECT LSID FROM FLNAME WHERE _id="
								+ DatabaseUtils.sqlEscapeString(sParentId)
								+ ") AND ATYPE='1' AND (FLNO='"
								+ etInput.getText().toString().replace("'", "''")
								+ "' OR FLDATA LIKE '%"
								+ etInput.getText().toString().replace("'", "''")
								+ "%') ORDER BY FLNO1,LCAHRCODE");
				handler.sendEmptyMessage(2);
				handler.sendEmptyMessage(3);
				if (myProgressDialog != null) {
					handler.sendEmptyMessage(1);
				}
				break;
			// Dismisses the progress dialog first so the no-data alert is not left behind it.
			case 5:
				if (myProgressDialog != null) {
					dismissProgressDialog();
				}
				nodataDialog();
				break;
			}
		}
	};
}
