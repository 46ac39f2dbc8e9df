/*
 * Stores and reads BGMResource rows in the SQLite table bgm_resources through a RoomDatabase.
 * Writes go either through an insertion or update adapter, or through a reusable SQL statement,
 * and each write runs inside its own transaction. Reads build a pooled query, map each cursor row
 * onto a new BGMResource by column name, and close the cursor and release the query in a finally
 * block. The database and the four statement holders are created once in the constructor and
 * shared by every call, and each data method checks first that it is not running inside a
 * suspending transaction.
 */
package com.dranero.yyjj.utils.download.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dranero.yyjj.utils.download.entity.BGMResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BGMResourceDao_Impl implements BGMResourceDao {
  /**
   * Every adapter and statement below is built against this same database, so their writes share
   * its transactions.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once and reused by both insert and insertAll.
   */
  private final EntityInsertionAdapter<BGMResource> __insertionAdapterOfBGMResource;

  /**
   * Used only by update, which passes it one entity at a time.
   */
  private final EntityDeletionOrUpdateAdapter<BGMResource> __updateAdapterOfBGMResource;

  /**
   * A reused compiled statement: deleteById must acquire it before use and release it afterwards
   * so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Follows the same acquire and release rule as the statement above, but it has no arguments.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BGMResourceDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBGMResource = new EntityInsertionAdapter<BGMResource>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes an insert whose key matches an existing row delete that row and write
        // this one. Inserting the same resource twice therefore leaves one row and no error.
        return "INSERT OR REPLACE INTO `bgm_resources` (`bgmName`,`bgmType`,`bgmUrl`,`id`,`localPath`,`downloadUrl`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BGMResource entity) {
        // The bind positions 1 to 6 must follow the column order in the INSERT text above.
        // Swapping two of them would store the values in the wrong columns.
        statement.bindString(1, entity.getBgmName());
        statement.bindLong(2, entity.getBgmType());
        statement.bindString(3, entity.getBgmUrl());
        statement.bindLong(4, entity.getId());
        statement.bindString(5, entity.getLocalPath());
        statement.bindString(6, entity.getDownloadUrl());
      }
    };
    this.__updateAdapterOfBGMResource = new EntityDeletionOrUpdateAdapter<BGMResource>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation undo this statement and throw. bgmUrl and id are
        // set to the same values that the WHERE clause matches, so those two columns never change.
        return "UPDATE OR ABORT `bgm_resources` SET `bgmName` = ?,`bgmType` = ?,`bgmUrl` = ?,`id` = ?,`localPath` = ?,`downloadUrl` = ? WHERE `bgmUrl` = ? AND `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BGMResource entity) {
        statement.bindString(1, entity.getBgmName());
        statement.bindLong(2, entity.getBgmType());
        statement.bindString(3, entity.getBgmUrl());
        statement.bindLong(4, entity.getId());
        statement.bindString(5, entity.getLocalPath());
        statement.bindString(6, entity.getDownloadUrl());
        // Positions 7 and 8 fill the WHERE clause from the same entity. The row that changes is
        // the one holding the object's current bgmUrl and id. If no row holds that pair, nothing
        // is written.
        statement.bindString(7, entity.getBgmUrl());
        statement.bindLong(8, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM bgm_resources WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM bgm_resources";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BGMResource bgmResource) {
    // Throws here, before any work, when called from inside a Room suspending transaction, where a
    // blocking transaction must not start.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // transaction back.
      __insertionAdapterOfBGMResource.insert(bgmResource);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<? extends BGMResource> bgmResources) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes into one transaction. If a later row fails, earlier rows from the same
      // list are rolled back as well. An empty list commits without changing anything.
      __insertionAdapterOfBGMResource.insert(bgmResources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BGMResource bgmResource) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so an update that matches no row finishes without
      // any sign of it.
      __updateAdapterOfBGMResource.handle(bgmResource);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound before the try block. The outer finally still returns the statement to the
    // holder if the transaction throws.
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        // An id that no row holds deletes zero rows and raises no error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Removes every row in the table but keeps the table itself.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<BGMResource> getAllBGMs() {
    final String _sql = "SELECT * FROM bgm_resources";
    // Borrows a pooled query object that takes zero arguments. The finally block hands it back
    // with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor, and null means no cancellation signal. Rows are read
    // directly from this cursor, so it must stay open until the loop ends.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, once per call, so the column order in the table
      // does not matter. A missing column throws before any row is read.
      final int _cursorIndexOfBgmName = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmName");
      final int _cursorIndexOfBgmType = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmType");
      final int _cursorIndexOfBgmUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmUrl");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      // getCount sizes the list in advance. An empty table returns an empty list, never null.
      final List<BGMResource> _result = new ArrayList<BGMResource>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BGMResource _item;
        _item = new BGMResource();
        _item.setBgmName(_cursor.getString(_cursorIndexOfBgmName));
        _item.setBgmType(_cursor.getInt(_cursorIndexOfBgmType));
        _item.setBgmUrl(_cursor.getString(_cursorIndexOfBgmUrl));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BGMResource getBGMById(final int id) {
    // LIMIT 1 stops the search at the first matching row, and a single bound argument carries the
    // id.
    final String _sql = "SELECT * FROM bgm_resources WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBgmName = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmName");
      final int _cursorIndexOfBgmType = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmType");
      final int _cursorIndexOfBgmUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmUrl");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final BGMResource _result;
      // moveToFirst returns false when no row has this id, and the method then returns null.
      // Callers must check for null.
      if (_cursor.moveToFirst()) {
        _result = new BGMResource();
        _result.setBgmName(_cursor.getString(_cursorIndexOfBgmName));
        _result.setBgmType(_cursor.getInt(_cursorIndexOfBgmType));
        _result.setBgmUrl(_cursor.getString(_cursorIndexOfBgmUrl));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        _result.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BGMResource> findBGMsByName(final String bgmName) {
    // The argument is compared with the whole name, and % or _ are ordinary characters. This is
    // an exact match apart from ASCII letter case, which the NOCASE collation ignores.
    final String _sql = "SELECT * FROM bgm_resources WHERE bgmName = ? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The name is bound as one value, so quotes or SQL text inside it cannot change the query.
    _statement.bindString(_argIndex, bgmName);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBgmName = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmName");
      final int _cursorIndexOfBgmType = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmType");
      final int _cursorIndexOfBgmUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmUrl");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      // Several rows can share a name, so every match is collected. With no match the result is an
      // empty list.
      final List<BGMResource> _result = new ArrayList<BGMResource>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BGMResource _item;
        _item = new BGMResource();
        _item.setBgmName(_cursor.getString(_cursorIndexOfBgmName));
        _item.setBgmType(_cursor.getInt(_cursorIndexOfBgmType));
        _item.setBgmUrl(_cursor.getString(_cursorIndexOfBgmUrl));
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BGMResource getBGMByUrl(final String bgmUrl) {
    // Unlike findBGMsByName, this query has no NOCASE clause. When more than one row holds the
    // URL, LIMIT 1 without ORDER BY returns one of them, and which one is not fixed.
    final String _sql = "SELECT * FROM bgm_resources WHERE bgmUrl = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, bgmUrl);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBgmName = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmName");
      final int _cursorIndexOfBgmType = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmType");
      final int _cursorIndexOfBgmUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "bgmUrl");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final BGMResource _result;
      // With no match the method returns null, in the same way as getBGMById.
      if (_cursor.moveToFirst()) {
        _result = new BGMResource();
        _result.setBgmName(_cursor.getString(_cursorIndexOfBgmName));
        _result.setBgmType(_cursor.getInt(_cursorIndexOfBgmType));
        _result.setBgmUrl(_cursor.getString(_cursorIndexOfBgmUrl));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        _result.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isBGMExists(final String bgmUrl) {
    // EXISTS returns exactly one row holding 0 or 1, whether or not a match exists. This makes the
    // check cheaper than fetching the row through getBGMByUrl.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM bgm_resources WHERE bgmUrl = ? LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, bgmUrl);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 is the only column, the EXISTS value. For example, 1 becomes true and 0 becomes
        // false.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // A fallback for a cursor with no row. With an EXISTS query a row is always expected.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column is bound and read directly as a string or an integer, so no type
    // converter is needed.
    return Collections.emptyList();
  }
}
