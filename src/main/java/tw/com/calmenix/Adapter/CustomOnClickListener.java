/*
 * Keeps the row position, id and title given when a list row is bound. On click, it forwards the
 * clicked view and those stored values to the OnCustomClickListener callback passed to the
 * constructor.
 */
package tw.com.calmenix.Adapter;

import android.view.View;

/**
 * 接收Adapter內按鈕事件，並轉交給 callback 做處理。
 */
public class CustomOnClickListener implements View.OnClickListener {

    private int position;
    private String sId = "";
    private String sTitle = "";

    private OnCustomClickListener callback;

    public CustomOnClickListener(OnCustomClickListener aCallback, int aPosition, String aId, String aTitle){
        this.position = aPosition;
        this.callback = aCallback;
        this.sId = aId;
        this.sTitle = aTitle;
    }

    @Override
    public void onClick(View view) {
        this.callback.OnCustomClick(view, position, sId, sTitle);
    }
}
