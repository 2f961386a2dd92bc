/*
 * Persists per-user values as named entries in one private SharedPreferences file, which every
 * function opens afresh through USER_DATA_NAME. Each value has a getter that returns a fixed
 * fallback when its key is absent, and a saver that writes the key through an editor and commit.
 * The update functions read the current value, add a delta and save the sum. updateUserScore also
 * forwards its delta to the daily score, so both totals move together. No setup order is needed: a
 * getter called before its saver simply yields the fallback.
 */
package com.norvotia.learnspanishwords

import android.content.Context

/**
 * Returns the stored score, or 0 when the key has never been written. The contains check and the
 * getInt default both yield 0, so a missing key and a stored 0 read the same.
 */
fun getUserScore(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_score"))
        sharedPref.getInt("learn_spanish_words_data_score", 0)
    else 0
}

/**
 * commit writes synchronously on the calling thread, so a getter called right after sees the new
 * value. Its Boolean result is ignored here.
 */
fun saveUserScore(context: Context, score: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_score", score)
    editor.commit()
}

/**
 * Adds the delta to both the total and the daily score without clamping, so a negative value can
 * push either below zero. Example: a total of 40, a daily score of 5 and a value of 10 give a
 * total of 50 and a daily score of 15.
 */
fun updateUserScore(context: Context, value: Int) {
    val score =  getUserScore(context) + value
    saveUserScore(context, score)
    updateUserDailyScore(context, value)
}

/**
 * Returns "." when no name has been saved. The !! relies on contains having found the key, so the
 * getString default is not reached on that branch.
 */
fun getUserName(context: Context): String {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_user_name"))
        sharedPref.getString("learn_spanish_words_data_user_name", ".")!!
    else "."
}
fun saveUserName(context: Context, userName: String) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putString("learn_spanish_words_data_user_name", userName)
    editor.commit()
}

/**
 * Same pattern as getUserName: "." stands for no saved avatar.
 */
fun getUserAvatar(context: Context): String {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_user_avatar"))
        sharedPref.getString("learn_spanish_words_data_user_avatar", ".")!!
    else "."
}
fun saveUserAvatar(context: Context, userAvatar: String) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putString("learn_spanish_words_data_user_avatar", userAvatar)
    editor.commit()
}

/**
 * An ID of 0 is returned both when none was saved and when 0 was saved.
 */
fun getUserID(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_user_id"))
        sharedPref.getInt("learn_spanish_words_data_user_id", 0)
    else 0
}
fun saveUserID(context: Context, userID: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_user_id", userID)
    editor.commit()
}

/**
 * The course getters and savers below share one shape. Each key holds a single Int that defaults
 * to 0 and is overwritten whole on save, with no range check.
 */
fun getUserABCCourse(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_abc_course"))
        sharedPref.getInt("learn_spanish_words_data_abc_course", 0)
    else 0
}
fun saveUserABCCourse(context: Context, value: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_abc_course", value)
    editor.commit()
}

fun getUserVocabCourse(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_vocab_course"))
        sharedPref.getInt("learn_spanish_words_data_vocab_course", 0)
    else 0
}
fun saveUserVocabCourse(context: Context, value: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_vocab_course", value)
    editor.commit()
}

fun getUserVocabCourseScene(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_vocab_course_scene"))
        sharedPref.getInt("learn_spanish_words_data_vocab_course_scene", 0)
    else 0
}
fun saveUserVocabCourseScene(context: Context, value: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_vocab_course_scene", value)
    editor.commit()
}

fun getUserVocabCoursePreschool(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_vocab_course_pre"))
        sharedPref.getInt("learn_spanish_words_data_vocab_course_pre", 0)
    else 0
}
fun saveUserVocabCoursePreschool(context: Context, value: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_vocab_course_pre", value)
    editor.commit()
}

fun getUserVocabCourseScenePreschool(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_vocab_course_scene_pre"))
        sharedPref.getInt("learn_spanish_words_data_vocab_course_scene_pre", 0)
    else 0
}
fun saveUserVocabCourseScenePreschool(context: Context, value: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_vocab_course_scene_pre", value)
    editor.commit()
}

fun getUserExpressionCourse(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_expression_course"))
        sharedPref.getInt("learn_spanish_words_data_expression_course", 0)
    else 0
}
fun saveUserExpressionCourse(context: Context, value: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_expression_course", value)
    editor.commit()
}

fun getUserGifts(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_gifts"))
        sharedPref.getInt("learn_spanish_words_data_gifts", 0)
    else 0
}
fun saveUserGifts(context: Context, value: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_gifts", value)
    editor.commit()
}
/**
 * Adds the delta and floors the result at 0 before saving. Example: 3 stored gifts and a value of
 * -5 give -2, so 0 is saved; a value of 4 would give 7.
 */
fun updateUserGifts(context: Context, value: Int) {
    val points = getUserGifts(context) + value
    saveUserGifts(context, if (points < 0) 0 else points)
}

/**
 * Unlike the other counters, this one defaults to -1, so a caller can tell no saved progress apart
 * from a saved index of 0.
 */
fun getWordGameProgress(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_word_game"))
        sharedPref.getInt("learn_spanish_words_data_word_game", -1)
    else -1
}
/**
 * Stores any Int, including -1, which getWordGameProgress then cannot tell apart from no saved
 * progress.
 */
fun saveWordGameProgress(context: Context, index: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_word_game", index)
    editor.commit()
}

/**
 * Defaults to 0, so an absent key reads like saved progress of 0.
 */
fun getCountryQuizProgress(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_country_quiz"))
        sharedPref.getInt("learn_spanish_words_data_country_quiz", 0)
    else 0
}
fun saveCountryQuizProgress(context: Context, progress: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_country_quiz", progress)
    editor.commit()
}

fun getUserDailyScore(context: Context): Int {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    return if (sharedPref.contains("learn_spanish_words_data_daily_score"))
        sharedPref.getInt("learn_spanish_words_data_daily_score", 0)
    else 0
}
/**
 * Overwrites the daily value outright, unlike updateUserDailyScore, which adds to it.
 */
fun saveUserDailyScore(context: Context, score: Int) {
    val sharedPref = context.getSharedPreferences(USER_DATA_NAME, Context.MODE_PRIVATE)
    val editor = sharedPref.edit()
    editor.putInt("learn_spanish_words_data_daily_score", score)
    editor.commit()
}
/**
 * updateUserScore calls this with the same delta. Unlike updateUserGifts, it does not clamp, and
 * within this file only saveUserDailyScore can set the value back to a chosen number.
 */
fun updateUserDailyScore(context: Context, value: Int) {
    val score = getUserDailyScore(context) + value
    saveUserDailyScore(context, score)
}
