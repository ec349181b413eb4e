/*
 * Stand-in for the app's native (Qt/C++) core, which is not part of this repository. It implements
 * only the `native` methods that the Java side declares: Logger's log levels, a real table of
 * pending events for EventsNatives, and AndroidToNativeEvents.sendStartOverSignal. Everything it
 * prints goes through Java's System.out, one line at a time.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_EVENTS 64

struct event
{
    int in_use;
    char *name;
    int result_id;
    int count;
    char **keys;
    char **values;
};

static struct event events[ MAX_EVENTS ];

/* Prints "[level] text" on its own line through System.out. */
static void print_line( JNIEnv *env, const char *level, const char *text )
{
    size_t size = strlen( level ) + strlen( text ) + 9;
    char *line = malloc( size );
    snprintf( line, size, "[core %s] %s", level, text );
    jclass system = ( *env )->FindClass( env, "java/lang/System" );
    jfieldID outField = ( *env )->GetStaticFieldID( env, system, "out", "Ljava/io/PrintStream;" );
    jobject out = ( *env )->GetStaticObjectField( env, system, outField );
    jclass printStream = ( *env )->GetObjectClass( env, out );
    jmethodID println = ( *env )->GetMethodID( env, printStream, "println", "(Ljava/lang/String;)V" );
    jstring jline = ( *env )->NewStringUTF( env, line );
    ( *env )->CallVoidMethod( env, out, println, jline );
    free( line );
}

/* A copy of a Java string's UTF-8 bytes, "" for null; the caller frees it. */
static char *copy_string( JNIEnv *env, jstring s )
{
    if ( s == NULL )
        return strdup( "" );
    const char *chars = ( *env )->GetStringUTFChars( env, s, NULL );
    char *copy = strdup( chars );
    ( *env )->ReleaseStringUTFChars( env, s, chars );
    return copy;
}

static void print_java_string( JNIEnv *env, const char *level, jstring msg )
{
    char *text = copy_string( env, msg );
    print_line( env, level, text );
    free( text );
}

static struct event *find_event( int id )
{
    if ( id < 0 || id >= MAX_EVENTS || !events[ id ].in_use )
        return NULL;
    return &events[ id ];
}

static int find_key( struct event *e, const char *key )
{
    for ( int i = 0; i < e->count; i++ )
        if ( strcmp( e->keys[ i ], key ) == 0 )
            return i;
    return -1;
}

static void clear_map( struct event *e )
{
    for ( int i = 0; i < e->count; i++ )
    {
        free( e->keys[ i ] );
        free( e->values[ i ] );
    }
    free( e->keys );
    free( e->values );
    e->keys = NULL;
    e->values = NULL;
    e->count = 0;
}

/* "Event <id> '<name>' {key=value, ...}" */
static char *describe_event( int id, struct event *e )
{
    size_t size = strlen( e->name ) + 64;
    for ( int i = 0; i < e->count; i++ )
        size += strlen( e->keys[ i ] ) + strlen( e->values[ i ] ) + 3;
    char *text = malloc( size );
    size_t used = snprintf( text, size, "Event %d '%s' {", id, e->name );
    for ( int i = 0; i < e->count; i++ )
        used += snprintf( text + used, size - used, "%s%s=%s", i ? ", " : "", e->keys[ i ], e->values[ i ] );
    snprintf( text + used, size - used, "}" );
    return text;
}

#define LOGGER( name ) Java_net_telsavan_sharedmodules_android_Logging_Logger_##name
#define EVENTS( name ) Java_net_telsavan_xpressconnect_android_JniBindings_general_privateClasses_EventsNatives_##name

JNIEXPORT void JNICALL LOGGER( log )( JNIEnv *env, jclass cls, jstring msg )
{
    print_java_string( env, "INFO", msg );
}

JNIEXPORT void JNICALL LOGGER( log_1warning )( JNIEnv *env, jclass cls, jstring msg )
{
    print_java_string( env, "WARNING", msg );
}

JNIEXPORT void JNICALL LOGGER( log_1debug )( JNIEnv *env, jclass cls, jstring msg )
{
    print_java_string( env, "DEBUG", msg );
}

JNIEXPORT void JNICALL LOGGER( log_1debug_1encoded )( JNIEnv *env, jclass cls, jstring msg )
{
    print_java_string( env, "DEBUG-ENCODED", msg );
}

JNIEXPORT void JNICALL LOGGER( log_1error )( JNIEnv *env, jclass cls, jstring msg )
{
    print_java_string( env, "ERROR", msg );
}

JNIEXPORT jint JNICALL EVENTS( createEvent )( JNIEnv *env, jclass cls )
{
    for ( int id = 0; id < MAX_EVENTS; id++ )
    {
        if ( !events[ id ].in_use )
        {
            events[ id ].in_use = 1;
            events[ id ].name = strdup( "" );
            events[ id ].result_id = -1;
            return id;
        }
    }
    return -1;
}

JNIEXPORT jboolean JNICALL EVENTS( deleteEvent )( JNIEnv *env, jclass cls, jint id )
{
    struct event *e = find_event( id );
    if ( e == NULL )
        return JNI_FALSE;
    clear_map( e );
    free( e->name );
    e->name = NULL;
    e->in_use = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL EVENTS( clearMapData )( JNIEnv *env, jclass cls, jint id )
{
    struct event *e = find_event( id );
    if ( e == NULL )
        return JNI_FALSE;
    clear_map( e );
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL EVENTS( hasMapData )( JNIEnv *env, jclass cls, jint id )
{
    struct event *e = find_event( id );
    return ( e != NULL && e->count > 0 ) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL EVENTS( getEventName )( JNIEnv *env, jclass cls, jint id )
{
    struct event *e = find_event( id );
    return e == NULL ? NULL : ( *env )->NewStringUTF( env, e->name );
}

JNIEXPORT jboolean JNICALL EVENTS( setEventName )( JNIEnv *env, jclass cls, jint id, jstring name )
{
    struct event *e = find_event( id );
    if ( e == NULL )
        return JNI_FALSE;
    free( e->name );
    e->name = copy_string( env, name );
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL EVENTS( getResultId )( JNIEnv *env, jclass cls, jint id )
{
    struct event *e = find_event( id );
    return e == NULL ? -1 : e->result_id;
}

JNIEXPORT jboolean JNICALL EVENTS( setResultId )( JNIEnv *env, jclass cls, jint id, jint resultId )
{
    struct event *e = find_event( id );
    if ( e == NULL )
        return JNI_FALSE;
    e->result_id = resultId;
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL EVENTS( getMapValue )( JNIEnv *env, jclass cls, jint id, jstring key )
{
    struct event *e = find_event( id );
    if ( e == NULL || key == NULL )
        return NULL;
    char *k = copy_string( env, key );
    int index = find_key( e, k );
    free( k );
    return index < 0 ? NULL : ( *env )->NewStringUTF( env, e->values[ index ] );
}

JNIEXPORT jboolean JNICALL EVENTS( setMapValue )( JNIEnv *env, jclass cls, jint id, jstring key, jstring value )
{
    struct event *e = find_event( id );
    if ( e == NULL || key == NULL )
        return JNI_FALSE;
    char *k = copy_string( env, key );
    int index = find_key( e, k );
    if ( index < 0 )
    {
        index = e->count++;
        e->keys = realloc( e->keys, e->count * sizeof( char * ) );
        e->values = realloc( e->values, e->count * sizeof( char * ) );
        e->keys[ index ] = k;
    }
    else
    {
        free( k );
        free( e->values[ index ] );
    }
    e->values[ index ] = copy_string( env, value );
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL EVENTS( toString )( JNIEnv *env, jclass cls, jint id )
{
    struct event *e = find_event( id );
    if ( e == NULL )
        return NULL;
    char *text = describe_event( id, e );
    jstring result = ( *env )->NewStringUTF( env, text );
    free( text );
    return result;
}

/* Delivers the event to the core: the stand-in prints it. */
JNIEXPORT jboolean JNICALL EVENTS( sendEvent )( JNIEnv *env, jclass cls, jint id )
{
    struct event *e = find_event( id );
    if ( e == NULL )
        return JNI_FALSE;
    char *text = describe_event( id, e );
    print_line( env, "SEND-EVENT", text );
    free( text );
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_net_telsavan_xpressconnect_android_AndroidToNativeEvents_AndroidToNativeEvents_sendStartOverSignal( JNIEnv *env, jclass cls, jstring url )
{
    char *text = copy_string( env, url );
    jboolean sent = text[ 0 ] != '\0';
    if ( sent )
        print_line( env, "START-OVER", text );
    free( text );
    return sent;
}
