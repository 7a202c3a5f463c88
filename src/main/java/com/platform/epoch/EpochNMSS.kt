/*
 * A lazily created singleton that passes app lifecycle events, touch-down coordinates and
 * certificate requests on to the NmssSa instance. It also reports the results of an
 * EmulatorDetection that it owns. initialize must run first: it sets up NmssSa with the activity
 * and the app version. For an EpochCorePlayerActivity, it also registers this object so that
 * onResume, onPause and dispatchTouchEvent get called. Certificate values are fetched on a
 * two-thread pool and sent back later through EpochCorePlayer.sendMessage, tagged with the
 * caller's callback id.
 */
package com.platform.epoch

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import com.reveny.emulatordetector.plugin.EmulatorDetection
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import nmss.app.NmssSa

class EpochNMSS : EpochActivityEventListener, EpochTouchEventListener{
    companion object {
        private const val TAG = "EpochNMSS"

        private var instance: EpochNMSS? = null

        @JvmStatic
        fun getInstance() =
            instance ?: synchronized(this) { instance ?: EpochNMSS().also { instance = it } }
    }

    var threadPool: ExecutorService = Executors.newFixedThreadPool(2)
    val detection: EmulatorDetection = EmulatorDetection()

    /**
     * 초기화
     * @param activity: EpochCorePlayerActivity이면 activity/touch 이벤트 리스너로 등록
     */
    fun initialize(activity: Activity) {
        NmssSa.getInstObj().init(activity, null, Utils.getAppVersion())
        if (activity is EpochCorePlayerActivity) {
            activity.addActivityEventListener(this)
            activity.addTouchEventListener(this)
        }
    }

    fun run(pId: String) { NmssSa.getInstObj().run(pId) }

    fun getCertValue(token: String, certValueCallback: Int) {
        // Runs off the caller's thread, so the result does not come back as a return value. It
        // arrives later as a message under certValueCallback, with key certValue.
        threadPool.submit {
            val cert = NmssSa.getInstObj().getCertValue(token)
            val message = EpochCallBackMessage(certValueCallback)
            message.AddMessageData("certValue", cert)
            EpochCorePlayer.sendMessage(message)
        }
    }

    /**
     * 앱 위변조 감지 API 호출
     * @param bShowMsgBox : 위변조 감지시 사용자에게 alert box 표시
     * @param bIsExit     : 위변조 감지시 앱 종료
     */
    fun detectApkIntgError(bShowMsgBox: Boolean, bIsExit: Boolean) {
        NmssSa.getInstObj().detectApkIntgError(bShowMsgBox, bIsExit)
    }

    fun isDetectedEmulator() = detection.isDetected
    fun getDetectedEmulatorType() = EmulatorType.valueOf(detection.emulatorType)
    fun getDetectedEmulatorTypeValue() = detection.emulatorType
    fun getDetectedEmulatorResult(): String = detection.result

    override fun onResume() { NmssSa.getInstObj().onResume() }
    override fun onPause() { NmssSa.getInstObj().onPause() }
    override fun onNewIntent(intent: Intent?) { }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { }
    override fun dispatchTouchEvent(event: MotionEvent?) {
        // Only ACTION_DOWN positions are passed on; a null event gives a null action and is
        // ignored.
        if (event?.action == MotionEvent.ACTION_DOWN) NmssSa.getInstObj().GetPoint(event.x, event.y)
    }
}
