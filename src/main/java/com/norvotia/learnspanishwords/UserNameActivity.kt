/*
 * Lets the user pick a display name and an avatar, registers or updates them on a remote server
 * through Volley POST requests, shows a passcode and can switch the device to another account by
 * that passcode. onCreate wires the views and listeners, prefills the stored name, builds the
 * avatar grid, asks for the passcode when a positive user id is stored, and loads a banner ad.
 * Button taps go through onClick to newUser or syncServerUser, and avatar taps go through
 * chooseAvatar to changeAvatar. newUser and changeAvatar share the top-level processing_new_user
 * flag, so only one of the two requests runs at a time. The passcode label holds the six-character
 * code followed by the user id, which syncServerUser later splits apart again.
 */
package com.norvotia.learnspanishwords

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import org.json.JSONArray
import org.json.JSONException

class UserNameActivity : AppCompatActivity(), View.OnClickListener{

    private lateinit var infoText : TextView
    private lateinit var userName : EditText
    private lateinit var accept : Button
    private lateinit var back : ImageButton
    private lateinit var gridView: GridView
    /**
     * Null until onCreate builds it; grid item clicks, image taps and the sync dialog refresh the
     * grid through it.
     */
    private var gridAdapter : AvatarGridViewAdapter? = null
    /**
     * Holds the six-character passcode followed by the user id, e.g. "abcdef" and 42 give
     * "abcdef42"; onClick and syncServerUser depend on this layout.
     */
    lateinit var txtPasscode : TextView

    /**
     * Created in loadAd and released in onDestroy.
     */
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_username)

        // Setting the status bar colour needs API level 21 or higher.
        if (Build.VERSION.SDK_INT >= 21) {
            window.statusBarColor = Color.parseColor("#FFFFFF")
        }

        infoText = this.findViewById(R.id.info)
        userName = this.findViewById(R.id.username)
        accept = this.findViewById(R.id.accept)
        val font = FontCache.get(FontBOLD, this)
        accept.setTypeface (font)
        back = this.findViewById(R.id.backbutton)
        gridView = this.findViewById(R.id.gridView)
        txtPasscode = this.findViewById(R.id.passcode)
        // Starts empty, so a sync tap is rejected by the length check in onClick until a passcode
        // arrives.
        txtPasscode.setText("")
        val btnSync = this.findViewById<Button>(R.id.btnSync)
        btnSync.setTypeface (font)
        val formTitle = this.findViewById<TextView>(R.id.form_title)
        formTitle.setTypeface (font)

        accept.setOnClickListener(this)
        back.setOnClickListener(this)
        this.findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        this.findViewById<Button>(R.id.btnSync).setOnClickListener(this)
        // A touch on the content area or the grid hides the keyboard; returning false lets the
        // touch go on to normal handling such as scrolling and item clicks.
        this.findViewById<RelativeLayout>(R.id.relContent).setOnTouchListener { v: View, event: MotionEvent ->
            try {
                val inputMgr = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMgr.hideSoftInputFromWindow(v.windowToken, 0)
            } catch (err: Exception) {
            }
            false
        }
        this.gridView.setOnTouchListener { v: View, event: MotionEvent ->
            try {
                val inputMgr = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                inputMgr.hideSoftInputFromWindow(v.windowToken, 0)
            } catch (err: Exception) {
            }
            false
        }

        userName.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(str: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Any edit replaces the info line with the red length hint, which also overwrites an
            // earlier success message.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                infoText.setTextColor(Color.rgb(195, 21, 28))
                infoText.text = "Length of the name is between 3 and 20."
            }

        })

        // A stored name shorter than three characters is not prefilled.
        if (getUserName(this).length >= 3) {
            userName.setText (getUserName(this))
        }
        gridAdapter = AvatarGridViewAdapter (this, R.layout.row_grid_avatar, createAvatarList())
        gridView.setAdapter (gridAdapter)
        // Either this item click or image_tapped on the image itself calls chooseAvatar, then
        // refreshes the grid so the selection mark moves.
        gridView.setOnItemClickListener { parent, v, position, id ->
            chooseAvatar(position)
            gridAdapter?.notifyDataSetChanged()
        }
        // The passcode is requested only for a registered user; with id 0 no request is made and
        // the label stays empty.
        if (getUserID(this) > 0) getServerPasscode()
        loadAd()
    }

    /**
     * Saves the choice locally first, so the grid mark updates even offline; the server is told
     * only when a positive user id is stored, and if another request holds processing_new_user,
     * changeAvatar returns at once while the local choice stays.
     */
    private fun chooseAvatar (position: Int) {
        val item: AvatarItem = gridAdapter!!.getItem(position)!!
        saveUserAvatar(this, item.name)
        if (getUserID(this) > 0) changeAvatar(item.name)
    }

    /**
     * Posts the user id and expects a JSON array whose first object has a "passcode" string.
     * Network errors and unparsable JSON are ignored, and the label keeps its earlier text.
     */
    private fun getServerPasscode () {
        try {
            val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, "https://api.example/" +
                    "elearnspanish/get_passcode.php", Response.Listener { response ->
                try {
                    val jsonObject = JSONArray(response)
                    val passcode = jsonObject.getJSONObject(0).getString("passcode")
                    val userid = getUserID(this@UserNameActivity)
                    // The leading "" makes this string concatenation, e.g. passcode "abcdef" and
                    // user id 42 give "abcdef42".
                    txtPasscode.setText("" + passcode + userid)
                } catch (err: JSONException) {
                }
            }, Response.ErrorListener { }) {
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    params["userid"] = getUserID(this@UserNameActivity).toString()
                    return params
                }
            }
            App.instance!!.addToRequestQueue(
                    stringRequest,
                    "get_passcode")
        } catch (err: java.lang.Exception){}
    }

    /**
     * Disables the sync button and posts the passcode and user id taken from the label. If the
     * first returned object has a positive userid, a dialog asks for confirmation, and Yes
     * replaces the stored id, name, score, avatar and vocabulary course. An empty array shows
     * "Wrong code.".
     */
    private fun syncServerUser () {
        try {
            val btnSync = this.findViewById<Button>(R.id.btnSync)
            // Disabling blocks repeated taps while the request is in flight; each listener path
            // turns the button back on.
            btnSync.setEnabled(false)
            btnSync.setBackgroundResource(R.drawable.button_bgr_disabled)
            val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, "https://api.example/" +
                    "elearnspanish/sync_user.php", Response.Listener { response ->
                try {
                    val jsonArray = JSONArray(response)
                    if (jsonArray.length() > 0) {
                        val jsonObject = jsonArray.getJSONObject(0)
                        // A first object with a userid of zero or less shows no dialog at all.
                        if (jsonObject.getInt("userid") > 0) {
                            val alertDialogBuilder = AlertDialog.Builder(this@UserNameActivity)
                            alertDialogBuilder.setMessage("You'll loose current user information and ranking. Do you want to sync?")
                                    .setCancelable(true)
                                    .setPositiveButton("Yes",
                                            DialogInterface.OnClickListener { dialog, id ->
                                                // Save new user info:
                                                saveUserID(this@UserNameActivity, jsonObject.getInt("userid"))
                                                val userName = jsonObject.getString("name")
                                                saveUserName(this@UserNameActivity, userName)
                                                saveUserScore(this@UserNameActivity, jsonObject.getInt("score"))
                                                val userAvatar = jsonObject.getString("avatar")
                                                saveUserAvatar(this@UserNameActivity, userAvatar)
                                                saveUserVocabCourse(this@UserNameActivity, jsonObject.getInt("vcourse"))

                                                // Update Screen:
                                                this@UserNameActivity.userName.setText(jsonObject.getString("name"))
                                                // Refreshes the grid so the selection mark follows
                                                // the avatar just stored.
                                                gridAdapter?.notifyDataSetChanged()
                                            })
                                    .setNegativeButton("No",
                                            DialogInterface.OnClickListener { dialog, id -> dialog.dismiss() })
                            val alert = alertDialogBuilder.create()
                            alert.show()
                            btnSync.setEnabled(true)
                        }
                    } else {
                        showInfoDialog(this@UserNameActivity, "Wrong code.", 120)
                        btnSync.setEnabled(true)
                    }
                } catch (err: JSONException) {
                    btnSync.setEnabled(true)
                } finally {
                    // The finally block runs after every branch, including a JSON error, so the
                    // button always ends enabled with the green background.
                    btnSync.setEnabled(true)
                    btnSync.setBackgroundResource(R.drawable.button_bgr_green_2)
                }
            }, Response.ErrorListener {
                btnSync.setEnabled(true)
                btnSync.setBackgroundResource(R.drawable.button_bgr_green_2)
            }) {
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // The shown code is the 6-character passcode followed by the user id
                    val shownCode = txtPasscode.text
                    // Runs when Volley builds the request body and reads the label at that moment,
                    // e.g. "abcdef42" gives userid "42" and passcode "abcdef"; onClick only calls
                    // this when the text is longer than six characters, so both parts are
                    // non-empty.
                    params["userid"] = shownCode.subSequence(6, shownCode.length).toString()
                    params["passcode"] = shownCode.subSequence(0, 6).toString()
                    return params
                }
            }
            App.instance!!.addToRequestQueue(stringRequest, "sync_user")
        } catch (err: java.lang.Exception) {
            // Reached when building or queueing the request throws; it restores the button so the
            // user can try again.
            val btnSync = this.findViewById<Button>(R.id.btnSync)
            btnSync.setEnabled(true)
            btnSync.setBackgroundResource(R.drawable.button_bgr_blue)
        }
    }

    /**
     * Registers the name when no user id is stored, or edits it on a second endpoint when one is.
     * A first registration stores the returned id and shows the new passcode. The button
     * background signals the busy state, and every path clears processing_new_user.
     */
    private fun newUser () {
        try {
            // The flag is shared with changeAvatar, so a tap during either request is dropped
            // without any message.
            if (processing_new_user) return;
            processing_new_user = true;
            accept.setBackgroundResource(R.drawable.button_bgr_disabled)

            var url = "https://api.example/elearnspanish/new_user_v4.php"
            if (getUserID(this) > 0) url = "https://api.example/elearnspanish/edituser.php"
            val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, url, Response.Listener { response ->
                try {
                    val jsonObject = JSONArray(response).getJSONObject(0)
                    // Only a first registration takes the returned id and passcode; later edits
                    // keep the existing ones.
                    if (getUserID(this@UserNameActivity) == 0) {
                        saveUserID(this@UserNameActivity, jsonObject.getInt("userid"))
                        txtPasscode.setText(jsonObject.getString("passcode") + getUserID(this@UserNameActivity))
                    }

                    // Save user name:
                    saveUserName(this@UserNameActivity, userName.text.toString().trim())

                    infoText.text = "Successfully. You can change your name."
                    infoText.setTextColor(Color.rgb(65, 174, 101))
                    processing_new_user = false;
                } catch (err: JSONException) {
                    infoText.setTextColor(Color.rgb(195, 21, 28))
                    infoText.text = "Error. Please check your internet connection."
                    processing_new_user = false;
                } finally {
                    // Restores the button after both the success path and a JSON error.
                    accept.setBackgroundResource(R.drawable.button_bgr)
                    processing_new_user = false;
                }
            }, Response.ErrorListener {
                infoText.setTextColor(Color.rgb(195, 21, 28))
                infoText.text = "Error. Please check your internet connection."
                processing_new_user = false;
                accept.setBackgroundResource(R.drawable.button_bgr)
            }) {
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // The user id is sent only for an existing user, which is also what selects
                    // the edit endpoint above.
                    if (getUserID(this@UserNameActivity) > 0) params["userid"] = getUserID(this@UserNameActivity).toString()
                    params["username"] = userName.text.toString().trim()
                    params["score"] = getUserScore(this@UserNameActivity).toString()
                    params["avatar"] = getUserAvatar(this@UserNameActivity)
                    return params
                }
            }

            App.instance!!.addToRequestQueue(stringRequest, "new_user")
        } catch (err: java.lang.Exception) {
            processing_new_user = false;
        }
    }

    /**
     * Sends the chosen avatar name, plus the user id when one is stored, under the same flag and
     * button handling as newUser. On success it shows "Done." and also stores the trimmed name
     * from the text field.
     */
    private fun changeAvatar (avatarName : String) {
        try {
            if (processing_new_user) return;
            processing_new_user = true;
            accept.setBackgroundResource(R.drawable.button_bgr_disabled)

            var url = "https://api.example/elearnspanish/editavatar.php"
            val stringRequest: StringRequest = object : StringRequest(Request.Method.POST, url, Response.Listener { response ->
                try {
                    val jsonObject = JSONArray(response).getJSONObject(0)
                    if (getUserID(this@UserNameActivity) == 0) saveUserID(this@UserNameActivity, jsonObject.getInt("userid"))

                    // Save user name:
                    saveUserName(this@UserNameActivity, userName.text.toString().trim())

                    infoText.text = "Done."
                    infoText.setTextColor(Color.rgb(65, 174, 101))
                    processing_new_user = false;
                } catch (err: JSONException) {
                    infoText.setTextColor(Color.rgb(195, 21, 28))
                    infoText.text = "Error. Please check your internet connection."
                    processing_new_user = false;
                } finally {
                    accept.setBackgroundResource(R.drawable.button_bgr)
                    processing_new_user = false;
                }
            }, Response.ErrorListener {
                infoText.setTextColor(Color.rgb(195, 21, 28))
                infoText.text = "Error. Please check your internet connection."
                processing_new_user = false;
                accept.setBackgroundResource(R.drawable.button_bgr)
            }) {
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    if (getUserID(this@UserNameActivity) > 0) params["userid"] = getUserID(this@UserNameActivity).toString()
                    params["useravatar"] = avatarName
                    return params
                }
            }

            App.instance!!.addToRequestQueue(stringRequest, "change_avatar")
        } catch (err: java.lang.Exception) {
            processing_new_user = false;
        }
    }


    /**
     * Builds the banner in code, adds it to its container and lets the listener show it when an ad
     * loads or hide it when loading fails. NoClassDefFoundError is caught separately because it is
     * an Error and is not caught by the Exception clause.
     */
    private fun loadAd () {
        try {
            val adContainer = this.findViewById<LinearLayout>(R.id.adViewContainer)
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
            val adRequest: AdRequest = AdRequest.Builder().build()
            // The ad size and ad unit id must be set before loadAd is called.
            adView!!.adSize = getAdSize(this)
            adView!!.loadAd(adRequest)
        } catch (err : NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (err: Exception) {
            adView?.visibility = View.GONE
        }
    }

    private fun updateHeaderBar()
    {

    }

    /**
     * An inner class, so it can read the stored avatar and attach image_tapped from the enclosing
     * activity.
     */
    inner class AvatarGridViewAdapter (context: Context, private val layoutResourceId: Int, val data: ArrayList<AvatarItem>) :
            ArrayAdapter<AvatarItem>(context, layoutResourceId, data) {
        override fun getView (position: Int, convertView: View?, parent: ViewGroup): View {
            var vi = convertView
            val holder: ViewHolder
            // Recycling: a holder is created once per inflated row and stored in the tag, then
            // reused when the grid passes the view back.
            if (vi == null) {
                val inflater = (context as Activity).layoutInflater
                vi = inflater.inflate(layoutResourceId, parent, false)
                holder = ViewHolder()
                holder.image = vi!!.findViewById(R.id.image)
                holder.image!!.maxHeight = 100
                holder.image!!.maxWidth = 100
                holder.userSelected = vi.findViewById(R.id.userSelected)
                holder.image!!.setOnClickListener (image_tapped)
                // store the holder with the view.
                vi.tag = holder
            } else
                holder = vi.tag as ViewHolder
            val item = data[position]
            // The position goes into the image tag so image_tapped can find the tapped item.
            holder.image!!.tag = position
            val requestBuilder = GlideApp.with(this@UserNameActivity)
                .load(Uri.parse("file:///android_asset/avatars/" + item.imageName + ".png"))
                .apply((RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)).override(180, 180));
            requestBuilder.into(holder.image!!)
            // Reset first, because a recycled view may still show the mark from another position.
            holder.userSelected?.visibility = View.INVISIBLE
            // A case-insensitive match against the stored avatar marks the current choice.
            if (item.name.equals(getUserAvatar(this@UserNameActivity), true)) holder.userSelected?.visibility = View.VISIBLE
            return vi
        }
    }

    /**
     * Caches a row's image views so getView does not call findViewById again for recycled rows.
     */
    class ViewHolder {
        var image: ImageView? = null
        var userSelected: ImageView? = null
    }

    /**
     * Reads the position from the view tag, selects it just as an item click does, then bounces
     * the tapped image for 200 ms with one repeat.
     */
    private val image_tapped = View.OnClickListener { v ->
        val i = v.tag as Int
        chooseAvatar(i)
        gridAdapter?.notifyDataSetChanged()
        YoYo.with(Techniques.Bounce)
        .pivot(Float.MAX_VALUE,Float.MAX_VALUE)
        .interpolate(AccelerateInterpolator())
        .delay(0).duration(200).repeat(1)
        .onEnd(YoYo.AnimatorCallback { animator -> })
        .playOn(v)
    }

    override fun onResume() {
        super.onResume();
    }

    override fun onDestroy () {
        // Releases the ad view before the activity is torn down.
        adView?.destroy()
        super.onDestroy();
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.accept -> {
                // The trimmed length must be from 3 to 20, e.g. "  ab  " trims to 2 and is
                // rejected.
                if (userName.text.toString().trim().length < 3 || userName.text.toString().trim().length > 20) {
                    infoText.setTextColor(Color.rgb(195, 21, 28))
                    infoText.text = "Length of the name must be between 3 and 20."
                } else {
                    newUser()
                }
            }
            R.id.relBack, R.id.backbutton -> {
                finish()
            }
            R.id.btnSync -> {
                // A length of six or less means no user id follows the six-character code, so
                // there is nothing to sync.
                if ((txtPasscode.text.length <= 6)) showInfoDialog(this, "Incorrect Passcode", 120)
                else syncServerUser()
            }
        }
    }

    /**
     * Back only closes this screen, like the header back button.
     */
    override fun onBackPressed() {
        finish()
    }


}
