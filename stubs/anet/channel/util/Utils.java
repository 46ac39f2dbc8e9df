// Replacement for anet.channel.util.Utils (Alibaba network SDK): the application context getter that is called.
package anet.channel.util;

import android.content.Context;

import java.lang.reflect.Method;

public class Utils {

    /** The running Application, taken from ActivityThread; null when there is none. */
    public static Context getAppContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Context) method.invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
