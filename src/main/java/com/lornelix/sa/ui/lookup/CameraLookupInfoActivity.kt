/*
 * Shows one camera's specification on a details screen, built from the values packed into the
 * launching Intent. newIntent writes eleven CameraSpec fields into extras under private keys, and
 * onCreate reads each key back. onCreate passes each value with its text view and header view to
 * updateInfo, which decides visibility and rendering per field. The key constants are private, so
 * newIntent is the only way shown here to build matching extras. Any field whose text contains an
 * anchor tag becomes clickable HTML, and every other field is set as plain text.
 */
package com.lornelix.sa.ui.lookup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat

import com.lornelix.sa.R
import com.lornelix.sa.data.cameras.CameraSpec
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.utils.AnalyticsScreen

/**
 * Each of the eleven detail rows is a value view paired with a header view, and the two are always
 * shown or hidden together.
 */
class CameraLookupInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_lookup_info)
        logScreenEvent(AnalyticsScreen.CAMERA_LOOKUP_INFO)

        // The back icon goes through onBackPressed, so it behaves the same as the system back
        // action.
        findViewById<ImageView>(R.id.btn_storage_back).setOnClickListener {
            onBackPressed()
        }

        // If the Intent carries no extras, none of the rows are touched and every view keeps the
        // visibility set in the layout.
        intent.extras?.let { args->
            val nameTv = findViewById<TextView>(R.id.tv_camera_lookup_info_name)
            val nameHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_name_header)
            // The camera's make fills the views whose ids say "name".
            updateInfo(args.getString(EXTRA_MAKE), nameTv, nameHeaderTv)

            val modelTv = findViewById<TextView>(R.id.tv_camera_lookup_info_model)
            val modelHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_model_header)
            updateInfo(args.getString(EXTRA_MODEL), modelTv, modelHeaderTv)

            val knownIssuesTv = findViewById<TextView>(R.id.tv_camera_lookup_info_known_issues)
            val knownIssuesHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_known_issues_header)
            updateInfo(args.getString(EXTRA_KNOWN_ISSUES), knownIssuesTv, knownIssuesHeaderTv)

            val specialFeaturesTv = findViewById<TextView>(R.id.tv_camera_lookup_info_special_freatures)
            val specialFeaturesHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_special_freatures_header)
            updateInfo(args.getString(EXTRA_SPECIAL_FEATURES), specialFeaturesTv, specialFeaturesHeaderTv)

            val audioTv = findViewById<TextView>(R.id.tv_camera_lookup_info_special_audio)
            val audioHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_special_audio_header)
            updateInfo(args.getString(EXTRA_AUDIO), audioTv, audioHeaderTv)

            val previewResolutionTv = findViewById<TextView>(R.id.tv_camera_lookup_info_preview_resolution)
            val previewResolutionHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_preview_resolution_header)
            updateInfo(args.getString(EXTRA_PREVIEW_RESOLUTION), previewResolutionTv, previewResolutionHeaderTv)

            val videoResolutionTv = findViewById<TextView>(R.id.tv_camera_lookup_info_video_resolution)
            val videoResolutionHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_video_resolution_header)
            updateInfo(args.getString(EXTRA_VIDEO_RESOLUTION), videoResolutionTv, videoResolutionHeaderTv)

            val firmwareTv = findViewById<TextView>(R.id.tv_camera_lookup_info_firmware)
            val firmwareHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_firmware_header)
            updateInfo(args.getString(EXTRA_FIRMWARE), firmwareTv, firmwareHeaderTv)

            val supportDateTv = findViewById<TextView>(R.id.tv_camera_lookup_info_support_date)
            val supportDateHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_support_date_header)
            updateInfo(args.getString(EXTRA_SUPPORT_DATE), supportDateTv, supportDateHeaderTv)

            val notesTv = findViewById<TextView>(R.id.tv_camera_lookup_info_notes)
            val notesHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_notes_header)
            updateInfo(args.getString(EXTRA_NOTES), notesTv, notesHeaderTv)

            val supportUrlTv = findViewById<TextView>(R.id.tv_camera_lookup_info_support_url)
            val supportUrlHeaderTv = findViewById<TextView>(R.id.tv_camera_lookup_info_support_url_header)
            updateInfo(args.getString(EXTRA_SUPPORT_URL), supportUrlTv, supportUrlHeaderTv)
        }
    }

    // Shows the value with its header, or hides both when the value is empty; links are rendered as HTML.
    private fun updateInfo(value: String?, tv: TextView, header: TextView){
        // Every extra must be present and non-null, because the !! throws on null; only the empty
        // string counts as "no value".
        if (value!!.isNotEmpty()) {
            header.visibility = View.VISIBLE

            // HTML is detected by a plain substring test, so "Visit <a href=...>site</a>" is
            // parsed as HTML, while a bare address with no anchor tag stays literal text.
            if (value.contains("<a href=")) {
                tv.setText(HtmlCompat.fromHtml(value, HtmlCompat.FROM_HTML_MODE_LEGACY))
                // Without this movement method the link spans would still be drawn but taps on
                // them would not open anything.
                tv.setMovementMethod(LinkMovementMethod.getInstance())
            } else {
                // Plain values are set as is, so any other markup in them shows up as literal
                // characters.
                tv.text = value
            }

            tv.visibility = View.VISIBLE
        } else {
            // GONE, unlike INVISIBLE, removes the row from layout, so empty fields leave no gap
            // between the rows around them.
            header.visibility = View.GONE
            tv.visibility = View.GONE
        }
    }

    /**
     * The keys live only here, which keeps the writer (newIntent) and the reader (onCreate) in
     * step; renaming one constant changes both sides.
     */
    companion object {
        private const val EXTRA_MAKE = "com.lornelix.sa.ui.web.extra.EXTRA_MAKE"
        private const val EXTRA_MODEL = "com.lornelix.sa.ui.web.extra.EXTRA_MODEL"
        private const val EXTRA_KNOWN_ISSUES = "com.lornelix.sa.ui.web.extra.EXTRA_KNOWN_ISSUES"
        private const val EXTRA_SPECIAL_FEATURES = "com.lornelix.sa.ui.web.extra.EXTRA_SPECIAL_FEATURES"
        private const val EXTRA_AUDIO = "com.lornelix.sa.ui.web.extra.EXTRA_AUDIO"
        private const val EXTRA_PREVIEW_RESOLUTION = "com.lornelix.sa.ui.web.extra.EXTRA_PREVIEW_RESOLUTION"
        private const val EXTRA_VIDEO_RESOLUTION = "com.lornelix.sa.ui.web.extra.EXTRA_VIDEO_RESOLUTION"
        private const val EXTRA_FIRMWARE = "com.lornelix.sa.ui.web.extra.EXTRA_FIRMWARE"
        private const val EXTRA_SUPPORT_DATE = "com.lornelix.sa.ui.web.extra.EXTRA_SUPPORT_DATE"
        private const val EXTRA_NOTES = "com.lornelix.sa.ui.web.extra.EXTRA_NOTES"
        private const val EXTRA_SUPPORT_URL = "com.lornelix.sa.ui.web.extra.EXTRA_SUPPORT_URL"

        /**
         * The nullable context is handed straight to the Intent constructor, and the caller starts
         * the returned Intent.
         */
        fun newIntent(context: Context?, camera: CameraSpec): Intent{
            val intent = Intent(context, CameraLookupInfoActivity::class.java)
            intent.putExtra(EXTRA_MAKE, camera.make)
            intent.putExtra(EXTRA_MODEL, camera.model)
            intent.putExtra(EXTRA_KNOWN_ISSUES, camera.known_issues)
            intent.putExtra(EXTRA_SPECIAL_FEATURES, camera.special_features)
            intent.putExtra(EXTRA_AUDIO, camera.audio)
            intent.putExtra(EXTRA_PREVIEW_RESOLUTION, camera.preview_resolution)
            intent.putExtra(EXTRA_VIDEO_RESOLUTION, camera.video_resolution)
            intent.putExtra(EXTRA_FIRMWARE, camera.firmware)
            intent.putExtra(EXTRA_SUPPORT_DATE, camera.support_date)
            intent.putExtra(EXTRA_NOTES, camera.notes)
            // The support_URL field feeds the last row, which is the one most likely to hold an
            // anchor tag that updateInfo renders as a link.
            intent.putExtra(EXTRA_SUPPORT_URL, camera.support_URL)

            return intent
        }
    }
}
