package com.aldatro.framework.ui.app;

import android.app.Application;

/**
 * Stand-in for the maker's framework application class, which can't be had here. It keeps the
 * values the app hands it; the sync with the company's server and the splash screen are not
 * rebuilt.
 */
public class SQLiteSyncApplication extends Application {
    private int mSplashScreenCaptionResId;
    private int mSQLiteSyncServiceNotificationId;
    private Class<?> mMainActivity;

    public void setSplashScreenCaptionResId(int resId) {
        mSplashScreenCaptionResId = resId;
    }

    public void setSQLiteSyncServiceNotificationId(int id) {
        mSQLiteSyncServiceNotificationId = id;
    }

    public void setMainActivity(Class<?> mainActivity) {
        mMainActivity = mainActivity;
    }
}
