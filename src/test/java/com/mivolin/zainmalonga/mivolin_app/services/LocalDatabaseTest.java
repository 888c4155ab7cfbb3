/*
 * Checks the Room DAO for ZTestLocal against the database the App built. Inserts go through
 * AppDatabaseService, and reads, updates and deletes go straight to the DAO. The @Before step
 * empties the table, so each test starts from zero rows.
 */
package com.mivolin.zainmalonga.mivolin_app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivolin.zainmalonga.mivolin_app.App;
import com.mivolin.zainmalonga.mivolin_app.AppTestBase;
import com.mivolin.zainmalonga.mivolin_app.data.room.AppDatabase;
import com.mivolin.zainmalonga.mivolin_app.data.room.dao.ZTestDao;
import com.mivolin.zainmalonga.mivolin_app.data.room.entities.ZTestLocal;
import com.mivolin.zainmalonga.mivolin_app.services.database.AppDatabaseService;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalDatabaseTest extends AppTestBase {

    private AppDatabaseService service;
    private ZTestDao dao;

    @Before
    public void openTheAppsDatabase() throws Exception {
        service = App.getInstance().getAppDatabaseServiceInstance();
        // The database App built for its service, which keeps it to itself.
        Field built = App.class.getDeclaredField("appDatabase");
        // get(null) reads the field as a static field of App.
        built.setAccessible(true);
        dao = ((AppDatabase) built.get(null)).testDao();
        dao.destroyAll();
    }

    @Test
    public void itemsAreStoredCountedListedFoundUpdatedAndDeleted() {
        service.createNewTestItem(item(3, "Zola"));
        service.createNewTestItems(Arrays.asList(item(1, "Mbemba"), item(2, "Awa")));
        // This polls until all three rows are present rather than assuming the service's inserts
        // are done when it returns.
        waitFor(() -> dao.countAll() == 3);

        // The rows come back sorted by name. Insertion order would give Zola first, and id order
        // would give Mbemba, Awa, Zola.
        assertEquals(Arrays.asList("Awa", "Mbemba", "Zola"), names(dao.getAll()));
        assertEquals("Mbemba", dao.findById(1).getName());
        assertNull(dao.findById(99));

        dao.update(item(1, "Malonga"));
        assertEquals("Malonga", dao.findById(1).getName());

        // Deleting matches on the id alone, so a null name still removes row 2.
        dao.destroy(item(2, null));
        assertNull(dao.findById(2));
        assertEquals(2, dao.countAll());

        dao.destroyAll();
        assertEquals(0, dao.countAll());
    }

    @Test
    public void storingAnExistingIdReplacesItAndUpdatingAnUnknownIdChangesNothing() {
        // store answers the row id, here 5.
        assertEquals(5, dao.store(item(5, "Awa")));
        // Storing id 5 again replaces the whole row, so the count stays 1 and the name becomes
        // null.
        dao.store(item(5, null));
        // Updating id 6, which is not stored, adds no row.
        dao.update(item(6, "Zola"));

        assertEquals(1, dao.countAll());
        assertNull(dao.findById(5).getName());
        assertNull(dao.findById(6));
    }

    private static ZTestLocal item(long id, String name) {
        ZTestLocal item = new ZTestLocal();
        item.setId(id);
        item.setName(name);
        return item;
    }

    private static List<String> names(List<ZTestLocal> items) {
        List<String> names = new ArrayList<>();
        items.forEach(i -> names.add(i.getName()));
        return names;
    }
}
