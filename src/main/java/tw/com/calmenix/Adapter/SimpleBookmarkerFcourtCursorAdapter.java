package tw.com.calmenix.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;

import tw.com.calmenix.andlawbankbigsixlaw.R;

/**
 * 自訂的 書籤 SimpleCursorAdapter
 */
public class SimpleBookmarkerFcourtCursorAdapter extends SimpleCursorAdapter {

    private OnCustomClickListener callback;

    /**
     * 建構子
     * @param context Activity
     * @param layout xml
     * @param c Cursor
     * @param from 要對應的資料庫欄位 String[]
     * @param to 要對應的ID int[]
     * @param aCallback 接口，用來接收 CustomOnClickListener 內的事件
     */
    public SimpleBookmarkerFcourtCursorAdapter(Context context, int layout, Cursor c, String[]from, int[] to, OnCustomClickListener aCallback) {
        super(context, layout, c, from, to);
        this.callback = aCallback;
    }

    /**
     * 將自訂UI與來源結合
     */
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // getColumnIndex returns -1 when the cursor lacks _id or FDNAME, so both columns must be
        // in the query.
        String sId = cursor.getString(cursor.getColumnIndex("_id"));
        String sTitle = cursor.getString(cursor.getColumnIndex("FDNAME"));

        //刪除按鈕
        Button btnDelete = (Button) view.findViewById(R.id.Bookmarker_btnDelete_Id);
        // A new listener is set on every bind because list rows are recycled. Keeping an older
        // listener would report the id and title of whichever row last used this view.
        btnDelete.setOnClickListener(new CustomOnClickListener(this.callback, cursor.getPosition(), sId, sTitle));
    }
}
