/*
 * Handles month-spinner picks whose text reads "<month name> <year>". It turns the text into a
 * year and a zero-based month, moves the HomeFragment there, and redraws it.
 */
package com.apps.usacalendar.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.apps.usacalendar.utils.Constants;

class MyMonthSelectedListener implements AdapterView.OnItemSelectedListener
{
	HomeFragment instance;
	
	public MyMonthSelectedListener(HomeFragment inst)
	{
		instance = inst;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		String monthText = parent.getItemAtPosition(position).toString().trim();
		// For example, "March 2022" gives year 2022 and "Mar", and getMonthInt("Mar") minus one
		// becomes the index.
		int year = Integer.parseInt(monthText.split(" ")[1]);
		String month = monthText.split(" ")[0].substring(0, 3);
		int monthIndex = Integer.parseInt(Constants.getMonthInt(month)) - 1;
		instance.setGoToMonth(year, monthIndex);
		instance.refreshCalendar();
	}
	
	@Override
	public void onNothingSelected(AdapterView view)
	{}
}
