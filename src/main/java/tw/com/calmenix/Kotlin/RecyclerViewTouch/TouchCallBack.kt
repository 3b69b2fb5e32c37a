/*
 * Sets up drag and swipe gestures for a RecyclerView through ItemTouchHelper and reports them to
 * the ItemTouchHelperCallback held in callback. Grids may drag in four directions with no swipe.
 * Other layouts drag vertically and declare swipe toward start or end. Yet isItemViewSwipeEnabled
 * returns false, so touching an item never starts a swipe. Each drag step calls onItemMove, the
 * selected row turns grey, and clearView restores a transparent background and calls onItemMoved
 * once the gesture ends. Nothing is reported while callback is null.
 */
package tw.com.calmenix.Kotlin.RecyclerViewTouch

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

class TouchCallBack : ItemTouchHelper.Callback() {

    //通过接口回调adapter中实现的一些方法
    var callback: ItemTouchHelperCallback? = null

    /**
     * onItemMove fires for every step of a drag, onItemDismiss for a completed swipe, and
     * onItemMoved once when the dragged item is released.
     */
    interface ItemTouchHelperCallback {
        fun onItemMove(fromPosition: Int, toPosition: Int)
        fun onItemDismiss(position: Int)
        fun onItemMoved()
    }

    fun setItemTouchHelperCallback(callback: ItemTouchHelperCallback) {
        this.callback = callback
    }


    //第一个参数为开启拖拽的类型，第二个代表侧滑
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlag: Int
        val swipeFlag: Int
        //判断是表格滑动还是列表滑动
        if (recyclerView.layoutManager is GridLayoutManager) {
            // Each direction constant is a separate bit, so adding them equals OR-ing them; a grid
            // has neighbours sideways as well as above and below.
            dragFlag = ItemTouchHelper.LEFT + ItemTouchHelper.RIGHT + ItemTouchHelper.UP + ItemTouchHelper.DOWN
            swipeFlag = 0
        } else {
            dragFlag = ItemTouchHelper.UP + ItemTouchHelper.DOWN
            swipeFlag = ItemTouchHelper.START + ItemTouchHelper.END

        }
        // makeMovementFlags packs the drag flags for the drag state and the swipe flags for the
        // swipe state into one int.
        return makeMovementFlags(dragFlag, swipeFlag)
    }

    //用于拖拽，得到拖拽的起始下标以及放置的下标，去更新列表的方法
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val fromPosition = viewHolder.adapterPosition
        val toPosition = target.adapterPosition
        if (callback != null && callback != null) {
            callback?.onItemMove(fromPosition, toPosition)
        }
        // Returning true tells ItemTouchHelper the move happened, so it keeps tracking the drag
        // from the target's position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        if (callback != null) {
            //侧滑只需要知道Item下标
            callback?.onItemDismiss(viewHolder.adapterPosition)
        }
    }

    //关闭侧滑
    override fun isItemViewSwipeEnabled(): Boolean {
        // With false, the swipe flags above never start a swipe from touch; one could only begin
        // through ItemTouchHelper.startSwipe.
        return false
    }

    /**
     * Called with a non-idle state when a drag or swipe starts, and with ACTION_STATE_IDLE and
     * possibly a null holder when it ends, so only the start greys the row.
     */
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        //侧滑和长按都要用的，一个是dragFlag一个是swipeFlag
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //相当于长按，根据实际需要自己修改
            viewHolder?.itemView?.setBackgroundColor(Color.LTGRAY)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // A transparent background removes the grey set on selection.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
        // onItemMoved fires once per gesture, after every onItemMove step, so the receiver can act
        // on the final order a single time.
        if (callback != null) {
            callback!!.onItemMoved()
        }
    }

}
