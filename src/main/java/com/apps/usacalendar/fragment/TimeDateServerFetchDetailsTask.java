/*
 * Reuses WikiFetchDetailsTask's background loop, fallback text and display, changing only where
 * each name's text comes from. It never puts a bold name before the text.
 */
package com.apps.usacalendar.fragment;

import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches each name's description from the time-and-date site: the first paragraph of its
 * holiday page. The site is the system property timedate.url.
 */
public class TimeDateServerFetchDetailsTask extends WikiFetchDetailsTask {

    /**
     * Non-greedy and DOTALL, so it takes only the first paragraph, even when that paragraph spans
     * several lines.
     */
    private static final Pattern FIRST_PARAGRAPH = Pattern.compile("<p[^>]*>(.*?)</p>", Pattern.DOTALL);

    public TimeDateServerFetchDetailsTask(List<String> names, TextView target, int textSize, boolean append) {
        super(names, target, textSize, append, false);
    }

    @Override
    protected String fetchDetails(String name) throws Exception {
        // The page name is lower-cased and each run of other characters becomes one hyphen: "New
        // Year's Day" gives "new-year-s-day".
        String page = get(System.getProperty("timedate.url", "https://www.timeanddate.com")
                + "/holidays/us/" + name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-"));
        Matcher paragraph = (page == null) ? null : FIRST_PARAGRAPH.matcher(page);
        // Returns the paragraph's inner HTML unescaped, unlike the base class. A missing page or
        // paragraph gives null and the fallback line.
        return (paragraph != null && paragraph.find()) ? paragraph.group(1) : null;
    }
}
