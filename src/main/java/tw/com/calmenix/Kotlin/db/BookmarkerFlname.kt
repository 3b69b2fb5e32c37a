/*
 * Holds one MyFolder row as MyNotes.getRecord reads it: id, link and name, defaulting to 0 and
 * empty strings.
 */
package tw.com.calmenix.Kotlin.db

class BookmarkerFlname {
    var _id = 0
    var FDLINK : String = ""
    var FDNAME : String = ""
}
