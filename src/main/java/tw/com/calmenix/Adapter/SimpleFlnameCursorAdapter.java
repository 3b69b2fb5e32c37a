/*
 * Binds each law-name row. The imgFei icon is shown only when LNABNDN is '*', which marks a
 * repealed law. When a search keyword is set, LNNAME is shown again as HTML with every pattern
 * match replaced by the keyword in red.
 */
package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.regex.Matcher;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自定義 SimpleCursorAdapter，以便自訂UI
 */
public class SimpleFlnameCursorAdapter extends SimpleCursorAdapter {

    private String sKeyword = "";
    private String sKeywordPattern = "";
    TextView tvFlname_tvLnname_Id = null;

    public SimpleFlnameCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String aKeyword, String aKeywordPattern) {
        super(context, layout, c, from, to);
        this.sKeyword = aKeyword;
        this.sKeywordPattern = aKeywordPattern;
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        //*: 已廢止
        String sLNABNDN = cursor.getString(cursor.getColumnIndex("LNABNDN"));
        boolean bLNABNDN = sLNABNDN.equals("*");
        ImageView imgFei = (ImageView) view.findViewById(R.id.imgFei);
        // Visibility is set in both branches because recycled rows keep the previous row's state.
        if (bLNABNDN)
            imgFei.setVisibility(View.VISIBLE);
        else
            imgFei.setVisibility(View.GONE);

        // With an empty keyword, the name view keeps whatever super.bindView put there.
        // quoteReplacement makes any $ or \ in the keyword literal in the replacement.
        if (!sKeyword.equals("")) {
            tvFlname_tvLnname_Id = (TextView) view.findViewById(R.id.Flname_tvLnname_Id);
            tvFlname_tvLnname_Id.setText(Html.fromHtml(cursor.getString(cursor.getColumnIndex("LNNAME")).replaceAll(this.sKeywordPattern, "<font color='red'>" + Matcher.quoteReplacement(this.sKeyword) + "</font>")), TextView.BufferType.SPANNABLE);
        }
    }

}
