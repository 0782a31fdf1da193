// Stand-in for the RSS syndication library's RssCategory: an item's <category domain="...">text</category> element.
package com.dalmeria.syndication.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.io.Serializable;

/**
 * Final, so Kotlin's List&lt;RssCategory&gt; has no wildcard and Simple XML can tell the entry class.
 */
@Root(name = "category", strict = false)
public final class RssCategory implements Serializable {

    @Attribute(name = "domain", required = false)
    private String domain;

    @Text(required = false)
    private String value;

    public String getDomain() {
        return domain;
    }

    public String getValue() {
        return value;
    }
}
