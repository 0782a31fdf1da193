/*
 * Picks region-specific phone numbers and in-person URLs for the device's country. The country
 * code comes from the mobile network. When that is empty it comes from the last known location
 * through the geocoder, or from the default locale if fine location permission is not granted, and
 * each path yields the code inside a Single. Five countries map directly; all others go through a
 * country-to-group table read from the raw resource country_map into a companion map shared by
 * every instance, and unmatched groups default to Europe.
 */
package com.lornelix.sa.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.lornelix.sa.R
import com.google.android.gms.location.LocationServices
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.HashMap
import java.util.Locale

class RegionProvider(private val context: Context) {
    companion object {
        const val TAG = "PhoneNumberProvider"

        // Group of countries
        const val REGION_AF = "AF"
        const val REGION_AN = "AN"
        const val REGION_AS = "AS"
        const val REGION_EU = "EU"
        const val REGION_NA = "NA"
        const val REGION_OC = "OC"
        const val REGION_SA = "SA"
        const val REGION_US = "US"

        // Country to group mapping
        private val countryRegionMapping: HashMap<String, String> = hashMapOf()

        const val COUNTRY_NL = "NL"
        const val COUNTRY_UK = "GB"
        const val COUNTRY_SE = "SE"
        const val COUNTRY_ES = "ES"
        const val COUNTRY_FR = "FR"
    }

    init {
        // The resource is parsed only while the map is empty, so later providers reuse the table
        // without reading it again.
        if (countryRegionMapping.isEmpty()) {
            val raw = context.resources.openRawResource(R.raw.country_map)
            val reader = BufferedReader(InputStreamReader(raw))
            var readSuccess = true
            while (readSuccess) {
                val line = reader.readLine()
                if (line == null) {
                    readSuccess = false
                    continue
                }

                if (line.isEmpty() || line.startsWith("#")) {
                    // Comment or empty line, continue;
                    continue
                }

                // Each data line is "country,group", so a line such as "BR,SA" stores BR mapped to
                // SA. A line needs at least two fields, fields past the second are ignored, and a
                // repeated country keeps the last value read.
                val values = line.split(",")
                countryRegionMapping[values[0]] = values[1]
            }
            reader.close()
        }
    }

    fun getPhoneNumbers(): Single<PhoneNumberHolder> {
        return getCountryCode()
            .map { iso ->
                Log.i(TAG, "getCountryCode()::$iso")
                // Only these five codes get their own holder; any other code, including an empty
                // one, goes through the group lookup.
                when (iso) {
                    COUNTRY_NL -> PhoneNumberHolder.EuropeNl
                    COUNTRY_UK -> PhoneNumberHolder.EuropeUk
                    COUNTRY_SE -> PhoneNumberHolder.EuropeSe
                    COUNTRY_ES -> PhoneNumberHolder.EuropeEs
                    COUNTRY_FR -> PhoneNumberHolder.EuropeFr
                    else -> getPhoneNumbersByRegion(iso)
                }
            }
    }

    private fun getPhoneNumbersByRegion(countryCode: String): PhoneNumberHolder {
        val region = getRegionCode(countryCode)
        // A country missing from country_map gives null here; null and any group not listed fall
        // to the Europe default, so an empty or unknown code always resolves.
        return when (region) {
            REGION_AF -> PhoneNumberHolder.Europe
            REGION_AN -> PhoneNumberHolder.NorthAmerica
            REGION_AS -> PhoneNumberHolder.AsiaPacific
            REGION_EU -> PhoneNumberHolder.Europe
            REGION_NA -> PhoneNumberHolder.NorthAmerica
            REGION_OC -> PhoneNumberHolder.AsiaPacific
            REGION_SA -> PhoneNumberHolder.LatinAmerica
            REGION_US -> PhoneNumberHolder.NorthAmerica
            else -> PhoneNumberHolder.Europe
        }
    }

    fun getInPersonUrls(): Single<InPersonUrlHolder> {
        return getCountryCode()
            .map { iso ->
                Log.i(TAG, "getCountryCode()::$iso")
                // The same five countries as getPhoneNumbers are special-cased, but they share
                // InPersonUrlHolder.Europe instead of per-country holders.
                when (iso) {
                    COUNTRY_ES,
                    COUNTRY_FR,
                    COUNTRY_UK,
                    COUNTRY_SE,
                    COUNTRY_NL -> InPersonUrlHolder.Europe
                    else -> getInPersonUrlsByRegion(iso)
                }
            }
    }

    private fun getInPersonUrlsByRegion(countryCode: String): InPersonUrlHolder {
        val region = getRegionCode(countryCode)
        // Uses the same grouping as getPhoneNumbersByRegion, so a country lands in matching phone
        // and URL regions.
        return when (region) {
            REGION_AF -> InPersonUrlHolder.Europe
            REGION_AN -> InPersonUrlHolder.NorthAmerica
            REGION_AS -> InPersonUrlHolder.AsiaPacific
            REGION_EU -> InPersonUrlHolder.Europe
            REGION_NA -> InPersonUrlHolder.NorthAmerica
            REGION_OC -> InPersonUrlHolder.AsiaPacific
            REGION_SA -> InPersonUrlHolder.LatinAmerica
            REGION_US -> InPersonUrlHolder.NorthAmerica
            else -> InPersonUrlHolder.Europe
        }
    }

    /**
     * The network value is returned at once; only the location path waits on a callback.
     * Uppercasing lets the code match the uppercase constants, so "nl" becomes "NL" and selects
     * COUNTRY_NL.
     */
    private fun getCountryCode(): Single<String> {
        val networkCountry = getCountryCodeFromNetwork()
        return if (networkCountry.isNotEmpty()) {
            Log.d(TAG, "getCountryCode()::Obtaining from network")
            Single.just(networkCountry.uppercase(Locale.getDefault()))
        } else {
            Log.d(TAG, "getCountryCode()::Obtaining from location")
            getCountryCodeFromLocation()
        }
    }

    private fun getCountryCodeFromNetwork(): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // An empty result here routes getCountryCode to the location path.
        return telephonyManager.networkCountryIso
    }

    @SuppressLint("MissingPermission")
    private fun getCountryCodeFromLocation(): Single<String> {
        // With the permission not granted, the default locale's country is used; a locale without
        // a country gives an empty code, which misses every mapping and ends as Europe.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Single.just(Locale.getDefault().country.uppercase(Locale.getDefault()))
        }

        return Single.create(SingleOnSubscribe<String> {
            // Obtain the FusedLocationProviderClient
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

            // lastLocation returns the cached fix and may complete with null. A failed task, a
            // null location and a null geocoder result all fall through to the error after this
            // block, so the Single fails with IllegalStateException.
            fusedLocationProviderClient.lastLocation.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val result = task.result
                    if (result != null) {
                        Log.i(TAG, "getCountryCodeFromLocation()::$result")

                        // Use geocoder to get the country from the latitude and longitude
                        val geocoder = Geocoder(context)
                        // A geocoder I/O failure reaches the shared error below.
                        val address = try {
                            geocoder.getFromLocation(result.latitude, result.longitude, 1)
                        } catch (e: IOException) {
                            null
                        }
                        if (address != null) {
                            // An address without a country code, e.g. over open sea, is no location.
                            if (address.isEmpty() || address[0].countryCode == null) {
                                it.onError(IllegalStateException("No location available"))
                            } else {
                                // Only one address is requested and used; its code is uppercased
                                // like the network value.
                                it.onSuccess(address[0].countryCode.uppercase(Locale.getDefault()))
                            }
                            return@addOnCompleteListener
                        }
                    }
                }

                // Error
                it.onError(IllegalStateException("No location available"))
            }
        })
    }

    private fun getRegionCode(countryCode: String): String? {
        return countryRegionMapping[countryCode]
    }
}
