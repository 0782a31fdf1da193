// Stand-in for the RSS syndication library's @Rss: marks a reader method and names the class the feed parses into.
package com.dalmeria.syndication

import kotlin.reflect.KClass

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Rss(val returnClass: KClass<*>)
