/*
 * Drives the profile, leaderboard and sync screens against a server that stubs/server.sh starts
 * and stops, over real HTTP. The screens send their requests through Volley, whose answers arrive
 * only while the main looper runs, so each step waits with idleUntil for some visible change. The
 * post helper calls the same server directly, to create other users, submit their scores and read
 * an account back by user id and passcode, so a test can check what a screen sent. The passcode
 * field on the profile shows a six-character code followed by the user id.
 */
package com.norvotia.learnspanishwords

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** The profile, avatar, sync code and leaderboard jobs against the app server stand-in (stubs/). */
@RunWith(RobolectricTestRunner::class)
class OnlineTest {
    private val app = RuntimeEnvironment.getApplication()
    private val api = "https://api.example/elearnspanish/"
    private val error = "Error. Please check your internet connection."

    @Before
    fun startApp() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Sends a form-encoded POST on the test thread, blocking until the reply comes, and parses the
     * reply body as a JSON array.
     */
    private fun post(url: String, body: String): JSONArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JSONArray(connection.inputStream.bufferedReader().readText())
    }

    private fun profile() = Robolectric.buildActivity(UserNameActivity::class.java).setup().get()

    private fun text(v: View) = (v as TextView).text.toString()

    /**
     * Waits until the info text is no longer the initial hint and returns whatever replaced it; if
     * nothing changes within the 10 s default, the hint itself is returned.
     */
    private fun accept(form: UserNameActivity, name: String): String {
        val info = form.findViewById<TextView>(R.id.info)
        form.findViewById<EditText>(R.id.username).setText(name)
        form.findViewById<View>(R.id.accept).performClick()
        idleUntil { text(info) != "Length of the name is between 3 and 20." }
        return text(info)
    }

    /** Registers a new user through the profile screen and returns it. */
    private fun register(name: String): UserNameActivity {
        val form = profile()
        assertEquals("Successfully. You can change your name.", accept(form, name))
        return form
    }

    @Test
    fun nameOfThreeToTwentyCharactersRegistersThenRenames() {
        val form = profile()
        val info = form.findViewById<TextView>(R.id.info)
        // Two and 21 characters are both rejected before any user id is stored.
        for (bad in listOf("ab", "a".repeat(21))) {
            assertEquals("Length of the name must be between 3 and 20.", accept(form, bad))
            assertEquals(Color.rgb(195, 21, 28), info.currentTextColor)
            assertEquals(0, getUserID(app))
        }
        assertEquals("Successfully. You can change your name.", accept(form, "Ana"))
        val id = getUserID(app)
        assertTrue(id > 0)
        assertEquals("Ana", getUserName(app))
        val code = text(form.findViewById(R.id.passcode))
        // The shown code is six characters followed by the user id.
        assertEquals(id.toString(), code.substring(6))

        // With an id already stored, accepting again renames the user instead of creating one.
        // This name is exactly 20 characters, the upper bound: 3 + 1 + 5 + 1 + 5 + 1 + 4.
        assertEquals("Successfully. You can change your name.", accept(form, "Ana Maria Lopez Ruiz"))
        assertEquals(id, getUserID(app))
        val account = post(api + "sync_user.php", "userid=$id&passcode=${code.take(6)}").getJSONObject(0)
        assertEquals("Ana Maria Lopez Ruiz", account.getString("name"))
    }

    @Test
    fun avatarChoiceIsSavedMarkedAndSentToTheServer() {
        val form = register("Pablo")
        val grid = form.findViewById<GridView>(R.id.gridView)
        assertEquals(9, grid.adapter.count)
        // Grid position 4 selects the fifth avatar: it is stored as "avatar 5" and its image name
        // as "avatar_5".
        grid.performItemClick(null, 4, 4)
        idleUntil { text(form.findViewById(R.id.info)) == "Done." }
        assertEquals("avatar 5", getUserAvatar(app))
        assertEquals("avatar_5", getAvatarImage(app))
        // Only the chosen cell shows the selection mark.
        assertEquals(View.VISIBLE, grid.adapter.getView(4, null, grid).findViewById<View>(R.id.userSelected).visibility)
        assertEquals(View.INVISIBLE, grid.adapter.getView(0, null, grid).findViewById<View>(R.id.userSelected).visibility)
        val code = text(form.findViewById(R.id.passcode))
        val account = post(api + "sync_user.php", "userid=${getUserID(app)}&passcode=${code.take(6)}").getJSONObject(0)
        assertEquals("avatar 5", account.getString("avatar"))
    }

    @Test
    fun syncCodeBringsAnotherUsersAccount() {
        register("Lucia")
        val form = profile()
        val passcode = form.findViewById<TextView>(R.id.passcode)
        // The profile fills the passcode asynchronously, so the test waits until it holds more
        // than the six code characters.
        idleUntil { passcode.text.length > 6 }
        assertEquals(getUserID(app).toString(), text(passcode).substring(6))
        val sync = form.findViewById<Button>(R.id.btnSync)

        // ABC123 has no id after the six characters, so it is refused with a dialog before any
        // request is sent.
        passcode.text = "ABC123"
        sync.performClick()
        assertEquals("Incorrect Passcode", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())

        // A real id with a wrong code reaches the server, which answers with "Wrong code.".
        passcode.text = "ZZZZZZ${getUserID(app)}"
        sync.performClick()
        idleUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message)?.text == "Wrong code." }
        assertEquals("Wrong code.", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.message).text.toString())

        // Creates Marta directly, then submits her score and course 12 through the leaderboard
        // call, so the server has a course to send back on sync.
        val other = post(api + "new_user_v4.php", "username=Marta&score=480&avatar=avatar 7").getJSONObject(0)
        val otherId = other.getInt("userid")
        post("https://leaderboard.example/getscores_v5.php", "userid=$otherId&score=480&name=Marta&avatar=avatar 7&vocabcourse=12&page=0")
        passcode.text = other.getString("passcode") + otherId
        sync.performClick()
        // A valid code first asks for confirmation; accepting it replaces the local user's id,
        // name, score, avatar and course with Marta's and updates the name field.
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil(500) { false }
        assertEquals(otherId, getUserID(app))
        assertEquals("Marta", getUserName(app))
        assertEquals(480, getUserScore(app))
        assertEquals("avatar 7", getUserAvatar(app))
        assertEquals(12, getUserVocabCourse(app))
        assertEquals("Marta", text(form.findViewById(R.id.username)))
    }

    private fun leaderboard() = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()

    private fun waitForLoad(board: LeaderboardActivity) =
        idleUntil { board.findViewById<View>(R.id.loading).visibility == View.GONE }

    private fun ranks(board: LeaderboardActivity): List<String> {
        val list = board.findViewById<ListView>(R.id.lstList)
        return (0 until list.adapter.count).map { text(list.adapter.getView(it, null, list).findViewById(R.id.rank)) }
    }

    @Test
    fun leaderboardRanksUsersPagesAndHighlightsTheUser() {
        // enough users for a second page
        repeat(101) { post(api + "new_user_v4.php", "username=Player$it&score=1&avatar=.") }
        register("Diego")
        saveUserScore(app, 1_000_000)
        // The saved score becomes 1000025. Loading the board sends the score and resets the daily
        // score to 0.
        updateUserScore(app, 25)
        val board = leaderboard()
        waitForLoad(board)
        assertEquals("Your rank #1", text(board.findViewById(R.id.myrank)))
        assertEquals(0, getUserDailyScore(app))
        val list = board.findViewById<ListView>(R.id.lstList)
        // One header row plus 100 users per page.
        assertEquals(101, list.adapter.count)
        val header = list.adapter.getView(0, null, list)
        assertEquals(listOf("#", "Name", "Score"), listOf(R.id.rank, R.id.name, R.id.score).map { text(header.findViewById(it)) })
        val mine = list.adapter.getView(1, null, list)
        assertEquals("Diego", text(mine.findViewById(R.id.name)))
        assertEquals("1000025", text(mine.findViewById(R.id.score)))
        // The user's own row has its own solid background color.
        assertEquals(Color.rgb(177, 255, 106), (mine.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.btnYourPage).visibility)

        board.findViewById<View>(R.id.btnNextPage).performClick()
        waitForLoad(board)
        // The second page starts at rank 101.
        assertEquals("101", ranks(board)[1])
        board.findViewById<View>(R.id.btnPreviousPage).performClick()
        waitForLoad(board)
        assertEquals("1", ranks(board)[1])
        // no page below the first
        board.findViewById<View>(R.id.btnPreviousPage).performClick()
        assertEquals(View.GONE, board.findViewById<View>(R.id.loading).visibility)
        board.findViewById<View>(R.id.btnNextPage).performClick()
        waitForLoad(board)
        board.findViewById<View>(R.id.btnTopPage).performClick()
        waitForLoad(board)
        assertEquals("1", ranks(board)[1])
        board.findViewById<View>(R.id.btnNextPage).performClick()
        waitForLoad(board)
        board.findViewById<View>(R.id.btnYourPage).performClick()
        waitForLoad(board)
        // Diego ranks first, so his page is the first page.
        assertEquals("1", ranks(board)[1])
    }

    @Test
    fun unregisteredUserIsAskedForAName() {
        val board = leaderboard()
        waitForLoad(board)
        // With no registered user the board still loads, but shows no rank and asks for a name.
        assertEquals("Me#", text(board.findViewById(R.id.myrank)))
        assertEquals("You must enter a name to join the leaderboard.", text(board.findViewById(R.id.info)))
    }

    private fun server(command: String) {
        // The test fails unless the script exits with 0.
        assertEquals(0, ProcessBuilder("bash", "stubs/server.sh", command).inheritIO().start().waitFor())
    }

    @Test
    fun unreachableServerShowsAnError() {
        // The server is started again in finally, so later tests find it running whatever happens
        // here.
        server("stop")
        try {
            val board = leaderboard()
            waitForLoad(board)
            assertEquals(error, text(board.findViewById(R.id.info)))
            val form = profile()
            // The profile shows the same connection error, and no user id is stored.
            assertEquals(error, accept(form, "Carmen"))
            assertEquals(0, getUserID(app))
        } finally {
            server("start")
        }
    }
}
