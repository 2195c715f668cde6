/*
 * A scroll view whose measured height never exceeds 45% of the screen height.
 */
package com.example.guundi.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class MaxHeightScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    // Caps the height at 45% of the screen height.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val cap = (resources.displayMetrics.heightPixels * 0.45f).toInt()
        // A parent that bounds the height keeps its limit when that is smaller than the cap.
        val maxHeight = if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) cap
            else minOf(cap, View.MeasureSpec.getSize(heightMeasureSpec))
        // The height spec becomes AT_MOST that limit, so content shorter than it keeps its own
        // height and taller content scrolls.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST))
    }
}
