/*
 * Fetches a location on a background thread through ApnWifiLocator. Back on the UI thread, the
 * result becomes an Android Location that replaces the LocationHolder value only when LocationUtil
 * judges it better. A null result, including one from a caught exception, goes to the optional
 * fail listener instead.
 */
package com.alibaba.mobileim.ui.common.lbs;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

public class AsyncGetLocationTask extends AsyncTask<Integer, Void, LocationData.LocationInfo>
{
  private  Context context;
  /**
   * Stays null with the one-argument constructor, so failures are then silent.
   */
  private OnLocateFailListener locateFailListener = null;

  public AsyncGetLocationTask(Context context)
  {
    this.context = context;
  }

  public AsyncGetLocationTask(Context context, OnLocateFailListener locateFailListener)
  {
    this.context = context;
    this.locateFailListener = locateFailListener;
  }

  @Override
  protected LocationData.LocationInfo doInBackground(Integer... params)
  {
    return getLocation(params);
  }

  @Override
  protected void onPostExecute(LocationData.LocationInfo locationInfo)
  {
    handleLocation(locationInfo);
  }

  /**
   * Any exception from the locator is printed and turned into null, so handleLocation treats it
   * like no fix.
   */
  protected LocationData.LocationInfo getLocation(Integer[] params)
  {
    LocationData.LocationInfo locationInfo = null;
    try
    {
      ApnWifiLocator locator = new ApnWifiLocator(this.context);
      locationInfo = locator.doApnAndWifiPost();
      return locationInfo;
    }
    catch ( Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  protected void handleLocation(LocationData.LocationInfo locationInfo)
  {
    if (locationInfo != null)
    {
      Location location = new Location("network");
      location.setLatitude(locationInfo.getLatitude());
      location.setLongitude(locationInfo.getLongitude());
      location.setTime(System.currentTimeMillis());
      // Accuracy is set only when present, parsed from its string form.
      if (locationInfo.getAccuracy() != null)
        location.setAccuracy(Float.parseFloat(locationInfo.getAccuracy()));
      // The holder keeps its current location unless this one is judged better.
      if (LocationUtil.isBetterLocation(location, LocationHolder.getInstance().getCurrentLocation()))
        LocationHolder.getInstance().setCurrentLocation(location);
    }
    else if (this.locateFailListener != null)
    {
      this.locateFailListener.onLocateFail();
    }
    super.onPostExecute(locationInfo);
  }

  protected void onPreExecute()
  {
    super.onPreExecute();
  }

  public static abstract interface OnLocateFailListener
  {
    public abstract void onLocateFail();
  }
}
