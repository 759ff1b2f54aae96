/*
 * Gives a ViewPager a fixed list of views that were built in advance. instantiateItem adds the
 * page's view to the pager and returns that same view as the page key. This lets isViewFromObject
 * match pages by identity, and lets destroyItem remove the same view again. A null list gives zero
 * pages, and saveState stores nothing.
 */
package com.lemon.house.manager.adapter;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter{ 
    //界面列表 
    private List<View> pages;         
     
    public ViewPagerAdapter (List<View> v){ 
         pages = v; 
    } 
    @Override 
    public void startUpdate(View v) { 
  
    } 
    @Override 
    public Object instantiateItem(View v, int position) { 
         ((ViewPager) v).addView(pages.get(position),0); 
         return pages.get(position);  
    } 
    @Override 
    public void finishUpdate(View v) { 
             
    } 
    @Override 
    public int getCount() { 
         // A null list counts as zero pages, so the pager shows nothing instead of failing.
         return pages != null ? pages.size() : 0;
    } 
    @Override 
    public boolean isViewFromObject(View v, Object obj) { 
         return (v == obj);  
    } 
    /**
     * Takes the view out of the pager but keeps it in the list, so it can be added again when the
     * page comes back.
     */
    @Override 
    public void destroyItem(View v, int position, Object obj) { 
         ((ViewPager) v).removeView(pages.get(position)); 
    } 
    @Override 
    public void restoreState(Parcelable p, ClassLoader l) { 
          
    } 
    @Override 
    public Parcelable saveState() { 
         return null; 
    }  
}
