/*
 * A RecyclerView adapter base for live source rows, plus small helpers. Subclasses fill each row
 * in convert. The adapter inflates layoutId for each new row, keeps the parent's context in
 * mContext, and gives each holder a reference back to the adapter through createBaseViewHolder.
 * createLazy wraps Kotlin's lazy. The two initializer objects produce the proxy address and a new
 * ApiHistoryAdapter, and isSame tests type and equality together.
 */
package com.lorretec

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.tvbox.osc.bean.LiveSourceBean

/** The list of live sources; its rows are LiveSourceViewHolders that hand clicks to the dialog's listener. */
abstract class LiveSourceAdapter(private val layoutId: Int, data: MutableList<LiveSourceBean>?) :
    RecyclerView.Adapter<LiveSourceViewHolder>() {
    /**
     * A null list becomes an empty one, so getItemCount and onBindViewHolder never meet null.
     */
    var data: MutableList<LiveSourceBean> = data ?: ArrayList()
    lateinit var mContext: Context
    var listener: LiveSourceDialogListener? = null
    val headerLayoutCount = 0

    abstract fun convert(holder: LiveSourceViewHolder, item: LiveSourceBean)

    /**
     * Replaces the whole list and redraws every row; a null list again becomes empty.
     */
    fun setNewData(newData: MutableList<LiveSourceBean>?) {
        data = newData ?: ArrayList()
        notifyDataSetChanged()
    }

    fun setOnItemChildClickListener(listener: LiveSourceDialogListener) {
        this.listener = listener
    }

    open fun createBaseViewHolder(view: View): LiveSourceViewHolder =
        LiveSourceViewHolder(view).also { it.adapter = this }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveSourceViewHolder {
        // mContext is only set here, so reading it before the first row is created throws.
        mContext = parent.context
        return createBaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: LiveSourceViewHolder, position: Int) = convert(holder, data[position])

    override fun getItemCount() = data.size
}

/** Carries the dialog whose rows were clicked. */
class LiveSourceDialogListener(val dialog: LiveSourceSelectDialog)

fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

object AddressInitializer : () -> String? {
    override fun invoke(): String? = ProxyManager.getInstance().getProxyUrl(false)
}

object AdapterInitializer : () -> LiveSourceSelectDialog.ApiHistoryAdapter? {
    override fun invoke() = LiveSourceSelectDialog.ApiHistoryAdapter()
}

/**
 * Example: isSame(String::class.java, "a", "a") is true, while isSame(String::class.java, 1, 1) is
 * false because 1 is no String. A null a is never an instance, so it gives false.
 */
fun <T> isSame(type: Class<T>, a: Any?, b: Any?): Boolean = type.isInstance(a) && a == b
