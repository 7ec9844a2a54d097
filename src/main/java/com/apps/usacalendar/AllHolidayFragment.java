/*
 * Shows a scrolling list of every holiday or event, plus a banner ad. Tapping a row expands it
 * with details fetched in the background, and tapping it again collapses it. onCreateView inflates
 * the layout and hands it to initializeAllHolidays. That method styles the header and builds an
 * adapter that shows each "<:>"-separated item as two white lines. It then wires the tap toggle,
 * fills the adapter through Utility and starts the ad load. Text sizes come from the HomeFragment
 * held in inst.
 */
package com.apps.usacalendar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.usacalendar.fragment.HomeFragment;
import com.apps.usacalendar.fragment.TimeDateServerFetchDetailsTask;
import com.apps.usacalendar.fragment.WikiFetchDetailsTask;
import com.apps.usacalendar.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import yalantis.com.sidemenu.interfaces.ScreenShotable;

public class AllHolidayFragment extends Fragment implements ScreenShotable {

    /**
     * Root of the inflated layout, set in onCreateView; initializeAllHolidays finds every child
     * view through it, so it must be assigned before that call.
     */
    private View allHolidaysView;
    /**
     * Read when the fragment is constructed, so HomeFragment.instance must already be set by then.
     */
    final HomeFragment inst = HomeFragment.instance;
    /**
     * This instance's ad view.
     */
    public AdView adView;

    /**
     * Any exception thrown while setting up the list or the ad is dropped here, so a failed setup
     * still returns the inflated, possibly half-filled layout instead of ending the screen.
     */
    public View onCreateView(LayoutInflater inflator, ViewGroup container,
                             Bundle savedInstanceState) {
        this.allHolidaysView = inflator.inflate(R.layout.activity_all_holidays, container, false);
        try {
            initializeAllHolidays(savedInstanceState);
        } catch (Exception e) {
        }
        return this.allHolidaysView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initializeAllHolidays(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txtHeader = allHolidaysView.findViewById(R.id.all_holidays_top);
        txtHeader.setTextColor(Color.parseColor("#ffffff"));
        // The header is three units larger than the user's chosen text size; list rows use one
        // unit more (see getView below).
        txtHeader.setTextSize(inst.getTextSize() + 3);
        txtHeader.setText(Html.fromHtml("<b>Details of the holidays/events </b><br/><i><u> - click on the item to fetch details </u></i>"));
        ListView listV = allHolidaysView.findViewById(R.id.all_holidays_content);
        ArrayList<String> listItems = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simplerow, listItems) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(R.id.rowTextView);
                // The text is the raw adapter string that super.getView just set. Each item must
                // contain "<:>": the part before it becomes the first line and the part after it
                // the second. An item without it splits into one part, and indexing [1] throws.
                String htmlText = textView.getText().toString();
                htmlText = "<font color='#FFFFFF'>" + htmlText.split("<:>")[0] + "<br/>" +
                        "</font><font color='#FFFFFF'>" + htmlText.split("<:>")[1] + "</font>";
                textView.setText(Html.fromHtml(htmlText));

                textView.setTypeface(HomeFragment.typeface);
                textView.setTextSize(inst.getTextSize() + 1);

                return view;
            }

        };
        // Tapping toggles a row: an expanded row carries the ":-:" marker, and any row without it
        // is treated as collapsed and gets expanded.
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TextView c = (TextView) view;
                String params = c.getText().toString();

                // Collapsing keeps only the text before ":-:", dropping the marker and every
                // fetched detail that was appended after it.
                if (params.contains(":-:")) {
                    params = params.substring(0, params.indexOf(":-:"));
                    c.setText(params);
                } else {
                    // The shown text is the two lines built in getView, split at the line break.
                    // If line one contains "2021", the row is fetched from Wikipedia, otherwise
                    // from the time-and-date task. Example: item "Day 2021<:>~A#B^" shows as "Day
                    // 2021" and "~A#B^", so the Wikipedia task gets links [A, B].
                    boolean fetchFromWikipedia = params.split("\\r?\\n")[0].contains("2021");
                    String link = params.split("\\r?\\n")[1].replace("~", "").
                            replace("^", "");
                    String[] split = link.split("#");

                    List<String> linkList = new LinkedList<>();
                    c.setTextColor(Color.parseColor("#FFFFFF"));
                    // The marker is appended before the fetch starts, so a second tap collapses
                    // the row even while the task is still running.
                    c.append(Html.fromHtml(":-: <br/>"));
                    for (String s : split) {
                        linkList.add(s.trim());
                    }
                    // Each task gets the link list, the row's TextView to write into and the text
                    // size. If the task fails to start, the error is ignored and the row stays
                    // expanded with only the marker.
                    try {
                        if(fetchFromWikipedia){
                            new WikiFetchDetailsTask(linkList, c, inst.getTextSize(), true, false).execute();
                        }else{
                            new TimeDateServerFetchDetailsTask(linkList, c, inst.getTextSize(), true).execute();
                        }
                    } catch (Exception e) {
                    }
                }

            }
        });

        // The adapter is filled before it is attached, so the list shows all items on its first
        // layout.
        Utility.fillListAdapterWithHolidays(Utility.getAllHolidays(false, inst), adapter);
        // Assign adapter to list view
        listV.setAdapter(adapter);

        // Ad errors are only logged; the list is already fully set up by this point.
        try {
            adView = allHolidaysView.findViewById(R.id.adView2);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            adView.loadAd(adRequest);
            // The banner stays visible only once an ad has loaded or opened; on a load failure it
            // becomes GONE, so it takes no space.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void takeScreenShot() {

    }

    /**
     * Returns null, so this fragment never supplies a screenshot bitmap.
     */
    @Override
    public Bitmap getBitmap() {
        return null;
    }
}
