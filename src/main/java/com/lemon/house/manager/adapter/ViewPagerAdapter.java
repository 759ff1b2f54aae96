package com.lemon.house.manager.adapter;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ab;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends ab{ 
    //界面列表 
    private List<View> pages;         
     
    public ViewPagerAdapter (List<View> v){ 
         pages = v; 
    } 
    @Override 
    public void a(View v) { 
  
    } 
    @Override 
    public Object a(View v, int position) { 
         ((ViewPager) v).addView(pages.get(position),0); 
         return pages.get(position);  
    } 
    @Override 
    public void b(View v) { 
             
    } 
    @Override 
    public int b() { 
         return pages != null ? pages.size() : 0;
    } 
    @Override 
    public boolean a(View v, Object obj) { 
         return (v == obj);  
    } 
    @Override 
    public void a(View v, int position, Object obj) { 
         ((ViewPager) v).removeView(pages.get(position)); 
    } 
    @Override 
    public void a(Parcelable p, ClassLoader l) { 
          
    } 
    @Override 
    public Parcelable a() { 
         return null; 
    }  
}
