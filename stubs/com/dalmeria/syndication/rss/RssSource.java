// Stand-in for the RSS syndication library's RssSource: an item's <source url="...">text</source> element.
package com.dalmeria.syndication.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.io.Serializable;

@Root(name = "source", strict = false)
public final class RssSource implements Serializable {

    @Attribute(name = "url", required = false)
    private String url;

    @Text(required = false)
    private String value;

    public String getUrl() {
        return url;
    }

    public String getValue() {
        return value;
    }
}
