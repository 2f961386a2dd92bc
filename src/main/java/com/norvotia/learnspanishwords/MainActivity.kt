/*
 * Shows the home screen with the user's avatar, name and score, and opens other screens from its
 * buttons. onCreate inflates the layout, applies cached typefaces to labels and buttons, and
 * registers the activity as the click listener for five buttons. Each onResume calls showProfile,
 * which reads the stored avatar, name and score into the three fields kept from onCreate. onClick
 * maps each button id to the activity it starts.
 */
package com.norvotia.learnspanishwords

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.request.RequestOptions

class MainActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * These three are assigned in onCreate, and showProfile reads them from onResume, which runs
     * after onCreate, so they are set before use.
     */
    private lateinit var btnAvatar: ImageButton
    private lateinit var txtUserName: TextView
    private lateinit var txtScore: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        //Set custom font
        this.txtUserName = findViewById(R.id.txtUserName)
        txtUserName.typeface = FontCache.get(FontBOLD, this)

        this.txtScore = findViewById(R.id.textScore)
        txtScore.typeface = FontCache.get(FontSEMIBOLD, this)

        this.btnAvatar = findViewById(R.id.btnUserInfo)

        val btnRanking: Button = findViewById<Button>(R.id.btnRanking)
        btnRanking.typeface = FontCache.get(FontSEMIBOLD, this)

        val txtVocabCourse1: TextView = findViewById(R.id.txtVocabCourse1)
        txtVocabCourse1.typeface = FontCache.get(FontBOLD, this)

        val txtVocabCourse2: TextView = findViewById(R.id.txtVocabCourse2)
        txtVocabCourse2.typeface = FontCache.get(FontREGULAR, this)

        val txtVocabList1: TextView = findViewById(R.id.txtVocabList1)
        txtVocabList1.typeface = FontCache.get(FontBOLD, this)

        val txtVocabList2: TextView = findViewById(R.id.txtVocabList2)
        txtVocabList2.typeface = FontCache.get(FontREGULAR, this)

        val btnVocabCourse: Button = findViewById<Button>(R.id.btnVocabCourse)
        btnVocabCourse.typeface = FontCache.get(FontBOLD, this)

        val btnVocabList: Button = findViewById<Button>(R.id.btnVocabList)
        btnVocabList.typeface = FontCache.get(FontBOLD, this)

        // btnUserInfo is the same view already held in btnAvatar; all five clicks go to onClick
        // below.
        findViewById<ImageButton>(R.id.btnUserInfo).setOnClickListener(this)
        findViewById<Button>(R.id.btnVocabCourse).setOnClickListener(this)
        findViewById<Button>(R.id.btnVocabList).setOnClickListener(this)
        findViewById<Button>(R.id.btnRanking).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnLeaderboard).setOnClickListener(this)

        app_launched(this)
    }

    private fun showProfile() {
        try {
            val strName: String = getUserAvatar(this)
            val userName: String = getUserName(this)
            val userScore: Int = getUserScore(this)
            // An avatar value of "." or "" gets the placeholder drawable at 150 pixels; ignoreCase
            // has no effect on these values.
            if(strName.equals(".", true) || strName.equals("", true)) {
                //Damos la foto de un perfil desconocido
                GlideApp.with(this)
                    .load(R.drawable.unnamed_user)
                    .apply(RequestOptions.circleCropTransform().override(150, 150))
                    .into(btnAvatar)
            } else {
                val strPath = "file:///android_asset/avatars/" + getAvatarImage(this) + ".png"
                GlideApp.with(this)
                    .load(strPath)
                    .apply(RequestOptions.circleCropTransform().override(180, 180))
                    .into(btnAvatar)
            }
            // A stored name of "." shows the greeting Hola; any other value, including an empty
            // one, is shown as it is.
            if(!userName.equals(".", true))
                this.txtUserName.setText(userName)
            else
                this.txtUserName.setText("Hola")

            this.txtScore.setText(userScore.toString())
        }
        catch (ex: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Calling this here rereads the profile each time the activity returns to the foreground,
        // not only when it is first created.
        showProfile()
    }

    override fun onClick(v: View?) {
        // v is nullable, so a null view or an unlisted id matches no branch and starts nothing.
        when(v?.id) {
            R.id.btnUserInfo -> {
                val intent: Intent = Intent(this, UserNameActivity::class.java)
                startActivity(intent)
            }
            R.id.btnVocabCourse -> {
                val intent: Intent = Intent(this, VocabMapForm::class.java)
                startActivity(intent)
            }
            R.id.btnVocabList -> {
                val intent: Intent = Intent(this, TopicsForm::class.java)
                startActivity(intent)
            }
            // Both ids open the same leaderboard screen.
            R.id.btnRanking, R.id.btnLeaderboard -> {
                val intent: Intent = Intent(this, LeaderboardActivity::class.java)
                startActivity(intent)
            }
        }
    }
}
