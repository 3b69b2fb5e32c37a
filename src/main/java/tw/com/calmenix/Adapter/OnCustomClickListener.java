package tw.com.calmenix.Adapter;

import android.view.View;

/**
 * Receives a row button's click with the row's position, id and title.
 */
public interface OnCustomClickListener {
    void OnCustomClick(View view, int position, String sId, String sTitle);
}
