// Stand-in for EasyFloat's FloatConfig (not served): the settings of one float window.
package com.lzf.easyfloat.data

import android.view.View
import com.lorretec.FloatCallbacks
import com.lorretec.FloatInvokeView
import com.lorretec.FloatShowPattern
import com.lorretec.ValuePair

class FloatConfig(
    var layoutId: Int? = null, var layoutView: View? = null, var floatTag: String? = null,
    var showPattern: FloatShowPattern? = null, var locationPair: ValuePair<Int, Int>? = null,
    var invokeView: FloatInvokeView? = null, var callbacks: FloatCallbacks? = null, var isForceLandscape: Boolean = false,
)
