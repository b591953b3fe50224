package com.ixlerel.dev529041.app730842;

import android.os.AsyncTask;

/**
 * A lookup of track info off the main thread. Screens keep the running one to cancel it.
 */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> {
}
