/*
 * On startup, passes the app name as splash caption, 1016 as sync service notification id, and
 * MainActivity as main activity to the SQLiteSync application base.
 */
package com.aldatro.partesplantacion.app;

import com.aldatro.framework.ui.app.SQLiteSyncApplication;
import com.aldatro.partesplantacion.R;
import com.aldatro.partesplantacion.activities.MainActivity;

public class App extends SQLiteSyncApplication {
    public static final int SQLITESYNCSERVICE_NOTIFICATION_ID = 1016;

    @Override
    public void onCreate() {
        super.onCreate();

        setSplashScreenCaptionResId(R.string.app_name);

        setSQLiteSyncServiceNotificationId(SQLITESYNCSERVICE_NOTIFICATION_ID);
        setMainActivity(MainActivity.class);
    }
}
