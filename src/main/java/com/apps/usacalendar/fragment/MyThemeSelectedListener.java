/*
 * Handles theme-spinner picks. A name that differs from the current one, ignoring case, is stored
 * under "theme", copied into HomeFragment.theme, and the calendar is redrawn.
 */
package com.apps.usacalendar.fragment;

import android.view.View;
import android.widget.AdapterView;

public class MyThemeSelectedListener implements AdapterView.OnItemSelectedListener
{
	private HomeFragment inst;
	
	public MyThemeSelectedListener(HomeFragment inst)
	{
		this.inst = inst;
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		String themeName = parent.getItemAtPosition(position).toString().trim();
		try
		{
			// Picking the active theme again does nothing.
			if (!HomeFragment.theme.equalsIgnoreCase(themeName))
			{
				// The database write comes first, so if it throws, the static theme and the
				// display stay unchanged.
				inst.dbHandler.updateMetaValue("theme", themeName);
				HomeFragment.theme = themeName;
				inst.refreshCalendar();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView view)
	{}
}
