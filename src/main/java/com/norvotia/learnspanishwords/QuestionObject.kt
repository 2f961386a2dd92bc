/*
 * Holds a WordObject and a passed flag; both can be reassigned.
 */
package com.norvotia.learnspanishwords

class QuestionObject(wordObject: WordObject, passed: Boolean) {
    var wordObject = wordObject
    var passed = passed
}
