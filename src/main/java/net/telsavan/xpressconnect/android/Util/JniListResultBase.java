/*
 * Base for results that wrap a list: the constructor stores the activity and WifiManager and then
 * calls update(), which subclasses override to fill mListData. count and getAtIndex read that list
 * and treat a null list as empty.
 */
package net.telsavan.xpressconnect.android.Util;

import android.net.wifi.WifiManager;

import java.util.List;

import net.telsavan.sharedmodules.android.Logging.Logger;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;

public class JniListResultBase
{
    protected List<Object> mListData = null;
    protected LibXpcWorkerActivity mActivity;
    protected WifiManager mWifiManager;
    
    public JniListResultBase(LibXpcWorkerActivity activity, WifiManager wifiManager)
    {
        mActivity = activity;
        mWifiManager = wifiManager;
        // update() runs inside the base constructor, before a subclass's own field initializers,
        // so a subclass field with an initializer is overwritten after update() has set it.
        update();
    }
    
    /**
     * Does nothing here, so a plain instance keeps a null list and count() returns 0.
     */
    public void update()
    {
    }
    
    public int count()
    {
        return (mListData == null) ? 0 : mListData.size();
    }
    
    public Object getAtIndex(int index)
    {
        Object item = null;
        
        if(mListData != null)
        {
            // Valid indexes run from 0 to size-1. Other indexes log two warnings and return null;
            // a null list returns null with no warning.
            if((index >= 0) && (index < mListData.size()))
            {
                item = mListData.get(index);
            }
            else
            {
                Logger.log_warning("Requested an object index outside of the valid range.  Returning null.");
                Logger.log_warning("     Requested index : " + index + "    List size : " + mListData.size());
            }
        }
        
        return item;
    }
}
