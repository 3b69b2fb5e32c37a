/*
 * Passes a click on to OnCustomClickListener.OnCustomClick, together with the row position, id and
 * title that were fixed when this listener was built.
 */
package tw.com.calmenix.Kotlin.Adapter

import android.view.View

class CustomOnClickListener(private val callback: OnCustomClickListener, private val position: Int, sId:String,sTitle:String) : View.OnClickListener {
        private var sId : String = ""
        private var sTitle : String = ""

        init {
            this.sId = sId
            this.sTitle = sTitle
        }

        override fun onClick(v: View) {
            callback.OnCustomClick(v, position,sId,sTitle)
        }
}
