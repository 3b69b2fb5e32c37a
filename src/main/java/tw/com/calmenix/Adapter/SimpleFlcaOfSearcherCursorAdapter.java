/*
 * Binds search-summary rows. The Searcher_tvCount_Id text becomes the CNT column followed by a
 * phrase saying that many article contents match.
 */
package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自定義 SimpleCursorAdapter，以便自訂UI
 */
public class SimpleFlcaOfSearcherCursorAdapter extends SimpleCursorAdapter {
    public SimpleFlcaOfSearcherCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        // The base mapping runs first, so the count text set below replaces any mapping to the
        // same view.
        super.bindView(view, context, cursor);
        //取出Cursor所指資料中的 CNT 欄位，放到 TextView 物件上
        String sCnt = cursor.getString(cursor.getColumnIndex("CNT")) + "條條文內容符合";
        TextView tvCNT = (TextView) view.findViewById(R.id.Searcher_tvCount_Id);
        tvCNT.setText(sCnt);
    }

}
