/*
 * Drives AppDataSyncJob without a real scheduler. The first test checks that scheduling registers
 * the job service behind BIND_JOB_SERVICE, then runs the job so that it refreshes the stored user
 * info from the server and marks the app synced. The other tests show that a token ended on the
 * server clears the session, and that with no session the job finishes without any network call.
 * Every check reads the app's SharedPrefService, and sessions come from
 * PushNotificationTest.startSession.
 */
package com.mivolin.zainmalonga.mivolin_app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.AppTestBase;
import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.LoginResponse;
import com.mivolin.zainmalonga.mivolin_app.services.jobs.AppDataSyncJob;
import com.mivolin.zainmalonga.mivolin_app.services.jobs.JobSchedulerUtil;
import com.mivolin.zainmalonga.mivolin_app.services.shared_pref.SharedPrefService;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class BackgroundSyncTest extends AppTestBase {


    @Test
    public void theScheduledJobStoresTheUserInfoAndMarksTheAppSynced() throws Exception {
        App app = App.getInstance();
        JobSchedulerUtil.scheduleAppDataSyncJob(app);
        // Only the first pending job is read, since this test schedules just one.
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        ComponentName component = job.getService();
        assertEquals(AppDataSyncJob.class.getName(), component.getClassName());
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, app.getPackageManager().getServiceInfo(component, 0).permission);

        LoginResponse login = PushNotificationTest.startSession();
        // The stored name is changed locally, so finding "Awa Mbemba" afterwards proves the job
        // fetched the user info from the server, which knows the signed-up name.
        login.getUser_info().setName("ancien nom");
        prefs().setUserInfo(login.getUser_info());

        AppDataSyncJob service = runJob();
        // The job finishes asynchronously, after its server call comes back.
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertTrue(prefs().appIsSynced());
        assertEquals("Awa Mbemba", prefs().getUserInfo().getName());
        assertEquals(login.getUser_info().getId(), prefs().getUserInfo().getId());
    }

    @Test
    public void anEndedTokenClearsTheSession() throws Exception {
        LoginResponse login = PushNotificationTest.startSession();
        // Logging out on the server ends the token while the app still holds it, so the job's own
        // call finds the token rejected.
        api().logout("Bearer " + login.getAccess_token()).execute();

        AppDataSyncJob service = runJob();
        waitFor(() -> shadowOf(service).getIsJobFinished());
        assertFalse(prefs().hasApiToken());
        // Once the session is cleared, the stored user info reads back with id 0.
        assertEquals(0, prefs().getUserInfo().getId());
    }

    @Test
    public void withoutASessionNoCallIsMade() {
        // The OkHttp dispatcher behind the app's Retrofit instance counts every call made through
        // that client.
        Dispatcher calls = ((OkHttpClient) App.getInstance().getDefaultApiServiceBuilderInstance().callFactory()).dispatcher();
        // Calls still running from earlier app work are allowed to end first, so the count below
        // measures only the job.
        waitFor(() -> calls.runningCallsCount() == 0);
        // With no session the job is already finished when onStartJob returns.
        assertTrue(shadowOf(runJob()).getIsJobFinished());
        assertEquals(0, calls.runningCallsCount() + calls.queuedCallsCount());
        assertFalse(prefs().appIsSynced());
    }

    /** JobScheduler starts the declared service and calls onStartJob; the job only hands its parameters back. */
    private static AppDataSyncJob runJob() {
        AppDataSyncJob service = Robolectric.buildService(AppDataSyncJob.class).create().get();
        service.onStartJob(null);
        return service;
    }

    private static SharedPrefService prefs() {
        return App.getInstance().getSharedPrefServiceInstance();
    }
}
