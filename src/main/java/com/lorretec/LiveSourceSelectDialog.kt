/*
 * Implements a full-screen dialog for managing a list of live-TV sources. On creation it sizes the
 * layout, encodes a QR code, loads the saved source history, marks the current source and enables
 * drag reordering. show() registers the dialog on EventBus. While it is registered, type-15 events
 * carrying a source URL are rewritten into a local proxy URL and appended to the list. dismiss()
 * unregisters the dialog and writes the adapter's data back under the history key, so the list as
 * edited in the dialog is what gets stored.
 */
package com.lorretec

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import com.blankj.utilcode.util.SpanUtils
import com.github.tvbox.osc.bean.LiveSourceBean
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.orhanobut.hawk.Hawk
import com.owen.tvrecyclerview.widget.TvRecyclerView
import com.tvlive.tv.R
import me.jessyan.autosize.utils.AutoSizeUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveSourceSelectDialog(val activity: Activity) : FullScreenDialog(activity) {
    /**
     * Its value is the text that the QR code built in init encodes.
     */
    val address: Lazy<String?> = createLazy<String?>(AddressInitializer)
    /**
     * Reached through getAdapter(). init, handleRemotePush and dismiss all read or change this
     * adapter's data.
     */
    val mAdapter: Lazy<ApiHistoryAdapter?> = createLazy<ApiHistoryAdapter?>(AdapterInitializer)
    var sourceList: TvRecyclerView? = null
    var submitButton: TextView? = null
    var sourceNameInput: EditText? = null
    var sourceUrlInput: EditText? = null
    var permissionButton: TextView? = null
    var qrCodeView: ImageView? = null

    fun getAdapter(): ApiHistoryAdapter? {
        return mAdapter.value
    }

    init {
        setContentView(R.layout.live_source_dialog_select)

        val contentView = findViewById<View>(R.id.content_view)
        // On pads the content is 720 mm wide, and 760 mm otherwise. AutoSizeUtils.mm2px converts
        // the width to pixels.
        if (ImmersiveUtils.isPad(getContext())) contentView.layoutParams.width =
            AutoSizeUtils.mm2px(getContext(), 720f)
        else contentView.layoutParams.width = AutoSizeUtils.mm2px(getContext(), 760f)

        sourceList = findViewById<TvRecyclerView?>(R.id.list)
        submitButton = findViewById(R.id.inputSubmit)
        sourceNameInput = findViewById<EditText>(R.id.input_sourceName)
        sourceUrlInput = findViewById<EditText>(R.id.input_source_url)
        permissionButton = findViewById(R.id.permission_Submit)

        // The permission button is hidden once every permission in the dialog group is granted.
        // Otherwise it is shown and wired to a click listener.
        if (PermissionChecker.hasPermissions(getContext(), PermissionGroups.dialog.permissions.toList())) {
            ViewUtils.hide(permissionButton)
        } else {
            if (permissionButton != null && permissionButton!!.visibility != View.VISIBLE) permissionButton!!.visibility =
                View.VISIBLE
            permissionButton?.setOnClickListener(PermissionClickListener(this))
        }

        findViewById<View>(R.id.jump_web)
            .setOnClickListener(H5ClickListener(this))
        qrCodeView = findViewById<ImageView?>(R.id.qrCode)

        sourceList?.setAdapter(getAdapter())

        submitButton?.setOnClickListener(SubmitClickListener(this))

        // Child clicks on a row go to LiveSourceDialogListener. The clickable ids are registered
        // in createBaseViewHolder.
        getAdapter()!!.setOnItemChildClickListener(LiveSourceDialogListener(this))

        if (qrCodeView != null) {
            // The QR image is a square 200 mm wide in pixels. The hints set UTF-8 text and a zero
            // margin, so the code fills the whole image.
            val size = AutoSizeUtils.mm2px(getContext(), 200f)
            // 生成二维码图片的格式
            var bitmap: Bitmap? = null
            try {
                val writer: QRCodeWriter = QRCodeWriter()
                val hst: MutableMap<EncodeHintType?, String?> =
                    HashMap<EncodeHintType?, String?>()
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8")
                hst.put(EncodeHintType.MARGIN, "0")
                val bitMatrix = writer.encode(address.value, BarcodeFormat.QR_CODE, size, size, hst)
                // Pixels are stored row by row at index y * size + x. For example, with size 300
                // the module at x=5, y=2 lands at index 605.
                val pixels = IntArray(size * size)
                for (y in 0..<size) {
                    for (x in 0..<size) {
                        if (bitMatrix.get(x, y)) {
                            // RGB_565 has no alpha channel, so 0x00000000 becomes opaque black for
                            // set modules and white is the background.
                            pixels[y * size + x] = 0x00000000
                        } else {
                            pixels[y * size + x] = Color.WHITE
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(pixels, 0, size, size, size, Bitmap.Config.RGB_565)
            } catch (e: WriterException) {
                e.printStackTrace()
            }

            // If encode throws a WriterException, bitmap stays null and the image view is given
            // null.
            qrCodeView?.setImageBitmap(bitmap)
        }

        // An empty list is used when no history has been saved.
        val list = Hawk.get<ArrayList<LiveSourceBean>>("live_source_url_history", ArrayList())

        val selectedSourceBean = Hawk.get<LiveSourceBean>("live_source_url_current", LiveSourceBean())
        var selectIndex = -1
        // Entries are matched to the current source by uniKey. Every other entry is unflagged, so
        // at most the matching entries show as selected. When nothing matches, selectIndex stays
        // -1 and no scroll is posted.
        for (sourceBean in list) {
            if (sourceBean.uniKey != selectedSourceBean.uniKey) sourceBean.isSelected =
                false
            else {
                sourceBean.isSelected = true
                selectIndex = list.indexOf(sourceBean)
            }
        }

        getAdapter()!!.setNewData(list)

        // The selection is posted to the list's message queue so it runs after init has returned,
        // once the new data has been handed to the adapter.
        if (selectIndex != -1) sourceList?.post(SelectItemRunnable(this, selectIndex))

        // ItemTouchHelper drives drag gestures on sourceList through DragSortCallback, which
        // receives the adapter and its data.
        val mDragSortCallback: DragSortCallback = DragSortCallback(getAdapter()!!.data, getAdapter()!!)
        val sortItemTouchHelper: ItemTouchHelper = ItemTouchHelper(
            mDragSortCallback
        )
        sortItemTouchHelper.attachToRecyclerView(sourceList)
    }

    fun parseExtUrl(string: String?): String {
        var tmpUrl = Uri.parse(string).getQueryParameter("ext")
        if (LinkUtils.get().isBase64Url(tmpUrl)) {
            tmpUrl = String(Base64.decode(tmpUrl, Base64.URL_SAFE or Base64.NO_WRAP))
        }
        val value = if (TextUtils.isEmpty(tmpUrl)) string else tmpUrl
        return value!!
    }

    override fun dismiss() {
        // The listener is unregistered before the history is saved, which pairs with the register
        // call in show().
        EventBus.getDefault().unregister(this)
        Hawk.put("live_source_url_history", getAdapter()!!.data)
        super.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRemotePush(refreshEvent: RefreshEvent) {
        // Only events of type 15 are handled, and obj must be a LiveSourceBean.
        if (refreshEvent.type == 15) {
            val pushedBean = refreshEvent.obj as LiveSourceBean
            var saveSourceUrl = pushedBean.sourceUrl.trim()
            if (!saveSourceUrl.startsWith("http") && !saveSourceUrl.startsWith("https") && !saveSourceUrl.startsWith("clan://")) {
                Toast.makeText(context, "不支持当前格式", Toast.LENGTH_LONG).show()
            } else {
                if (saveSourceUrl.startsWith("clan://")) saveSourceUrl =
                    LinkUtils.clanToAddress(saveSourceUrl)
                pushedBean.sourceUrl = "http://127.0.0.1:9978/proxy?do=live&type=txt&ext=${Uri.encode(saveSourceUrl)}"
                val sourceUrl = pushedBean.sourceUrl.trim()
                val sourceName = pushedBean.sourceName.trim()
                // The stored history size numbers unnamed sources. With 3 saved entries, an
                // unnamed push is called TV直播3.
                val historyData = Hawk.get<ArrayList<LiveSourceBean>>("live_source_url_history", ArrayList())
                // The check compares the listed sources, which dismiss() saves, against the bean
                // whose sourceUrl has already been rewritten to the proxy form.
                if (!getAdapter()!!.data.contains(pushedBean)) {
                    // A fresh bean is built from the trimmed values and marked as not official,
                    // instead of inserting the pushed object itself.
                    val sourceBean = LiveSourceBean()
                    sourceBean.sourceUrl = sourceUrl
                    sourceBean.isOfficial = false
                    sourceBean.sourceName = if (sourceName.isEmpty()) "TV直播" + historyData.size else sourceName
                    val adapter: ApiHistoryAdapter? = getAdapter()
                    adapter!!.data.add(sourceBean)
                    // The notified position is shifted past any header rows. With 4 items after
                    // the add and 1 header, position 4 is reported.
                    adapter.notifyItemInserted(adapter.data.size - 1 + adapter.headerLayoutCount)
                    // When the first item is added, the whole list is refreshed as well.
                    if (adapter.data?.size == 1) adapter.notifyDataSetChanged()

                    sourceList?.scrollToPosition(0)
                    historyData.add(sourceBean)

                    // Both manual input fields are cleared after a pushed source is added.
                    sourceUrlInput?.setText("")
                    sourceNameInput?.setText("")
                }
            }
        }
    }

    override fun show() {
        EventBus.getDefault().register(this)
        super.show()
    }

    /**
     * Renders the history rows. Each row shows a name or URL, an optional delete icon, and a
     * selection icon on the current source.
     */
    class ApiHistoryAdapter
        : LiveSourceAdapter(R.layout.item_dialog_api_history, null) {
        override fun convert(holder: LiveSourceViewHolder, item: LiveSourceBean) {
            // The name is written before the icon is prefixed, so a rebound view never stacks
            // icons. The selected branch below reads this fresh text.
            setItemName(item, holder)

            // INVISIBLE rather than GONE keeps the delete slot's space, so rows that cannot be
            // deleted stay aligned.
            holder.getView<View>(R.id.tvDel).visibility = if (item.canDelete)
                View.VISIBLE else View.INVISIBLE

            // The selected row is re-rendered as the ic_select_fill icon, aligned to the bottom,
            // followed by a space and the name.
            if (item.isSelected) {
                val text = holder.getView<TextView>(R.id.tvName).text
                val drawable = ContextCompat.getDrawable(
                    holder.getView<TextView>(R.id.tvName).context, R.drawable.ic_select_fill
                )
                holder.setViewText(
                    R.id.tvName,
                    SpanUtils(holder.getView<TextView>(R.id.tvName)).appendImage(
                        drawable!!, SpanUtils.ALIGN_BOTTOM
                    ).append(" ").append(text).create()
                )
            } else setItemName(item, holder)
        }

        // Registers delete, name and copy as clickable child ids. On pads the copy button is GONE.
        override fun createBaseViewHolder(view: View): LiveSourceViewHolder {
            val holder = super.createBaseViewHolder(view)
            holder.setOnClickIds(R.id.tvDel)
            holder.setOnClickIds(R.id.tvName)
            holder.setOnClickIds(R.id.tvCopy)
            holder.itemView.findViewById<View>(R.id.tvCopy).visibility =
                if (!ImmersiveUtils.isPad(mContext)) View.VISIBLE else View.GONE
            return holder
        }

        // An empty or null name falls back to the URL. If the URL is empty too, the text view
        // keeps whatever it already held.
        fun setItemName(item: LiveSourceBean, helper: LiveSourceViewHolder) {
            if (item.getSourceName() == null || item.getSourceName().length == 0) {
                if (item.getSourceUrl() != null && !item.getSourceUrl().isEmpty()) {
                    helper.setViewText(R.id.tvName, item.getSourceUrl())
                }
            } else helper.setViewText(R.id.tvName, item.getSourceName())
        }
    }
}
