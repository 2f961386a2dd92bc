/*
 * Exercises the lesson flow under Robolectric: the lesson map, topic list, word review, choice
 * quiz, dictation and result screens, each built from an explicit Intent carrying course_id and
 * course_title extras. Progress lives in the app's stored user state. Tests set it with
 * saveUserVocabCourse and saveUserVocabCourseScene, then rebuild a screen to see the effect, and
 * after a screen is played they read it back with the matching getters. Navigation is checked by
 * clicking a view and reading the next started activity's Intent from the shadow, without running
 * the target screen. Audio is checked through the shadow state of each screen's player field.
 */
package com.norvotia.learnspanishwords

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.Button
import android.widget.HeaderViewListAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.apmem.tools.layouts.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class LessonsTest {
    /**
     * Each Robolectric test gets a fresh application, so stored progress and score start at their
     * defaults in every test; this context serves both the intents and the stored-state helpers.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun startApp() {
        // Every MediaPlayer source is reported as a 60000 ms clip with zero preparation delay, so
        // an async prepare completes on the next looper idle and the screens' players can reach
        // STARTED.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        // Runs the home screen through create, start and resume before each test, so whatever it
        // sets up at launch is in place before the test builds another screen directly.
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * The Intent shape every lesson screen reads; callers chain their screen's own extras onto it,
     * such as quiz_type or all_words.
     */
    private fun lesson(cls: Class<*>, courseId: Int, title: String) =
        Intent(app, cls).putExtra("course_id", courseId).putExtra("course_title", title)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The drawable shadow records the resource a background was inflated from, which lets tests
     * tell stage_bgr from stage_passed_bgr or a correct answer button from a wrong one.
     */
    private fun background(v: View) = shadowOf(v.background).createdFromResId

    /**
     * Builds the row straight from the adapter with no convert view, so rows can be checked
     * without laying out the list; positions are those of list.adapter, including any header rows
     * when that adapter wraps another.
     */
    private fun rowView(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

    /**
     * The state a screen's last MediaPlayer reached: STARTED once its audio asset opened and played.
     * [idle] runs the main looper first, for players that start in their prepared callback.
     */
    private fun playerState(a: Activity, idle: Boolean = true): ShadowMediaPlayer.State {
        // The condition never holds, so the looper is drained repeatedly for 500 ms, long enough
        // for an async prepare and its start to run.
        if (idle) idleUntil(500) { false }
        // getDeclaredField looks only at the activity's own class, so a screen must declare a
        // field named player itself, or this throws NoSuchFieldException; its value at this moment
        // is the screen's latest player.
        val field = a.javaClass.getDeclaredField("player").apply { isAccessible = true }
        return shadowOf(field.get(a) as MediaPlayer).state
    }

    @Test
    fun lessonMapShowsOpenFinishedAndLockedLessons() {
        // With no saved progress the open lesson is course 1, Colors, which sits in the left slot
        // of row 0.
        var map = Robolectric.buildActivity(VocabMapForm::class.java).setup().get()
        assertEquals("Your current lesson is 'Colors'", text(map, R.id.txtExplain))
        var list = map.findViewById<ListView>(R.id.lstList)
        // Each row holds two lessons, so 36 rows give 72 slots; once every lesson is done the
        // right slot of row 35 is left empty, as checked at the end of this test.
        assertEquals(36, list.adapter.count)
        val first = rowView(list, 0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.relCurrentLeft).visibility)
        assertEquals(ContextCompat.getColor(app, R.color.text_color_bright), first.findViewById<TextView>(R.id.leftText).currentTextColor)
        assertEquals(View.INVISIBLE, first.findViewById<View>(R.id.relCurrentRight).visibility)

        // The right slot of row 0 is course 2, past the open lesson: tapping it only shows a
        // dialog naming the open lesson and starts nothing.
        first.findViewById<View>(R.id.rightBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Your current lesson is 'Colors'.", dialog.findViewById<TextView>(R.id.message).text.toString())
        assertTrue(shadowOf(map).nextStartedActivity == null)

        // Tapping the open lesson starts its word review with that lesson's id and title.
        first.findViewById<View>(R.id.leftBtn).performClick()
        val review = shadowOf(map).nextStartedActivity
        assertEquals(ReviewWordsForm::class.java.name, review.component!!.className)
        assertEquals(1, review.getIntExtra("course_id", 0))
        assertEquals("Colors", review.getStringExtra("course_title"))
        assertEquals(1, clickStarts(map, R.id.btnExplainerContinue, ReviewWordsForm::class.java).getIntExtra("course_id", 0))

        // The saved course is the last finished one. Saving 5 makes course 6, Fruits 2, the open
        // lesson. It sits in the right slot of row 2, which holds courses 5 and 6, so the left
        // slot is drawn as finished in text_color and the marker and arrow move to the right.
        saveUserVocabCourse(app, 5)
        map = Robolectric.buildActivity(VocabMapForm::class.java).setup().get()
        assertEquals("Your current lesson is \"Fruits 2\".", text(map, R.id.txtExplain))
        list = map.findViewById(R.id.lstList)
        val third = rowView(list, 2)
        assertEquals(ContextCompat.getColor(app, R.color.text_color), third.findViewById<TextView>(R.id.leftText).currentTextColor)
        assertEquals(View.VISIBLE, third.findViewById<View>(R.id.relCurrentRight).visibility)
        assertEquals(View.VISIBLE, third.findViewById<View>(R.id.right_arrow).visibility)
        // The continue button follows the saved value: 5 + 1 = 6.
        assertEquals(6, clickStarts(map, R.id.btnExplainerContinue, ReviewWordsForm::class.java).getIntExtra("course_id", 0))

        // Saving 71 marks every lesson as done, so there is no open lesson left and the continue
        // button is hidden.
        saveUserVocabCourse(app, 71)
        map = Robolectric.buildActivity(VocabMapForm::class.java).setup().get()
        assertEquals("You have completed all lessons.", text(map, R.id.txtExplain))
        assertEquals(View.INVISIBLE, map.findViewById<View>(R.id.btnExplainerContinue).visibility)
        // the last row's empty slot is hidden and never marked as the open lesson
        val last = rowView(map.findViewById(R.id.lstList), 35)
        assertEquals(View.INVISIBLE, last.findViewById<View>(R.id.rightBtn).visibility)
        assertEquals(View.INVISIBLE, last.findViewById<View>(R.id.relCurrentRight).visibility)
    }

    @Test
    fun topicTapPlaysItsAudioAndReviewsAllItsWords() {
        val topics = Robolectric.buildActivity(TopicsForm::class.java).setup().get()
        val list = topics.findViewById<ListView>(R.id.lstList)
        // The wrapped adapter's count is the 22 topics only, without any header or footer views
        // the list adds around them.
        assertEquals(22, (list.adapter as HeaderViewListAdapter).wrappedAdapter.count)
        // Row 4 is topic id 5, shown by its Spanish name.
        val fruits = rowView(list, 4)
        assertEquals("Frutas", fruits.findViewById<TextView>(R.id.txtText1).text.toString())
        // A single tap on the row content both plays the topic's audio and starts the word review.
        val review = clickStartsFrom(topics, fruits.findViewById(R.id.relContent))
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(topics))
        // In topic mode the review gets all_words and a topic_id instead of a course_id, and lists
        // words across lessons: the tags run from 5.1 to 7.5, that is courses 5 through 7.
        assertTrue(review.getBooleanExtra("all_words", false))
        assertEquals(5, review.getIntExtra("topic_id", 0))
        assertEquals("Fruits", review.getStringExtra("course_title"))

        val form = Robolectric.buildActivity(ReviewWordsForm::class.java, review).setup().get()
        val words = form.findViewById<ListView>(R.id.lstList)
        assertEquals(15, (words.adapter as HeaderViewListAdapter).wrappedAdapter.count)
        assertEquals("5.1", rowView(words, 0).findViewById<View>(R.id.btnListen1).tag)
        assertEquals("7.5", rowView(words, 14).findViewById<View>(R.id.btnListen1).tag)
        // No lesson stage is followed in topic mode, so there is nothing to continue to.
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.btnContinue).visibility)
    }

    /**
     * Like clickStarts, but for views found inside a row, and without checking which class was
     * started.
     */
    private fun clickStartsFrom(a: Activity, v: View): Intent {
        v.performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun reviewListsWordsPlaysAudioAndContinuesByStage() {
        // all_words false makes the review list only the words of course 1 and show the stage
        // buttons of that lesson.
        val intent = lesson(ReviewWordsForm::class.java, 1, "Colors").putExtra("all_words", false)
        var form = Robolectric.buildActivity(ReviewWordsForm::class.java, intent).setup().get()
        assertEquals("Colors", text(form, R.id.form_title))
        val row = rowView(form.findViewById(R.id.lstList), 0)
        assertEquals("rojo", row.findViewById<TextView>(R.id.txtText1).text.toString())
        assertEquals("red", row.findViewById<TextView>(R.id.txtText2).text.toString())
        assertEquals("La manzana es roja.", row.findViewById<TextView>(R.id.txtText3).text.toString())
        assertEquals("The apple is red.", row.findViewById<TextView>(R.id.txtText4).text.toString())
        // Tags are course.word ids; the word's audio is audios/1.1.mp3 and its example sentence's
        // audio adds .ex, the same names the asset check at the end of this file opens.
        assertEquals("1.1", row.findViewById<View>(R.id.btnListen1).tag)
        assertEquals("1.1.ex", row.findViewById<View>(R.id.txtText3).tag)
        row.findViewById<ImageButton>(R.id.btnListen2).performClick()
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(form))
        assertEquals(R.drawable.stage_bgr, background(form.findViewById(R.id.btnStage1)))
        // With scene 0 no stage is passed, so continue starts the choice quiz of type 0.
        assertEquals(0, clickStarts(form, R.id.btnContinue, WordChooseGameForm::class.java).getIntExtra("quiz_type", -1))

        // The saved scene counts the stages passed in the open lesson: 1 marks stage 1 and moves
        // continue to quiz type 1, and 2 moves it to the dictation.
        saveUserVocabCourseScene(app, 1)
        form = Robolectric.buildActivity(ReviewWordsForm::class.java, intent).setup().get()
        assertEquals(R.drawable.stage_passed_bgr, background(form.findViewById(R.id.btnStage1)))
        assertEquals(R.drawable.stage_bgr, background(form.findViewById(R.id.btnStage2)))
        assertEquals(1, clickStarts(form, R.id.btnContinue, WordChooseGameForm::class.java).getIntExtra("quiz_type", -1))

        saveUserVocabCourseScene(app, 2)
        form = Robolectric.buildActivity(ReviewWordsForm::class.java, intent).setup().get()
        assertEquals(R.drawable.stage_passed_bgr, background(form.findViewById(R.id.btnStage2)))
        assertEquals(R.drawable.stage_bgr, background(form.findViewById(R.id.btnStage3)))
        clickStarts(form, R.id.btnContinue, DictationForm::class.java)

        // Saving course 1 as finished marks all three stages passed whatever the scene, and the
        // review then has nothing left to continue to.
        saveUserVocabCourse(app, 1)
        form = Robolectric.buildActivity(ReviewWordsForm::class.java, intent).setup().get()
        assertEquals(R.drawable.stage_passed_bgr, background(form.findViewById(R.id.btnStage3)))
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.btnContinue).visibility)
    }

    private fun answers(a: Activity) =
        listOf(R.id.btnAnswer1, R.id.btnAnswer2, R.id.btnAnswer3, R.id.btnAnswer4).map { a.findViewById<Button>(it) }

    /** Plays a whole quiz, answering the first [rightCount] questions right and the rest wrong. */
    private fun playQuiz(quiz: Activity, rightCount: Int): Intent {
        // Every quiz has six questions, and the progress label shows the question number out of 6
        // with a backslash between them.
        for (question in 1..6) {
            assertEquals("$question \\ 6", text(quiz, R.id.txtProgress))
            // The question's word id is the tag of the listen button, and the right answer is the
            // one button whose tag matches it.
            val wordId = quiz.findViewById<View>(R.id.btnListen).tag.toString()
            val buttons = answers(quiz)
            // Four distinct tags mean no choice is repeated, so single() below finds exactly one
            // right button.
            assertEquals(4, buttons.map { it.tag.toString() }.toSet().size)
            val right = buttons.single { it.tag.toString() == wordId }
            val wrong = buttons.first { it !== right }
            // A wrong tap marks the wrong button and also reveals the right one.
            if (question <= rightCount) {
                right.performClick()
                assertEquals(R.drawable.word_button_correct, background(right))
            } else {
                wrong.performClick()
                assertEquals(R.drawable.word_button_wrong, background(wrong))
                assertEquals(R.drawable.word_button_correct, background(right))
                // only the first tap counts
                right.performClick()
                assertEquals(R.drawable.word_button_wrong, background(wrong))
            }
            // Continue moves on to the next question; after the sixth it closes the quiz and
            // starts the result screen.
            quiz.findViewById<View>(R.id.btnContinue).performClick()
        }
        // the finished quiz closes, so it can't be completed and rewarded again
        assertTrue(quiz.isFinishing)
        return shadowOf(quiz).nextStartedActivity
    }

    @Test
    fun quizWithThreeRightAnswersPassesAndRewards() {
        // Quiz type 0 shows the Spanish word and asks for its meaning.
        val quiz = launch(WordChooseGameForm::class.java, lesson(WordChooseGameForm::class.java, 1, "Colors").putExtra("quiz_type", 0)).get()
        assertEquals("rojo", text(quiz, R.id.txtWord))
        // Three right answers out of six pass: the reward is 30, scene 0 becomes 1 and the score
        // goes from 0 to 30. complete stays false because the lesson has a stage left.
        val result = playQuiz(quiz, 3)
        assertEquals(CongratForm::class.java.name, result.component!!.className)
        assertTrue(result.getBooleanExtra("success", false))
        assertEquals(30, result.getIntExtra("reward_points", 0))
        assertFalse(result.getBooleanExtra("complete", true))
        assertEquals(1, getUserVocabCourseScene(app))
        assertEquals(30, getUserScore(app))

        // Type 1 shows the English word and offers Spanish answers, tagged with the bare word id
        // within the lesson, "1" for rojo.
        val second = launch(WordChooseGameForm::class.java, lesson(WordChooseGameForm::class.java, 1, "Colors").putExtra("quiz_type", 1)).get()
        assertEquals("red", text(second, R.id.txtWord))
        assertEquals("rojo", answers(second).single { it.tag == "1" }.text.toString())
        // All six right here reward 40, so the score becomes 30 + 40 = 70 and the scene moves to
        // 2.
        val passed = playQuiz(second, 6)
        assertEquals(40, passed.getIntExtra("reward_points", 0))
        assertEquals(2, getUserVocabCourseScene(app))
        assertEquals(70, getUserScore(app))
    }

    @Test
    fun quizWithTwoRightAnswersFailsWithoutPoints() {
        saveUserVocabCourseScene(app, 1)
        val quiz = launch(WordChooseGameForm::class.java, lesson(WordChooseGameForm::class.java, 1, "Colors").putExtra("quiz_type", 1)).get()
        val result = playQuiz(quiz, 2)
        assertFalse(result.getBooleanExtra("success", true))
        assertEquals(0, result.getIntExtra("reward_points", -1))
        assertEquals(1, getUserVocabCourseScene(app))
        assertEquals(0, getUserScore(app))
    }

    /**
     * The answer slots, one per letter of the word, in order.
     */
    private fun slots(a: Activity) = a.findViewById<FlowLayout>(R.id.flowTarget).let { f -> (0 until f.childCount).map { f.getChildAt(it) as Button } }

    /**
     * The letter buttons to choose from, which include the word's letters.
     */
    private fun choices(a: Activity) = a.findViewById<FlowLayout>(R.id.flowButtons).let { f -> (0 until f.childCount).map { f.getChildAt(it) as Button } }

    /**
     * When a letter appears on more than one button, the first of them is tapped.
     */
    private fun tap(a: Activity, letter: Char) = choices(a).first { it.text.toString() == letter.toString() }.performClick()

    @Test
    fun dictationChecksSpellingAndFinishesTheLesson() {
        // Scene 2 means both quizzes are passed, so the dictation of course 1 opens with its first
        // word, rojo.
        saveUserVocabCourseScene(app, 2)
        val dictation = launch(DictationForm::class.java, lesson(DictationForm::class.java, 1, "Colors")).get()
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(dictation))
        // 16 letter buttons for the 4 slots of rojo; a 4-letter word gets one hint.
        assertEquals(16, choices(dictation).size)
        assertEquals(4, slots(dictation).size)
        assertTrue(choices(dictation).map { it.text.toString() }.containsAll(listOf("r", "o", "j")))
        assertEquals("Hints (1)", text(dictation, R.id.btnHints))

        tap(dictation, 'r'); tap(dictation, 'o')
        assertEquals(listOf("r", "o", "", ""), slots(dictation).map { it.text.toString() })
        // Clear removes only the last filled letter, so r, o becomes r.
        dictation.findViewById<View>(R.id.imgClearAnswer).performClick()
        assertEquals(listOf("r", "", "", ""), slots(dictation).map { it.text.toString() })
        // A full answer with a wrong last letter turns every slot red and leaves the word open.
        tap(dictation, 'o'); tap(dictation, 'j'); tap(dictation, choices(dictation).first { it.text.toString() != "o" }.text[0])
        assertTrue(slots(dictation).all { background(it) == R.drawable.buttonred })
        dictation.findViewById<View>(R.id.imgClearAnswer).performClick()
        // After clearing the wrong letter, o completes rojo: every slot turns green, the meaning
        // is shown, Next appears and the word earns 2 points.
        tap(dictation, 'o')
        assertTrue(slots(dictation).all { background(it) == R.drawable.buttongreen })
        assertEquals("red", text(dictation, R.id.txtInfo))
        assertEquals(View.VISIBLE, dictation.findViewById<View>(R.id.btnNext).visibility)
        assertEquals(2, getUserScore(app))
        assertEquals(ShadowMediaPlayer.State.STARTED, playerState(dictation, idle = false)) // the word-done sound, created prepared
        // a hint on a solved word is neither spent nor rewarded again
        dictation.findViewById<View>(R.id.btnHints).performClick()
        assertEquals("Hints (1)", text(dictation, R.id.btnHints))
        assertEquals(2, getUserScore(app))

        // hints by word length: azul 1, verde 2, amarillo 3, blanco 2, negro 2
        val hints = mutableListOf<String>()
        // By word length these give 4 letters 1 hint, 5 and 6 letters 2, and 8 letters 3; the
        // longest case is checked in the next test.
        for (word in listOf("azul", "verde", "amarillo", "blanco", "negro")) {
            dictation.findViewById<View>(R.id.btnNext).performClick()
            hints.add(text(dictation, R.id.btnHints))
            if (word == "amarillo") {
                // The fourth tap finds no hint left. The three hints filled the first three slots,
                // and the five slots still to be typed carry tag 0, so only the rest of the word
                // is tapped.
                repeat(4) { dictation.findViewById<View>(R.id.btnHints).performClick() }
                assertEquals("Hints (0)", text(dictation, R.id.btnHints))
                assertEquals("ama", slots(dictation).take(3).joinToString("") { it.text.toString() })
                assertEquals(5, slots(dictation).count { it.tag == 0 })
                word.drop(3).forEach { tap(dictation, it) }
            } else {
                word.forEach { tap(dictation, it) }
            }
            assertEquals(R.drawable.buttongreen, background(slots(dictation).last()))
        }
        assertEquals(listOf("Hints (1)", "Hints (2)", "Hints (3)", "Hints (2)", "Hints (2)"), hints)
        // Next after the sixth word finishes the lesson: course 1 is saved as done, the scene goes
        // back to 0, and the result screen starts with complete set.
        dictation.findViewById<View>(R.id.btnNext).performClick()
        val result = shadowOf(dictation).nextStartedActivity
        assertEquals(CongratForm::class.java.name, result.component!!.className)
        assertTrue(result.getBooleanExtra("complete", false))
        assertTrue(dictation.isFinishing)
        assertEquals(1, getUserVocabCourse(app))
        assertEquals(0, getUserVocabCourseScene(app))
        // Six words at 2 points each plus 50 for the lesson, 62 in all; the word solved with hints
        // still earned its 2.
        assertEquals(6 * 2 + 50, getUserScore(app))
    }

    @Test
    fun longWordsGetFourHints() {
        // The dictation opens directly, with no scene saved; two Next taps reach the lesson's
        // third word.
        val dictation = launch(DictationForm::class.java, lesson(DictationForm::class.java, 67, "Professions 3")).get()
        repeat(2) { dictation.findViewById<View>(R.id.btnNext).performClick() }
        assertEquals(10, slots(dictation).size) // arquitecto
        // Ten letters give four hints.
        assertEquals("Hints (4)", text(dictation, R.id.btnHints))
    }

    @Test
    fun resultShowsOutcomeAndContinuesToTheNextStage() {
        // The result screen reads its outcome from the extras, but the screen it continues to
        // comes from the saved scene.
        fun result(success: Boolean, complete: Boolean) = launch(CongratForm::class.java,
            lesson(CongratForm::class.java, 1, "Colors").putExtra("success", success)
                .putExtra("reward_points", if (success) 30 else 0).putExtra("complete", complete)).get()

        // Scene 0 and a failed quiz: the button offers to play again and restarts quiz type 0.
        var form = result(false, false)
        assertEquals("FAIL!", text(form, R.id.txtCongrat))
        assertEquals("Play again", text(form, R.id.btnContinue))
        assertEquals(0, clickStarts(form, R.id.btnContinue, WordChooseGameForm::class.java).getIntExtra("quiz_type", -1))

        saveUserVocabCourseScene(app, 1)
        form = result(true, false)
        assertEquals("CONGRATULATIONS", text(form, R.id.txtCongrat))
        assertEquals("+30", text(form, R.id.txtReward))
        assertEquals(1, clickStarts(form, R.id.btnContinue, WordChooseGameForm::class.java).getIntExtra("quiz_type", -1))

        saveUserVocabCourseScene(app, 2)
        // At scene 2 a passed quiz continues to the dictation.
        clickStarts(result(true, false), R.id.btnContinue, DictationForm::class.java)

        saveUserVocabCourseScene(app, 0)
        // For a completed lesson, continue closes the result screen and starts nothing.
        form = result(true, true)
        form.findViewById<View>(R.id.btnContinue).performClick()
        assertTrue(form.isFinishing)
    }

    @Test
    fun everyLessonHasFourWordsAndEveryNameItsAudio() {
        val assets = app.assets
        // Each course file's lines are read with blank lines and lines starting with // skipped.
        for (courseId in 1..MAX_VOCAB_COURSE_ID) {
            val lines = assets.open("data/vocab_course/" + getVocabCourseFile(courseId)).bufferedReader().readLines()
                .filter { it.isNotBlank() && !it.startsWith("//") }
            // Each course needs at least four word lines.
            assertTrue("course $courseId", lines.size >= 4)
            for (line in lines) {
                val fields = line.split(":")
                // Each line has four colon-separated fields, and the fourth holds exactly two
                // parts split by ^.
                assertEquals(line, 4, fields.size)
                assertEquals(line, 2, fields[3].split("^").size)
                // openFd throws when the asset is missing, which fails the test; the first field
                // is the word id, and both the word audio and its .ex audio must exist.
                assets.openFd("audios/$courseId.${fields[0]}.mp3").close()
                assets.openFd("audios/$courseId.${fields[0]}.ex.mp3").close()
            }
        }
        for (topicId in 1..22) assets.openFd("audios/topic_$topicId.mp3").close()
        val player = MediaPlayer()
        // playVocab with id 1.404 leaves the passed player IDLE instead of throwing.
        playVocab(app, "1.404", player)
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).state)
    }
}
