/*
 * Lists the holidays from the shared HomeFragment's 2021 and 2022 maps whose values carry a "^!"
 * or "^~" marker, in date order. onCreateView inflates the layout, stores it in the static
 * favoriteView and then fills it. showFavoriteTabHolidays finds its table through that static
 * view, so it must run only after the view is stored. Matching entries are flattened into
 * "day-month-year:::value" records joined by "###", split back apart, and parsed into a date-keyed
 * TreeMap. Each date then becomes a date row followed by a text row.
 */
package com.apps.usacalendar.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.apps.usacalendar.R;
import com.apps.usacalendar.utils.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import yalantis.com.sidemenu.interfaces.ScreenShotable;

public class Favorite extends Fragment implements ScreenShotable
{
	public static View favoriteView;
	
	/**
	 * Read once, when this fragment is constructed, so it holds whatever HomeFragment.instance was
	 * at that moment.
	 */
	final HomeFragment inst = HomeFragment.instance;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fav = inflater.inflate(R.layout.favorite, container, false);
		favoriteView = fav;
		initializeFav();
		return fav;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public void initializeFav() 
	{
		// Any exception while building the rows is swallowed, so the table keeps whatever rows
		// were added before it.
		try
		{
			showFavoriteTabHolidays();
		}
		catch (Exception e)
		{
			// ignore error.
		}
	}
	
	/**
	 * Keys are split on a space as month then day. For example, key "Jul 4" in the 2021 map with a
	 * marked value gives "4-" + getMonthInt("Jul") + "-2021:::" + value + "###". Unmarked entries
	 * are skipped.
	 */
	private ArrayList<String> getAllFavHolidays()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> en : inst.holidayMap2021.entrySet())
		{
			String[] keyParts = en.getKey().split(" ");
			if (en.getValue().contains("^!") || en.getValue().contains("^~"))
			{
				sb.append(keyParts[1]).append("-").append(Constants.getMonthInt(keyParts[0])).append("-2021");
				sb.append(":::");
				sb.append(en.getValue());
				sb.append("###");
			}
		}
		for (Map.Entry<String, String> en : inst.holidayMap2022.entrySet())
		{
			String[] keyParts = en.getKey().split(" ");
			if (en.getValue().contains("^!") || en.getValue().contains("^~"))
			{
				sb.append(keyParts[1]).append("-").append(Constants.getMonthInt(keyParts[0])).append("-2022");
				sb.append(":::");
				sb.append(en.getValue());
				sb.append("###");
			}
		}
		// String.split drops trailing empty strings, so the final "###" adds no element. With no
		// favorites the list holds one empty string.
		return new ArrayList<String>(Arrays.asList((sb.toString()).split("###")));
	}
	
	private void showFavoriteTabHolidays()
	{
		TableLayout tl = favoriteView.findViewById(R.id.fav_content);
		tl.removeAllViews();
		
		// Must match the day-month-year order built in getAllFavHolidays.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		
		// for sort the days according to date sequence - use TreeMap
		TreeMap<Date, String> sortedMap = new TreeMap<Date, String>();
		// Two records that parse to the same date collapse into one, and the later put replaces
		// the earlier value.
		for (String str : getAllFavHolidays())
		{
			String[] recordParts = str.split(":::");
			// This skips the lone empty string produced when nothing is marked.
			if (recordParts.length == 2)
			{
				String dateStr = recordParts[0];
				String value = recordParts[1];
				try
				{
					sortedMap.put(sdf.parse(dateStr), value);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// With nothing parsed, a two-row placeholder message is shown instead.
		if (sortedMap.size() == 0)
		{
			TableRow dateRow = new TableRow(getActivity());
			TableRow dayRow = new TableRow(getActivity());
			TextView dateTv = new TextView(getActivity());
			TextView dayTv  = new TextView(getActivity());
			
			dateTv.setText(Html.fromHtml("<b><font color='#00FF00'>No events/holiday to show</font></b>"));
			dayTv.setText(Html.fromHtml("<b><font color='#FFFFFF'>See the instruction listed below</font></b>"));
			dayTv.setPadding(10, 0, 0, 0);
			
			dateRow.addView(dateTv);
			dayRow.addView(dayTv);
			
			tl.addView(dateRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));
			tl.addView(dayRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));
		}
		
		for (Map.Entry<Date, String> entry : sortedMap.entrySet())
		{
			TableRow dateRow = new TableRow(getActivity());
			TableRow dayRow = new TableRow(getActivity());
			TextView dateTv = new TextView(getActivity());
			TextView dayTv  = new TextView(getActivity());
			
			String value = entry.getValue();
			
			// Calendar months count from zero, so one is added before getMonthName.
			Calendar c = Calendar.getInstance();
			c.setTime(entry.getKey());
			
			int year  = c.get(Calendar.YEAR);
			String month = Constants.getMonthName(c.get(Calendar.MONTH) + 1);
			int day = c.get(Calendar.DAY_OF_MONTH) ;
			
			// Both rows are drawn two units larger than the size HomeFragment reports.
			dateTv.setTextSize(inst.getTextSize() + 2);
			dayTv.setTextSize(inst.getTextSize() + 2);
			
			dateTv.setTypeface(HomeFragment.typeface);
			dayTv.setTypeface(HomeFragment.typeface);
			
			dateTv.setText(Html.fromHtml("<font color='#00FF00'>" + day + " " + month + " " + year + "</font>"));
			// Marker strings are stripped, and each remaining '#' becomes an HTML line break, so
			// text in one value can span several lines.
			dayTv.setText(Html.fromHtml("<font color='#FFFFFF'>" + (value.replace("^!", "").replace("^~", "").replace("#", "<br />")) + "</font>"));
			dayTv.setPadding(10, 0, 0, 0);
			
			dateRow.addView(dateTv);
			dayRow.addView(dayTv);
			
			tl.addView(dateRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));
			tl.addView(dayRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	@Override
	public Bitmap getBitmap()
	{
		return null;
	}
	
	@Override
	public void takeScreenShot()
	{}
}
