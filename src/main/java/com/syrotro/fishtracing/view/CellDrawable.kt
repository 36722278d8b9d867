package com.syrotro.fishtracing.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Draws one cell as a filled shape with rounded bottom corners. The top
 * corners are either rounded as well or cut diagonally: `chipTopRight` /
 * `chipTopLeft` indicate whether the top-right and top-left corners are cut
 * respectively. `showBottomStripe` adds a thin semi-transparent darkening bar
 * at the very bottom, clipped to the cell shape.
 */
internal class CellDrawable(
    color: Int,
    private val chipTopRight: Boolean,
    private val chipTopLeft: Boolean,
    private val showBottomStripe: Boolean,
    density: Float
) : Drawable() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
    }
    private val stripePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = Color.argb(90, 0, 0, 0)
    }
    private val path = Path()
    private val cr = 5f * density   // outer corner radius
    private val cs = 13f * density  // chamfer size
    private val sh = 7f * density   // stripe height

    override fun draw(canvas: Canvas) {
        val b = bounds
        val l = b.left.toFloat()
        val t = b.top.toFloat()
        val r = b.right.toFloat()
        val bo = b.bottom.toFloat()

        buildCellPath(path, l, t, r, bo)
        canvas.drawPath(path, fillPaint)

        if (showBottomStripe) {
            canvas.save()
            // Clipping to the cell path keeps the stripe's square corners inside the rounded
            // bottom corners; save/restore keeps that clip from affecting later drawing.
            canvas.clipPath(path)
            canvas.drawRect(l, bo - sh, r, bo, stripePaint)
            canvas.restore()
        }
    }

    /**
     * Expects the bounds to span at least twice the chamfer size or corner radius on each side,
     * otherwise the edges overlap.
     */
    private fun buildCellPath(p: Path, l: Float, t: Float, r: Float, bo: Float) {
        // Each arc's oval is cr2 across, e.g. density 2 gives cr 10 px and a 20 px oval.
        val cr2 = 2f * cr
        // The path object is reused on every draw, so the previous contour must be cleared.
        p.reset()

        // Start of the top edge, after the top-left corner
        p.moveTo(l + if (chipTopLeft) cs else cr, t)

        // Top edge + top-right corner
        if (chipTopRight) {
            p.lineTo(r - cs, t)
            p.lineTo(r, t + cs)
        } else {
            p.lineTo(r - cr, t)
            p.arcTo(r - cr2, t, r, t + cr2, 270f, 90f, false)
        }

        // Right edge + bottom-right corner
        p.lineTo(r, bo - cr)
        p.arcTo(r - cr2, bo - cr2, r, bo, 0f, 90f, false)

        // Bottom edge + bottom-left corner
        p.lineTo(l + cr, bo)
        p.arcTo(l, bo - cr2, l + cr2, bo, 90f, 90f, false)

        // Left edge + top-left corner
        if (chipTopLeft) {
            p.lineTo(l, t + cs)
            p.lineTo(l + cs, t)
        } else {
            p.lineTo(l, t + cr)
            p.arcTo(l, t, l + cr2, t + cr2, 180f, 90f, false)
        }

        p.close()
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        fillPaint.colorFilter = cf
    }

    /**
     * Rounded and cut corners leave transparent pixels, so the drawable is never opaque.
     */
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
