package tw.com.calmenix.Kotlin.Adapter

import android.view.View

/**
 * Receives a list item's click with its position.
 */
interface ItemClick {
    fun OnItemClick(v: View, position: Int)
}
