package com.norvotia.learnspanishwords

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

private const val APP_PNAME = "com.norvotia.learnspanishwords"
private const val APP_TITLE = "English for kids"
private const val LAUNCHES_UNTIL_PROMPT = 5


fun app_launched(mContext: Activity) {
    // Mode 0 is MODE_PRIVATE, so only this app can read these preferences.
    val prefs = mContext.getSharedPreferences("apprater", 0)
    val editor = prefs.edit()

// Increment launch counter, capped just above the threshold
    var launchCount = prefs.getLong("launch_count", 0) + 1
    // The count stops at 6. Launches 1 to 4 give no prompt. From the 5th on, it is stored as 6 and
    // every launch asks for a review.
    if (launchCount >= LAUNCHES_UNTIL_PROMPT) launchCount = (LAUNCHES_UNTIL_PROMPT + 1).toLong()
    editor.putLong("launch_count", launchCount)


// Show the rate dialog once the launch threshold is reached
    if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
        goToRateWindow(mContext)
    }

// Commit changes
    editor.commit()
}

fun goToRateWindow(ctx: Activity?) {
    val reviewManager = ReviewManagerFactory.create(ctx!!.applicationContext)

    // Request a review flow object to show
    val request = reviewManager.requestReviewFlow()
    // If the review request fails, nothing is shown and the saved count is left unchanged.
    request.addOnCompleteListener { request ->
        if (request.isSuccessful) {
            // We can get the ReviewInfo object to launch the review flow
            val reviewInfo: ReviewInfo = request.result

            // Launch the review flow
            val flow = reviewManager.launchReviewFlow(ctx!!, reviewInfo)
            // The flow result is ignored either way.
            flow.addOnCompleteListener { _ -> }
        }
    }
}
