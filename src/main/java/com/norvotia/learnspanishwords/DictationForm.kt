/*
 * Runs a spelling drill for one vocabulary course. It reads the course's word list from an asset
 * file, then for each word plays its sound and asks the learner to rebuild the foreign spelling by
 * tapping letter buttons into a row of empty slots. onCreate wires the views and calls initData,
 * then showWord, which builds the slots and a shuffled set of choice buttons. Each tap goes
 * through validateAnswer into checkAnswer, while doHint and clearAnswer edit the same slot row.
 * The Int tags on the slot buttons hold the answer state that every check reads. A correct answer
 * raises the score and Next advances currentIndex; past the last word the course is recorded as
 * finished and a congratulation screen replaces this one.
 */
package com.norvotia.learnspanishwords

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import java.io.InputStream
import java.util.Random

import nl.dionsegijn.konfetti.KonfettiView

import org.apmem.tools.layouts.FlowLayout

/**
 * Answer slots use these tags: 0 empty, 1 letter picked by the learner, 9 space picked by the
 * learner, 8 letter revealed by a hint, 7 space revealed by a hint. Choice buttons use 0 for a
 * letter and 9 for a space, and validateAnswer carries that split into the slot it fills.
 */
class DictationForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Read from the "course_id" extra in onCreate. It picks the word file, prefixes each sound
     * name, and is passed on to the saved progress and to the congratulation screen.
     */
    private var courseID: Int = 0
    private lateinit var data: ArrayList<WordObject>
    private lateinit var buttonsContainer: FlowLayout
    private lateinit var fontBold: Typeface
    private lateinit var fontNormal: Typeface
    private var screenSize: Double = 0.0
    /**
     * Index into data of the word on screen. Only the Next button raises it, and a value equal to
     * data.size makes showWord finish the course.
     */
    private var currentIndex: Int = 0
    private val colorNormal = Color.rgb(24,61,184)
    private val colorCorrect = Color.rgb(40,174,51)
    private lateinit var targetContainer: FlowLayout
    private lateinit var player: MediaPlayer
    private var isPlaying: Boolean = false
    private lateinit var btnListen: ImageButton
    private lateinit var btnClearAnswer: ImageButton
    private var freeToPlayAudio: Boolean = false
    private lateinit var relReward: RelativeLayout
    private lateinit var textScoreReward: TextView
    private lateinit var btnNext: Button
    private lateinit var btnHints: Button
    private lateinit var txtScore: TextView
    private lateinit var txtProgress: TextView
    /**
     * Set for each word by getHintsCount from the word's length, and lowered by one for each slot
     * that doHint reveals.
     */
    private var hintsLeft: Int = 0
    /**
     * True once the current word is solved. While it is true, onClick ignores clear and hint taps;
     * showWord resets it for the next word.
     */
    private var stageDone  = false

    private lateinit var relInfo: RelativeLayout
    /**
     * Pool for the filler buttons. showWord lowercases each pick, so filler buttons only ever show
     * plain a to z.
     */
    private val allChars = arrayOf("A","B","C","D","E","F","G","H","I","J","K","L","M","N","O",
        "P","Q","R","S","T","U","V","W","X","Y","Z")

    val effectMoveInFromLeft = Techniques.BounceInLeft
    val effectMoveInFromRight = Techniques.BounceInRight
    val effectMoveOutFromLeft = Techniques.SlideOutLeft
    val effectMoveOutFromRight = Techniques.SlideOutRight

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_dictation)

        if (Build.VERSION.SDK_INT >= 21)
            window.statusBarColor = Color.parseColor("#FFFFFF")

        // The !! throws if the activity was started without extras; a missing "course_id" reads as
        // 0.
        val bundle: Bundle = intent.extras!!
        courseID = bundle.getInt("course_id")
        fontBold = FontCache[FontBOLD, applicationContext]
        fontNormal = FontCache[FontREGULAR, applicationContext]

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)

        relReward = findViewById(R.id.relReward)
        textScoreReward = findViewById(R.id.textReward)
        // The reward pane text is set once here and matches the GAME_REWARD that checkAnswer adds
        // for each solved word.
        textScoreReward.text = "+$GAME_REWARD"
        txtScore = findViewById(R.id.score)
        btnNext = findViewById(R.id.btnNext)
        btnListen = findViewById(R.id.imgListen)
        btnClearAnswer = findViewById(R.id.imgClearAnswer)

        buttonsContainer = findViewById(R.id.flowButtons)

        relInfo = findViewById(R.id.relInfo)
        val txtInfo = findViewById<TextView>(R.id.txtInfo)
        txtInfo.typeface = fontBold
        // The info pane starts hidden. checkAnswer shows it with the word's English meaning, and
        // showWord slides it out again.
        relInfo.visibility = View.INVISIBLE

        btnNext.setOnClickListener(this)
        btnListen.setOnClickListener(this)
        btnClearAnswer.setOnClickListener(this)
        txtProgress = findViewById(R.id.txtProgress)

        btnHints = findViewById(R.id.btnHints)
        btnHints.setOnClickListener(this)

        targetContainer = findViewById(R.id.flowTarget)

        // initData must fill data before showWord reads data[currentIndex]. If no words were read,
        // showWord goes straight to the completion branch.
        initData()
        currentIndex = 0
        showWord()

    }

    /**
     * Courses 1 and 65 to 68 have their own dictation word files; any other course reuses the file
     * that getVocabCourseFile names for it. Example: courseID 66 reads professions_2_d.txt.
     */
    private fun getVocabCourseFileForDictation():String
    {
        val fileNameForDictation:String
        if (courseID == 1)
            fileNameForDictation = "colors_d.txt"
        else if (courseID == 65)
            fileNameForDictation = "professions_1_d.txt"
        else if (courseID == 66)
            fileNameForDictation = "professions_2_d.txt"
        else if (courseID == 67)
            fileNameForDictation = "professions_3_d.txt"
        else if (courseID == 68)
            fileNameForDictation = "professions_4_d.txt"
        else
            fileNameForDictation = getVocabCourseFile(courseID)

        return fileNameForDictation
    }

    /**
     * Rebuilds data from the asset file, with one WordObject per usable line in file order, which
     * is also the order the words are asked in. Any exception, whether from a missing file or a
     * short line, is caught and leaves whatever was read so far.
     */
    private fun initData() {
        try {
            data = ArrayList()
            var wordID: String
            var foreignText: String
            var enText: String
            var foreignExample: String
            var enExample: String
            var aItem: WordObject

            val inputStream: InputStream = assets.open("data/vocab_course/" + getVocabCourseFileForDictation())
            val lines: List<String> = inputStream.bufferedReader().readLines()
            for (item in lines) {
                // Blank lines, and lines that start with // after trimming, are skipped without
                // producing a word.
                if (item.isNotEmpty()) {
                    if (!item.trim().startsWith("//")) {// skip comments
                        // Each line is id:foreign:english:englishExample^foreignExample. For
                        // example, "1:rojo:red:The apple is red.^La manzana es roja." gives wordID
                        // "1", foreignText "rojo", enText "red", enExample "The apple is red." and
                        // foreignExample "La manzana es roja.". A colon inside any field shifts the
                        // parts. A line with too few fields throws, which ends parsing and keeps
                        // only the words read before it.
                        val parts = item.trim().split(":")
                        val examples = parts[3].trim().split("^")

                        wordID = parts[0].trim()
                        foreignText = parts[1].trim()
                        enText = parts[2].trim()
                        foreignExample = examples[1].trim()
                        enExample = examples[0].trim()

                        aItem = WordObject(wordID, foreignText, enText, foreignExample, enExample, courseID)
                        data.add(aItem)
                    }
                }
            }
        } catch (err: Exception) {
        }
    }

    /**
     * Hints scale with the foreign word's length, spaces included: up to 4 characters gives 1
     * hint, 5 to 6 give 2, 7 to 9 give 3, and 10 or more give 4. Example: "naranja" has 7
     * characters and gets 3 hints.
     */
    private fun getHintsCount() {
        val len = data[currentIndex].foreignText.length
        if (len in (0..4))
            hintsLeft = 1
        else if (len in (5..6))
            hintsLeft = 2
        else if (len in (7..9))
            hintsLeft = 3
        else
            hintsLeft = 4
    }

    /**
     * Adds one empty slot per character of the foreign word, spaces included, so the slot count
     * equals the word length that checkAnswer and doHint compare against.
     */
    private fun loadEmptyAnswer() {
        val len = data[currentIndex].foreignText.length
        var i = 0
        while (i<len){
            addAnswerSlot("", targetContainer)
            i++
        }
    }

    /**
     * Either sets up the word at currentIndex or, once the index has passed the last word,
     * finishes the course. Order matters here: the slot row is cleared and refilled before
     * anything reads it, and the hint count is set before the button label shows it.
     */
    private fun showWord() {
        if (currentIndex <= (data.size-1)) {
            stageDone = false
            // Next stays hidden until checkAnswer accepts the answer.
            btnNext.visibility = View.INVISIBLE

            getHintsCount()

            btnHints.setBackgroundResource(R.drawable.button_hints_bgr)
            targetContainer.removeAllViews()
            loadEmptyAnswer()

            val progress = (currentIndex + 1).toString() + " / " + data.size.toString()
            txtProgress.text = progress

            btnHints.text = "Hints ($hintsLeft)"

            // Slides out the info pane left from the previous word. The pane is hidden only when
            // the animation ends, through a runnable posted to a Handler on the current thread.
            YoYo.with(effectMoveOutFromLeft)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        val handler = Handler()
                        val r = Runnable {
                            relInfo.visibility = View.INVISIBLE
                        }
                        handler.post(r)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }
                })
                .playOn(relInfo)
            relReward.visibility = View.INVISIBLE

            // Restores the clear icon at its natural size, replacing the tick that a solved word
            // leaves, and re-enables the button.
            showImage(btnClearAnswer, R.drawable.clearbutton, 0, 0)
            btnClearAnswer.isEnabled = true
            btnNext.text = "Next Word"

            val score = getUserScore(this)
            txtScore.text = score.toString()

            isPlaying = false
            freeToPlayAudio = false

            val rndButtonCharacters: ArrayList<String>
            val aWord : WordObject = data[currentIndex]
            val len = aWord.foreignText.length
            rndButtonCharacters = ArrayList()

            // Every character of the word, spaces included, becomes one choice, so the correct
            // letters are always on offer. A space character becomes a space-bar button in
            // addButton.
            var i = 0
            while (i < len) {
                rndButtonCharacters.add(aWord.foreignText[i].toString())
                i++
            }

            // pad the choices with random letters up to 16 buttons
            var charCount = 16
            // Filler count example: a 4-letter word gets 12 random letters, making 16 buttons. A
            // word of 16 or more characters gets no filler, because the size check below fails.
            val rndCount = charCount - rndButtonCharacters.size
            var rndChar = ""
            var letterPos :Int
            if (rndButtonCharacters.size < charCount) {
                var j = 0
                while (j < rndCount) {
                    // Each pick is independent, so filler can repeat letters or duplicate letters
                    // of the word.
                    letterPos = Random().nextInt(allChars.size)
                    rndChar = allChars[letterPos]
                    rndChar = rndChar.toLowerCase()
                    rndButtonCharacters.add(rndChar)
                    j++
                }
            }
            // Shuffling mixes the word's letters with the filler, so the button order is not the
            // spelling order.
            rndButtonCharacters.shuffle()

            // The old word's buttons are dropped, so the new set starts enabled even after
            // enableAllButtons(false) ran on the last success.
            buttonsContainer.removeAllViews()
            for (btnChar in rndButtonCharacters) {
                addButton(btnChar)
            }

            // The sound name joins course and word id with a dot; for example, course 1 and word
            // "1" give "1.1". A new player is made for each word.
            val soundName = courseID.toString() + "." + data[currentIndex].wordID
            player = MediaPlayer()
            playVocab(applicationContext, soundName, player)

        }else{
            // Progress is saved only when this course is beyond the highest one stored. In that
            // case the stored scene is reset to 0 for it.
            if (courseID > getUserVocabCourse(this)) {
                saveUserVocabCourseScene(this, 0)
                saveUserVocabCourse(this, courseID)
            }
            // The completion reward is added here, and the same amount is passed to the
            // congratulation screen as reward_points.
            updateUserScore(this, STAGE_3_REWARD)
            showScore()

            val intent = Intent(this, CongratForm::class.java)
            // NO_HISTORY keeps the congratulation screen off the back stack, and finish closes
            // this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("course_id", courseID)
            intent.putExtra("success", true)
            intent.putExtra("reward_points", STAGE_3_REWARD)
            intent.putExtra("course_title", "")
            intent.putExtra("complete", true)
            startActivity(intent)
            finish()
        }
    }

    private fun showScore(){
        val score = getUserScore(this)
        txtScore.text = score.toString()
    }

    /**
     * Creates one choice button whose click sends it to validateAnswer. Choice buttons stay
     * enabled after use, so the same letter can be tapped more than once.
     */
    private fun addButton(text: String) {
        val btn = Button(this)
        btn.text = text
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btn, 1, 24, 1, TypedValue.COMPLEX_UNIT_DIP)
        btn.setTextColor(Color.rgb(52, 53, 54))
        btn.setPadding(0, 0, 0, 0)

        // A blank character is a space. The tag chosen here tells validateAnswer whether to fill a
        // letter slot (tag 1) or a space slot (tag 9).
        if (text.trim() != ""){
            btn.setBackgroundResource(R.drawable.button0)
            btn.tag = 0 // letter choice
        }else{
            btn.setBackgroundResource(R.drawable.spacebar)
            btn.tag = 9 // space choice
        }

        val lp = FlowLayout.LayoutParams(
            convertDpToPixels(40f, this),
            convertDpToPixels(42f, this)
        )
        lp.setMargins(10, 10, 0, 0)
        btn.layoutParams = lp
        btn.gravity = Gravity.CENTER

        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                validateAnswer(v as Button)
            }
        })
        buttonsContainer.addView(btn)
    }

    /**
     * Builds one answer slot, always tagged 0 as empty. One- or two-character texts are padded
     * with spaces, which widens a wrap-content button. With empty text, as loadEmptyAnswer passes,
     * the slot gets the fixed 40 by 42 size instead.
     */
    private fun addAnswerSlot(text: String, parent: FlowLayout) {
        val btn = Button(this)
        var tmp = text.trim()
        if (tmp.length == 1){
            tmp =  "  ${tmp}  "
        }else if (tmp.length == 2){
            tmp =  " ${tmp} "
        }
        btn.tag = 0 // empty answer slot
        btn.typeface = fontBold
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(btn, 1, 24, 1, TypedValue.COMPLEX_UNIT_DIP)
        btn.setTextColor(Color.rgb(255, 255, 255))
        btn.includeFontPadding = false
        btn.setPadding(10, 0, 10, 0)
        btn.setBackgroundResource(R.drawable.button2)
        btn.text = tmp

        var lp = FlowLayout.LayoutParams(
            FlowLayout.LayoutParams.WRAP_CONTENT,
            convertDpToPixels(42f, this)
        )

        if (text == ""){
            lp = FlowLayout.LayoutParams(
                convertDpToPixels(40f, this),
                convertDpToPixels(42f, this)
            )
        }

        lp.setMargins(10, 10, 0, 0)
        btn.layoutParams = lp
        btn.gravity = Gravity.CENTER

        parent.addView(btn)
    }

    /**
     * Rebuilds the learner's answer left to right from the slot row. Letter slots add their
     * trimmed text, so empty slots add nothing. Space slots add one space, because trimming their
     * text would drop it. Example: for "rojo" with slots r, o, empty, empty, the result is "ro",
     * two characters.
     */
    private fun getAnswerWord() : String{
        var answerWord = ""
        val count = targetContainer.childCount
        for (i in 0..count-1){
            val v = targetContainer.getChildAt(i)
            val btn = v as Button
            if ((btn.tag == 0) || (btn.tag == 1) || (btn.tag == 8)){ // 8 = letter from HINTS
                answerWord += btn.text.trim()
            }else if ((btn.tag == 7) || (btn.tag == 9)){ // 7= space from HINTS
                answerWord += " "
            }
        }
        return answerWord
    }

    /**
     * Acts only once the answer is as long as the word, which with one character per slot means
     * every slot is filled; a shorter answer leaves the colors as they are. The match ignores
     * case.
     */
    private fun checkAnswer(){
        val answerWord = getAnswerWord()
        if (answerWord.length == data[currentIndex].foreignText.length){
            if (answerWord.equals(data[currentIndex].foreignText.trim(), true)){
                stageDone = true
                btnNext.visibility = View.VISIBLE
                val txt = findViewById<TextView>(R.id.txtInfo)
                txt.text = data[currentIndex].enText
                greenAnswer()
                relInfo.setBackgroundResource(R.drawable.success_pane)

                // Bounces in the info pane with the English meaning. The pane is made visible when
                // the animation starts, again through a runnable posted to a Handler.
                YoYo.with(Techniques.BounceInLeft)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(800)
                    .repeat(0)
                    .withListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                            val handler = Handler()
                            val r = Runnable {
                                try {
                                    relInfo.visibility = View.VISIBLE
                                }catch (e: Exception){

                                }
                            }
                            handler.post(r)
                        }
                    })
                    .playOn(relInfo)

                showImage(btnClearAnswer, R.drawable.tick, 60, 60)
                // Choice buttons are disabled so no slot changes after success; stageDone already
                // blocks the clear and hint taps.
                enableAllButtons(false)
                btnNext.visibility = View.VISIBLE

                // The per-word reward is saved first, then read back for the header.
                updateUserScore(this, GAME_REWARD)
                val score = getUserScore(this)
                txtScore.text = score.toString()

                freeToPlayAudio = true
                btnListen.isEnabled = true

                relReward.visibility = View.VISIBLE
                // playAudioFromRaw releases this player when the sound finishes.
                player = MediaPlayer.create(applicationContext, R.raw.worddone)
                playAudioFromRaw(player)

                makeTadaEffect(relReward)

                burstKonfetti(this, findViewById<KonfettiView>(R.id.viewKonfetti), buttonsContainer)

            }else{
                // A full but wrong answer turns every slot red. The next tap or clear restores the
                // colors through normalAnswer.
                redAnswer()
            }
        }
    }

    /**
     * Handles a tap on a choice button. It fills the leftmost empty slot (tag 0), scanning left to
     * right, then resets the colors and checks the answer. When every slot is full, nothing is
     * filled but checkAnswer still runs, so a wrong full answer turns red again. Any exception is
     * swallowed.
     */
    private fun validateAnswer(btn: Button){
        try {
            val count = targetContainer.childCount
            for (i in 0..count-1){
                val v = targetContainer.getChildAt(i)
                if (v is Button) {
                    if (v.tag == 0){ // first empty answer slot

                        if (btn.tag == 0) { //not space
                            v.setBackgroundResource(R.drawable.button2)
                            // copy text to the answer slot
                            v.text = btn.text.toString()
                            v.tag = 1 // 1= filled answer slot
                        }else if (btn.tag == 9) { // space
                            v.setBackgroundResource(R.drawable.spacebar_2)
                            v.text = btn.text.toString()
                            v.tag = 9 // space in answer slot
                        }
                        break
                    }
                }
            }
            normalAnswer()
            checkAnswer()
        }catch (e: Exception){

        }
    }

    /**
     * Switches every choice button on or off together with its background. The clear path passes
     * true from its error handler.
     */
    private fun enableAllButtons(status: Boolean){
        val count = buttonsContainer.childCount
        for (i in 0..count-1){
            val v = buttonsContainer.getChildAt(i)
            if (v is Button){
                enableButton(v, status)
            }
        }
    }

    /**
     * Colors the whole row as correct. Spaces get the green space drawable so they still read as
     * spaces.
     */
    private fun greenAnswer(){
        val count = targetContainer.childCount
        for (i in 0..count-1){
            val v = targetContainer.getChildAt(i)
            if (v is Button) {
                if ((v.tag == 7) || (v.tag == 9)) { // if is space
                    v.setBackgroundResource(R.drawable.space_green)
                }else{
                    v.setBackgroundResource(R.drawable.buttongreen)
                }
            }
        }
    }

    /**
     * Uses the same split by tag as greenAnswer, for a full answer that is wrong.
     */
    private fun redAnswer(){
        val count = targetContainer.childCount
        for (i in 0..count-1){
            val v = targetContainer.getChildAt(i)
            if (v is Button) {
                if ((v.tag == 7) || (v.tag == 9)) { // if is space
                    v.setBackgroundResource(R.drawable.space_red)
                }else{
                    v.setBackgroundResource(R.drawable.buttonred)
                }
            }
        }
    }

    /**
     * Restores each slot's neutral look from its tag, undoing red or green. Hint slots keep their
     * purple or hint-space look, so revealed characters stay marked.
     */
    private fun normalAnswer(){
        val count = targetContainer.childCount
        for (i in 0..count-1){
            val v = targetContainer.getChildAt(i)
            if (v is Button) {
                if ((v.tag == 0) || (v.tag == 1))  // empty or filled slot
                    v.setBackgroundResource(R.drawable.button2) // not space
                else if (v.tag == 7) // space from HINTS
                    v.setBackgroundResource(R.drawable.spacebars_3) // space
                else if (v.tag == 8) // letter from HINTS
                    v.setBackgroundResource(R.drawable.buttonpurple) // letter
                else if (v.tag == 9) // space chosen by the user
                    v.setBackgroundResource(R.drawable.spacebar_2) // space
            }
        }
    }

    /**
     * Swaps the background along with the enabled state, so disabled choices look different.
     */
    private fun enableButton(btn:Button, status: Boolean){
        btn.isEnabled = status
        if (status) {
            btn.setBackgroundResource(R.drawable.button0)
        }
        else{
            btn.setBackgroundResource(R.drawable.button0_disabled)
        }

    }

    /**
     * Releases the player itself once playback completes, so a player handed in here cannot be
     * used again afterwards. Errors on start are swallowed.
     */
    fun playAudioFromRaw(player: MediaPlayer) {
        try {
            player.setOnCompletionListener {
                it.release()
            }
            // MediaPlayer.create hands over a prepared player, so it starts at once.
            player.start()
        } catch (ex: Exception) {
        }
    }

    /**
     * Loads a drawable resource into the button with Glide, showing the loading drawable while it
     * loads and on error. A width and height of 0 mean natural size; any other pair is passed to
     * override, as with the 60 by 60 tick.
     */
    private fun showImage(imageView: ImageButton, imageResID: Int, width: Int, height: Int) {
        try {
            if ((width == 0) && (height == 0)) {
                // Create glide request builder
                val requestBuilder: GlideRequest<Drawable> = GlideApp.with(this)
                    .load(imageResID) // Resource ID
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.loading) // Set the placeholder image
                            .error(R.drawable.loading) // Image to show if error occurred
                    )

                requestBuilder.into(imageView)
            } else {
                // Create glide request builder
                val requestBuilder: GlideRequest<Drawable> = GlideApp.with(this)
                    .load(imageResID) // Resource ID
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.loading) // Set the placeholder image
                            .error(R.drawable.loading) // Image to show if error occurred
                            .override(width, height) // Image size
                    )

                requestBuilder.into(imageView)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Follows the same loading rules as showImage, for a plain ImageView.
     */
    private fun showImageView(imageView: ImageView, imageResID: Int, width: Int, height: Int) {
        try {
            if ((width == 0) && (height == 0)) {
                // Create glide request builder
                val requestBuilder: GlideRequest<Drawable> = GlideApp.with(this)
                    .load(imageResID) // Resource ID
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.loading) // Set the placeholder image
                            .error(R.drawable.loading) // Image to show if error occurred
                    )

                requestBuilder.into(imageView)
            } else {
                // Create glide request builder
                val requestBuilder: GlideRequest<Drawable> = GlideApp.with(this)
                    .load(imageResID) // Resource ID
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.loading) // Set the placeholder image
                            .error(R.drawable.loading) // Image to show if error occurred
                            .override(width, height) // Image size
                    )

                requestBuilder.into(imageView)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Each call reveals at most one slot: the leftmost whose text differs, case-sensitively, from
     * the word's character at that position. It overwrites a learner's wrong letter as well as an
     * empty slot. Example: for "rojo" with slots r, a, empty, empty, the second slot becomes o
     * with tag 8. If every slot already matches, nothing changes and no hint is spent.
     */
    private fun doHint(){ // reveal the first answer slot that doesn't hold the right letter
        val aWord = data[currentIndex].foreignText
        val arrWord =  aWord.trim()

        var alreadyRight = false
        var btn : Button
        val count = targetContainer.childCount
        for (i in 0..count-1){
            val v = targetContainer.getChildAt(i)
            btn = v as Button
            if (btn.text.toString() == arrWord[i].toString()){
                //already
                alreadyRight = true
            }else{
                //not yet
                alreadyRight = false
            }

            if (! alreadyRight){
                // getHintsCount sets the hints left for this word, and only this line lowers it.
                hintsLeft--
                btnHints.text = "Hints ($hintsLeft)"
                btn.text = arrWord[i].toString()
                btn.tag = 8

                // Revealed spaces get tag 7 instead of 8, so getAnswerWord counts them as a space.
                val spaceCheck = arrWord[i].toString()
                if (spaceCheck.trim() != ""){
                    btn.setBackgroundResource(R.drawable.buttonpurple) //letter
                }
                else{
                    btn.setBackgroundResource(R.drawable.spacebars_3) //space
                    btn.tag = 7
                }
                break
            }
        }
        // At zero the button takes the empty look, and onClick refuses further taps.
        if (hintsLeft <= 0){
            btnHints.setBackgroundResource(R.drawable.button_hints_empty_bgr)
        }
        // Checking after the reveal lets a hint that completes the word solve it.
        checkAnswer()
    }

    /**
     * Scans from the right for the last slot the learner filled (tag 1 or 9), skipping empty and
     * hint slots, so a clear never removes a revealed character. Returns null when the learner has
     * filled nothing.
     */
    private fun findLastAnswerButton() : Button? {
        var btnLatest : Button? = null
        val count = targetContainer.childCount
        for (i in count-1 downTo 0){
            val v = targetContainer.getChildAt(i)
            val btn = v as Button
            if ((btn.tag == 1) || (btn.tag == 9)){ // 1= letter from choices, 9= space from choices
                btnLatest = btn
                break
            }
        }
        return btnLatest
    }

    /**
     * Empties the slot that findLastAnswerButton returns, so validateAnswer can fill it again.
     * When the result is null, the ?. calls skip and normalAnswer still resets the colors, which
     * clears a red row.
     */
    private fun clearAnswer(){
        try {
            val btn = findLastAnswerButton()
            btn?.text = ""
            btn?.tag = 0
            normalAnswer()
        }catch (ex: Exception){
            enableAllButtons(true)
        }
    }

    /**
     * Routes the header, listen, clear, hint and next taps. Choice buttons use their own listeners
     * from addButton.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.backbutton -> {
                finish()
            }
            R.id.relBack -> {
                finish()
            }
            R.id.imgListen -> {
                // Replays the current word's sound with a fresh player, named the same way as in
                // showWord.
                val soundName = courseID.toString() + "." + data[currentIndex].wordID
                player = MediaPlayer()
                playVocab(applicationContext, soundName, player)
            }
            R.id.imgClearAnswer -> {
                if (!stageDone) {
                    clearAnswer()
                }
            }
            R.id.btnHints -> {
                // Taps are ignored once no hints are left or the word is solved.
                if (hintsLeft > 0 && !stageDone) {
                    doHint()
                }
            }
            // Next is visible only after a solved word. showWord then shows the following word or
            // finishes the course.
            R.id.btnNext -> {
                currentIndex++
                showWord()
            }
        }
    }
}
