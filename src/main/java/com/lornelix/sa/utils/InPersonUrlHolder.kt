/*
 * Fixed set of regions, each tied to its in-person training address from C.
 */
package com.lornelix.sa.utils

sealed class InPersonUrlHolder(val url: String) {
    object NorthAmerica : InPersonUrlHolder(C.IN_PERSON_US)

    object LatinAmerica : InPersonUrlHolder(C.IN_PERSON_LATAM)

    object Europe : InPersonUrlHolder(C.IN_PERSON_EMEA)

    object AsiaPacific : InPersonUrlHolder(C.IN_PERSON_APAC)
}
