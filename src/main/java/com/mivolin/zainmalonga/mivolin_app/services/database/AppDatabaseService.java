/*
 * Wraps the Room database with write methods that each start a new background thread for the DAO
 * call and return at once. Callers never block, but they also never learn when a write finishes or
 * whether it failed.
 */
package com.mivolin.zainmalonga.mivolin_app.services.database;

import com.mivolin.zainmalonga.mivolin_app.data.pojos.request_responses.AppDataSyncResponse;
import com.mivolin.zainmalonga.mivolin_app.data.room.AppDatabase;
import com.mivolin.zainmalonga.mivolin_app.data.room.entities.ZTestLocal;

import java.util.List;

public class AppDatabaseService {
    private final AppDatabase appDatabase;

    public AppDatabaseService(AppDatabase appDatabase) {
        this.appDatabase = appDatabase;
    }

    public void createNewTestItem(ZTestLocal item) {
        new Thread(() -> appDatabase.testDao().store(item)).start();
    }

    public void createNewTestItems(List<ZTestLocal> items) {
        new Thread(() -> appDatabase.testDao().storeMany(items)).start();
    }

    public void syncLocalData(AppDataSyncResponse data) {
        new Thread(() -> {
        }).start();
    }
}
