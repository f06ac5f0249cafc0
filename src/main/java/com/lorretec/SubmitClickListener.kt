/*
 * Click and drag handlers for the live source dialog. SubmitClickListener builds a bean from the
 * two inputs and passes it to handleRemotePush as RefreshEvent 15. That is the same event
 * ServerListener posts for a phone push, so typed and pushed sources take one path.
 * PermissionClickListener requests the storage permissions in PermissionGroups.dialog.
 * SelectItemRunnable scrolls to a row, then focuses it. DragSortCallback reorders rows by vertical
 * drags.
 */
package com.lorretec

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.github.tvbox.osc.bean.LiveSourceBean
import java.util.Collections

/** Hands the typed source to the dialog as a push would. */
class SubmitClickListener(private val dialog: LiveSourceSelectDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val bean = LiveSourceBean()
        // When an input view is null, text is null too, and toString gives the text "null".
        bean.sourceName = dialog.sourceNameInput?.text.toString()
        bean.sourceUrl = dialog.sourceUrlInput?.text.toString()
        dialog.handleRemotePush(RefreshEvent(15, bean))
    }
}

class PermissionClickListener(private val dialog: LiveSourceSelectDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val request = PermissionRequest(dialog.activity, PermissionGroups.dialog.permissions)
        // The callback is given the request it belongs to.
        request.request(StoragePermissionCallback(request))
    }
}

/** Scrolls to the row of index and focuses it. */
class SelectItemRunnable(private val dialog: LiveSourceSelectDialog, private val index: Int) : Runnable {
    override fun run() {
        dialog.sourceList?.scrollToPosition(index)
        // findViewHolderForAdapterPosition is null for a row with no bound view, and then nothing
        // gets focus.
        dialog.sourceList?.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
    }
}

/** Dragging a row up or down moves it in data. */
class DragSortCallback(private val data: MutableList<LiveSourceBean>, private val adapter: RecyclerView.Adapter<*>) :
    ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(
        recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ): Boolean {
        // The data list is swapped before the adapter is told, so the list and the shown rows
        // agree.
        Collections.swap(data, viewHolder.adapterPosition, target.adapterPosition)
        adapter.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * Never called, since no swipe direction is enabled.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit // no swipe directions
}
