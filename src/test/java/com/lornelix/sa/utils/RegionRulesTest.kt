/*
 * Checks how RegionProvider picks phone numbers and in-person pages from the network country that
 * Robolectric's TelephonyManager shadow reports. When that country is empty, it falls back to the
 * default locale's country. It also checks how CountryCodeHelper forms region/language folder
 * names from the default locale. Tests change the default Locale, so the locale found when the
 * test instance is built is put back after each test.
 */
package com.lornelix.sa.utils

import android.telephony.TelephonyManager
import com.lornelix.sa.TestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RegionRulesTest {

    /**
     * JUnit builds a new instance for each test, so this holds the default as it was before that
     * test began.
     */
    private val locale = Locale.getDefault()

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    private fun network(iso: String) =
        shadowOf(TestSupport.app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso(iso)

    /**
     * The country is set before a new provider is built and asked, and blockingGet waits for its
     * single result so the assertion sees it.
     */
    private fun phones(iso: String): PhoneNumberHolder {
        network(iso)
        return RegionProvider(TestSupport.app).getPhoneNumbers().blockingGet()
    }

    private fun inPerson(iso: String): InPersonUrlHolder {
        network(iso)
        return RegionProvider(TestSupport.app).getInPersonUrls().blockingGet()
    }

    @Test
    fun phoneNumbersAndInPersonPagesFollowTheNetworkCountry() {
        assertEquals(PhoneNumberHolder.EuropeNl, phones("nl"))
        assertEquals(PhoneNumberHolder.EuropeUk, phones("gb"))
        assertEquals(PhoneNumberHolder.Europe, phones("de"))
        // South Africa lands in Europe like Germany, in line with fr-SN going to the EMEA folder
        // below.
        assertEquals(PhoneNumberHolder.Europe, phones("za"))
        assertEquals(PhoneNumberHolder.LatinAmerica, phones("br"))
        assertEquals(PhoneNumberHolder.NorthAmerica, phones("ca"))
        // Antarctica counts as North America here and also in the folder test.
        assertEquals(PhoneNumberHolder.NorthAmerica, phones("aq"))
        assertEquals(PhoneNumberHolder.AsiaPacific, phones("jp"))
        assertEquals(PhoneNumberHolder.AsiaPacific, phones("nz"))
        // An unassigned code such as xx is expected to give Europe.
        assertEquals(PhoneNumberHolder.Europe, phones("xx"))

        assertEquals(InPersonUrlHolder.Europe, inPerson("se"))
        assertEquals(InPersonUrlHolder.Europe, inPerson("ke"))
        assertEquals(InPersonUrlHolder.NorthAmerica, inPerson("us"))
        assertEquals(InPersonUrlHolder.LatinAmerica, inPerson("ar"))
        assertEquals(InPersonUrlHolder.AsiaPacific, inPerson("au"))
    }

    @Test
    fun withoutNetworkCountryTheLocaleCountryIsUsed() {
        Locale.setDefault(Locale("pt", "BR"))
        // With an empty network country, the BR of pt-BR decides, giving Latin America.
        assertEquals(PhoneNumberHolder.LatinAmerica, phones(""))
        assertEquals(InPersonUrlHolder.LatinAmerica, inPerson(""))
    }

    @Test
    fun storageFolderOfRegionAndLanguage() {
        val dir = { l: Locale -> Locale.setDefault(l); CountryCodeHelper.skipRegionAndLangDir(TestSupport.app) }
        assertEquals("EMEA/DE", dir(Locale.GERMANY))
        assertEquals("EMEA/SV", dir(Locale("sv", "SE")))
        assertEquals("EMEA/FR", dir(Locale("fr", "SN")))
        // Portuguese and Japanese fall back to EN while German, Swedish and French keep their own
        // folder, so the language part is not simply the locale's language.
        assertEquals("LATAM/EN", dir(Locale("pt", "BR")))
        assertEquals("APAC/EN", dir(Locale.JAPAN))
        assertEquals("APAC/EN", dir(Locale("en", "AU")))
        assertEquals("NA/FR", dir(Locale.CANADA_FRENCH))
        assertEquals("NA/EN", dir(Locale("en", "AQ")))
        // A locale with no country is expected to give the NA region.
        assertEquals("NA/EN", dir(Locale("en")))
        // Every country in the map names a known region.
        Locale.getISOCountries().forEach { dir(Locale("en", it)) }

        // Case matters: upper-case NL is kept, while lower-case nl, an unlisted IT and an empty
        // code all give EN.
        assertEquals("NL", CountryCodeHelper.preferredOrDefaultLanguageFolder("NL"))
        assertEquals("EN", CountryCodeHelper.preferredOrDefaultLanguageFolder("nl"))
        assertEquals("EN", CountryCodeHelper.preferredOrDefaultLanguageFolder("IT"))
        assertEquals("EN", CountryCodeHelper.preferredOrDefaultLanguageFolder(""))
    }
}
