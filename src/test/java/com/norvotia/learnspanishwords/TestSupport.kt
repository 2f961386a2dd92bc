package com.norvotia.learnspanishwords

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until [done] holds (Volley answers arrive only while it runs). */
fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clicks [viewId] on [activity] and returns the intent of the activity it started. */
fun clickStarts(activity: Activity, viewId: Int, expected: Class<*>): Intent {
    activity.findViewById<View>(viewId).performClick()
    val next = shadowOf(activity).nextStartedActivity
    assertEquals(expected.name, next.component!!.className)
    return next
}

/** Launches the activity that [intent] names, as the app would. */
fun <T : Activity> launch(cls: Class<T>, intent: Intent): ActivityController<T> =
    Robolectric.buildActivity(cls, intent).setup()
