/*
 * Lists vocabulary topics read from a bundled text asset, each row showing foreign and English
 * text with an image; tapping a row plays that topic's audio and opens ReviewWordsForm for it.
 * onCreate styles the screen, then initData parses the asset into data, loadData binds that list
 * through DataAdapter, and loadAd adds a banner. getView writes an "id|English" string into each
 * row's tag and rowTapped splits it back apart, so both must keep that format. The back button,
 * relBack and system back all simply finish the activity.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

class TopicsForm : AppCompatActivity(), View.OnClickListener {
    //DECLARATIONS
    private lateinit var lstList: ListView
    private lateinit var adapter: DataAdapter
    private lateinit var data: ArrayList<TopicObject>
    private var adView: AdView? = null
    
    //FONTS
    private lateinit var fontBold: Typeface
    private lateinit var fontNormal: Typeface
    private lateinit var player: MediaPlayer
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.form_topics)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Color.parseColor("#FFFFFF")
        }

        //FONTS
        fontBold = FontCache.get(FontBOLD, applicationContext)
        fontNormal = FontCache.get(FontREGULAR, applicationContext)

        //Set Title Style
        val txtFormTitle = findViewById<TextView>(R.id.form_title)
        txtFormTitle.setTypeface(fontBold)
        lstList = findViewById(R.id.lstList)
        // Adds one blank row after the last topic; it is not backed by any TopicObject, so the
        // adapter's positions never reach it.
        lstList.addFooterView(LayoutInflater.from(this).inflate(R.layout.list_blank, null))
        val cmdBack = findViewById<View>(R.id.backbutton)
        cmdBack.setOnClickListener(this)
        val relBack = findViewById<RelativeLayout>(R.id.relBack)
        relBack.setOnClickListener(this)
        // Order matters: loadData hands the list built by initData to the adapter, so initData
        // must run first.
        initData()
        loadData()
        loadAd()
    }

    /**
     * Each non-empty line not starting with "//" is split on ":" into id, foreign text and English
     * text; for example "3:Comida:Food" gives topicID 3, foreignText "Comida", enText "Food". Any
     * exception, such as a missing asset, fewer than three fields or a non-integer id, is
     * swallowed and leaves the rows parsed before it.
     */
    private fun initData() {
        try {
            // Assigned before the asset is opened so the field is initialized, even if empty, when
            // loadData reads it after a failure here.
            data = ArrayList()
            val path = "data/topics.txt"
            val inputStream = assets.open(path)
            // This local list of lines shadows the field, which is why the add below goes through
            // this.data.
            val data = inputStream.bufferedReader().use { reader ->
                reader.readLines()
            }
            for (strLine in data) {
                if (strLine.isNotEmpty()) {    //Ignore empty lines
                    if (!strLine.trim().startsWith("//")) {
                        val record = strLine.trim().split(":".toRegex()).toTypedArray()
                        val topicID = record[0].trim().toInt()
                        val txtEnglish = record[2].trim()
                        val txtForeign = record[1].trim()
                        val topic = TopicObject(topicID, txtForeign, txtEnglish)
                        this.data.add(topic)
                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    private fun loadData() {
        try {
            adapter = DataAdapter(this, R.layout.row_topics, data)
            lstList.adapter = adapter
        } catch (ex: Exception) {
        }
    }

    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        finish()
    }

    private class ViewHolder {
        lateinit var imgImage: ImageView
        lateinit var txtText1: TextView
        lateinit var txtText2: TextView
        lateinit var relContent: RelativeLayout
    }

    /**
     * The items list is cast to a nullable element list to fit ArrayAdapter<TopicObject?>; getView
     * reads items directly by position.
     */
    private inner class DataAdapter(
        context: Context,
        textViewResourceId: Int,
        private val items: ArrayList<TopicObject>
    ) : ArrayAdapter<TopicObject?>(
        context, textViewResourceId, items as List<TopicObject?>
    ) {
        /**
         * Recycles rows through a ViewHolder stored in the view tag, so findViewById runs only
         * when a row is first inflated. The click listener is attached only then because rowTapped
         * is shared, while relContent's tag is rewritten on every call so a recycled row points at
         * its current topic: topic 3 "Food" gets tag "3|Food" and image name "topic_image_3" at
         * 120 by 120.
         */
        public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                val vi =
                    getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.row_topics, null)
                holder = ViewHolder()
                holder.imgImage = convertView.findViewById(R.id.imgImage)
                holder.txtText1 = convertView.findViewById(R.id.txtText1)
                holder.txtText2 = convertView.findViewById(R.id.txtText2)
                holder.relContent = convertView.findViewById(R.id.relContent)
                holder.relContent.setOnClickListener(rowTapped)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val topic = items[position]
            if (topic != null) {
                holder.relContent.tag =
                    topic.topicID.toString() + "|" + topic.enText   //TAG
                holder.txtText1.setTypeface(fontBold)
                holder.txtText2.setTypeface(fontNormal)
                holder.txtText1.text = topic.foreignText
                holder.txtText2.text = topic.enText
                setImageSrc(
                    this@TopicsForm, holder.imgImage, "topic_image_" +
                            topic.topicID, 120, 120
                )
            }
            // Never null here, since both branches above leave convertView set.
            return convertView!!
        }
    }

    //OTHER EVENTS
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.backbutton || id == R.id.relBack) {
            goBack()
        }
    }

    public override fun onResume() {
        super.onResume()
    }

    public override fun onPause() {
        super.onPause()
    }

    /**
     * adView stays null if loadAd never created it, hence the safe call.
     */
    public override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    //*********
    //* ADS *
    //*********
    private fun loadAd() {
        try {
            //Ad container
            val adContainer = findViewById<LinearLayout>(R.id.adViewContainer)
            adView = AdView(this)
            adView!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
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
            val adSize = getAdSize(this)
            adView!!.setAdSize(adSize)
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        } catch (ex: Exception) {
            if (adView != null) {
                adView!!.visibility = View.GONE
            }
        }
    }
    /**
     * Reads the tag written in getView: the part before "|" is the topic id and the part after is
     * the English title. An English title that itself contained "|" would be cut at that
     * character.
     */
    private val rowTapped = View.OnClickListener { view ->
                               //GET TAG
                               val tag = view.tag.toString().split("|").toTypedArray()
                               val topicID = tag[0].toInt() //0
                               val titleEn = tag[1] //1
                               //PLAY TOPIC AUDIO
                               val key = "topic_" + topicID
                               // A new MediaPlayer is created on each tap and stored in player,
                               // replacing the reference to the previous one.
                               player = MediaPlayer()
                               playVocab(applicationContext, key, player)
                               val intent = Intent(
                                   this@TopicsForm,
                                   ReviewWordsForm::class.java
                               )
                               // With NO_HISTORY the review screen is dropped from the back stack
                               // once the user leaves it.
                               intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                               intent.putExtra("all_words", true)
                               intent.putExtra("topic_id", topicID)
                               intent.putExtra("course_title", titleEn)
                               startActivity(intent)
                           }

    /**
     * One parsed line of the topics asset: numeric id, foreign title and English title.
     */
    class TopicObject(
        var topicID: Int,
        var foreignText: String,
        var enText: String
    )
}
