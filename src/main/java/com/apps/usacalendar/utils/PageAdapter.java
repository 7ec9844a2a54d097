/*
 * Supplies the three pages of a swipeable pager. Position 0 gets a PageFragment, 1 a Favorite and
 * 2 a NewsFragment. Any exception while building a page falls back to a PageFragment for that
 * position.
 */
package com.apps.usacalendar.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.apps.usacalendar.fragment.Favorite;

public class PageAdapter extends FragmentPagerAdapter {

    public PageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * getCount returns this, so getItem is asked only for positions 0 to 2.
     */
    public static final int NUMBER_OF_PAGES = 3;

    @Override
    public Fragment getItem(int position) {
        try{
            if(position==0){
                return PageFragment.newInstance(position);
            }
            else if(position==1){
                Favorite fav = new Favorite();
                try{
                    // initializeFav runs only once Favorite's shared static view exists; if it
                    // fails, the trace is printed and the fragment is still returned.
                    if(Favorite.favoriteView!=null){
                        fav.initializeFav();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                return fav;

            } else if(position==2){
                NewsFragment news = NewsFragment.newInstance(position);
                news.refreshNews();
                return news;
            } else {
                return PageFragment.newInstance(position);
            }

        } catch (Exception ex){
            return PageFragment.newInstance(position);
        }

    }

    @Override
    public int getCount() {
        return NUMBER_OF_PAGES;
    }

}
