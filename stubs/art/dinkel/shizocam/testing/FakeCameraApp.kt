package art.dinkel.shizocam.testing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the device's camera app: answers the video-capture intent that the activity started
 * (ACTION_VIDEO_CAPTURE with EXTRA_OUTPUT) by writing a small MP4 into the given output URI, as the
 * camera does after a recording, and returning RESULT_OK.
 */
object FakeCameraApp {
    /** The MP4 written: a 2 s audio-only clip, since Robolectric cannot encode video. */
    var video = "/media/audio1.mp4"

    fun answerVideoCapture(activity: Activity) {
        val shadow = shadowOf(activity)
        val started = checkNotNull(shadow.nextStartedActivityForResult) { "no activity started for a result" }
        check(started.intent.action == MediaStore.ACTION_VIDEO_CAPTURE) { "not a video capture: ${started.intent}" }
        @Suppress("DEPRECATION")
        val output = checkNotNull(started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)) { "no EXTRA_OUTPUT" }
        FakeCameraApp::class.java.getResourceAsStream(video)!!.use { input ->
            activity.contentResolver.openOutputStream(output)!!.use { input.copyTo(it) }
        }
        shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent())
    }
}
