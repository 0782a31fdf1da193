/*
 * Holds shared constants that other code reads directly: the database and package names, remote
 * addresses, a timestamp pattern, storage folder names and regional phone numbers. The region
 * holders in this package take their phone numbers and training addresses from here.
 */
package com.lornelix.sa.utils

object C {

    // General
    const val DB_NAME = "eensa_db"
    const val APP_PACKAGE_NAME = "com.eagleeye.mobileapp"

    // URLs
    const val FIREBASE_STORAGE_PREVIEW_URL_PREFIX = "http://drive.google.com/gview?embedded=true&url="
    const val FIREBASE_STORAGE_URL = "gs://YOUR_FIREBASE_PROJECT_ID.appspot.com"
    const val FIREBASE_DYNAMIC_LINK_URL = "https://links.vendor.example/access"
    /**
     * Both store prefixes end in id=, so appending a package such as APP_PACKAGE_NAME gives a full
     * store address; the market scheme opens the store app instead of a web page.
     */
    const val GOOGLE_PLAY_PREFIX = "https://play.google.com/store/apps/details?id="
    const val MARKET_PREFIX = "market://details?id="
    const val SUMMIT_SPONSOR_URL = "https://sponsor.example/"
    const val EEN_ABOUT_URL = "https://www.vendor.example/company/"
    const val EEN_GENIUS_URL = "https://genius.vendor.example/"
    const val EEN_NEWS_URL = "https://www.vendor.example/press-releases/"
    const val EEN_RSS_URL = "https://www.vendor.example/feed/"
    const val EEN_SUPPORT_TICKET_URL = "https://support.vendor.example/portal/newticket"
    const val EEN_UNIVERSITY_URL = "https://uni.vendor.example/"

    // Dates
    const val TIMESTAMP_FORMAT = "yyyyMMdd_HHmmss"

    // Files
    const val EEN_DIR = "product_library"
    const val EEN_CAMERA_INFO = "camera_info"

    // Folders
    const val ROOT_FOLDER = "$EEN_DIR/"
    /**
     * Folder names end in a slash, so a file name can be appended directly to form a path.
     */
    const val EVENTS_FOLDER = "events_test/"
    const val SUMMIT_FOLDER = "SUMMIT 2023/"

    // Phones
    const val SALES_UK = "+445550100000"
    const val SALES_FR = "+33 555010000"
    const val SALES_SE = "+0046 555010000"
    const val SALES_EMEA = "+31 20 555 0100"
    const val SALES_NA = "+1-555-555-0100"
    const val SALES_ES = "+34555010000"
    const val SALES_AP = "+81-3-5555-0100"
    const val SALES_LATAM = "+1-555-555-0100"
    const val SALES_NL = "+31 20 555 0100"

    const val SUPPORT_NA = "+1-555-555-0101"
    const val SUPPORT_EMEA = "+31 20 555 0101"
    const val SUPPORT_LATAM = "+1-555-555-0101"
    const val SUPPORT_AP = "+81-3-5555-0101"
    const val SUPPORT_SE = "+0046 555010000"

    // Urls
    const val IN_PERSON_EMEA = "https://www.vendor.example/training/#inpersoneu"
    const val IN_PERSON_US = "https://www.vendor.example/university/"
    const val IN_PERSON_LATAM = "https://www.vendor.example/es/universidad/"
    const val IN_PERSON_APAC = "https://www.vendor.example/ja/training/#inpersonap"
}
