/*
 * Binds one row of a RecyclerView list of live sources: child views are found once per id and
 * cached, and chosen ids get click listeners. Every click goes through the adapter's listener,
 * which must be a LiveSourceDialogListener so its dialog can be reached. The delete action removes
 * the entry from the Hawk history, clears the stored current source if it matches, deletes
 * database rows by the parsed URL and updates the list. The copy action puts the parsed URL on the
 * clipboard. The name action stores and loads the source. The adapter field must be set before any
 * click.
 */
package com.lorretec

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.github.tvbox.osc.bean.LiveSourceBean
import com.github.tvbox.osc.ui.activity.LivePlayActivity
import com.orhanobut.hawk.Hawk
import com.tvlive.tv.R

/**
 * @describe：ViewHolder
 * 支持：item子view点击事件
 * 使用SparseArray类缓存View以提升查询速度
 */
class LiveSourceViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {
    /**
     * Lookup cache keyed by view id. A missing view is stored as null, so it is searched for again
     * on the next call.
     */
    val views = SparseArray<View>()

    /**
     * Read only at click time with !!, so a click before this is set throws.
     */
    var adapter: LiveSourceAdapter? = null //LiveSourceAdapter引用
    /**
     * Keeps the order in which ids were registered and ignores repeats.
     */
    val clickIds = LinkedHashSet<Int>() //点击事件ID 集合

    /**
     * @param viewIds 需要添加点击事件的id们
     */
    fun setOnClickIds(@IdRes vararg viewIds: Int): LiveSourceViewHolder {
        for (viewId in viewIds) {
            clickIds.add(viewId)
            // An id with no matching child is still recorded in clickIds but gets no listener.
            getView<View?>(viewId)?.let {
                if (!it.isClickable) it.isClickable = true
                // Adapter, listener and position are read when the click happens, so a recycled
                // holder acts on its current row.
                it.setOnClickListener { v ->
                    val listener = adapter!!.listener
                    if (listener != null) {
                        //点击位置，该项已移除（如删除动画中）时不处理
                        val position = if (adapterPosition >= 0) adapterPosition else return@setOnClickListener
                        // Throws ClassCastException if the adapter's listener is another type.
                        val dialog = (listener as LiveSourceDialogListener).dialog
                        when (v.id) {
                            R.id.tvDel -> {
                                //删除url
                                with(dialog) {
                                    val mAdapter = getAdapter()!!
                                    val liveSourceBean: LiveSourceBean = mAdapter.data[position]
                                    var urlArray =
                                        Hawk.get<ArrayList<LiveSourceBean>>("live_source_url_history", arrayListOf<LiveSourceBean>())
                                    //只移除第一个匹配项
                                    val iterator = urlArray.iterator()
                                    while (iterator.hasNext()) {
                                        // Equal entries after the first stay in the history.
                                        if (isSame(LiveSourceBean::class.java, iterator.next(), liveSourceBean)) {
                                            iterator.remove()
                                            break
                                        }
                                    }
                                    var currentBean = Hawk.get("live_source_url_current", LiveSourceBean())
                                    // Comparing by uniKey stops a deleted source from staying
                                    // stored as the current one.
                                    if (liveSourceBean.uniKey == currentBean?.uniKey) {
                                        Hawk.delete("live_source_url_current")
                                    }
                                    // The shortened list is written back only after the search,
                                    // whether or not a match was found.
                                    Hawk.put("live_source_url_history", urlArray)
                                    val key = parseExtUrl(liveSourceBean.sourceUrl)
                                    // Removes the database rows stored under the parsed URL of the
                                    // deleted source.
                                    LiveDatabase.dao.delete("key=?", arrayOf(key))
                                    //从列表中移除该项并刷新
                                    mAdapter.data.removeAt(position)
                                    mAdapter.notifyItemRemoved(position)
                                    if (mAdapter.data.size == 0) {
                                        mAdapter.notifyDataSetChanged()
                                    }
                                    // With 5 rows and position 2 removed, 3 remain and rows 2 to 3
                                    // are rebound so their positions shift. Emptying from position
                                    // 0 gives a count of 0.
                                    mAdapter.notifyItemRangeChanged(position, mAdapter.data.size - position)
                                }
                            }
                            // trimIndent drops the blank first and last lines of the raw string,
                            // leaving only the parsed URL.
                            R.id.tvCopy -> {
                                //复制url
                                val clip: ClipData = ClipData.newPlainText(null, """
                        ${dialog.parseExtUrl(dialog.getAdapter()!!.data[position].sourceUrl)}
                        """.trimIndent())
                                val mClipboardManager = v.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                mClipboardManager.setPrimaryClip(clip)
                                ToastUtils().apply {
                                    setGravity(Gravity.CENTER, 0, 0)
                                    show("已复制")
                                }
                            }
                            R.id.tvName -> {
                                val liveSourceBean: LiveSourceBean =
                                    dialog.getAdapter()!!.data[position]
                                // Saved before the dialog closes and before loading, so the choice
                                // is kept as the current source.
                                Hawk.put("live_source_url_current", liveSourceBean)
                                dialog.dismiss()
                                //选择并加载该直播源
                                LinkUtils.get().selectLiveUrlAndLoad(liveSourceBean)
                                // Inside the play screen, the running activity is finished and a
                                // new one is started. Elsewhere, a RefreshEvent carrying the bean
                                // is posted.
                                if (dialog.activity is LivePlayActivity) {
                                    LivePlayActivityHelper.currentActivity().finish()
                                    val intent = Intent(dialog.context, LivePlayActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    dialog.context.startActivity(intent)
                                } else {
                                    RxBus.getInstance().post(RefreshEvent(19, liveSourceBean))
                                }
                            }
                        }
                    }
                }
            }
        }
        return this
    }

    /**
     * @param viewId 控件id
     * @param <T> 控件类型
     * @return 获取对应id的控件
     */
    fun <T : View?> getView(@IdRes viewId: Int): T {
        var view = views[viewId]
        if (view == null) {
            view = itemView.findViewById<View?>(viewId)
            views.put(viewId, view)
        }
        // Unchecked cast, so a wrong T fails with ClassCastException in the caller.
        return view as T
    }

    /**
     * 设置控件显示或隐藏
     *
     * @param viewId  控件id
     * @param flag    是否显示
     */
    fun setViewVisible(@IdRes viewId: Int, flag: Boolean): LiveSourceViewHolder {
        // GONE, not INVISIBLE, so the hidden view takes no space. Throws if the id has no view.
        getView<View>(viewId)!!.visibility = if (flag) View.VISIBLE else View.GONE
        return this
    }


    /**
     * 为tv设置文字
     *
     * @param viewId 控件id
     * @param text   文本内容
     */
    fun setViewText(@IdRes viewId: Int, text: CharSequence?): LiveSourceViewHolder {
        // Throws if the id has no view. The returned holder allows chained setters.
        val tv: TextView = getView<TextView>(viewId)!!
        tv.text = text
        return this
    }
}
