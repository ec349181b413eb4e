package net.telsavan.xpressconnect.android.JniBindings.general;

import net.telsavan.xpressconnect.android.JniBindings.general.privateClasses.EventsNatives;
import net.telsavan.xpressconnect.android.LibXpcWorkerActivity;

/**
 * Java face of the native core's table of pending events. Every call hands on to EventsNatives,
 * so an id that is not in use gives false, null or -1.
 */
public class EventManager
{
    //  Declare our pointer to a LibXpcWorkerActivity
    private LibXpcWorkerActivity mActivity;

    public EventManager( LibXpcWorkerActivity activity )
    {
        mActivity = activity;
    }

    /**
     * Creates a pending event in the native core.
     * @return The new event's id, or -1 when the core has none free.
     */
    public int createNewEvent()
    {
        return EventsNatives.createEvent();
    }

    public boolean setEventName( int eventId, String eventName )
    {
        return EventsNatives.setEventName( eventId, eventName );
    }

    public String getEventName( int eventId )
    {
        return EventsNatives.getEventName( eventId );
    }

    public boolean setMapValue( int eventId, String key, String value )
    {
        return EventsNatives.setMapValue( eventId, key, value );
    }

    public boolean sendEvent( int eventId )
    {
        return EventsNatives.sendEvent( eventId );
    }

    public boolean deleteEvent( int eventId )
    {
        return EventsNatives.deleteEvent( eventId );
    }
}
