/*
 * Binds each row of a court-ruling search result list. The CISSUE summary is shown as HTML with
 * every keyword match in red, TITLE is shown bold and blue, and transDate converts CDATE to the 民國
 * form. The keyword and its regex pattern are fixed for each adapter at construction.
 */
package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自定義 SimpleCursorAdapter，以便自訂UI
 */
public class SimpleFCourtCursorAdapter extends SimpleCursorAdapter {

    private String sKeyword = "";
    private String sKeywordPattern = "";

    public SimpleFCourtCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String aKeyword, String aKeywordPattern) {
        super(context, layout, c, from, to);

        this.sKeyword = aKeyword;
        this.sKeywordPattern = aKeywordPattern;
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        //取出Cursor所指資料中的 CISSUE 欄位，放到 TextView 物件上，並標示關鍵字
        String sCISSUE = cursor.getString(cursor.getColumnIndex("CISSUE"));
        TextView tvCISSUE = (TextView) view.findViewById(R.id.Fcourt_tvCISSUE_Id);
        // An empty keyword skips highlighting. Otherwise each match of sKeywordPattern is replaced
        // by sKeyword itself in red, so the row shows the keyword text rather than the characters
        // that matched.
        if (sKeyword.equals("")) {
            tvCISSUE.setText(Html.fromHtml(sCISSUE.replace("\r", "")), TextView.BufferType.SPANNABLE);
        } else {
            tvCISSUE.setText(Html.fromHtml(sCISSUE.replace("\r", "").replaceAll(this.sKeywordPattern, "<font color='red'>" + this.sKeyword + "</font>")), TextView.BufferType.SPANNABLE);
        }

        //案件標題
        String sTITLE = cursor.getString(cursor.getColumnIndex("TITLE"));
        sTITLE = "<b><font color='blue'>" + sTITLE + "</font></b>";
        TextView tvCCASE_Mix = (TextView) view.findViewById(R.id.Fcourt_tvCCASE_Mix_Id);
        tvCCASE_Mix.setText(Html.fromHtml(sTITLE), TextView.BufferType.SPANNABLE);

        //裁判日期
        String sCDATE = cursor.getString(cursor.getColumnIndex("CDATE"));
        sCDATE = transDate(sCDATE);
        TextView tvCCASE_CDATE = (TextView) view.findViewById(R.id.Fcourt_tvCDATE_Id);
        tvCCASE_CDATE.setText(sCDATE);
    }

    //西元年轉中華民國年
    private String transDate(String sSolarDate){
        // Subtracting 1911 from the four-digit year gives the 民國 year. The month and day are
        // copied from characters 4–5 and from character 6 onward.
        int iYear     = Integer.valueOf(sSolarDate.substring(0, 4)).intValue();
        int iROCYear  = iYear - 1911;

        return "民國" + String.valueOf(iROCYear) + "年" + sSolarDate.substring(4, 6) + "月" + sSolarDate.substring(6) + "日";
    }
}
