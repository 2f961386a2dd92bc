/*
 * Runs a four-choice vocabulary quiz for one course. It reads the course's words from an asset
 * file, shows each word in turn with four candidate translations, and marks the tapped answer
 * right or wrong. initData fills data, the answer pool, and dataQuestion, one entry per word with
 * a passed flag. showQuestion renders dataQuestion[currentIndex], answerTapped records the result
 * and sets stageDone, and Continue advances currentIndex. When the index runs past the end, the
 * pass count decides whether a reward is saved before CongratForm opens.
 */
package com.norvotia.learnspanishwords

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.io.InputStream
import java.util.Locale

import nl.dionsegijn.konfetti.KonfettiView

class WordChooseGameForm : AppCompatActivity(), View.OnClickListener {

    private var adView: AdView? = null
    /**
     * Pool of every course word. It is shuffled in place for each question to draw distractors, so
     * its order is not stable; dataQuestion keeps the question order.
     */
    private lateinit var data: ArrayList<WordObject>
    private var currentIndex = 0
    private var quizType = 0 //0: foreign word to English, 1: English word to foreign
    private lateinit var txtWord: TextView
    /**
     * Set to true once the current question has been answered, which blocks further taps until
     * showQuestion clears it.
     */
    private var stageDone = false
    private lateinit var btnAnswer1: Button
    private lateinit var btnAnswer2: Button
    private lateinit var btnAnswer3: Button
    private lateinit var btnAnswer4: Button
    private lateinit var txtProgress: TextView
    /**
     * One entry per word in file order, holding the same WordObject instances as data; the passed
     * flags are counted when the course ends.
     */
    private lateinit var dataQuestion: ArrayList<QuestionObject>
    private var courseID = 0
    private var courseTitle = ""
    /**
     * Replaced by a new MediaPlayer on every listen tap, so it stays unset until the first tap.
     */
    private lateinit var player: MediaPlayer
    private lateinit var txtScore: TextView
    private lateinit var btnContinue: Button
    private lateinit var fontBold: Typeface
    private lateinit var fontNormal: Typeface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.form_select_word_game)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // white status bar
            window.statusBarColor = Color.parseColor("#FFFFFF")
        }
        // The extras are required, and a missing course_title fails at its non-null assertion.
        courseID = this.intent.extras!!.getInt("course_id")
        quizType = this.intent.extras!!.getInt("quiz_type")
        courseTitle = this.intent.extras!!.getString("course_title")!!

        fontBold = FontCache.get(FontBOLD, applicationContext)
        fontNormal = FontCache.get(FontREGULAR, applicationContext)

        val txtTitle = this.findViewById<TextView>(R.id.form_title)
        txtTitle.typeface = fontBold
        txtTitle.text = this.intent.extras!!.getString("course_title")

        txtScore = this.findViewById(R.id.score)
        txtScore.typeface = fontBold

        this.findViewById<View>(R.id.backbutton).setOnClickListener(this)
        this.findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        txtWord = this.findViewById(R.id.txtWord)
        txtWord.typeface = fontBold

        btnAnswer1 = this.findViewById(R.id.btnAnswer1)
        btnAnswer2 = this.findViewById(R.id.btnAnswer2)
        btnAnswer3 = this.findViewById(R.id.btnAnswer3)
        btnAnswer4 = this.findViewById(R.id.btnAnswer4)

        // Uniform auto-size text between 1 and 18 dp in steps of 1 lets long translations shrink
        // to fit the button.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            btnAnswer1,
            1, 18, 1,
            TypedValue.COMPLEX_UNIT_DIP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            btnAnswer2,
            1, 18, 1,
            TypedValue.COMPLEX_UNIT_DIP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            btnAnswer3,
            1, 18, 1,
            TypedValue.COMPLEX_UNIT_DIP
        )
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            btnAnswer4,
            1, 18, 1,
            TypedValue.COMPLEX_UNIT_DIP
        )

        btnAnswer1.typeface = fontBold
        btnAnswer2.typeface = fontBold
        btnAnswer3.typeface = fontBold
        btnAnswer4.typeface = fontBold

        btnAnswer1.setOnClickListener(this)
        btnAnswer2.setOnClickListener(this)
        btnAnswer3.setOnClickListener(this)
        btnAnswer4.setOnClickListener(this)

        btnContinue = this.findViewById(R.id.btnContinue)
        btnContinue.typeface = fontBold
        btnContinue.setOnClickListener(this)

        this.findViewById<ImageButton>(R.id.btnListen).setOnClickListener(this)

        txtProgress = this.findViewById(R.id.txtProgress)
        txtProgress.typeface = fontNormal

        // Order matters here: initData assigns the lateinit lists that showQuestion reads.
        initData()
        showScore()
        showQuestion()
        loadAd()
    }

    private fun showScore() {
        txtScore.text = getUserScore(this).toString()
    }

    private fun showQuestion() {
        // After the last Continue the index passes the end, which takes this completion branch
        // instead of rendering a question.
        if (currentIndex < 0 || currentIndex >= data.size) {
            //course complete
            val totalPassed = this.dataQuestion.filter { q -> q.passed }.size
            // The pass mark is a fixed 3 correct answers, whatever the course length. For example,
            // 3 correct out of 10 words passes, while 2 out of 3 does not.
            val courseSuccess = totalPassed >= 3

            var rewardPoints = 0
            // Quiz type 0 saves scene 1 with STAGE_1_REWARD and type 1 saves scene 2 with
            // STAGE_2_REWARD. Any other type passes with 0 points and saves no scene.
            if (courseSuccess) {
                if (quizType == 0) {
                    saveUserVocabCourseScene(this, 1)
                    rewardPoints = STAGE_1_REWARD
                } else if (quizType == 1) {
                    saveUserVocabCourseScene(this, 2)
                    rewardPoints = STAGE_2_REWARD
                }

                updateUserScore(this, rewardPoints)
                showScore()
            }

            val intent = Intent(this, CongratForm::class.java)
            // NO_HISTORY keeps CongratForm off the back stack, and finish() below removes this
            // quiz as well, so back leaves both.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("course_id", courseID)
            intent.putExtra("success", courseSuccess)
            intent.putExtra("quiz_type", quizType)
            intent.putExtra("reward_points", rewardPoints)
            intent.putExtra("course_title", courseTitle)
            intent.putExtra("complete", false)
            startActivity(intent)
            finish()
            return
        }

        stageDone = false
        btnContinue.visibility = Button.INVISIBLE

        val question = dataQuestion[currentIndex]
        // Shows a 1-based position with a backslash separator, so index 0 of 12 reads "1 \ 12".
        txtProgress.text = "${currentIndex + 1} \\ ${dataQuestion.size}"
        if (quizType == 0) {
            txtWord.text = question.wordObject.foreignText
        } else if (quizType == 1) {
            txtWord.text = question.wordObject.enText
        }

        // The word ID in the tag is what onClick uses to build the audio file name.
        findViewById<ImageButton>(R.id.btnListen).tag = question.wordObject.wordID

        btnAnswer1.setBackgroundResource(R.drawable.word_button)
        btnAnswer2.setBackgroundResource(R.drawable.word_button)
        btnAnswer3.setBackgroundResource(R.drawable.word_button)
        btnAnswer4.setBackgroundResource(R.drawable.word_button)

        // Shuffling the whole pool and then taking the first three other words gives random
        // distractors.
        data.shuffle()

        //setup answer
        val answerData = ArrayList<WordObject>() //different answer
        // Words are skipped by wordID, so the question word never appears twice. The course needs
        // at least four words for answerData to fill all four buttons.
        for (i in data.indices) {
            if (data[i].wordID != question.wordObject.wordID) {
                answerData.add(data[i])

                if (answerData.size == 3) {
                    break
                }
            }
        }

        // The correct word is added last and then shuffled, so its button position is random.
        answerData.add(question.wordObject)
        answerData.shuffle()

        // Tags hold word IDs so answerTapped can find the correct button without reading the shown
        // text.
        btnAnswer1.tag = answerData[0].wordID
        btnAnswer2.tag = answerData[1].wordID
        btnAnswer3.tag = answerData[2].wordID
        btnAnswer4.tag = answerData[3].wordID

        // Type 0 shows English options for a foreign prompt, and type 1 shows foreign options for
        // an English prompt.
        if (quizType == 0) {
            btnAnswer1.text = answerData[0].enText
            btnAnswer2.text = answerData[1].enText
            btnAnswer3.text = answerData[2].enText
            btnAnswer4.text = answerData[3].enText
        } else if (quizType == 1) {
            btnAnswer1.text = answerData[0].foreignText
            btnAnswer2.text = answerData[1].foreignText
            btnAnswer3.text = answerData[2].foreignText
            btnAnswer4.text = answerData[3].foreignText
        }
    }

    private fun answerTapped(btn: View) {
        if (stageDone) return
        val question = dataQuestion[currentIndex]
        // Both sides are compared as strings, since the tag is read through toString().
        if (btn.tag.toString() == question.wordObject.wordID) {
            //correct
            btn.setBackgroundResource(R.drawable.word_button_correct)
            // Only a tap while stageDone is false reaches this point, so passed records whether
            // the single allowed answer was correct.
            dataQuestion[currentIndex].passed = true

            burstKonfetti(this, findViewById<KonfettiView>(R.id.viewKonfetti), btn)
        } else {
            btn.setBackgroundResource(R.drawable.word_button_wrong)

            // On a wrong tap, the button carrying the correct ID is also highlighted so the right
            // answer is shown.
            if (btnAnswer1.tag.toString() == question.wordObject.wordID) {
                btnAnswer1.setBackgroundResource(R.drawable.word_button_correct)
            } else if (btnAnswer2.tag.toString() == question.wordObject.wordID) {
                btnAnswer2.setBackgroundResource(R.drawable.word_button_correct)
            } else if (btnAnswer3.tag.toString() == question.wordObject.wordID) {
                btnAnswer3.setBackgroundResource(R.drawable.word_button_correct)
            } else if (btnAnswer4.tag.toString() == question.wordObject.wordID) {
                btnAnswer4.setBackgroundResource(R.drawable.word_button_correct)
            }
        }

        // Continue appears only after an answer, which is the only way to reach the next question.
        stageDone = true
        btnContinue.visibility = Button.VISIBLE
    }

    private fun initData() {
        try {
            this.data = ArrayList()
            val istr: InputStream = this.assets.open("data/vocab_course/" + getVocabCourseFile(courseID))
            val allLines = istr.bufferedReader().use { it.readLines() }
            allLines.forEach {
                // After trimming, blank lines and lines starting with // are skipped.
                if (it.isNotEmpty() && !it.trim().startsWith("//")) {
                    // Each line is colon-separated. Fields 0 to 2 go to WordObject as they are,
                    // and field 3 holds two parts split by '^'. A line with fewer than four fields
                    // throws, and the catch below ends all parsing.
                    val parts = it.trim().split(":")
                    val examples = parts[3].trim().split("^")

                    // The two '^' parts are passed in reverse order: examples[1] comes before
                    // examples[0].
                    val word = WordObject(
                        parts[0].trim(), parts[1].trim(), parts[2].trim(),
                        examples[1].trim(), examples[0].trim(), courseID
                    )
                    this.data.add(word)
                }
            }

            // Built only after every line parses, with each word starting as not passed.
            dataQuestion = ArrayList()
            this.data.forEach {
                dataQuestion.add(QuestionObject(it, false))
            }
        } catch (e: Exception) {
            //course file missing or unreadable
        }
    }

    private fun loadAd() {
        try {
            val adContainer: LinearLayout = findViewById(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.adUnitId = AD_UNIT_ID

            // The banner stays visible once loaded and is removed from layout if loading fails.
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    adView!!.visibility = View.GONE
                }
            }
            adView!!.visibility = View.VISIBLE
            adContainer.addView(adView)

            val adRequest = AdRequest.Builder().build()
            // The size is set before loadAd, as AdView needs a size before it loads.
            adView!!.adSize = getAdSize(this)
            adView!!.loadAd(adRequest)
        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun goBack() {
        finish()
    }

    /**
     * Back finishes at once, discarding progress, with no reward and no CongratForm.
     */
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
        // The ad view is released before the activity is torn down.
        adView?.destroy()
        super.onDestroy()
    }

    private fun setFormTitle(title: String) {
        val txt = this.findViewById<TextView>(R.id.form_title)
        // Uppercases using the device's default locale.
        txt.text = title.uppercase(Locale.getDefault())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> goBack()
            R.id.relBack -> goBack()
            R.id.btnAnswer1 -> {
                answerTapped(v)
            }
            R.id.btnAnswer2 -> {
                answerTapped(v)
            }
            R.id.btnAnswer3 -> {
                answerTapped(v)
            }
            R.id.btnAnswer4 -> {
                answerTapped(v)
            }
            R.id.btnContinue -> {
                // Advances first, so showQuestion sees the new index and enters the completion
                // branch after the last question.
                currentIndex += 1
                showQuestion()
            }
            R.id.btnListen -> {
                // The audio name is the course ID, a dot, then the word ID, so course 5 and word
                // "12" give "5.12".
                val vocabFile = courseID.toString() + "." + v.tag.toString()
                player = MediaPlayer()
                playVocab(applicationContext, vocabFile, player)
            }
            else -> {
            }
        }
    }

}
