package com.peltetec.mezone.b.global;

import android.app.Application;

/**
 * The app's Application (named in the manifest); fragments reach it through getApplication().
 */
public class CustomApplication extends Application {
}
