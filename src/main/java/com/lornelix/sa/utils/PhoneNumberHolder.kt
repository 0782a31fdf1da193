/*
 * Regions, each paired with a sales and a support number from C. All six European entries share
 * SUPPORT_EMEA for support, so choosing a European variant changes only the sales number.
 */
package com.lornelix.sa.utils

sealed class PhoneNumberHolder(val sales: String, val support: String) {
    object Europe : PhoneNumberHolder(C.SALES_EMEA, C.SUPPORT_EMEA)

    object EuropeNl : PhoneNumberHolder(C.SALES_NL, C.SUPPORT_EMEA)

    object EuropeFr : PhoneNumberHolder(C.SALES_FR, C.SUPPORT_EMEA)

    object EuropeEs : PhoneNumberHolder(C.SALES_ES, C.SUPPORT_EMEA)

    object EuropeUk : PhoneNumberHolder(C.SALES_UK, C.SUPPORT_EMEA)

    object EuropeSe : PhoneNumberHolder(C.SALES_SE, C.SUPPORT_EMEA)

    object LatinAmerica : PhoneNumberHolder(C.SALES_LATAM, C.SUPPORT_LATAM)

    object NorthAmerica : PhoneNumberHolder(C.SALES_NA, C.SUPPORT_NA)

    object AsiaPacific : PhoneNumberHolder(C.SALES_AP, C.SUPPORT_AP)
}
