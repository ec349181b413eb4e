/*
 * Stand-in for Qt's Android binding (org.qtproject.qt5.android.bindings.QtActivity), which no
 * registry serves. It is a plain Activity whose onCreate loads the app's native library, here the
 * native-core stand-in built from stubs/native/xpcworker.c, as Qt's own activity loads the app's.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.os.Bundle;

public class QtActivity extends Activity
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        System.loadLibrary( "xpcworker" );
    }
}
