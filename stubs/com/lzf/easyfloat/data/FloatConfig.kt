// Stand-in for EasyFloat's FloatConfig (not served): the settings of one float window.
package com.lzf.easyfloat.data

import android.view.View
import com.lorretec.FloatCallbacks
import com.lorretec.FloatInvokeView
import com.lorretec.FloatShowPattern
import com.lorretec.ValuePair

@Suppress("UNUSED_PARAMETER")
class FloatConfig @JvmOverloads constructor(
    var layoutId: Int? = null, var layoutView: View? = null, var floatTag: String? = null,
    dragEnable: Boolean = false, isDrag: Boolean = false, isAnim: Boolean = false, isShow: Boolean = false,
    hasEditText: Boolean = false, immersionStatusBar: Boolean = false,
    var showPattern: FloatShowPattern? = null, sidePattern: Any? = null,
    widthMatch: Boolean = false, heightMatch: Boolean = false, gravity: Int = 0,
    offsetPair: Any? = null, var locationPair: ValuePair<Int, Int>? = null,
    leftBorder: Int = 0, topBorder: Int = 0, rightBorder: Int = 0, bottomBorder: Int = 0,
    var invokeView: FloatInvokeView? = null, var callbacks: FloatCallbacks? = null,
    floatCallbacks: Any? = null, animator: Any? = null, appFloatAnimator: Any? = null, displayHeight: Any? = null,
    needShow: Boolean = false, hasEditText2: Boolean = false, filterSize: Int = 0, var isForceLandscape: Boolean = false,
    maxSize: Int = 0, filterSet: Any? = null,
)
