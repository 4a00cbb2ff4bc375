/*
 * startAnimation turns a network's protection level into a needle target between 0 and 1 and
 * animates progress toward it. Each animation frame invalidates the view, so onDraw redraws it.
 */
package com.cyderel.vpnmodule.vpn.vpn_view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.cyderel.vpnmodule.vpn.vpn_model.NetworkEntity
import com.cyderel.vpnmodule.vpn.vpn_model.ProtectionLevel

/**
 * Half-circle gauge whose needle animates to the protection level of a network: no network at
 * the left end, open Wi-Fi low, secured Wi-Fi or mobile data high, a VPN at the right end.
 */
class ProtectionMeterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** Needle position from 0 (unprotected) to 1 (fully protected). */
    var progress = 0f
        private set
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val oval = RectF()

    fun startAnimation(networkEntity: NetworkEntity) {
        val target = when (ProtectionLevel.toProtectionLevel(networkEntity.protectionLevelString)) {
            ProtectionLevel.NOT_CONNECTED -> 0f
            ProtectionLevel.WIFI_NOT_SECURED -> 0.2f
            ProtectionLevel.WIFI_SECURED, ProtectionLevel.MOBILE_DATA_SECURED -> 0.65f
            ProtectionLevel.WIFI_VPN_SECURED, ProtectionLevel.MOBILE_DATA_VPN_SECURED -> 1f
        }
        animator?.cancel()
        // Cancelling any running animator and starting from the current progress lets a new target
        // take over mid-swing without a jump.
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 800
            addUpdateListener { progress = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = minOf(width, height) / 10f
        paint.strokeWidth = stroke
        // Android arcs start at 3 o'clock and sweep clockwise, so 180 to 360 degrees is the top
        // half. The oval is a square of side width minus two strokes: a 200x120 view gets stroke
        // 12 and an oval from 12 to 188.
        oval.set(stroke, stroke, width - stroke, width - stroke)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 180f, 180f, false, paint)
        paint.color = if (progress < 0.5f) Color.RED else Color.rgb(0x2E, 0x9C, 0xDB)
        // 0.2 (open Wi-Fi) sweeps 36 degrees in red, while 0.65 sweeps 117 degrees in blue, since
        // the color switches at 0.5.
        canvas.drawArc(oval, 180f, 180f * progress, false, paint)
    }
}
