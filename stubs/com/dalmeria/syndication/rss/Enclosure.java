// Stand-in for the RSS syndication library's Enclosure: an item's <enclosure url length type/> element.
package com.dalmeria.syndication.rss;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(name = "enclosure", strict = false)
public final class Enclosure implements Serializable {

    @Attribute(name = "url", required = false)
    private String url;

    @Attribute(name = "length", required = false)
    private long length;

    @Attribute(name = "type", required = false)
    private String type;

    public String getUrl() {
        return url;
    }

    public long getLength() {
        return length;
    }

    public String getType() {
        return type;
    }
}
