/*
 * Binds each bookmark-folder row of a cursor-backed list. After the standard SimpleCursorAdapter
 * mapping runs, bindView sets one TextView to the folder name from FDNAME and another to the CNT
 * count followed by the 筆 unit. The cursor must supply both columns, because getColumnIndex is
 * used without a check.
 */
package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自定義 SimpleCursorAdapter，將自訂的版面套用到目錄列表上
 */
public class SimpleBookmarkerCursorAdapter extends SimpleCursorAdapter {

    private int layoutid = 0;

    public SimpleBookmarkerCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        // The base class fills the from/to mapped views first, so the texts set below replace any
        // mapping to the same views.
        super.bindView(view, context, cursor);

        //目錄名稱
        String sFdname = cursor.getString(cursor.getColumnIndex("FDNAME"));
        TextView tvDes = (TextView) view.findViewById(R.id.Bookmarker_tvDes_Id);
        tvDes.setText(sFdname);

        //筆數
        String sCnt = cursor.getString(cursor.getColumnIndex("CNT"));
        sCnt = sCnt + " 筆";
        TextView tvCountDes = (TextView) view.findViewById(R.id.Bookmarker_tvCountDes_Id);
        tvCountDes.setText(sCnt);
    }

    //西元年轉中華民國年
    private String transDate(String sSolarDate){
        int iYear = Integer.valueOf(sSolarDate.substring(0, 4)).intValue();
        int iROCYear = iYear - 1911;
        return String.valueOf(iROCYear) + "." + sSolarDate.substring(4, 6) + "." + sSolarDate.substring(6);
    }

}
