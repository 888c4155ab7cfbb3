/*
 * Sets up the app process: multidex at base-context attach, then Firebase and, for a user with a
 * stored API token, Pusher Beams notification interests in onCreate. It also creates service
 * objects on first request and caches them: shared preferences, the Room database service and a
 * Retrofit client. Those caches are static fields, so every getter call returns the same objects
 * until onTerminate clears them. getInstance only returns a value after onCreate has stored the
 * running App.
 */
package com.mivolin.zainmalonga.mivolin_app;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.room.Room;

import com.google.firebase.FirebaseApp;
import com.mivolin.zainmalonga.mivolin_app.data.room.AppDatabase;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;
import com.pusher.pushnotifications.PushNotifications;
import com.pusher.pushnotifications.PushNotificationsInstance;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called here, right after super, so classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that code run later in this onCreate can already reach the App through
        // getInstance.
        mInstance = this;
        // Firebase starts from the google-services values, before the Pusher SDK below needs it.
        FirebaseApp.initializeApp(this);
        // Without a stored API token, Pusher is never started and no interests are added.
        if(getSharedPrefServiceInstance().hasApiToken()) {
            try {
                PushNotificationsInstance pusherBeamsInstance = PushNotifications.start(getApplicationContext(), this.getString(R.string.pusher_beams_instance_id));
                if(pusherBeamsInstance != null) {
                    // A stored user with id 42 gets the private interest "pay-user-id-42" next to
                    // the public one.
                    long userId = getSharedPrefServiceInstance().getUserInfo().getId();
                    PushNotifications.addDeviceInterest(AppConfig.NOTIFICATION_PUBLIC_INTEREST_PAY_USERS);
                    PushNotifications.addDeviceInterest(AppConfig.NOTIFICATION_PRIVATE_INTEREST_PAY_USER_ID_PREFIX + userId);
                    Log.e("APP", "Notifications Interests subscribed!");
                }
                else {
                    Log.e("APP", "pushNotificationsInstance is null");
                }
            } catch (Exception ex) {
                // Any exception from the SDK calls or from reading the user info ends up here, so
                // app start continues. String.valueOf turns a null message into the text "null".
                Log.e("APP", String.valueOf(ex.getMessage()));
            }
        }
    }

    @Override
    public void onTerminate() {
        // Clearing the static caches makes the next getter call build fresh objects.
        sharedPrefService = null;
        appDatabase = null;
        appDatabaseService = null;
        apiServiceBuilder = null;
        super.onTerminate();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized App getInstance() {
        return mInstance;
    }

    /**
     * The first call creates the service and caches it in the static field. Later calls reuse it.
     */
    public SharedPrefService getSharedPrefServiceInstance() {
        if(this.sharedPrefService == null) {
            this.sharedPrefService = new SharedPrefService(this);
        }

        return this.sharedPrefService;
    }

    /**
     * The database is named "appdb". A schema version change without a migration drops and
     * rebuilds its tables, losing the stored rows. Queries may also run on the main thread. The
     * database and its service are cached separately, so a missing service is rebuilt around the
     * existing database.
     */
    public AppDatabaseService getAppDatabaseServiceInstance() {
        if(this.appDatabase == null) {
            this.appDatabase = Room.databaseBuilder(this, AppDatabase.class, "appdb")
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }

        if(this.appDatabaseService == null) {
            this.appDatabaseService = new AppDatabaseService(this.appDatabase);
        }

        return this.appDatabaseService;
    }

    /**
     * Built once with timeouts of 10 s to connect and 120 s to read and write. The base URL comes
     * from the system property "api.base.uri" when set, otherwise from AppConfig.
     */
    public Retrofit getDefaultApiServiceBuilderInstance(){
        if(this.apiServiceBuilder == null){
            final OkHttpClient defaultHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(AppConfig.API_REQUEST_CONNECT_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(AppConfig.API_REQUEST_READ_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(AppConfig.API_REQUEST_WRITE_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                    .build();

            this.apiServiceBuilder = new Retrofit.Builder()
                    .baseUrl(System.getProperty("api.base.uri", AppConfig.API_BASE_URI))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(defaultHttpClient)
                    .build();
        }

        return this.apiServiceBuilder;
    }

    public Retrofit getApiServiceBuilderInstance(int connectTimeoutInSeconds, int readTimeoutInSeconds, int writeTimeoutInSeconds){
        // Each call builds its own instance with the given timeouts. The default builder's cached
        // instance is neither returned nor replaced.
        final OkHttpClient defaultHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(connectTimeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(readTimeoutInSeconds, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutInSeconds, TimeUnit.SECONDS)
                .build();

        // Uses the same base URL and converter as the default client, so only the timeouts differ.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.uri", AppConfig.API_BASE_URI))
                .addConverterFactory(GsonConverterFactory.create())
                .client(defaultHttpClient)
                .build();
    }

    private static App mInstance;
    /**
     * Static, so the lazy getters share one cache no matter which App object calls them.
     */
    private static SharedPrefService sharedPrefService;
    private static AppDatabase appDatabase;
    private static AppDatabaseService appDatabaseService;
    private static Retrofit apiServiceBuilder;
}
