package com.solnovia.waterAffairs.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * @Description  摇一摇：绑定期间监听加速度传感器，报告每次变化的速度
 * The speed is |Δx+Δy+Δz| / Δt(ms) * 10000 between readings at least 70 ms apart by their
 * timestamps; the first reading after binding only sets the baseline.
 */
class ShakeUtils(context: Context) : SensorEventListener {
    interface OnShakeListener {
        fun onShake(speed: Double)
    }

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var listener: OnShakeListener? = null
    private var lastTime = -1L
    private var lastSum = 0f

    fun bindShakeListener(listener: OnShakeListener) {
        this.listener = listener
        lastTime = -1L
        // A device without an accelerometer never reports.
        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun unBindShakeListener(listener: OnShakeListener) {
        if (this.listener === listener) {
            sensorManager.unregisterListener(this)
            this.listener = null
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val time = event.timestamp / 1_000_000
        val sum = event.values[0] + event.values[1] + event.values[2]
        if (lastTime >= 0) {
            val interval = time - lastTime
            if (interval < 70) return
            listener?.onShake(abs(sum - lastSum) / interval * 10000.0)
        }
        lastTime = time
        lastSum = sum
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
