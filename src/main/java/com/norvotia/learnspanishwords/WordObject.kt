/*
 * Mutable record of a word: string ID, four text fields, Int courseID.
 */
package com.norvotia.learnspanishwords

class WordObject(
    var wordID: String,
    var foreignText: String,
    var enText: String,
    var foreignExample: String,
    var enExample: String,
    var courseID: Int
) {
}
