/*
 * Sets up process-wide state when the application starts: it stores the application context in a
 * static field, creates the session and the extension object, and configures the global image
 * loader. Static accessors then hand out the context, the extension object and the current user,
 * so they return null or fail until onCreate has run. The nested Logger class wraps
 * android.util.Log and Toast with short static helpers.
 */
package cn.ixsario;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.ixsario.model.User;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

public class App extends Application {

    private static Context mAppContext;
    private AppSession mAppSession;
    public static int screenHeight;
    public static int screenWidth;

    @Override
    public void onCreate() {
        super.onCreate();
        // Enables debug mode in the analytics SDK before any other start-up work.
        MobclickAgent.setDebugMode(true);

        // Kept in a static field so static helpers such as getAppContext and getCurrentUser can
        // reach it without an App instance; it stays null until this line runs.
        mAppContext = this.getApplicationContext();
        mAppSession = new AppSession(this);

        // The static field is reassigned on every onCreate, so AppExtend() returns null before
        // this point.
        m_AppExtend = new AppExtend();

        // ImageLoader.getInstance() is a shared singleton, so it must be initialised here before
        // any screen asks it to load images.
        initImageLoader(mAppContext);
    }

    /**
     * Builds the loader with normal thread priority and five worker threads, caps in-memory
     * bitmaps at 100x100, and uses a frequency-limited cache of 4 * 1024 * 1024 = 4,194,304 bytes;
     * LIFO order loads the most recently requested image first.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .threadPriority(Thread.NORM_PRIORITY)
            .memoryCacheExtraOptions(100, 100)
            .threadPoolSize(5)
			.memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .build();
        // Initialize ImageLoader with configuration
        ImageLoader.getInstance().init(config);
    }


    public static Context getAppContext() {
        return mAppContext;
    }

    public AppSession getAppSession() {
        return mAppSession;
    }

    /**
     * Casts the stored context to App, so it throws NullPointerException before onCreate and
     * ClassCastException if that context is not this App instance.
     */
    public static User getCurrentUser() {
        App app = (App) mAppContext;
        return app.getAppSession().getCurrentUser();
    }

    private static AppExtend m_AppExtend;

    public static AppExtend AppExtend(){
        return m_AppExtend;
    }

    public static class Logger {
        public static void e(String tag, String msg) {
            Log.e(tag, msg);
        }
        
        public static void e(String tag, String msg, Throwable t) {
            Log.e(tag, msg, t);
        }

        public static void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }
        
        /**
         * Prefixes the caller's simple class name, so a call from MainActivity with "loaded" logs
         * "MainActivity loaded"; thisCaller must not be null.
         */
        public static void d(String tag, String msg, Object thisCaller) {
            Log.d(tag, thisCaller.getClass().getSimpleName() + " " + msg);
        }
        
        public static void e(String tag, String msg, Object thisCaller) {
            Log.e(tag, thisCaller.getClass().getSimpleName() + " " + msg);
        }

        //
        // Toast
        //
        public static void t(Context context, String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        
        public static void t(Context context, int msgRes) {
            Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
        }
        
        public static void t(Context context, int msgRes, int duration) {
            Toast.makeText(context, msgRes, duration).show();
        }

        /**
         * Same as t with an "Error: " prefix; td below adds "Debug: " instead.
         */
        public static void te(Context context, String msg) {
            t(context, "Error: " + msg);
        }

        public static void td(Context context, String msg) {
            t(context, "Debug: " + msg);
        }

    }
}
