/*
 * Binds chapter rows by appending ' §' and the FLNO number to the chapter name FLDATA. A
 * RelativeSizeSpan then shrinks the § mark and the number to 70% size.
 */
package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自定義 SimpleCursorAdapter，以便自訂UI
 */
public class SimpleFlnameTabChpaterCursorAdapter extends SimpleCursorAdapter {

    public SimpleFlnameTabChpaterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        /* 編列章名 */
            //取出章名，並於尾端加上空白及"§"符號
            String sTemp = cursor.getString(cursor.getColumnIndex("FLDATA"));
            sTemp += " " + "§" + cursor.getString(cursor.getColumnIndex("FLNO"));

            //取出TextView物件
            TextView tvFLDATA = (TextView) view.findViewById(R.id.Flname_tvFldata_Id);

            //將"§"及其後編號的字體比例縮為原來的70%
            Spannable span = new SpannableString(sTemp );
            // lastIndexOf finds the appended § even if the name holds one. The end adds FLNO's
            // length plus one for the § itself: '總則' with FLNO '3' gives '總則 §3' and a span from 3
            // to 5.
            span.setSpan(new RelativeSizeSpan(0.7f), sTemp.lastIndexOf("§"), sTemp.lastIndexOf("§") + cursor.getString(cursor.getColumnIndex("FLNO")).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvFLDATA.setText(span);
    }

}
