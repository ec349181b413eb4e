/*
 * Declares static methods implemented in native code through JNI: createEvent returns an int, and
 * each other method takes an int mapId with which it reads or sets a name, a result id or string
 * key/value entries, or clears, sends, deletes or stringifies that entry.
 */
package net.telsavan.xpressconnect.android.JniBindings.general.privateClasses;

public class EventsNatives {

    public static native boolean clearMapData(int mapId);
    public static native int createEvent();
    public static native boolean deleteEvent(int mapId);
    public static native String getEventName(int mapId);
    public static native String getMapValue(int mapId, String key);
    public static native int getResultId(int mapId);
    public static native boolean hasMapData(int mapId);
    public static native boolean sendEvent(int mapId);
    public static native boolean setEventName(int mapId, String eventName);
    public static native boolean setMapValue(int mapId, String key, String value);
    public static native boolean setResultId(int mapId, int resultId);
    public static native String toString(int mapId);
}
