/*
 * An activity that lists vocabulary words from text files under the app's assets, showing each
 * word with its English meaning and an example sentence pair, plus buttons that play audio and a
 * banner ad. onCreate reads the launching intent's extras and then takes one of two paths. In
 * single-course mode, initData reads one course file and loadProgress colours three stage buttons
 * from saved progress. In all-words mode, initDataAllWords merges every file of a topic and hides
 * the Continue button and progress row. Both paths fill the shared data list, which loadData
 * passes to DataAdapter, and each row's tags tell the listen listeners which audio to play.
 */
package com.norvotia.learnspanishwords

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.io.IOException
import java.lang.reflect.InvocationTargetException

/**
 * The activity is its own click listener, so the back arrow, the back area and Continue all go
 * through the single onClick below, which switches on the view id.
 */
class ReviewWordsForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Stays null until loadAd creates it, which is why onDestroy and the error handlers check it
     * before use.
     */
    private var adView: AdView? = null
    private var courseTitle = ""
    private lateinit var lstList: ListView
    private lateinit var fontBold: Typeface
    private lateinit var fontNormal: Typeface
    /**
     * Chooses the course file in single-course mode, is stamped onto every WordObject read there,
     * and is compared against saved progress in loadProgress.
     */
    private var courseID = 0
    /**
     * Assigned only inside the try blocks of the two init methods, so it must be set before
     * loadData reads it.
     */
    private lateinit var data: ArrayList<WordObject>
    private lateinit var adapter: DataAdapter
    /**
     * Replaced by a new MediaPlayer on every listen tap, so it only ever refers to the most recent
     * playback.
     */
    private lateinit var player: MediaPlayer
    private var allWords = false
    /**
     * Used only in all-words mode, where it chooses which group of files initDataAllWords merges.
     */
    private var topicID = 0
    private lateinit var btnStage1: Button
    private lateinit var btnStage2: Button
    private lateinit var btnStage3: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_reviewwords)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#FFFFFF")
        }
        // The caller must send extras, or these `!!` calls throw. Missing int and boolean keys
        // fall back to 0 and false, but course_title must be present because its value is also
        // forced non-null.
        courseID = intent.extras!!.getInt("course_id")
        allWords = intent.extras!!.getBoolean("all_words")
        topicID = intent.extras!!.getInt("topic_id")
        fontBold = FontCache.get(FontBOLD, applicationContext)
        fontNormal = FontCache.get(FontSEMIBOLD, applicationContext)
        courseTitle = intent.extras!!.getString("course_title" )!!
        findViewById<TextView>(R.id.form_title).typeface = fontBold
        findViewById<TextView>(R.id.form_title).text = courseTitle
        findViewById<TextView>(R.id.btnContinue).typeface = fontBold
        findViewById<Button>(R.id.btnContinue).setOnClickListener(this)
        lstList = findViewById(R.id.lstList)
        // A blank footer row is added once, after the last word, before the adapter is attached.
        val footerView = LayoutInflater.from(this).inflate(R.layout.list_blank, null)
        lstList.addFooterView(footerView)
        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        btnStage1 = findViewById<Button>(R.id.btnStage1)
        btnStage2 = findViewById<Button>(R.id.btnStage2)
        btnStage3 = findViewById<Button>(R.id.btnStage3)
        btnStage1.typeface = fontBold
        btnStage2.typeface = fontBold
        btnStage3.typeface = fontBold
        // The branch must run before loadData, because it is what fills data. Words read in
        // single-course mode are tagged with courseID, and only that mode shows stage progress and
        // Continue.
        if (!allWords) {
            initData()
            loadProgress()
        } else {
            initDataAllWords()
            findViewById<Button>(R.id.btnContinue).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.relProgress).visibility = View.GONE
        }
        loadData()
        loadAd()
    }

    /**
     * The course counts as finished when the saved course number is at least courseID. In that
     * case all three stages are marked passed and Continue is hidden. Otherwise all three are
     * reset and the first N are marked, where N is the saved scene. For example, scene 2 marks
     * stages 1 and 2 and leaves stage 3 plain. A scene of 0, or any value outside 1 to 3, leaves
     * every stage unpassed.
     */
    private fun loadProgress() {
        val userCourse = getUserVocabCourse(this)
        if (userCourse >= courseID) {
            btnStage1.setBackgroundResource(R.drawable.stage_passed_bgr)
            btnStage2.setBackgroundResource(R.drawable.stage_passed_bgr)
            btnStage3.setBackgroundResource(R.drawable.stage_passed_bgr)
            findViewById<View>(R.id.btnContinue).visibility = View.INVISIBLE
        } else {
            val userCourseScene = getUserVocabCourseScene(this)
            btnStage1.setBackgroundResource(R.drawable.stage_bgr)
            btnStage2.setBackgroundResource(R.drawable.stage_bgr)
            btnStage3.setBackgroundResource(R.drawable.stage_bgr)
            if (userCourseScene == 1) {
                btnStage1.setBackgroundResource(R.drawable.stage_passed_bgr)
            } else if (userCourseScene == 2) {
                btnStage1.setBackgroundResource(R.drawable.stage_passed_bgr)
                btnStage2.setBackgroundResource(R.drawable.stage_passed_bgr)
            } else if (userCourseScene == 3) {
                btnStage1.setBackgroundResource(R.drawable.stage_passed_bgr)
                btnStage2.setBackgroundResource(R.drawable.stage_passed_bgr)
                btnStage3.setBackgroundResource(R.drawable.stage_passed_bgr)
            }
        }
    }

    /**
     * Each non-empty line that does not start with "//" is parsed into one word. The order of the
     * example parts is swapped when passed on: for "a:b:c:x^y" the call is WordObject("a", "b",
     * "c", "y", "x", courseID). An extra ':' in the text shifts the fields. A line with fewer than
     * four fields, or without '^', throws an index error, and the catch then ends reading, keeping
     * the words already added.
     */
    private fun initData() {
        try {
            data = ArrayList()
            var cWord: WordObject
            var fields: List<String>
            var examples: List<String>
            // getVocabCourseFile maps courseID to a file name, and the file is opened from the
            // data/vocab_course asset folder.
            val readStream = assets.open("data/vocab_course/" + getVocabCourseFile(courseID))
            val lines = readStream.bufferedReader().readLines()
            for (line in lines) {
                if (line.isNotEmpty()) {
                    if (!line.trim().startsWith("//")) {
                        // fields are separated by ':', the fourth one holds two parts separated by '^'
                        fields = line.trim().split(":")
                        examples = fields[3].trim().split("^")
                        cWord = WordObject(fields[0].trim(), fields[1].trim(), fields[2].trim(), examples[1].trim(), examples[0].trim(), courseID)
                        data.add(cWord)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Parses lines with the same rules as initData, but returns a new list tagged with cID and has
     * no catch. Any read or parse error goes to the caller, and the partly built list is lost.
     */
    @Throws(IOException::class, IllegalAccessException::class, InvocationTargetException::class)
    private fun readWords(fileName: String, cID: Int): ArrayList<WordObject> {
        var list: ArrayList<WordObject> = ArrayList()
        var cWord: WordObject
        var fields: List<String>
        var examples: List<String>
        val readStream = assets.open("data/vocab_course/$fileName")
        val lines = readStream.bufferedReader().readLines()
        for (line in lines) {
            if (line.isNotEmpty()) {
                if (!line.trim().startsWith("//")) {
                    fields = line.trim().split((":"))
                    examples = fields[3].trim().split(("^"))
                    cWord = WordObject(fields[0].trim(), fields[1].trim(), fields[2].trim(), examples[1].trim(), examples[0].trim(), cID)
                    list.add(cWord)
                }
            }
        }
        return list
    }

    /**
     * Each topic's files are read in order and appended to one list. The second argument becomes
     * each word's courseID, and so the first part of its audio tag. It therefore follows the
     * course numbering, not the topic number: topic 3 reads shapes with 4 and topic 4 reads months
     * with 3. A topicID outside 1 to 22 assigns nothing, so data stays unset.
     */
    private fun initDataAllWords() {
        try {
            when (topicID) {
                1 -> {
                    // The first file of each topic assigns a fresh list, and the following files
                    // are appended to it with addAll.
                    data = readWords("colors.txt", 1)
                }
                2 -> {
                    data = readWords("daysofweek.txt", 2)
                }
                3 -> {
                    data = readWords("shapes.txt", 4)
                }
                4 -> {
                    data = readWords("months.txt", 3)
                }
                5 -> {
                    data = readWords("fruits_1.txt", 5)
                    // If a later file throws, the catch below keeps the words already merged from
                    // earlier files. If the first file throws, data is never assigned.
                    data.addAll(readWords("fruits_2.txt", 6))
                    data.addAll(readWords("fruits_3.txt", 7))
                }
                6 -> {
                    data = readWords("numbers_1.txt", 8)
                    data.addAll(readWords("numbers_2.txt", 9))
                }
                7 -> {
                    data = readWords("family_1.txt", 10)
                    data.addAll(readWords("family_2.txt", 11))
                    data.addAll(readWords("family_3.txt", 12))
                    data.addAll(readWords("family_4.txt", 13))
                    data.addAll(readWords("family_5.txt", 14))
                }
                8 -> {
                    data = readWords("feelings_1.txt", 15)
                    data.addAll(readWords("feelings_2.txt", 16))
                    data.addAll(readWords("feelings_3.txt", 17))
                }
                9 -> {
                    data = readWords("animals_1.txt", 18)
                    data.addAll(readWords("animals_2.txt", 19))
                    data.addAll(readWords("animals_3.txt", 20))
                    data.addAll(readWords("animals_4.txt", 21))
                    data.addAll(readWords("animals_5.txt", 22))
                }
                10 -> {
                    data = readWords("shopping_1.txt", 23)
                    data.addAll(readWords("shopping_2.txt", 24))
                    data.addAll(readWords("shopping_3.txt", 25))
                }
                11 -> {
                    data = readWords("sports_1.txt", 26)
                    data.addAll(readWords("sports_2.txt", 27))
                    data.addAll(readWords("sports_3.txt", 28))
                    data.addAll(readWords("sports_4.txt", 29))
                }
                12 -> {
                    data = readWords("home_1.txt", 30)
                    data.addAll(readWords("home_2.txt", 31))
                    data.addAll(readWords("home_3.txt", 32))
                    data.addAll(readWords("home_4.txt", 33))
                    data.addAll(readWords("home_5.txt", 34))
                }
                13 -> {
                    data = readWords("beverages_1.txt", 35)
                    data.addAll(readWords("beverages_2.txt", 36))
                    data.addAll(readWords("beverages_3.txt", 37))
                }
                14 -> {
                    data = readWords("education_1.txt", 38)
                    data.addAll(readWords("education_2.txt", 39))
                    data.addAll(readWords("education_3.txt", 40))
                    data.addAll(readWords("education_4.txt", 41))
                }
                15 -> {
                    data = readWords("food_1.txt", 42)
                    data.addAll(readWords("food_2.txt", 43))
                    data.addAll(readWords("food_3.txt", 44))
                    data.addAll(readWords("food_4.txt", 45))
                    data.addAll(readWords("food_5.txt", 46))
                }
                16 -> {
                    data = readWords("weather_1.txt", 47)
                    data.addAll(readWords("weather_2.txt", 48))
                    data.addAll(readWords("weather_3.txt", 49))
                }
                17 -> {
                    data = readWords("city_1.txt", 50)
                    data.addAll(readWords("city_2.txt", 51))
                    data.addAll(readWords("city_3.txt", 52))
                    data.addAll(readWords("city_4.txt", 53))
                    data.addAll(readWords("city_5.txt", 54))
                }
                18 -> {
                    data = readWords("plants_1.txt", 55)
                    data.addAll(readWords("plants_2.txt", 56))
                    data.addAll(readWords("plants_3.txt", 57))
                }
                19 -> {
                    data = readWords("nature_1.txt", 58)
                    data.addAll(readWords("nature_2.txt", 59))
                    data.addAll(readWords("nature_3.txt", 60))
                    data.addAll(readWords("nature_4.txt", 61))
                }
                20 -> {
                    data = readWords("office_1.txt", 62)
                    data.addAll(readWords("office_2.txt", 63))
                    data.addAll(readWords("office_3.txt", 64))
                }
                21 -> {
                    data = readWords("professions_1.txt", 65)
                    data.addAll(readWords("professions_2.txt", 66))
                    data.addAll(readWords("professions_3.txt", 67))
                    data.addAll(readWords("professions_4.txt", 68))
                }
                22 -> {
                    data = readWords("music_1.txt", 69)
                    data.addAll(readWords("music_2.txt", 70))
                    data.addAll(readWords("music_3.txt", 71))
                }
            }
        } catch (ignored: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The ad view is destroyed before the activity's own teardown.
     */
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * If data was never assigned, reading it throws inside this try. The catch then leaves the
     * list with no adapter, showing no rows.
     */
    private fun loadData() {
        try {
            adapter = DataAdapter(this, R.layout.row_reviewwords, data)
            lstList.adapter = adapter
        } catch (ignored: Exception) {
        }

    }

    /**
     * Builds a banner, adds it to its container and starts a load. The listener shows the banner
     * when an ad arrives and removes it from layout when loading fails. NoClassDefFoundError is an
     * Error, not an Exception, so it needs its own catch. Both catches hide the view only if it
     * was created before the failure.
     */
    private fun loadAd() {
        try {
            val adViewContainer = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            adView!!.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errCode: Int) {
                    adView!!.visibility = View.GONE
                }
            }
            // The banner starts visible, and the listener later decides whether it stays shown.
            adView!!.visibility = View.VISIBLE
            adViewContainer.addView(adView)
            val adR = AdRequest.Builder().build()
            val adSize = getAdSize(this)
            // getAdSize supplies the banner size, which is set before loadAd is called.
            adView!!.setAdSize(adSize)
            adView!!.loadAd(adR)
        } catch (ignored1: NoClassDefFoundError) {
            if (adView != null) adView!!.visibility = View.GONE
        } catch (ignored2: java.lang.Exception) {
            if (adView != null) adView!!.visibility = View.GONE
        }
    }

    /**
     * Uses the view holder pattern: a row layout is inflated only when no recycled view is
     * offered, and its child views are looked up once and stored in the tag. On later calls only
     * the word's text, fonts and tags are rebound.
     */
    private inner class DataAdapter (context: Context, textViewResourceId: Int, private val items: ArrayList<WordObject>): ArrayAdapter<WordObject>(context, textViewResourceId, items) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
            var convertView = convertView
            val holder: ViewHolder
            val cWord = items[position]
            // Listeners are attached only when a row is first inflated. This works because they
            // read the view's tag at tap time rather than capturing a word.
            if (convertView == null) {
                val vi = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.row_reviewwords, null)
                holder = ViewHolder()
                holder.btnListen1 = convertView.findViewById(R.id.btnListen1)
                holder.btnListen1.setOnClickListener(listen1Tapped)
                holder.btnListen2 = convertView.findViewById(R.id.btnListen2)
                holder.btnListen2.setOnClickListener(listen2Tapped)
                holder.txtText1 = convertView.findViewById(R.id.txtText1)
                holder.txtText1.setOnClickListener(listen1Tapped)
                holder.txtText2 = convertView.findViewById(R.id.txtText2)
                holder.txtText3 = convertView.findViewById(R.id.txtText3)
                holder.txtText3.setOnClickListener(listen2Tapped)
                holder.txtText4 = convertView.findViewById(R.id.txtText4)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            // Tags are rewritten on every call, because a recycled row may now show a different
            // word. With courseID 5 and wordID 12, the word controls get "5.12" and the example
            // controls get "5.12.ex". The text views share the tags of their buttons, so tapping
            // the text plays the same audio.
            holder.btnListen1.tag = "${cWord.courseID}.${cWord.wordID}"
            holder.btnListen2.tag = "${cWord.courseID}.${cWord.wordID}.ex"
            holder.txtText1.tag = "${cWord.courseID}.${cWord.wordID}"
            holder.txtText3.tag = "${cWord.courseID}.${cWord.wordID}.ex"

            holder.txtText1.typeface = fontBold
            holder.txtText2.typeface = fontNormal
            holder.txtText3.typeface = fontBold
            holder.txtText4.typeface = fontNormal

            holder.txtText1.text = cWord.foreignText
            holder.txtText2.text = cWord.enText
            holder.txtText3.text = cWord.foreignExample
            holder.txtText4.text = cWord.enExample
            return convertView
        }
    }

    /**
     * Turns the tapped view's tag into the audio name and hands a fresh MediaPlayer to playVocab.
     * As a property, it exists before any row is built, so getView can attach it.
     */
    private val listen1Tapped: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val audioFile = "${v.tag}"
            player = MediaPlayer()
            playVocab(applicationContext, audioFile, player)
        }
    }

    /**
     * Works the same as listen1Tapped. Only the ".ex" suffix in the tag marks the request as
     * example audio.
     */
    private val listen2Tapped: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            var audioFile = "${v.tag}"
            player = MediaPlayer()
            playVocab(applicationContext, audioFile, player)
        }
    }

    /**
     * Caches a row's child views so that getView avoids repeated findViewById calls. Each field is
     * set once when the row is inflated.
     */
    private class ViewHolder {
        lateinit var btnListen1: ImageButton
        lateinit var btnListen2: ImageButton
        lateinit var txtText1: TextView
        lateinit var txtText2: TextView
        lateinit var txtText3: TextView
        lateinit var txtText4: TextView
    }

    private fun goBack() {
        finish()
    }

    /**
     * Back closes the activity through goBack, the same way as the on-screen back controls.
     */
    override fun onBackPressed() {
        goBack()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Continue reads the saved scene to choose the next exercise. Scene 0 and scene 1 both open
     * WordChooseGameForm, with quiz_type 0 or 1. Scene 2 opens DictationForm. Any other value
     * starts nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton ->  {
                goBack()
            }
            R.id.relBack ->  {
                goBack()
            }
            R.id.btnContinue ->  {
                val currentProgress = getUserVocabCourseScene(this)
                var intent: Intent

                if (currentProgress == 0) {
                    intent = Intent(this@ReviewWordsForm, WordChooseGameForm::class.java)
                    // With FLAG_ACTIVITY_NO_HISTORY, the exercise is not kept in the back stack
                    // once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("course_id", courseID)
                    intent.putExtra("quiz_type", 0)
                    intent.putExtra("course_title", courseTitle)
                    startActivity(intent)
                } else if (currentProgress == 1) {
                    intent = Intent(this@ReviewWordsForm, WordChooseGameForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("course_id", courseID)
                    intent.putExtra("quiz_type", 1)
                    intent.putExtra("course_title", courseTitle)
                    startActivity(intent)
                } else if (currentProgress == 2) {
                    intent = Intent(this@ReviewWordsForm, DictationForm::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("course_id", courseID)
                    intent.putExtra("course_title", courseTitle)
                    startActivity(intent)
                }
            }
        }
    }

}
