/*
 * Binds each row of a precedent search result list in three parts. The case heading is built from
 * JCODE, JYEAR, JCASE and JNO, and the title and content blocks come from JTITLE and JCONTENT. An
 * empty title or content hides its LinearLayout. When a keyword is set, matches of sKeywordPattern
 * turn red, and the content is cut to a window of about fifty characters near the first match.
 */
package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自訂 SimpleCursorAdapter，這裡以自訂版面套至來源資料上
 */
public class SimpleFjudgeCursorAdapter extends SimpleCursorAdapter {

    private String sKeyword = "";
    private String sKeywordPattern = "";

    public SimpleFjudgeCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String aKeyword, String aKeywordPattern) {
        super(context, layout, c, from, to);
        this.sKeyword = aKeyword;
        this.sKeywordPattern = aKeywordPattern;
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        String sJData = "";
        String sJCaseName = "";
        String sJType = "";

        /********************* 案號 *************************/
        sJType = cursor.getString(cursor.getColumnIndex("JCODE"));
        // JCODE A and B map to the civil and criminal labels. E gets a label that the heading code
        // below replaces with the administrative prefix. Any other code gives an empty label, so
        // the heading starts with '：'.
        if (sJType.equals("A"))
            sJType = "民事判例";
        else if (sJType.equals("B"))
            sJType = "刑事判例";
        else if (sJType.equals("E"))
            sJType = "判例";
        else
            sJType = "";

        // The heading takes the form JYEAR年JCASE字第JNO號, built from the three columns as text.
        sJCaseName = cursor.getString(cursor.getColumnIndex("JYEAR")) + "年" + cursor.getString(cursor.getColumnIndex("JCASE")) + "字第" + cursor.getString(cursor.getColumnIndex("JNO")) + "號";
        if(cursor.getString(cursor.getColumnIndex("JCODE")).equals("E"))
            sJCaseName = "行政判例：" + sJCaseName;
        else
            sJCaseName = sJType + "：" + sJCaseName;

        TextView tvCCASE_Mix = (TextView) view.findViewById(R.id.Fjudge_tvYEARCASENO_Mix_Id);
        tvCCASE_Mix.setText(Html.fromHtml("<b><font color='blue'>" + sJCaseName + "</font></b>"), TextView.BufferType.SPANNABLE);

        /********************* 主旨標題 *************************/
        LinearLayout tvJtitle_layout = (LinearLayout) view.findViewById(R.id.linearLayout1);
        TextView tvJtitle = (TextView) view.findViewById(R.id.Fjudge_tvJtitle_Id);
        TextView tvJtitle_Des = (TextView) view.findViewById(R.id.Fjudge_tvJtitle_Id_Des);
        sJData = cursor.getString(cursor.getColumnIndex("JTITLE"));
        // An empty JTITLE hides the whole title layout. Visibility is set in both branches because
        // list rows are recycled and keep the previous row's state.
        if (sJData.equals("")) {
            tvJtitle_layout.setVisibility(View.GONE);
        } else {
            tvJtitle_layout.setVisibility(View.VISIBLE);
            // With a keyword, matches turn red and \r becomes <br>, so line breaks survive
            // Html.fromHtml, which treats raw breaks as whitespace. Without a keyword, the title
            // is parsed unchanged.
            if (sKeyword.equals(""))
                tvJtitle.setText(Html.fromHtml("<font color='blue'>" + view.getResources().getString(R.string.Fjudge_tvTitle_Des) + "</font>" + cursor.getString(cursor.getColumnIndex("JTITLE"))), TextView.BufferType.SPANNABLE);
            else
                tvJtitle.setText(Html.fromHtml("<font color='blue'>" + view.getResources().getString(R.string.Fjudge_tvTitle_Des) + "</font>" + cursor.getString(cursor.getColumnIndex("JTITLE")).replaceAll(this.sKeywordPattern, "<font color='red'>" + Matcher.quoteReplacement(this.sKeyword) + "</font>").replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
        }
        // The description views are cleared on every bind so a recycled row never shows old text.
        tvJtitle_Des.setText("");

        /********************* 裁判要旨(主文/內容) *************************/
        LinearLayout tvJcontent_layout = (LinearLayout) view.findViewById(R.id.linearLayout3);
        TextView tvJcontent = (TextView) view.findViewById(R.id.Fjudge_tvJcontent_Id);
        TextView tvJcontent_Des = (TextView) view.findViewById(R.id.Fjudge_tvJcontent_Id_Des);
        sJData = cursor.getString(cursor.getColumnIndex("JCONTENT"));
        if (sJData.equals("")) {
            tvJcontent_layout.setVisibility(View.GONE);
        } else {
            tvJcontent_layout.setVisibility(View.VISIBLE);
            if (sKeyword.equals("")) {
                tvJcontent.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("JCONTENT")).replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
            } else {
                //移除 \r\n
                sJData = sJData.replaceAll("[\r\n]", "");
                //取得特定訊息出現在字串的位置
                Pattern ptn = Pattern.compile(this.sKeywordPattern);
                Matcher matcher = ptn.matcher(sJData);
                // If the pattern has no match in the text with line breaks removed, the content
                // view is emptied while its layout stays visible.
                if (matcher.find()) {
                    // Worked window: a match at index 25 in 100 characters moves the start to 15;
                    // since 100−15 ≥ 50, the result is '......' + characters 15–64 + '......'. A
                    // match at index 5 in 30 characters keeps the whole text.
                    int iPos = matcher.toMatchResult().start();
                    int iLen = sJData.length();
                    if (iPos <= 10) {
                        if (iLen < 50)
                            sJData = sJData.substring(0, iLen);
                        else
                            sJData = sJData.substring(0, 50) + "......";
                    } else {
                        //從關鍵字前10個字開始擷取
                        iPos = iPos - 10;
                        // When fewer than 50 characters remain after the shifted start, the window
                        // runs to the end and only a leading ellipsis is added.
                        if (iLen - iPos < 50)
                            sJData = "......" + sJData.substring(iPos, iLen);
                        else
                            sJData = "......" + sJData.substring(iPos, iPos + 50) + "......";
                    }
                    // Highlighting runs on the cut window, so only matches lying wholly inside it
                    // are coloured.
                    tvJcontent.setText(Html.fromHtml(sJData.replaceAll(this.sKeywordPattern, "<font color='red'>" + Matcher.quoteReplacement(this.sKeyword) + "</font>").replaceAll("\\r", "<br>")), TextView.BufferType.SPANNABLE);
                } else
                    tvJcontent.setText("");
            }
        }
        tvJcontent_Des.setText("");
    }

    //西元年轉中華民國年
    private String transDate(String sSolarDate){
        int iYear = Integer.valueOf(sSolarDate.substring(0, 4)).intValue();
        int iROCYear = iYear - 1911;
        return String.valueOf(iROCYear) + "." + sSolarDate.substring(4, 6) + "." + sSolarDate.substring(6);
    }

}
