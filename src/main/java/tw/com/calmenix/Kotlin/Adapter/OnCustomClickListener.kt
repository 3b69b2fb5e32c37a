package tw.com.calmenix.Kotlin.Adapter

import android.view.View

/**
 * Receives a row button's click with the row's position, id and title.
 */
interface OnCustomClickListener {
    fun OnCustomClick(aView: View, position: Int, sId: String, sTitle: String)
}
