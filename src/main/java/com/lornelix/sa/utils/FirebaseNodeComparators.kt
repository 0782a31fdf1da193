/*
 * Two orderings of FirebaseNode by printName using case-sensitive String.compareTo, so "Zeta"
 * sorts before "alpha". The second puts every directory before every file, then sorts by name
 * within each group.
 */
package com.lornelix.sa.utils

import com.lornelix.sa.data.documents.FirebaseNode

import java.util.Comparator

object FirebaseNodeComparators {
    val lexicographicalAscendingComparator = Comparator<FirebaseNode> { s1, s2 ->
        s1.printName.compareTo(s2.printName)
    }
    val directoriesFirstLexicographicalAscendingComparator = Comparator<FirebaseNode> { s1, s2 ->
        when {
            s1.isDir && !s2.isDir -> -1
            !s1.isDir && s2.isDir -> 1
            else -> s1.printName.compareTo(s2.printName)
        }
    }
}
