/*
 * Shared top-level helpers and constants for the app: server endpoints, ad identifiers, font asset
 * paths and reward values sit beside functions that build an info dialog, convert dp and sp to
 * pixels, and load asset or drawable images through Glide with a common loading placeholder. Other
 * helpers read the course index from assets, play word audio, and run confetti and looping
 * attention animations. Lookup tables tie names to assets: the display names from createAvatarList
 * are the keys getAvatarAsset accepts, and getVocabCourseFile covers course IDs 1 through
 * MAX_VOCAB_COURSE_ID. Most helpers catch exceptions silently, so a failed image, sound or effect
 * leaves the UI unchanged instead of crashing.
 */
package com.norvotia.learnspanishwords

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdSize
import java.util.Locale
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

const val AD_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX"
const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
const val CHANGE_USER_AVATAR_URL = "https://app-server.example/elearnspanish/editavatar.php"
const val CHANGE_USER_NAME_URL = "https://app-server.example/elearnspanish/edituser.php"
const val ContentBgrColor = "#FFFFFF"
const val DICTIONARY_BASE_URL = "https://app-server.example/americanenglish/getenword_v2.php"
/**
 * Asset-relative font paths; showInfoDialog below loads its fonts from its own literal paths
 * rather than from these.
 */
const val FontBOLD = "fonts/Manrope-Bold.ttf"
const val FontLIGHT = "fonts/Manrope-Light.ttf"
const val FontMEDIUM = "fonts/Manrope-Medium.ttf"
const val FontREGULAR = "fonts/Manrope-Regular.ttf"
const val FontSEMIBOLD = "fonts/Manrope-SemiBold.ttf"
const val GAME_REWARD = 2
const val GET_DAILY_SCORES_URL = "https://app-server.example/elearnspanish/get_daily_scores.php"
const val GET_INFO_URL = "https://app-server.example/elearnspanish/getinfo.php"
const val GET_PASSCODE_URL = "https://app-server.example/elearnspanish/get_passcode.php"
const val GET_SCORES_URL = "https://app-server.example/elearnspanish/getscores_v5.php"
const val GET_YESTERDAY_SCORES_URL = "https://app-server.example/elearnspanish/get_yesterday_scores.php"
const val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
/**
 * Highest course ID that getVocabCourseFile maps to a file; IDs above it fall through to its else
 * branch.
 */
const val MAX_VOCAB_COURSE_ID = 71
const val NEW_USER_URL = "https://app-server.example/elearnspanish/new_user_v4.php"
const val STAGE_1_REWARD = 30
const val STAGE_2_REWARD = 40
const val STAGE_3_REWARD = 50
const val SYNC_USER_URL = "https://app-server.example/elearnspanish/sync_user.php"
const val USER_DATA_NAME = "learn_spanish_words_data"
var processing_new_user = false
/**
 * Builds, shows and returns a one-button message dialog; the caller gets the already visible
 * dialog and can dismiss it or attach listeners. The dialog's height is fixed from
 * messageHeightInDp rather than measured from the text, so a long message needs a larger value.
 */
fun showInfoDialog(context: Context, message: String, messageHeightInDp : Int): Dialog {
    val dialog = Dialog(context, R.style.CustomDialog)
    dialog.setContentView(R.layout.custom_info_dialog)
    val msg_textview = dialog.findViewById<TextView>(R.id.message)

    val fontRegular = FontCache.get("fonts/Dosis-Regular.ttf", context)
    msg_textview.setTypeface(fontRegular)
    msg_textview.setText(message)

    val btnYES = dialog.findViewById<TextView>(R.id.btnYES)

    val fontBold = FontCache.get("fonts/Dosis-Bold.ttf", context)
    btnYES.setTypeface(fontBold)

    val dialogLayout = dialog.findViewById<RelativeLayout>(R.id.relDialog)

    // Converted to pixels so the same height looks alike across screen densities.
    dialogLayout.layoutParams.height = toPixels(context, messageHeightInDp)


    // Clears the window's own background so only the custom layout's background is drawn.
    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

    // The single button only dismisses the dialog; any follow-up action must be hooked by the
    // caller on the returned dialog.
    btnYES.setOnClickListener(View.OnClickListener {
        dialog.dismiss()
    })
    dialog.show()
    return dialog
}

/**
 * Scales by display density and truncates; for example 100 dp at density 2.75 gives 275 px, and 15
 * dp at 2.75 gives 41.25, truncated to 41.
 */
fun toPixels(context: Context, pDP : Int): Int{
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pDP.toFloat(), context.getResources().getDisplayMetrics()).toInt()
}
/**
 * Returns the nine avatars in order; each display name is a key that getAvatarAsset maps back to
 * the same asset name stored here.
 */
fun createAvatarList(): ArrayList<AvatarItem> {
    var results: ArrayList<AvatarItem> = ArrayList()
    results.add(AvatarItem("avatar 1", "avatar_1"))
    results.add(AvatarItem("avatar 2", "avatar_2"))
    results.add(AvatarItem("avatar 3", "avatar_3"))
    results.add(AvatarItem("avatar 4", "avatar_4"))
    results.add(AvatarItem("avatar 5", "avatar_5"))
    results.add(AvatarItem("avatar 6", "avatar_6"))
    results.add(AvatarItem("avatar 7", "avatar_7"))
    results.add(AvatarItem("avatar 8", "avatar_8"))
    results.add(AvatarItem("avatar 9", "avatar_9"))

    return results
}

/**
 * Computes the anchored adaptive banner size for the screen's current width, which the ads API
 * expects in dp, not pixels.
 */
fun getAdSize(activity: Activity): AdSize {
    val manager = activity.getWindowManager()
    val display = manager.getDefaultDisplay()

    val outMetrics = DisplayMetrics()
    display.getMetrics(outMetrics)

    val density = outMetrics.density

    // Pixel width divided by density gives dp; for example 1080 px at density 2.75 gives 392 dp
    // after truncation.
    val adWidth = (outMetrics.widthPixels / density).toInt()
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
}
/**
 * Loads assets/images/<imageName>.png into the view, showing the loading drawable while pending
 * and also if the load fails.
 */
fun setImageSrc(context: Context, imageView: ImageView?, imageName: String) {
    try {
        val uri = Uri.parse("file:///android_asset/images/$imageName.png")
        val requestOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)
        // A null imageView makes the !! throw, which the catch swallows, so the call does nothing;
        // asynchronous load failures go to the error drawable instead.
        GlideApp.with(context).load(uri).apply(requestOptions).into(imageView!!)
    } catch (e: Exception) {
        // loading errors are ignored
    }
}
/**
 * Same as the three-argument version, but decodes the image at width by height pixels instead of
 * the view's size.
 */
fun setImageSrc(context: Context, imageView: ImageView?, imageName: String, width: Int, height: Int) {
    try {
        val uri = Uri.parse("file:///android_asset/images/$imageName.png")
        val requestOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(width, height)
        GlideApp.with(context).load(uri).apply(requestOptions).into(imageView!!)
    } catch (e: Exception) {
        // loading errors are ignored
    }
}
/**
 * ImageButton counterpart of the sized asset loader above.
 */
fun setImageSrc(context: Context, imageButton: ImageButton?, imageName: String, width: Int, height: Int) {
    try {
        val uri = Uri.parse("file:///android_asset/images/$imageName.png")
        val requestOptions = RequestOptions()
            .placeholder(R.drawable.loading)
            .error(R.drawable.loading)
            .override(width, height)
        GlideApp.with(context).load(uri).apply(requestOptions).into(imageButton!!)
    } catch (e: Exception) {
        // loading errors are ignored
    }
}
/**
 * Crops the asset image to a circle before scaling it to width by height.
 */
fun setImageSrcWithCircle(context: Context, imageButton: ImageButton?, imageName: String, width: Int, height: Int) {
    try {
        val uri = Uri.parse("file:///android_asset/images/$imageName.png")
        val requestOptions = RequestOptions.circleCropTransform()
            .placeholder(R.drawable.loading)
            .error(R.drawable.loading)
            .override(width, height)

        GlideApp.with(context).load(uri).apply(requestOptions).into(imageButton!!)
    } catch (e: Exception) {
        // loading errors are ignored
    }
}
/**
 * Loads an Android drawable resource by ID rather than an asset file, with the same placeholder
 * and silent failure.
 */
fun setImageSrcFromDrawable(context: Context, imageView: ImageView?, imageResID : Int) {
    try {
        val requestOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)
        GlideApp.with(context).load(imageResID).apply(requestOptions).into(imageView!!)
    } catch (e: Exception) {
        // loading errors are ignored
    }
}
fun setImageSrcFromDrawable(context: Context, imageView: ImageView?, imageResID : Int, width: Int, height: Int) {
    try {
        val requestOptions = RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading).override(width, height)
        GlideApp.with(context).load(imageResID).apply(requestOptions).into(imageView!!)
    } catch (e: Exception) {
        // loading errors are ignored
    }
}
/**
 * Resizes only when both dimensions are positive; otherwise Glide sizes the image from the button
 * itself.
 */
fun setImageSrcFromDrawable(context: Context, btn: ImageButton?, imageResID : Int, width: Int, height: Int) {
    try {
        // For example width 64 and height 0 skips the override and takes the unsized branch.
        if (width > 0 && height > 0) {
            val requestOptions =
                RequestOptions().placeholder(R.drawable.loading).error(R.drawable.loading)
                    .override(width, height)
            GlideApp.with(context).load(imageResID).apply(requestOptions).into(btn!!)
        }
        else
        {
            val requestOptions =
                RequestOptions().placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
            GlideApp.with(context).load(imageResID).apply(requestOptions).into(btn!!)
        }
    } catch (e: Exception) {
        // loading errors are ignored
    }
}
/**
 * A Button's background is not a Glide target, so the drawable is fetched with submit at width by
 * height and applied by hand once ready. Load failures leave the background unchanged.
 */
fun setImageOnButton(context: Context, btn: Button, imageResourceID : Int, width: Int, height: Int){
    GlideApp.with(context).asDrawable().load(imageResourceID).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    // The callback may arrive off the main thread, so the background is set
                    // through post on the button's thread.
                    btn.post { btn.background = resource }
                    // Returning false lets Glide finish its normal handling of the loaded
                    // resource.
                    return false
                }
            }).submit(width, height)

}
/**
 * Parses the course index asset into map rows; useLines closes the reader when done. Lines with
 * too few fields or non-numeric first fields throw, and nothing here catches that.
 */
fun readVocabCourse(context: Context) : ArrayList<VocabMapForm.VocabMapRow>{
    var result: ArrayList<VocabMapForm.VocabMapRow> = ArrayList<VocabMapForm.VocabMapRow>()
    var isWhiteColor : Boolean = true
    val inputStream = context.assets!!.open("data/vocab_course/_courses.txt")
    inputStream.bufferedReader().useLines { lines: Sequence<String> ->
        lines.forEach {
            if (it.isNotEmpty()) {
                // Lines starting with // after trimming are comments and are skipped without
                // affecting the row colours.
                if (!it.trim().startsWith("//")) {
                    var data = it.trim().split("|")
                    // Six pipe-separated fields: the first two are parsed as integers and the
                    // remaining four are passed as strings; the last argument is the colour flag,
                    // 1 or 2.
                    result.add(VocabMapForm.VocabMapRow(data[0].toInt(), data[1].toInt(), data[2], data[3], data[4], data[5], if(isWhiteColor) 1 else 2))
                    // Toggled only after a data row, so rows alternate 1, 2, 1 even with comment
                    // or blank lines between them.
                    isWhiteColor = !isWhiteColor
                }
            }
        }

    }

    return result
}
/**
 * Plays audios/<name>.mp3 from assets on the given player, which is released when playback
 * completes, so each call needs a fresh MediaPlayer.
 */
fun playVocab(context: Context, fileName: String, player: MediaPlayer){
    try {
        // The name is lowercased first, so "Rojo" opens audios/rojo.mp3; openFd requires the asset
        // to be stored uncompressed in the package.
        val assetFileDescriptor = context.assets.openFd("audios/" + fileName.lowercase(Locale.getDefault())  + ".mp3")
        val startOffset: Long = assetFileDescriptor.startOffset
        val length: Long = assetFileDescriptor.length
        // Offset and length are read before use closes the descriptor because the asset is a slice
        // of the package file, not a file on its own.
        assetFileDescriptor.use { player.setDataSource(it.fileDescriptor, startOffset, length) }
        player.prepareAsync()
        // Releasing on completion means the player cannot be reused or restarted afterwards.
        player.setOnCompletionListener(MediaPlayer.OnCompletionListener {
            it.release()
        });
        // prepareAsync returns immediately; playback starts only when this prepared callback runs.
        player.setOnPreparedListener(MediaPlayer.OnPreparedListener {
            it.start()
        });
    }
    catch (e: Exception) {
        // Any failure is printed and swallowed, so a missing sound is silent.
        System.out.print("========="+e.message)
    }
}
/**
 * Streams confetti from a strip above the top edge for 3000 ms at 200 particles per second, each
 * living up to 4000 ms and fading out.
 */
fun playKonfetti(konfettiView: KonfettiView){
    try {
        konfettiView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.BLUE, Color.CYAN)
            .setDirection(0.0, 359.0)
            .setSpeed(6f, 8f)
            .setFadeOutEnabled(true)
            .setTimeToLive(4000L)
            .addShapes(Shape.Circle, Shape.Square)
            .addSizes(Size(12))
            .setPosition(-50f, konfettiView.width + 50f, -50f, -50f)
            .streamFor(200, 3000L)
    }
    catch (ex : Exception){

    }
}
/**
 * Shorter variant: 100 particles per second for 1200 ms, each living up to 2000 ms.
 */
fun playShortKonfetti(konfettiView: KonfettiView){
    try {
        konfettiView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.BLUE, Color.CYAN)
            .setDirection(0.0, 359.0)
            .setSpeed(6f, 8f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000L)
            .addShapes(Shape.Circle, Shape.Square)
            .addSizes(Size(12))
            .setPosition(-50f, konfettiView.width + 50f, -50f, -50f)
            .streamFor(100, 1200L)
    }
    catch (ex : Exception){

    }
}
/**
 * Fires one burst of amount square pieces centred on posCenterOf, with speed, lifetime and size
 * supplied by the caller.
 */
fun burstKonfettiCustom(context: Context, konfettiView: KonfettiView, posCenterOf: View, speedFrom: Float, speedTo: Float, timeToLive: Long, size: Int, amount: Int) {
    try {
        // Both views' screen positions are read so the centre can be translated into the confetti
        // view's own coordinates.
        val defaultX = getLocation(konfettiView)[0] * 1f
        val defaultY = getLocation(konfettiView)[1] * 1f
        val x = getLocation(posCenterOf)[0] * 1f
        val y = getLocation(posCenterOf)[1] * 1f
        konfettiView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN)
            .setDirection(0.0, 359.0)
            .setSpeed(speedFrom, speedTo)
            .setFadeOutEnabled(true)
            .setTimeToLive(timeToLive)
            .addShapes(Shape.Square)
            .addSizes(Size(size))
            .setPosition(x - defaultX + posCenterOf.width / 2, y - defaultY + posCenterOf.height / 2)
            .burst(amount)
    } catch (ex: Exception) {

    }
}
/**
 * Bursts 100 short-lived pieces (500 ms) of two sizes from the centre of posCenterOf, using the
 * same coordinate translation as burstKonfettiCustom.
 */
fun burstKonfetti(context: Context, konfettiView: KonfettiView, posCenterOf: View){
    try {
        val defaultX = getLocation(konfettiView)[0]*1f
        val defaultY = getLocation(konfettiView)[1]*1f
        val x = getLocation(posCenterOf)[0]*1f
        val y = getLocation(posCenterOf)[1]*1f
        konfettiView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN)
            .setDirection(0.0, 359.0)
            .setSpeed(4f, 8f)
            .setFadeOutEnabled(true)
            .setTimeToLive(500L)
            .addShapes(Shape.Square)
            .addSizes(Size(12), Size(16, 6f))
            .setPosition(x - defaultX + posCenterOf.width/2, y - defaultY+ posCenterOf.height/2)
            .burst(100)
    }
    catch (ex : Exception){

    }
}
/**
 * Same burst as burstKonfetti but with white and red added to the colours and a 2000 ms lifetime.
 */
fun burstKonfetti2(context: Context, konfettiView: KonfettiView, posCenterOf: View){
    try {
        val defaultX = getLocation(konfettiView)[0]*1f
        val defaultY = getLocation(konfettiView)[1]*1f
        val x = getLocation(posCenterOf)[0]*1f
        val y = getLocation(posCenterOf)[1]*1f
        konfettiView.build()
            .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.WHITE, Color.RED)
            .setDirection(0.0, 359.0)
            .setSpeed(4f, 8f)
            .setFadeOutEnabled(true)
            .setTimeToLive(2000L)
            .addShapes(Shape.Square)
            .addSizes(Size(12), Size(16, 6f))
            .setPosition(x - defaultX + posCenterOf.width/2, y - defaultY+ posCenterOf.height/2)
            .burst(100)
    }
    catch (ex : Exception){

    }
}
/**
 * Returns the view's top-left corner in screen coordinates as [x, y]; a view not yet laid out may
 * report zeros.
 */
fun getLocation(view:View):IntArray {
    val positions = IntArray(2)
    view.getLocationOnScreen(positions)
    return positions
}

/**
 * Plays a 600 ms tada shake after a 1000 ms delay; the end listener restarts the same animator, so
 * it keeps replaying rather than running once.
 */
fun makeTadaEffect(view: View) {
    try{
        YoYo.with(Techniques.Tada)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(1000)
            .duration(600)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // Restarting here makes repeat(0) no limit; failures from restarting are
                // swallowed.
                override fun onAnimationEnd(animation: Animator) {
                    try {
                        animation.start()
                    } catch (ex: Exception) {
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
            .playOn(view)
    }
    catch (ex : Exception){

    }

}
/**
 * Bounce counterpart of makeTadaEffect: 400 ms runs after a 2000 ms delay, restarted from the end
 * listener in the same way.
 */
fun makeBounceEffect(view: View) {
    try{
        YoYo.with(Techniques.Bounce)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(2000)
            .duration(400)
            .repeat(0)
            .withListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    try {
                        animation.start()
                    } catch (ex: Exception) {
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }

            })
            .playOn(view)
    }
    catch (ex : Exception){

    }
}
/**
 * Unlike dp, sp also follows the user's font-size setting; 16 sp with a scaled density of 3 gives
 * 48 px, truncated to an integer.
 */
fun convertSpToPixels(sp: Float, context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()).toInt()
}
/**
 * Same conversion as toPixels but takes a float, so fractional dp values are scaled before
 * truncation.
 */
fun convertDpToPixels(dp: Float, context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()).toInt()
}
/**
 * Inverse of createAvatarList's naming: "avatar 3" gives "avatar_3"; any other name, including
 * different spacing or case, returns an empty string.
 */
fun getAvatarAsset(avatarName : String): String{
    return when (avatarName){
        "avatar 1" -> "avatar_1"
        "avatar 2" -> "avatar_2"
        "avatar 3" -> "avatar_3"
        "avatar 4" -> "avatar_4"
        "avatar 5" -> "avatar_5"
        "avatar 6" -> "avatar_6"
        "avatar 7" -> "avatar_7"
        "avatar 8" -> "avatar_8"
        "avatar 9" -> "avatar_9"
        else -> ""
    }
}
/**
 * Maps the avatar name returned by getUserAvatar to its image asset name through getAvatarAsset.
 */
fun getAvatarImage(context : Context) : String{
    return getAvatarAsset(getUserAvatar(context))
}
/**
 * Maps a course ID to its word-list file name under the course data; IDs 1 through 71 each have a
 * file, and zero, negatives or anything above MAX_VOCAB_COURSE_ID return an empty string.
 */
fun getVocabCourseFile(courseID : Int): String{
    return when (courseID){
        1 -> "colors.txt"
        2 -> "daysofweek.txt"
        3 -> "months.txt"
        4 -> "shapes.txt"
        5 -> "fruits_1.txt"
        6 -> "fruits_2.txt"
        7 -> "fruits_3.txt"
        8 -> "numbers_1.txt"
        9 -> "numbers_2.txt"
        10 -> "family_1.txt"
        11 -> "family_2.txt"
        12 -> "family_3.txt"
        13 -> "family_4.txt"
        14 -> "family_5.txt"
        15 -> "feelings_1.txt"
        16 -> "feelings_2.txt"
        17 -> "feelings_3.txt"
        18 -> "animals_1.txt"
        19 -> "animals_2.txt"
        20 -> "animals_3.txt"
        21 -> "animals_4.txt"
        22 -> "animals_5.txt"
        23 -> "shopping_1.txt"
        24 -> "shopping_2.txt"
        25 -> "shopping_3.txt"
        26 -> "sports_1.txt"
        27 -> "sports_2.txt"
        28 -> "sports_3.txt"
        29 -> "sports_4.txt"
        30 -> "home_1.txt"
        31 -> "home_2.txt"
        32 -> "home_3.txt"
        33 -> "home_4.txt"
        34 -> "home_5.txt"
        35 -> "beverages_1.txt"
        36 -> "beverages_2.txt"
        37 -> "beverages_3.txt"
        38 -> "education_1.txt"
        39 -> "education_2.txt"
        40 -> "education_3.txt"
        41 -> "education_4.txt"
        42 -> "food_1.txt"
        43 -> "food_2.txt"
        44 -> "food_3.txt"
        45 -> "food_4.txt"
        46 -> "food_5.txt"
        47 -> "weather_1.txt"
        48 -> "weather_2.txt"
        49 -> "weather_3.txt"
        50 -> "city_1.txt"
        51 -> "city_2.txt"
        52 -> "city_3.txt"
        53 -> "city_4.txt"
        54 -> "city_5.txt"
        55 -> "plants_1.txt"
        56 -> "plants_2.txt"
        57 -> "plants_3.txt"
        58 -> "nature_1.txt"
        59 -> "nature_2.txt"
        60 -> "nature_3.txt"
        61 -> "nature_4.txt"
        62 -> "office_1.txt"
        63 -> "office_2.txt"
        64 -> "office_3.txt"
        65 -> "professions_1.txt"
        66 -> "professions_2.txt"
        67 -> "professions_3.txt"
        68 -> "professions_4.txt"
        69 -> "music_1.txt"
        70 -> "music_2.txt"
        71 -> "music_3.txt"
        else -> ""
    }
}
