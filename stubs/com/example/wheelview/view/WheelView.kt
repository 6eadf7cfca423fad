// Stands in for the picker module's com.example.wheelview.view.WheelView (the module is served by no registry
// reached here): a vertical wheel of items (their toString()) with the chosen one in the middle row between two
// lines. Dragging turns it by whole rows and a tap on a row above or below turns it there; either way the
// OnItemSelectedListener hears the new index. Setting currentItem in code tells no listener.
package com.example.wheelview.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.example.wheelview.adapter.WheelAdapter
import com.example.wheelview.listener.OnItemSelectedListener
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Rows here are flat and evenly spaced, and a release stops the wheel at once on the nearest row;
 * the library's WheelView draws its items on a curved 3D wheel and lets a fling carry on turning
 * before it settles.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var adapter: WheelAdapter<*>? = null
    private var listener: OnItemSelectedListener? = null
    private var cyclic = false
    private var lineSpacingMultiplier = 1.6f
    private var label: String? = null
    private var centerLabel = true
    private val visibleRows = 5
    private var dragOffset = 0f
    private var downY = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF2A2A2A.toInt()
        textAlign = Paint.Align.CENTER
    }
    private val outerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFA8A8A8.toInt()
        textAlign = Paint.Align.CENTER
    }
    private val linePaint = Paint().apply { color = Color.rgb(0xD5, 0xD5, 0xD5) }

    init {
        setTextSize(18f)
    }

    var currentItem: Int = 0
        set(value) {
            field = value
            dragOffset = 0f
            invalidate()
        }

    fun setAdapter(adapter: WheelAdapter<*>) {
        this.adapter = adapter
        requestLayout()
        invalidate()
    }

    fun setCyclic(cyclic: Boolean) {
        this.cyclic = cyclic
        invalidate()
    }

    fun setLineSpacingMultiplier(multiplier: Float) {
        lineSpacingMultiplier = multiplier
        requestLayout()
        invalidate()
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    /** Text size in sp. */
    fun setTextSize(size: Float) {
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        centerPaint.textSize = px
        outerPaint.textSize = px
        requestLayout()
        invalidate()
    }

    /** Drawn after the middle item (or after every item when centerLabel is false). */
    fun setLabel(label: String?) {
        this.label = label
        invalidate()
    }

    fun isCenterLabel(centerLabel: Boolean) {
        this.centerLabel = centerLabel
        invalidate()
    }

    private fun count() = adapter?.getItemsCount() ?: 0

    private fun rowHeight(): Float = centerPaint.textSize * lineSpacingMultiplier

    /** The index shown at offset rows from the middle, or -1 where there is none. */
    private fun indexAt(offset: Int): Int {
        val n = count()
        if (n == 0) return -1
        val i = currentItem + offset
        return if (cyclic) ((i % n) + n) % n else if (i in 0 until n) i else -1
    }

    private fun text(index: Int): String = adapter?.getItem(index)?.toString() ?: ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (rowHeight() * visibleRows).roundToInt() + paddingTop + paddingBottom
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val row = rowHeight()
        val centerY = height / 2f
        val centerX = width / 2f
        canvas.drawLine(0f, centerY - row / 2, width.toFloat(), centerY - row / 2, linePaint)
        canvas.drawLine(0f, centerY + row / 2, width.toFloat(), centerY + row / 2, linePaint)
        val shift = (dragOffset / row).toInt()
        val rest = dragOffset - shift * row
        val half = visibleRows / 2 + 1
        for (offset in -half..half) {
            val index = indexAt(offset - shift)
            if (index < 0) continue
            val y = centerY + offset * row + rest
            val middle = abs(y - centerY) < row / 2
            val paint = if (middle) centerPaint else outerPaint
            var s = text(index)
            if (!label.isNullOrEmpty() && (middle || !centerLabel)) s += label
            canvas.drawText(s, centerX, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (count() == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                dragging = false
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.y - downY) > touchSlop) dragging = true
                if (dragging) {
                    dragOffset = event.y - downY
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                val row = rowHeight()
                // Dragged down by n rows shows the item n before; a tap below the middle row moves to the one tapped.
                val steps = if (dragging) -(dragOffset / row).roundToInt() else ((event.y - height / 2f) / row).roundToInt()
                dragOffset = 0f
                moveBy(steps)
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                dragOffset = 0f
                invalidate()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun moveBy(steps: Int) {
        val n = count()
        var target = currentItem + steps
        target = if (cyclic) ((target % n) + n) % n else target.coerceIn(0, n - 1)
        val changed = target != currentItem
        currentItem = target
        if (changed) listener?.onItemSelected(target)
    }
}
