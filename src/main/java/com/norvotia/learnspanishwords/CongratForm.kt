/*
 * Shows the result of a finished quiz and lets the player move on or retry. The caller passes
 * course_id, success, reward_points, course_title and complete as extras. showResult fills the
 * views and records the outcome on btnContinue's tag, where 0 means success and 1 means failure.
 * onClick reads that tag together with the stage returned by getUserVocabCourseScene to choose the
 * next game screen. A banner ad is loaded below the result and destroyed with the activity.
 */
package com.norvotia.learnspanishwords

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class CongratForm : AppCompatActivity(), View.OnClickListener {
    private lateinit var fontBold: Typeface
    private lateinit var fontNormal: Typeface
    private var player: MediaPlayer? = null
    private lateinit var btnContinue: TextView
    private lateinit var txtCongrat: TextView
    private lateinit var imgCongrat: ImageView
    private lateinit var lnrSuccess: LinearLayout
    private lateinit var txtFail: TextView
    private lateinit var txtReward: TextView
    private var adView: AdView? = null
    private var success = false
    private var rewardPoints = 0
    private var courseID = 0
    private var courseTitle = ""
    private var completeAllStages:Boolean = false

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_congrat)

        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.parseColor("#FFFFFF")
        }

        // The extras bundle and course_title must be present, because the !! calls throw
        // otherwise. Missing ints read as 0 and missing booleans as false.
        courseID = intent.extras!!.getInt("course_id")
        success = intent.extras!!.getBoolean("success")
        rewardPoints = intent.extras!!.getInt("reward_points")
        courseTitle = intent.extras!!.getString("course_title")!!
        completeAllStages = intent.extras!!.getBoolean("complete")

        fontBold = FontCache.get(FontBOLD, applicationContext)
        fontNormal = FontCache.get(FontREGULAR, applicationContext)

        btnContinue = findViewById(R.id.btnContinue)
        btnContinue.setTypeface(fontBold)
        btnContinue.setOnClickListener(this)

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        imgCongrat = findViewById(R.id.imgCongrat)
        txtCongrat = findViewById(R.id.txtCongrat)
        txtCongrat.setTypeface(fontBold)
        lnrSuccess = findViewById(R.id.lnrSuccess)
        txtFail = findViewById(R.id.txtFail)
        txtFail.setTypeface(fontBold)
        txtReward = findViewById(R.id.txtReward)
        txtReward.setTypeface(fontBold)
        // Must run after the views above are bound, since it writes into all of them.
        showResult()
        loadAd()
    }

    private fun showResult() {
        if (success) {
            lnrSuccess.visibility = View.VISIBLE
            txtFail.visibility = View.INVISIBLE
            txtReward.text = "+$rewardPoints"
            txtCongrat.setTextColor(Color.parseColor("#14e32d"))
            txtCongrat.text = "CONGRATULATIONS"
            // Tag 0 tells onClick the quiz was passed, so Continue advances rather than replays.
            btnContinue.tag = 0
            btnContinue.text = "Continue"
            setImageSrcFromDrawable(this@CongratForm, imgCongrat, R.drawable.goodjob, 250, 250)
        } else {
            lnrSuccess.visibility = View.INVISIBLE
            txtFail.visibility = View.VISIBLE
            txtCongrat.setTextColor(Color.parseColor("#e83810"))
            txtCongrat.text = "FAIL!"
            // Tag 1 tells onClick to replay the current stage.
            btnContinue.tag = 1
            btnContinue.text = "Play again"
            setImageSrcFromDrawable(this@CongratForm, imgCongrat, R.drawable.badjob, 250, 250)
        }
    }

    private fun loadAd() {
        try {
            val adViewContainer = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.adUnitId = AD_UNIT_ID
            // The listener hides the banner when loading fails, so an empty ad slot takes no
            // space.
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(i: Int) {
                    adView!!.visibility = View.GONE
                }
            }
            adView!!.visibility = View.VISIBLE
            adViewContainer.addView(adView)
            val adRequest = AdRequest.Builder().build()
            // The ad size is set before loadAd, because the ad needs a size before it can be
            // requested.
            adView!!.setAdSize(getAdSize(this))
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (ex: Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }

    private fun goBack() {
        finish()
    }

    override fun onBackPressed() {
        goBack()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Destroys the ad view before the activity is torn down, so the ad releases its resources.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.backbutton, R.id.relBack -> goBack()
            R.id.btnContinue -> {
                // The stored stage, together with the tag, decides which screen opens next.
                val stage = getUserVocabCourseScene(this)
                if (!completeAllStages) {
                    // On a failure, stage 0 reopens the word-choice game with quiz_type 0 and
                    // stage 1 with quiz_type 1. Any other stage starts nothing and leaves this
                    // screen open.
                    if (btnContinue.tag == 1) {
                        if (stage == 0) {
                            val intent = Intent(this@CongratForm, WordChooseGameForm::class.java)
                            // With NO_HISTORY, the game activity is removed once the user leaves
                            // it. This activity does not finish itself here, so it stays
                            // underneath the game.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            intent.putExtra("course_id", courseID)
                            intent.putExtra("quiz_type", 0)
                            intent.putExtra("course_title", courseTitle)
                            startActivity(intent)
                        } else if (stage == 1) {
                            val intent = Intent(this@CongratForm, WordChooseGameForm::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            intent.putExtra("course_id", courseID)
                            intent.putExtra("quiz_type", 1)
                            intent.putExtra("course_title", courseTitle)
                            startActivity(intent)
                        }
                    } else {
                        // On a success, stage 1 opens the word-choice game with quiz_type 1 and
                        // stage 2 opens dictation. Stage 0 or any other value starts nothing.
                        if (stage == 1) {
                            val intent = Intent(this@CongratForm, WordChooseGameForm::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            intent.putExtra("course_id", courseID)
                            intent.putExtra("quiz_type", 1)
                            intent.putExtra("course_title", courseTitle)
                            startActivity(intent)
                        } else if (stage == 2) {
                            val intent = Intent(this@CongratForm, DictationForm::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            intent.putExtra("course_id", courseID)
                            intent.putExtra("course_title", courseTitle)
                            startActivity(intent)
                        }
                    }
                } else {
                    // Once every stage is complete, Continue only closes the result screen.
                    finish()
                }

            }
        }
    }
}
