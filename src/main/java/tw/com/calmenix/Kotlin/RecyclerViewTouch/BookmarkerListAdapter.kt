/*
 * Shows bookmark folder records in a RecyclerView, one row per BookmarkerFlname with its name and
 * a delete button. Row clicks pass through the inner onClick listener. It reads the row position
 * that onBindViewHolder stored as the view's tag and hands it to item. Delete clicks go to
 * callback along with the record's id and name.
 */
package tw.com.calmenix.Kotlin.RecyclerViewTouch

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import tw.com.calmenix.Kotlin.Adapter.CustomOnClickListener
import tw.com.calmenix.Kotlin.Adapter.ItemClick
import tw.com.calmenix.Kotlin.Adapter.OnCustomClickListener
import tw.com.calmenix.Kotlin.db.BookmarkerFlname
import tw.com.calmenix.andlawbankbigsixlaw.R

class BookmarkerListAdapter(val context: Context?,
                            val bookmarks: List<BookmarkerFlname>,
                            private val callback: OnCustomClickListener,
                            private val item: ItemClick?) : RecyclerView.Adapter<BookmarkerListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return bookmarks.size
    }

    /**
     * Returns the record's database _id instead of the row index, so a row at position 0 whose
     * record has _id 7 yields 7.
     */
    override fun getItemId(position: Int): Long {
        return bookmarks[position]._id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bookmarker_flname_list, parent, false)
        // The listener is attached once per created view and learns which row was clicked from the
        // view's tag, so it stays correct after the view is recycled.
        view.setOnClickListener(onClick())
        return ViewHolder(view)
    }

    inner class onClick : View.OnClickListener {
        override fun onClick(v: View?) {

            // Only onBindViewHolder sets the tag, so a click on a view that was never bound is
            // ignored.
            if (v?.getTag() != null) {
                val itemNumber = v.getTag() as Int

                this.let { item!!.OnItemClick(v, itemNumber) }

            }
        }
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Rebinding a recycled view overwrites the tag with the new position, which keeps the row
        // click in step with what is shown.
        holder.itemView.tag = position
        holder.bind(bookmarks[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val desc: TextView? = itemView.findViewById(R.id.Bookmarker_tvDes_Id)
        private val btnDelete: Button = itemView.findViewById(R.id.Bookmarker_btnDelete_Id)
        /**
         * Sets a fresh delete listener on each bind so it carries this record's id and name, not
         * those of a record bound earlier; position here is the holder's own property.
         */
        public fun bind(bookmark: BookmarkerFlname) {
            desc?.text = bookmark.FDNAME
            //加上click事件
            btnDelete.setOnClickListener(CustomOnClickListener(callback, position, bookmark._id.toString(),bookmark.FDNAME))
        }
    }
}
