/*
 * Application class that, on creation, registers one ActivityLifecycleListener for activity
 * lifecycle callbacks.
 */
package bradezo.car.pack;

import androidx.multidex.MultiDexApplication;

import l5.ActivityLifecycleListener;

public class AnalyticsMainApp extends MultiDexApplication {

  @Override
    public void onCreate() {
    super.onCreate();
    registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
  }
}
