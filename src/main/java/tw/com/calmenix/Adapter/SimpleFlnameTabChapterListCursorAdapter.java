/*
 * Binds rows of a law's table of contents, where ATYPE marks each row as a chapter or an article.
 * A chapter shows FLDATA in the list2 layout. An article shows a bold, underlined number and the
 * article text in list3. Each branch hides the other layout.
 */
package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自定義 SimpleCursorAdapter，以便自訂UI
 */
public class SimpleFlnameTabChapterListCursorAdapter extends SimpleCursorAdapter {

    public SimpleFlnameTabChapterListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        String sTemp = "";

        LinearLayout tabcontent_list2 = (LinearLayout) view.findViewById(R.id.Flname_tab_listall_list2);
        LinearLayout tabcontent_list3 = (LinearLayout) view.findViewById(R.id.Flname_tab_listall_list3);

        //如果ATYPE = 0代表是章；ATYPE = 1代表是條
        if (cursor.getString(cursor.getColumnIndex("ATYPE")).equals("0")) {
            sTemp = cursor.getString(cursor.getColumnIndex("FLDATA"));
            TextView tvFLDATA = (TextView) view.findViewById(R.id.Flname_tvFldata_Id);
            tvFLDATA.setText(sTemp);
            // An ATYPE other than 0 or 1 changes neither layout, so a recycled row keeps the
            // visibility of the row it showed before.
            tabcontent_list2.setVisibility(View.VISIBLE);
            tabcontent_list3.setVisibility(View.GONE);
        } else if (cursor.getString(cursor.getColumnIndex("ATYPE")).equals("1")) {
            // When this row's LNDEFINE is '*', FLNO1 is shown bare between spaces; otherwise FLNO1
            // 5 becomes 第 5 條.
            TextView tvCNO = (TextView) view.findViewById(R.id.Flname_tvFno_Id);
            if(!cursor.getString(cursor.getColumnIndex("LNDEFINE")).equals("*"))
                sTemp = "第 " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " 條";
            else
                sTemp = " " + cursor.getString(cursor.getColumnIndex("FLNO1")) + " ";
            tvCNO.setText(Html.fromHtml("<b><u>" + sTemp + "</u></b>"), TextView.BufferType.SPANNABLE);

            TextView tvFLDATA = (TextView) view.findViewById(R.id.Flname_tvFldata_Des);
            // Carriage returns are removed so only \n breaks remain in the article text.
            sTemp = cursor.getString(cursor.getColumnIndex("FLDATA")).replace("\r", "");
            tvFLDATA.setText(sTemp);

            tabcontent_list2.setVisibility(View.GONE);
            tabcontent_list3.setVisibility(View.VISIBLE);
        }
    }

}
