/*
 * Implements the ZTestDao contract against one RoomDatabase, with statement adapters that the
 * constructor builds once. Every write opens a transaction, runs its adapter or shared statement,
 * marks the transaction successful and ends it in a finally block, so a thrown exception rolls the
 * work back. Reads acquire a pooled RoomSQLiteQuery and run it through DBUtil.query. They then map
 * the id and name columns onto new ZTestLocal objects, and close the cursor and release the query
 * in finally.
 */
package com.mivolin.zainmalonga.mivolin_app.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mivolin.zainmalonga.mivolin_app.data.room.entities.ZTestLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ZTestDao_Impl implements ZTestDao {
  private final RoomDatabase __db;

  /**
   * Binds id and then name into INSERT OR REPLACE, so a row with an existing id is deleted and
   * reinserted rather than failing.
   */
  private final EntityInsertionAdapter<ZTestLocal> __insertionAdapterOfZTestLocal;

  private final EntityDeletionOrUpdateAdapter<ZTestLocal> __deletionAdapterOfZTestLocal;

  private final EntityDeletionOrUpdateAdapter<ZTestLocal> __updateAdapterOfZTestLocal;

  private final SharedSQLiteStatement __preparedStmtOfDestroyAll;

  public ZTestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfZTestLocal = new EntityInsertionAdapter<ZTestLocal>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `entities` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZTestLocal value) {
        stmt.bindLong(1, value.getId());
        // A null name goes through bindNull; bindString is used only for non-null values.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
      }
    };
    this.__deletionAdapterOfZTestLocal = new EntityDeletionOrUpdateAdapter<ZTestLocal>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on id alone, so the name held in the passed object plays no part.
        return "DELETE FROM `entities` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZTestLocal value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfZTestLocal = new EntityDeletionOrUpdateAdapter<ZTestLocal>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `entities` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ZTestLocal value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Parameter 3 is the WHERE key; because id is bound to both 1 and 3, the row keeps its id
        // and only name changes, and an id absent from the table updates nothing.
        stmt.bindLong(3, value.getId());
      }
    };
    // One reusable DELETE statement: acquire hands out the cached compiled statement and release
    // returns it, so every acquire needs a matching release.
    this.__preparedStmtOfDestroyAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM entities";
        return _query;
      }
    };
  }

  @Override
  public long store(ZTestLocal entity) {
    // Throws if a suspending Room transaction is active, rather than letting this blocking call
    // run outside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid SQLite reports for the inserted row.
      long _result = __insertionAdapterOfZTestLocal.insertAndReturnId(entity);
      // Without this mark, endTransaction in finally rolls back the insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void storeMany(List<ZTestLocal> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so an exception on any element rolls
      // back every row of the call.
      __insertionAdapterOfZTestLocal.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void destroy(ZTestLocal entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfZTestLocal.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void destroyMany(List<ZTestLocal> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the keyed DELETE once per element inside this transaction.
      __deletionAdapterOfZTestLocal.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ZTestLocal entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A constraint conflict makes UPDATE OR ABORT throw, and the finally block then rolls back.
      __updateAdapterOfZTestLocal.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMany(List<ZTestLocal> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfZTestLocal.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void destroyAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released only after endTransaction, so the statement
    // stays out of the pool while it may still be running.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDestroyAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDestroyAll.release(_stmt);
    }
  }

  @Override
  public long countAll() {
    final String _sql = "SELECT COUNT(*) FROM entities";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) yields one row, so the 0 fallback covers only an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ZTestLocal> getAll() {
    final String _sql = "SELECT * FROM entities ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, and a missing column throws instead of reading
      // the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // Presized from the row count; with no rows the loop never runs and an empty list, not null,
      // is returned.
      final List<ZTestLocal> _result = new ArrayList<ZTestLocal>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ZTestLocal _item;
        _item = new ZTestLocal();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ZTestLocal findById(long testId) {
    final String _sql = "SELECT * FROM entities WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite parameters are 1-based, so the id fills the single ? placeholder.
    _statement.bindLong(_argIndex, testId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final ZTestLocal _result;
      if(_cursor.moveToFirst()) {
        _result = new ZTestLocal();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
      } else {
        // An id with no matching row yields null rather than an exception, so callers must check.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The empty list means this DAO relies on no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
