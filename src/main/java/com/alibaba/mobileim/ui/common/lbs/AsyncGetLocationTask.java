package com.alibaba.mobileim.ui.common.lbs;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

/**
 * The lookup runs in doInBackground, and the result is handled on the UI thread in onPostExecute.
 */
public class AsyncGetLocationTask extends AsyncTask<Integer, Void, LocationData.LocationInfo>
{
  private  Context context;
  private OnLocateFailListener locateFailListener = null;

  public AsyncGetLocationTask(Context paramContext)
  {
    this.context = paramContext;
  }

  public AsyncGetLocationTask(Context paramContext, OnLocateFailListener paramOnLocateFailListener)
  {
    this.context = paramContext;
    this.locateFailListener = paramOnLocateFailListener;
  }

  @Override
  protected LocationData.LocationInfo doInBackground(Integer... paramArrayOfInteger)
  {
    return getLocation(paramArrayOfInteger);
  }

  @Override
  protected void onPostExecute(LocationData.LocationInfo paramLocationInfo)
  {
    handleLocation(paramLocationInfo);
  }

  /**
   * The Integer arguments are ignored. Any exception from the locator is printed and turned into
   * null, which handleLocation treats as a failed lookup.
   */
  protected LocationData.LocationInfo getLocation(Integer[] paramArrayOfInteger)
  {
    LocationData.LocationInfo localLocationInfo = null;
    try
    {
      ApnWifiLocator localLocator = new ApnWifiLocator(this.context);
      localLocationInfo = localLocator.doApnAndWifiPost();
      return localLocationInfo;
    }
    catch ( Exception localException)
    {
      localException.printStackTrace();
    }
    return null;
  }

  protected void handleLocation(LocationData.LocationInfo paramLocationInfo)
  {
    if (paramLocationInfo != null)
    {
      Location localLocation = new Location("network");
      localLocation.setLatitude(paramLocationInfo.getLatitude());
      localLocation.setLongitude(paramLocationInfo.getLongitude());
      // The timestamp is when the result is handled, not when it was measured.
      localLocation.setTime(System.currentTimeMillis());
      // Accuracy stays unset when absent. A non-numeric string makes parseFloat throw
      // NumberFormatException on the UI thread.
      if (paramLocationInfo.getAccuracy() != null)
        localLocation.setAccuracy(Float.parseFloat(paramLocationInfo.getAccuracy()));
      // The held location is replaced only when LocationUtil judges the new one better.
      if (LocationUtil.isBetterLocation(localLocation, LocationHolder.getInstance().getCurrentLocation()))
        LocationHolder.getInstance().setCurrentLocation(localLocation);
    }
    else if (this.locateFailListener != null)
    {
      this.locateFailListener.onLocateFail();
    }
    super.onPostExecute(paramLocationInfo);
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
