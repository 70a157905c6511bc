/*
 * Every typed add method funnels into the private add, which drops nulls and stores String.valueOf
 * of the value. addDate formats the date first, and toUrlEncoded joins the stored map into one
 * encoded string.
 */
package com.dortarex.fw.serverapi.abs.params;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Request parameters, sent URL-encoded (UTF-8) as the query of a GET or DELETE and as the
 * application/x-www-form-urlencoded body of a POST, in the order added. Value formats: text as
 * given; int and long in decimal ("42"); double as Java prints it ("32.08", "1.0E-4"); boolean
 * "true" or "false"; date "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in GMT ("2015-06-01T09:30:00.000Z"),
 * the form DateUtils.safeParseAnyTime reads back. A null value is left out; a name added twice
 * keeps its last value.
 */
public class ParamBuilder {

    /**
     * A repeated put keeps the name's first position in the LinkedHashMap while replacing its
     * value, so adding a=1, b=2 and then a=3 yields a=3&b=2.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private ParamBuilder add(String name, Object value) {
        if (value != null) {
            params.put(name, String.valueOf(value));
        }
        return this;
    }

    public ParamBuilder addText(String name, String value) {
        return add(name, value);
    }

    public ParamBuilder addInt(String name, Integer value) {
        return add(name, value);
    }

    public ParamBuilder addLong(String name, Long value) {
        return add(name, value);
    }

    public ParamBuilder addDouble(String name, Double value) {
        return add(name, value);
    }

    public ParamBuilder addBoolean(String name, Boolean value) {
        return add(name, value);
    }

    public ParamBuilder addDate(String name, Date value) {
        if (value == null) {
            return this;
        }
        // A new formatter is made on each call because SimpleDateFormat holds mutable state and is
        // not safe to share across threads; Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // 'Z' is a literal in the pattern, so the output is only right because the zone is forced
        // to GMT; without this line, local time would be printed with a Z.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return add(name, format.format(value));
    }

    /**
     * The parameters as name=value pairs joined by '&'.
     */
    public String toUrlEncoded() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Names and values are both encoded, with a space turned into '+' and '&' into %26, so
            // addText("q", "a b&c") gives q=a+b%26c; an empty builder yields "".
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
