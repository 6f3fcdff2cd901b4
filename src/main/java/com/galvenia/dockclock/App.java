/*
 * Application subclass with no members, so app-wide behavior stays the platform default.
 */
package com.galvenia.dockclock;

import android.app.Application;

public class App extends Application {


}
