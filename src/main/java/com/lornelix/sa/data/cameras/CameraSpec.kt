/*
 * Gson model for one camera entry. Each property is bound to a JSON key that is a spaced,
 * capitalised label, so a key fills its property only if it matches that string exactly, including
 * spaces and case.
 */
package com.lornelix.sa.data.cameras

import com.google.gson.annotations.SerializedName

data class CameraSpec(
    @SerializedName("Make")             val make: String,
    @SerializedName("Model")            val model: String,
    @SerializedName("Known Issues")     val known_issues: String,
    @SerializedName("Special Features") val special_features: String,
    @SerializedName("Audio")            val audio: String,
    @SerializedName("Preview Resolution") val preview_resolution: String,
    @SerializedName("Video Resolution") val video_resolution: String,
    @SerializedName("Firmware") val firmware: String,
    @SerializedName("Support Date")     val support_date: String,
    @SerializedName("Notes") val notes: String,
    @SerializedName("Support URL")      val support_URL: String
)
