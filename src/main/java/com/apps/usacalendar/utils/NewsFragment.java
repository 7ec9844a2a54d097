/*
 * Displays the news in the static news bundle, which MainActivity fills from a notification's
 * extras. onCreateView shows what is there at once, with the images still null. refreshNews
 * downloads both images on a plain background thread, then posts showNews to the main looper,
 * where views may be touched. showNews checks for its view, so refreshNews can run before or after
 * the view exists.
 */
package com.apps.usacalendar.utils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.usacalendar.R;

/**
 * Shows the last news that came with a tapped notification: its title, body and two images.
 */
public class NewsFragment extends Fragment {

    private static final String ARG_PAGE_NUMBER = "page_number";

    /**
     * The extras of the last news (title, body, imageS, imageL), or null while none came.
     */
    public static Bundle news;

    private View newsView;
    private Bitmap imageSmall;
    private Bitmap imageLarge;

    public static NewsFragment newInstance(int page) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        // The page number is stored as text.
        args.putString(ARG_PAGE_NUMBER, String.valueOf(page));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the news images off the main thread, then shows the news if the view exists.
     */
    public void refreshNews() {
        if (news == null) {
            return;
        }
        // The images come from this bundle even if news is replaced during the download.
        final Bundle current = news;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Fetched here, off the main thread, because the bitmaps come from URLs.
                imageSmall = Utility.getBitmapfromUrl(current.getString("imageS"));
                imageLarge = Utility.getBitmapfromUrl(current.getString("imageL"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNews();
                    }
                });
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        newsView = inflater.inflate(R.layout.fragment_news, container, false);
        showNews();
        return newsView;
    }

    private void showNews() {
        // Before onCreateView there is no view, so a refresh at that time only keeps the images.
        if (newsView == null) {
            return;
        }
        TextView title = newsView.findViewById(R.id.news_title);
        if (news == null) {
            // Only the title changes; the body and the images keep their inflated state.
            title.setText(R.string.no_news);
            return;
        }
        title.setText(Html.fromHtml(news.getString("title", "")));
        ((TextView) newsView.findViewById(R.id.news_body)).setText(Html.fromHtml(news.getString("body", "")));
        ((ImageView) newsView.findViewById(R.id.news_image_small)).setImageBitmap(imageSmall);
        ((ImageView) newsView.findViewById(R.id.news_image_large)).setImageBitmap(imageLarge);
    }
}
