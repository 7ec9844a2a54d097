/*
 * Runs the lookups for a list of names one after another in doInBackground and builds one HTML
 * string, a line per name, with the name in bold first when withTitle is set. A failed or empty
 * lookup becomes a "No details found" line instead of ending the loop. onPostExecute then sets or
 * appends that HTML on the target view on the main thread, at the given size. Subclasses override
 * only fetchDetails and reuse the static get helper.
 */
package com.apps.usacalendar.fragment;

import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Fetches a summary for each name from Wikipedia, off the main thread, and puts it into the
 * target row. The site is the system property wiki.url.
 */
public class WikiFetchDetailsTask extends AsyncTask<Void, Void, String> {

    private final List<String> names;
    private final TextView target;
    private final int textSize;
    /**
     * true adds to the view's current text; false replaces it.
     */
    private final boolean append;
    private final boolean withTitle;

    public WikiFetchDetailsTask(List<String> names, TextView target, int textSize, boolean append, boolean withTitle) {
        this.names = names;
        this.target = target;
        this.textSize = textSize;
        this.append = append;
        this.withTitle = withTitle;
    }

    @Override
    protected String doInBackground(Void... params) {
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            String details = null;
            try {
                // Exceptions are printed and treated as no details, so one failing name never
                // drops the others.
                details = fetchDetails(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (withTitle) {
                text.append("<b>").append(TextUtils.htmlEncode(name)).append("</b><br/>");
            }
            if (details == null || details.trim().isEmpty()) {
                details = "No details found for " + TextUtils.htmlEncode(name) + ".";
            }
            text.append(details).append("<br/>");
        }
        return text.toString();
    }

    /**
     * Returns the name's details as HTML, or null when the site has no page for it.
     */
    protected String fetchDetails(String name) throws Exception {
        // Spaces become underscores before URL encoding: "Independence Day" gives
        // "Independence_Day", and an apostrophe becomes %27.
        String json = get(System.getProperty("wiki.url", "https://en.wikipedia.org")
                + "/api/rest_v1/page/summary/" + URLEncoder.encode(name.replace(' ', '_'), "UTF-8"));
        // The extract is HTML-escaped because the joined result goes through Html.fromHtml. A
        // missing "extract" gives "" and then the fallback line.
        return (json == null) ? null : TextUtils.htmlEncode(new JSONObject(json).optString("extract"));
    }

    /**
     * Returns the body of a GET, or null when the answer is not 200 OK.
     */
    static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Five seconds each for connecting and for reading. A timeout throws, and doInBackground
        // counts that as no details.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            // Any other code, such as 404 for an unknown page, gives null without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body 4096 bytes at a time until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, the early null return included.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String text) {
        // textSize is in sp, the unit TextView.setTextSize takes.
        target.setTextSize(textSize);
        if (append) {
            target.append(Html.fromHtml(text));
        } else {
            target.setText(Html.fromHtml(text));
        }
    }
}
