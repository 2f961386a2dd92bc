/*
 * Checks the home screen and what runs at launch: the profile summary it shows, the screens its
 * buttons open, the launch counter behind the in-app review request, and the ad banner. Each test
 * builds MainActivity itself, and navigation is checked through clickStarts.
 */
package com.norvotia.learnspanishwords

import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import android.widget.ImageButton
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun homeShowsTheProfileAndOpensEveryScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = controller.get()
        assertTrue(home.application is App)
        // Before any profile is saved, home greets with "Hola" and shows a score of 0.
        assertEquals("Hola", home.findViewById<TextView>(R.id.txtUserName).text.toString())
        assertEquals("0", home.findViewById<TextView>(R.id.textScore).text.toString())
        val avatar = home.findViewById<ImageButton>(R.id.btnUserInfo)
        // The avatar image is set asynchronously, so the test waits for it.
        idleUntil { avatar.drawable != null }
        assertNotNull(avatar.drawable)

        saveUserName(home, "Lucia")
        saveUserScore(home, 120)
        saveUserAvatar(home, "avatar 3")
        // Values saved after creation appear only after a pause and resume, so home reads them
        // when it resumes.
        controller.pause().resume()
        assertEquals("Lucia", home.findViewById<TextView>(R.id.txtUserName).text.toString())
        assertEquals("120", home.findViewById<TextView>(R.id.textScore).text.toString())

        clickStarts(home, R.id.btnUserInfo, UserNameActivity::class.java)
        clickStarts(home, R.id.btnVocabCourse, VocabMapForm::class.java)
        clickStarts(home, R.id.btnVocabList, TopicsForm::class.java)
        clickStarts(home, R.id.btnRanking, LeaderboardActivity::class.java)
        // Both the ranking and the leaderboard buttons open the leaderboard.
        clickStarts(home, R.id.btnLeaderboard, LeaderboardActivity::class.java)
    }

    @Test
    fun fromTheFifthLaunchTheReviewFlowIsAskedFor() {
        val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("apprater", 0)
        fun reviewRequests() = ShadowLog.getLogs().count { it.msg.contains("requestInAppReview") }
        for (launch in 1..4) {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // The apprater preferences count one launch per home screen created.
            assertEquals(launch.toLong(), prefs.getLong("launch_count", 0))
        }
        idleUntil(500) { false }
        assertEquals(0, reviewRequests())
        // the 5th and later launches ask the Play review flow, which fails here without a Play Store
        for (launch in 1..2) {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // Each of these launches logs one more requestInAppReview message, counted in
            // ShadowLog.
            idleUntil { reviewRequests() == launch }
            assertEquals(launch, reviewRequests())
            assertEquals(6L, prefs.getLong("launch_count", 0))
        }
    }

    @Test
    fun bannerIsHiddenWhenNoAdLoads() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val topics = Robolectric.buildActivity(TopicsForm::class.java).setup().get()
        val container = topics.findViewById<LinearLayout>(R.id.adViewContainer)
        assertEquals(1, container.childCount)
        assertTrue(container.getChildAt(0) is AdView)
        // No ad loads in tests, so the AdView, the container's only child, is hidden.
        assertEquals(View.GONE, container.getChildAt(0).visibility)
    }
}
