/*
 * Binds one court ruling row for a detail view. Carriage returns are stripped from the summary
 * CISSUE and the full text CCONTENT. TITLE is shown bold and underlined through Html.fromHtml, and
 * transDate rewrites CDATE into the 民國…年…月…日 form.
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
public class SimpleFCourtContentCursorAdapter extends SimpleCursorAdapter {

    private int layoutid = 0;

    //建構子
    public SimpleFCourtContentCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        //裁判要旨
        String sCISSUE = cursor.getString(cursor.getColumnIndex("CISSUE"));
        // Only \r is removed, so the \n line breaks in the stored text still break lines in the
        // plain TextView.
        sCISSUE = sCISSUE.replace("\r", "");
        TextView tvCISSUE = (TextView) view.findViewById(R.id.Fcourt_tvPOINT_Content);
        tvCISSUE.setText(sCISSUE);

        //裁判內容
        String sCCONTENT = cursor.getString(cursor.getColumnIndex("CCONTENT"));
        sCCONTENT = sCCONTENT.replace("\r", "");
        TextView tvCCONTENT = (TextView) view.findViewById(R.id.Fcourt_tvCCONTENT_Content);
        tvCCONTENT.setText(sCCONTENT);

        //案件標題
        String sTITLE = cursor.getString(cursor.getColumnIndex("TITLE"));
        // The title is wrapped in tags and parsed by Html.fromHtml, so any markup characters
        // inside TITLE are also read as HTML.
        sTITLE = "<b><u>" + sTITLE + "</u></b>";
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
        // Reads characters 0–3 as the Gregorian year and subtracts 1911. Characters 4–5 become the
        // month and the rest the day, so CDATE must begin with a digit year and have at least two
        // more characters, or substring or Integer.valueOf throws.
        int iYear = Integer.valueOf(sSolarDate.substring(0, 4)).intValue();
        int iROCYear = iYear - 1911;
        return "民國" + String.valueOf(iROCYear) + "年" + sSolarDate.substring(4, 6) + "月" + sSolarDate.substring(6) + "日";
    }
}
