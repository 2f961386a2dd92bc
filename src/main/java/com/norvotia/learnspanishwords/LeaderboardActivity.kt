/*
 * Shows a paged leaderboard fetched from a remote endpoint, 100 ranks per page, with a banner ad
 * below it. onCreate sets up views and fonts, then getScores posts the user's stored profile and
 * the current page, and its response listener rebuilds topdata with a header row and hands it to a
 * new ScoreAdapter, which colours rows by rank and highlights the user's own row. The navigation
 * methods set currentPage and myRank before calling getScores, and the buttons stay disabled until
 * that request succeeds, fails to parse or fails on the network. yourRank, taken from each
 * response, controls the "your page" button and the page it jumps to, and the ad view follows the
 * activity's resume, pause and destroy callbacks.
 */
package com.norvotia.learnspanishwords

import android.annotation.SuppressLint
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import org.json.JSONArray
import org.json.JSONException

class LeaderboardActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var txtScore: TextView
    private lateinit var myrankText: TextView
    private lateinit var infoText: TextView
    private lateinit var loading: TextView
    private lateinit var lstList: ListView
    /**
     * Zero-based page index sent as "page". Row rank labels are derived from it as currentPage *
     * 100 + position.
     */
    private var currentPage:Int = 0
    /**
     * Rank from the personal part of the response. It stays 0 until a response carries one, and
     * while it is 0 btnYourPage stays hidden.
     */
    private var yourRank = 0
    /**
     * Only yourPage sets this, so that the next response scrolls the list to the user's row. Every
     * other navigation method clears it.
     */
    private var myRank = false

    private var adView: AdView?  = null

    /**
     * Replaced on each successful response. Index 0 is always the header row, so data rows start
     * at index 1.
     */
    private var topdata = arrayListOf<ScoreData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#FFFFFF")
        }

        txtScore = findViewById(R.id.score)
        infoText = findViewById(R.id.info)
        myrankText = findViewById(R.id.myrank)
        lstList = findViewById(R.id.lstList)
        loading = findViewById(R.id.loading)
        loading.typeface = FontCache[FontBOLD, this]
        // The loading label and a hidden "your page" button are the starting state; the first
        // response hides the label and may reveal the button.
        loading.visibility = View.VISIBLE
        findViewById<Button>(R.id.btnYourPage).visibility = View.INVISIBLE


        // The info line starts collapsed and only opens for an error or the join-the-leaderboard
        // message.
        showInfoText(false)

        findViewById<View>(R.id.backbutton).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnNextPage).setOnClickListener(this)
        findViewById<Button>(R.id.btnPreviousPage).setOnClickListener(this)
        findViewById<Button>(R.id.btnTopPage).setOnClickListener(this)
        findViewById<Button>(R.id.btnYourPage).setOnClickListener(this)

        findViewById<Button>(R.id.btnTopPage).typeface = FontCache[FontSEMIBOLD, this]
        findViewById<Button>(R.id.btnPreviousPage).typeface = FontCache[FontSEMIBOLD, this]
        findViewById<Button>(R.id.btnNextPage).typeface = FontCache[FontSEMIBOLD, this]
        findViewById<Button>(R.id.btnYourPage).typeface = FontCache[FontSEMIBOLD, this]
        findViewById<TextView>(R.id.form_title).typeface = FontCache[FontBOLD, this]
        findViewById<TextView>(R.id.score).typeface = FontCache[FontSEMIBOLD, this]
        infoText.typeface = FontCache[FontSEMIBOLD, this]
        myrankText.typeface = FontCache[FontBOLD, this]
        infoText.text = ""

        // The header score comes from local storage. The first fetch uses the initial currentPage
        // of 0.
        updateHeaderBar()
        getScores()
        loadAd()
    }

    /**
     * Collapses the line by setting its height to 0 rather than changing its visibility, and
     * restores it to 30 converted by toPixels.
     */
    private fun showInfoText(showIt: Boolean)
    {
        val lp: ViewGroup.LayoutParams = infoText.layoutParams
        if (!showIt) {
            lp.height = 0
        }
        else {
            lp.height = toPixels(this, 30)
        }
        infoText.layoutParams = lp
    }

    private fun updateHeaderBar()
    {
        val userScore:Int = getUserScore(this)

        txtScore.text = userScore.toString()
    }

    /**
     * No upper bound is checked here. If the requested page comes back with no rows, the response
     * handler sets currentPage back to 0.
     */
    private fun nextPage()
    {
        try {
            myRank = false
            currentPage +=1
            getScores()
        }
        catch (e: Exception)
        {
        }
    }

    /**
     * At page 0 this sends no request and leaves the list as it is.
     */
    private fun previousPage()
    {
        try {
            myRank = false
            if (currentPage > 0) {
                currentPage -= 1
                getScores()
            }
        }
        catch (e: Exception)
        {
        }
    }

    private fun topPage()
    {
        try {
            myRank = false
            currentPage = 0
            getScores()
        }
        catch (e: Exception)
        {
        }
    }

    private fun yourPage()
    {
        try {
            myRank = true
            // Integer division maps a rank to the page holding it, e.g. rank 250 gives page 2,
            // which lists ranks 201 to 300, and rank 100 gives page 0.
            currentPage = ((yourRank - 1) / 100)
            // Kotlin integer division truncates toward zero, so a yourRank of 0 gives (0 - 1) /
            // 100 = 0, and the top page loads.
            if (currentPage >= 0) {
                getScores()
            }
        }
        catch (e: Exception)
        {
        }
    }



    /**
     * Both the back icon and its surrounding layout close the screen; the four page buttons go to
     * the navigation methods.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.backbutton -> finish()
            R.id.relBack -> finish()
            R.id.btnNextPage -> nextPage()
            R.id.btnPreviousPage ->  previousPage()
            R.id.btnTopPage -> topPage()
            R.id.btnYourPage -> yourPage()
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Called with false when a request starts and with true on every way it can finish. Rank
     * labels are computed from currentPage when the response arrives, so blocking clicks keeps the
     * labels matched to the page that was requested.
     */
    private fun enableNavButtons(mode:Boolean)
    {
        findViewById<Button>(R.id.btnTopPage).isEnabled = mode
        findViewById<Button>(R.id.btnNextPage).isEnabled = mode
        findViewById<Button>(R.id.btnPreviousPage).isEnabled = mode
        findViewById<Button>(R.id.btnYourPage).isEnabled = mode

    }

    /**
     * Posts the form fields from getParams to the endpoint. The response must be a JSON array
     * whose element 0 is the personal array and element 1 is the page's score rows.
     */
    private fun getScores()
    {
        try {
            loading.visibility = View.VISIBLE
            showInfoText(false)
            enableNavButtons(false)

            val url_get_scores = "https://leaderboard.example/getscores_v5.php"
            val strReq = object : StringRequest(Request.Method.POST, url_get_scores,
                    Response.Listener { response ->
                        try {
                            val jsonArray = JSONArray(response)
                            val dataPersonal:JSONArray = jsonArray.getJSONArray(0)
                            val data:JSONArray = jsonArray.getJSONArray(1)
                            // The stored daily score was sent as "addscore". Once a response has
                            // parsed, it is set to 0 so the same amount is not sent again.
                            saveUserDailyScore(this, 0)
                            // If the personal array is empty, yourRank and the rank text keep
                            // their previous values.
                            if (dataPersonal.length() > 0) {
                                yourRank = dataPersonal.getJSONObject(0).getInt("rank")
                                myrankText.text = "Your rank #" + dataPersonal.getJSONObject(0).getInt("rank").toString()
                            }

                            topdata = arrayListOf<ScoreData>()
                            // The header row has userid -1. Its avatar "*" tells the adapter to
                            // show no image, and its rank "#" selects the header colours.
                            topdata.add(ScoreData(-1,"Name","Score","*").apply {   rank = "#" })

                            var userid = 0
                            var name = ""
                            var score = ""
                            var avatar = ""

                            for (i in 0 until data.length()) {

                                val scoreObject = data.getJSONObject(i)

                                userid = scoreObject.getInt("userid")
                                name = scoreObject.getString("name")
                                score = scoreObject.getInt("score").toString()
                                avatar = scoreObject.getString("avatar")

                                // Example: on page 2 the first row (i = 0) is labelled "201" and
                                // the tenth is "210".
                                topdata.add(ScoreData(userid,name,score,avatar).apply {   rank = ((currentPage * 100) + (i+1)).toString() })
                            }

                            // A size of 1 means only the header was added, so the server returned
                            // no rows for this page.
                            if (topdata.size <= 1)
                            {
                                if (currentPage > 0) {
                                    currentPage = 0
                                }
                            }

                            findViewById<Button>(R.id.btnYourPage).visibility = View.INVISIBLE
                            // The button becomes visible once any response has supplied a positive
                            // rank, and it stays visible on later responses.
                            if(yourRank >  0) {
                                findViewById<Button>(R.id.btnYourPage).visibility = View.VISIBLE
                            }

                            // A new adapter is built on each response instead of updating the old
                            // one.
                            val adapter = ScoreAdapter(this@LeaderboardActivity, R.layout.score_row, topdata)
                            lstList.adapter = adapter

                            // This runs after the adapter is set, so setSelection scrolls within
                            // the newly loaded rows.
                            if (myRank) {
                                focusMyRank()
                            }
                            infoText.text = ""

                            // A stored user ID of 0 means the user has not entered a name. The
                            // join message then replaces the rank text set above.
                            if (getUserID(this) == 0)
                            {
                                myrankText.text = "Me#"
                                showInfoText(true)
                                infoText.text = "You must enter a name to join the leaderboard."
                            }

                        } catch (e: JSONException) {
                            // Reached when the body is not the expected JSON or a key is missing.
                            // The finally block still re-enables the buttons.
                            showInfoText(true)
                            infoText.text = "Error. Please check your internet connection."
                            loading.visibility = View.GONE
                        }
                        finally {
                            enableNavButtons(true)
                            loading.visibility = View.GONE
                        }

                    }, Response.ErrorListener {
                // Network or HTTP failure. There is no finally here, so the buttons and the
                // loading label are restored directly.
                showInfoText(true)
                infoText.text = "Error. Please check your internet connection."
                loading.visibility = View.GONE
                enableNavButtons(true)

            }) {
                // Volley reads these fields when it builds the request body, so they carry the
                // stored profile and the currentPage value in effect at that point.
                override fun getParams(): HashMap<String?, String?> {
                    val params = java.util.HashMap<String?, String?>()

                    params["userid"] = getUserID(context = this@LeaderboardActivity).toString()
                    params["score"] = getUserScore(context = this@LeaderboardActivity).toString()
                    params["addscore"] = getUserDailyScore(context = this@LeaderboardActivity).toString()
                    params["name"] = getUserName(context = this@LeaderboardActivity)
                    params["avatar"] = getUserAvatar(context = this@LeaderboardActivity)
                    params["abccourse"] =  getUserABCCourse(context = this@LeaderboardActivity).toString()
                    params["vocabcourse"] = getUserVocabCourse(context = this@LeaderboardActivity).toString()
                    params["preschool"] = getUserVocabCoursePreschool(context = this@LeaderboardActivity).toString()
                    params["page"] = currentPage.toString()

                    return params
                }
            }
            // Adding request to request queue
            App.instance!!.addToRequestQueue(strReq, "get_scores")
        } catch (e: Exception) {
            // Reached if building or queueing the request throws. The UI is restored because no
            // listener will run.
            loading.visibility = View.GONE
            enableNavButtons(true)
        }
    }

    /**
     * Looks up the user's row by user ID and selects the row three places above it, so the user's
     * row appears a little way down the list. Example: index 5 selects 2, and index 2 is clamped
     * to 0. If the user is not on this page, the list is not scrolled.
     */
    private fun focusMyRank()
    {
        var myPosition = 0
        val userID = getUserID(this)
        for (item in topdata)
        {
            if (item.userid == userID) {
                myPosition = topdata.indexOf(item) - 3
                if (myPosition < 0){
                    myPosition = 0
                }
                lstList.setSelection(myPosition)
                break
            }
        }
    }

    /**
     * Adds an AdView to the container and sets a listener that shows it on load and hides it on
     * failure. The size is set before loadAd is called. NoClassDefFoundError is caught separately
     * because it is an Error, not an Exception.
     */
    private fun loadAd() {
        try {

            val adContainer: LinearLayout = findViewById(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.adUnitId = AD_UNIT_ID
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
            adView!!.adSize = getAdSize(this)
            adView!!.loadAd(adRequest)

        } catch (e: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }

    }

    /**
     * adView stays null if loadAd threw before assigning it, hence the null checks here and in
     * onDestroy and onPause.
     */
    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }


    /**
     * One leaderboard row. The score is held as text so the header row can show "Score", and rank
     * is set after construction with apply.
     */
    private class ScoreData {
        var userid: Int
        var name: String
        var score: String
        var avatar: String
        var rank: String? = null

        constructor(Userid: Int, Name: String, Score: String, Avatar: String) {
            userid = Userid
            name = Name
            score = Score
            avatar = Avatar
        }
    }

    /**
     * Binds ScoreData rows to score_row views, reusing convertView when the list supplies one.
     */
    private inner class ScoreAdapter(context: Context, textViewResourceId: Int, private val items:ArrayList<ScoreData>) : ArrayAdapter<ScoreData>(context, textViewResourceId, items)
    {
        @SuppressLint("InflateParams")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v = convertView
            if (v == null) {
                val vi: LayoutInflater = this@LeaderboardActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                v = vi.inflate(R.layout.score_row, null)
            }

            val scoreData = items[position]
            if (scoreData != null) {

                val txtrank: TextView = v!!.findViewById(R.id.rank)
                txtrank.typeface = FontCache[FontSEMIBOLD, this@LeaderboardActivity]
                txtrank.text = scoreData.rank
                // Text auto-sizes between 1 and 20 dip in steps of 1 so long names fit in the row.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtrank, 1, 20, 1, TypedValue.COMPLEX_UNIT_DIP)

                val txtname: TextView = v.findViewById(R.id.name)
                txtname.typeface = FontCache[FontSEMIBOLD, this@LeaderboardActivity]
                txtname.text = scoreData.name
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtname, 1, 20, 1, TypedValue.COMPLEX_UNIT_DIP)

                val txtscore:TextView = v.findViewById(R.id.score)
                txtscore.typeface = FontCache[FontSEMIBOLD, this@LeaderboardActivity]
                txtscore.text = scoreData.score
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(txtscore, 1, 20, 1, TypedValue.COMPLEX_UNIT_DIP)

                val imgAvatar: ImageView = v.findViewById(R.id.avatar)
                // "*" only marks the header row, and resource 0 clears any avatar a recycled view
                // was still showing.
                if (scoreData.avatar == "*") {
                    imgAvatar.setImageResource(0)
                }
                else{


                    // Loads the bundled avatar image through getAvatarAsset, scaled to 80 by 80.
                    // unnamed_user is shown while it loads and if it fails.
                    GlideApp.with(this@LeaderboardActivity)
                            .load(Uri.parse("file:///android_asset/avatars/" + getAvatarAsset(scoreData.avatar) + ".png"))
                            .apply(RequestOptions()
                                    .placeholder(R.drawable.unnamed_user)
                                    .error(R.drawable.unnamed_user)
                                    .override(80,80)
                            )
                            .into(imgAvatar)
                }


                // Colours are reset on every bind because rows are recycled. Without this, a
                // reused view could keep a top-rank or header colour.
                txtrank.setTextColor(Color.parseColor("#e89651"))
                txtname.setTextColor(Color.parseColor("#e89651"))
                txtscore.setTextColor(Color.parseColor("#e89651"))

                // Every row in topdata gets a rank through apply, so the non-null assertion holds.
                // The header, rank 1, and ranks 2 and 3 get their own colours, and all other rows
                // keep the default just set.
                when (scoreData.rank!!) {
                    "#" -> {
                        txtrank.setTextColor(Color.parseColor("#c7c8c9"))
                        txtname.setTextColor(Color.parseColor("#c7c8c9"))
                        txtscore.setTextColor(Color.parseColor("#c7c8c9"))
                    }
                    "1" -> {
                        txtrank.setTextColor(Color.parseColor("#000dff"))
                        txtname.setTextColor(Color.parseColor("#000dff"))
                        txtscore.setTextColor(Color.parseColor("#000dff"))
                    }
                    "2" -> {
                        txtrank.setTextColor(Color.parseColor("#49a0fc"))
                        txtname.setTextColor(Color.parseColor("#49a0fc"))
                        txtscore.setTextColor(Color.parseColor("#49a0fc"))
                    }
                    "3" -> {
                        txtrank.setTextColor(Color.parseColor("#49a0fc"))
                        txtname.setTextColor(Color.parseColor("#49a0fc"))
                        txtscore.setTextColor(Color.parseColor("#49a0fc"))
                    }
                }

                // The background is reset before the check for the same recycling reason, and only
                // the row whose userid matches the stored user ID is highlighted.
                v.setBackgroundColor(Color.rgb(255, 255, 255))
                if (scoreData.userid == getUserID(this@LeaderboardActivity))
                {
                    v.setBackgroundColor(Color.rgb(177, 255, 106))
                }

            }
            return v!!

        }

    }
}
