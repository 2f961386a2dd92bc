/*
 * Shows the vocabulary course map as a list where each row holds two course slots, and colours and
 * marks each slot by comparing its ID with the stored progress value from getUserVocabCourse. The
 * rows are read once into data, which the adapter, findCourseTitle and focusCurrentStep all read,
 * so initData must run before them. An explainer panel slides in naming the lesson after the
 * stored progress. Tapping an unlocked slot, or the panel's continue button, opens ReviewWordsForm
 * with that course's ID and title, while a locked slot shows an info dialog instead. A banner ad
 * is built into its container, and onPause, onResume and onDestroy pass through to it.
 */
package com.norvotia.learnspanishwords

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.daimajia.androidanimations.library.YoYo.AnimatorCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import java.util.Locale

@Suppress("PrivatePropertyName")
class VocabMapForm: AppCompatActivity(), OnClickListener {

	/**
	 * Fetched once when the activity is constructed and reused for the explainer text, the score
	 * and every row's two labels.
	 */
	private val customFontBold: Typeface = FontCache.get(FontBOLD, this)
	/**
	 * Each row carries two course slots with their IDs, titles, images and background type;
	 * lateinit, so any read before initData throws.
	 */
	private lateinit var data: ArrayList<VocabMapRow>
	private lateinit var lstList: ListView
	private var mInterstitialAd: InterstitialAd? = null
	private var adView: AdView? = null
	private lateinit var adapter: DataAdapter
	private lateinit var relExplainer: RelativeLayout
	private lateinit var txtExplain: TextView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.form_vocabmap)
		// statusBarColor is only available from API 21, so older devices keep their default bar
		// colour.
		if(Build.VERSION.SDK_INT >= 21){
			window.statusBarColor = Color.parseColor("#FFFFFF")
		}
		relExplainer = findViewById(R.id.relExplainer)
		txtExplain = findViewById(R.id.txtExplain)
		txtExplain.typeface = customFontBold
		findViewById<TextView>(R.id.form_title).typeface = FontCache.get(FontBOLD, this)
		// The score view is looked up as a plain View and gets the bold font only if it is a
		// TextView.
		findViewById<View>(R.id.score).let { if (it is TextView) {
			it.typeface = customFontBold
		}}

		findViewById<Button>(R.id.btnExplainerContinue).typeface = FontCache.get(FontBOLD, this)

		findViewById<ImageButton>(R.id.backbutton).setOnClickListener(this)
		findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
		findViewById<Button>(R.id.btnExplainerContinue).setOnClickListener(this)
		findViewById<Button>(R.id.btnCloseExplainer).setOnClickListener(this)

		lstList = findViewById(R.id.lstList)

		// Order matters: showExplainer, loadData and focusCurrentStep all read data, so initData
		// must come first.
		initData()
		showExplainer()
		loadData()
		showScore()
		focusCurrentStep()
		loadAd()
	}

	private fun showExplainer() {
		val currentVocabCourse = getUserVocabCourse(this@VocabMapForm)
		// The tag holds the next course ID (progress + 1), which onClick reads back when continue
		// is pressed; with progress 4 the tag is 5.
		findViewById<Button>(R.id.btnExplainerContinue).tag = currentVocabCourse + 1
		// Progress 0 gets a fixed first-lesson text, progress below MAX_VOCAB_COURSE_ID names
		// course progress + 1 (progress 3 names course 4), and anything higher reports completion
		// and hides continue.
		if (currentVocabCourse == 0) {
			txtExplain.text = "Your current lesson is 'Colors'"
		} else if (currentVocabCourse < MAX_VOCAB_COURSE_ID){
			txtExplain.text = "Your current lesson is \"" + findCourseTitle((currentVocabCourse + 1)) + "\"."
		} else {
			txtExplain.text = "You have completed all lessons."
			findViewById<Button>(R.id.btnExplainerContinue).visibility = View.INVISIBLE
		}

		relExplainer.visibility = View.VISIBLE
		// Slides the panel up over 1000 ms; the end callback does nothing, so the panel stays
		// shown until the close button hides it.
		YoYo.with(Techniques.SlideInUp)
				.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
				.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(1000).repeat(0)
				.onEnd(object : AnimatorCallback {
					override fun call(animator: Animator) {
					}
				})
				.playOn(relExplainer)
	}

	/**
	 * Initialize data to be loaded into view.
	 */
	private fun initData() {
		data = readVocabCourse(this@VocabMapForm)
	}

	/**
	 * Load data into view.
	 */
	private fun loadData() {

		// Any exception while building the adapter is swallowed, leaving the list without an
		// adapter.
		try {
			adapter = DataAdapter(this, R.layout.row_vocabmap, data)
			lstList.adapter = adapter
		} catch (_: Exception) {

		}
	}

	/**
	 * Find the title of a chapter - used to display detailed information when a locked chapter is pressed
	 */
	private fun findCourseTitle(cid: Int): String {
		// Linear scan; the first row holding the ID wins, with its left slot checked before its
		// right, and an empty title comes back when no row matches.
		for (i in data.indices) {
			if (data[i].leftID == cid) {
				return data[i].leftText
			} else if (data[i].rightID == cid) {
				return data[i].rightText
			}
		}
		return ""
	}

	/**
	 * Scroll the view to show the current unlocked chapter
	 */
	private fun focusCurrentStep() {
		// Scrolls to the first row holding the stored progress ID itself, not the next course; if
		// no row holds it, the list is not scrolled.
		val vid = getUserVocabCourse(this@VocabMapForm)
		for (i in data.indices) {
			if (data[i].leftID == vid || data[i].rightID == vid) {
				lstList.setSelection(i)
				break
			}
		}
	}


	/**
	 * Initialize interstitial ads.
	 */
	private fun initInterstitialAds() {

		try {
			mInterstitialAd = InterstitialAd(this)

			// Set the ad unit ID and set listeners.
			mInterstitialAd!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
			val adRequest = AdRequest.Builder()
			mInterstitialAd!!.adListener = object : AdListener() {
				override fun onAdLoaded() {}
				override fun onAdClosed() {}
			}

			mInterstitialAd!!.loadAd(adRequest.build())
		} catch (_: NoClassDefFoundError) {

		} catch (_: Exception) {

		}
	}


	/**
	 * Load new ad.
	 */
	private fun loadAd() {

		// Builds the banner in code, adds it to the container, then requests an ad; the listener
		// hides the banner when loading fails.
		try {
			val adContainer = findViewById<LinearLayout>(R.id.adViewContainerMain)
			adView = AdView(this)
			adView!!.adUnitId = "ca-app-pub-0000000000000000/1111111111"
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

			val adRequest = AdRequest.Builder()

			// The ad size has to be set before loadAd, so this comes ahead of the request.
			adView!!.adSize = getAdSize(this)

			adView!!.loadAd(adRequest.build())
		} catch (_: NoClassDefFoundError) {
			// adView may still be null here if constructing it threw, hence the check before
			// hiding it.
			if (adView != null)
				adView!!.visibility = View.GONE
		} catch (_: Exception) {
			if (adView != null)
				adView!!.visibility = View.GONE
		}

	}


	/**
	 * Close the form if back button is pressed
	 */
	private fun goBack() {

		finish()
	}

	override fun onBackPressed() {
		goBack()
	}

	override fun onResume() {
		super.onResume()
		// Runs after onCreate and again whenever the user returns from a review, so score,
		// explainer and row states are recomputed from the latest progress; a failure in any step
		// is swallowed.
		try {
			showScore()
			if (adView != null)
				adView!!.resume()
			showExplainer()
			// Makes the list rebind its rows, and getView reads the progress again for each row.
			adapter.notifyDataSetChanged()
		} catch (_:Exception){

		}
	}

	override fun onPause() {
		adView?.pause()
		super.onPause()
	}

	override fun onDestroy() {
		adView?.destroy()
		super.onDestroy()
	}

	private fun setFormTitle(title: String) {
		findViewById<TextView>(R.id.form_title).text = title.uppercase(Locale.getDefault())
	}

	/**
	 * Data row object
	 */
	class VocabMapRow(var leftID: Int, var rightID : Int,
										var leftText: String, var rightText: String,
										var leftImage: String, var rightImage: String,
										var switchType:Int)

	/**
	 * View holder object to hold row buttons and arrow images
	 */
	@Suppress("PrivatePropertyName")
	private class ViewHolder{
		/**
		 * Filled once per inflated row and stored in the row's tag, so recycled rows skip the
		 * findViewById lookups.
		 */
		lateinit var leftBtn: ImageButton
		lateinit var rightBtn: ImageButton
		lateinit var leftText: TextView
		lateinit var rightText: TextView
		lateinit var leftArrow: ImageView
		lateinit var rightArrow: ImageView
		lateinit var relCurrentLeft: RelativeLayout
		lateinit var relCurrentRight: RelativeLayout
	}

	/**
	 * Data adapter for entire list view.
	 */
	@Suppress("PrivatePropertyName")
	private inner class DataAdapter constructor(context: Context, textViewResourceId: Int,
										   private val items: ArrayList<VocabMapRow>) : ArrayAdapter<VocabMapRow>(context, textViewResourceId, items) {


		/**
		 * Reuses convertView when the list offers one; only new rows are inflated and wired up.
		 */
		override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {

			val holder: ViewHolder

			val v: View
			if (convertView == null) {
				val vi: LayoutInflater = this@VocabMapForm.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
				v = vi.inflate(R.layout.row_vocabmap, null)
				// Initialize holder view with buttons and texts
				holder = ViewHolder()
				holder.leftBtn = v.findViewById(R.id.leftBtn)
				holder.rightBtn = v.findViewById(R.id.rightBtn)
				// Listeners are attached only at inflation; they read the slot's tag, which is
				// rewritten on every bind, so a recycled row opens the course it now shows.
				holder.leftBtn.setOnClickListener(leftButtonTapped)
				holder.rightBtn.setOnClickListener(rightButtonTapped)
				holder.leftText = v.findViewById(R.id.leftText)
				holder.rightText = v.findViewById(R.id.rightText)

				holder.leftText.setOnClickListener(leftButtonTapped)
				holder.rightText.setOnClickListener(rightButtonTapped)

				holder.leftArrow = v.findViewById(R.id.left_arrow)
				holder.rightArrow = v.findViewById(R.id.right_arrow)
				holder.relCurrentLeft = v.findViewById(R.id.relCurrentLeft)
				holder.relCurrentRight = v.findViewById(R.id.relCurrentRight)
				v.tag = holder
			} else {
				// Load the holder back into view
				v = convertView
				holder = v.tag as ViewHolder
			}
			val vocabMapRow: VocabMapRow? = items[position]
			if (vocabMapRow != null) {
				// Load data into view with holder pattern
				val relRowContent = v.findViewById<RelativeLayout?>(R.id.relRowContent)

				// Any switchType other than 1 or 2 sets no background, so the row keeps whatever
				// background it already has.
				when (vocabMapRow.switchType) {
					1 -> relRowContent?.setBackgroundResource(R.drawable.mapbgr1)
					2 -> relRowContent?.setBackgroundResource(R.drawable.mapbgr2)
				}
				holder.leftText.text = vocabMapRow.leftText
				holder.rightText.text = vocabMapRow.rightText
				// The course IDs go into the tags read by leftButtonTapped and rightButtonTapped.
				holder.leftBtn.tag = vocabMapRow.leftID
				holder.rightBtn.tag = vocabMapRow.rightID

				holder.leftText.tag = vocabMapRow.leftID
				holder.rightText.tag = vocabMapRow.rightID

				holder.leftText.typeface = customFontBold
				holder.rightText.typeface = customFontBold

				setImageSrcWithCircle(this@VocabMapForm, holder.leftBtn, vocabMapRow.leftImage, 150, 150)
				setImageSrcWithCircle(this@VocabMapForm, holder.rightBtn, vocabMapRow.rightImage, 150, 150)

				// Every bind resets both labels to grey and hides both markers, so a recycled row
				// never keeps an earlier row's state before progress is applied.
				holder.leftText.setTextColor(Color.parseColor("#d6d5d4"))
				holder.rightText.setTextColor(Color.parseColor("#d6d5d4"))

				holder.relCurrentLeft.visibility = View.INVISIBLE
				holder.relCurrentRight.visibility = View.INVISIBLE
				val currentVocabCourse = getUserVocabCourse(this@VocabMapForm)
				// With progress 4: IDs up to 4 get text_color, ID 5 gets the marker and
				// text_color_bright, and IDs 6 and up stay grey.
				if (vocabMapRow.leftID <= currentVocabCourse) {
					holder.leftText.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_color))
				} else if (vocabMapRow.leftID == currentVocabCourse + 1) {
					holder.relCurrentLeft.visibility = View.VISIBLE
					holder.leftText.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_color_bright))
				}
				if (vocabMapRow.rightID <= currentVocabCourse) {
					holder.rightText.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_color))
				} else if (vocabMapRow.rightID == currentVocabCourse + 1) {
					holder.relCurrentRight.visibility = View.VISIBLE
					holder.rightText.setTextColor(ContextCompat.getColor(applicationContext, R.color.text_color_bright))
				}

				// Hide blank slots ("_") on either the left or right button
				holder.leftBtn.visibility = View.VISIBLE
				// Visibility is reset before the blank-slot check because a recycled view may have
				// been hidden for an earlier row.
				holder.leftText.visibility = View.VISIBLE
				if(vocabMapRow.leftText.equals("_", ignoreCase = true)){
					holder.leftBtn.visibility = View.INVISIBLE
					holder.leftText.visibility = View.INVISIBLE
				}
				holder.rightBtn.visibility = View.VISIBLE
				holder.rightText.visibility = View.VISIBLE
				if(vocabMapRow.rightText.equals("_", ignoreCase = true)){
					holder.rightBtn.visibility = View.INVISIBLE
					holder.rightText.visibility = View.INVISIBLE
				}

				// Display only one arrow if the current progress leads to the next unopened chapter
				holder.leftArrow.visibility = View.INVISIBLE
				// The arrow shows only on the next course and only if its ID is below
				// MAX_VOCAB_COURSE_ID, so the last course gets the marker but no arrow.
				if (vocabMapRow.leftID == currentVocabCourse + 1 && vocabMapRow.leftID < MAX_VOCAB_COURSE_ID) {
					holder.leftArrow.visibility = View.VISIBLE
				}
				holder.rightArrow.visibility = View.INVISIBLE
				if (vocabMapRow.rightID == currentVocabCourse + 1 && vocabMapRow.rightID < MAX_VOCAB_COURSE_ID) {
					holder.rightArrow.visibility = View.VISIBLE
				}
			}
			return v
		}
	}

	/**
	 * Click listener for the left button of a row in the Vocab Map
	 */
	private val leftButtonTapped = object : OnClickListener {
		override fun onClick(view: View) {
			val currentVocabCourse = getUserVocabCourse(this@VocabMapForm)
			// A slot more than one past progress is locked; with progress 4, tapping 6 shows the
			// dialog naming course 5, while tapping 5 or 3 opens the review.
			if (Integer.parseInt(view.tag.toString()) > currentVocabCourse + 1) {

				showInfoDialog(this@VocabMapForm, "Your current lesson is '" + findCourseTitle(currentVocabCourse + 1) + "'.", 125)
			} else {
				val intent = Intent(this@VocabMapForm, ReviewWordsForm::class.java)
				// NO_HISTORY keeps the review screen out of the back stack once the user leaves
				// it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
				intent.putExtra("course_id", Integer.parseInt(view.tag.toString()))
				intent.putExtra("course_title", findCourseTitle(Integer.parseInt(view.tag.toString())))
				intent.putExtra("all_words", false)
				this@VocabMapForm.startActivity(intent)
			}
		}
	}

	/**
	 * Click listener for the right button of a row in the Vocab Map
	 */
	private val rightButtonTapped = object : OnClickListener {
		// Same lock rule and launch extras as the left slot, applied to the right slot's tag.
		override fun onClick(view: View) {
			val currentVocabCourse = getUserVocabCourse(this@VocabMapForm)
			if (Integer.parseInt(view.tag.toString()) > currentVocabCourse + 1) {
				showInfoDialog(this@VocabMapForm, "Your current lesson is '" + findCourseTitle(currentVocabCourse + 1) + "'.", 125)
			} else {
				val intent = Intent(this@VocabMapForm, ReviewWordsForm::class.java)
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
				intent.putExtra("course_id", Integer.parseInt(view.tag.toString()))
				intent.putExtra("course_title", findCourseTitle(Integer.parseInt(view.tag.toString())))
				intent.putExtra("all_words", false)
				this@VocabMapForm.startActivity(intent)
			}
		}
	}

	/**
	 * Update score text
	 */
	private fun showScore(){
		// Called from onCreate and onResume, so points earned in a review appear on return.
		findViewById<TextView>(R.id.score).text = getUserScore(this@VocabMapForm).toString()
	}

	/**
	 * Handle button presses and background tapping
	 */
	override fun onClick(v: View) {
		// The back arrow and the relBack area both just finish the activity.
		when (v.id) {
			R.id.backbutton -> {
				goBack()
			}
			R.id.relBack -> {
				goBack()
			}
			R.id.btnCloseExplainer -> {
				// The panel is hidden only in the end callback, so it stays visible while the 500
				// ms slide-out plays.
				YoYo.with(Techniques.SlideOutDown)
						.pivot(Float.MAX_VALUE, Float.MAX_VALUE)
						.interpolate(AccelerateDecelerateInterpolator()).delay(0).duration(500).repeat(0)
						.onEnd(object : AnimatorCallback {
							override fun call(animator: Animator) {
								relExplainer.visibility = View.INVISIBLE
							}
						})
						.playOn(relExplainer)
			}

			R.id.btnExplainerContinue -> {
				// The tag is progress + 1, so once progress reaches MAX_VOCAB_COURSE_ID the tag
				// exceeds it and nothing launches, even though showExplainer has already hidden
				// the button.
				if (Integer.parseInt(v.tag.toString())<= MAX_VOCAB_COURSE_ID) {
					val intent = Intent(this@VocabMapForm, ReviewWordsForm::class.java)
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
					intent.putExtra("course_id", Integer.parseInt(v.tag.toString()))
					intent.putExtra("course_title", findCourseTitle(Integer.parseInt(v.tag.toString())))
					intent.putExtra("all_words", false)
					this@VocabMapForm.startActivity(intent)
				}
			}
		}
	}
}
