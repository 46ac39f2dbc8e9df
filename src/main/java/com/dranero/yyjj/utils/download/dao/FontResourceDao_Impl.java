/*
 * Stores and reads font records in the Room table font_resources, whose seven columns are id,
 * fontName, fontType, fontUrl, iconUrl, localPath and downloadUrl. The constructor builds one
 * insert adapter, one update adapter and six reusable statements on the same database, and the
 * write methods use them. Each write method first checks that it is not inside a suspending
 * transaction. It then binds its arguments and runs the statement in its own transaction, which
 * commits only if execution does not throw. The three read methods run a pooled query, map each
 * cursor row to a FontResource by column name, and then close the cursor and release the query.
 */
package com.dranero.yyjj.utils.download.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dranero.yyjj.utils.download.entity.FontResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FontResourceDao_Impl implements FontResourceDao {
  // The database that every adapter and statement below is bound to; it also opens the
  // transactions and runs the queries for all instance methods.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FontResource> __insertionAdapterOfFontResource;

  private final EntityDeletionOrUpdateAdapter<FontResource> __updateAdapterOfFontResource;

  // Each SharedSQLiteStatement compiles its SQL once and reuses that compiled statement across
  // calls; every acquire below is paired with a release in a finally block so the statement can be
  // handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFontType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFontTypeIfDifferent;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFontUrlIfDifferent;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFontResource;

  public FontResourceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFontResource = new EntityInsertionAdapter<FontResource>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id was never set is not written
        // with a literal 0; a nonzero id that matches a stored row makes REPLACE delete that row
        // and insert the new values.
        return "INSERT OR REPLACE INTO `font_resources` (`id`,`fontName`,`fontType`,`fontUrl`,`iconUrl`,`localPath`,`downloadUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FontResource value) {
        // Positions 1 to 7 follow the column order in the INSERT text, so reordering either one
        // means reordering both.
        stmt.bindLong(1, value.getId());
        if (value.getFontName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFontName());
        }
        stmt.bindLong(3, value.getFontType());
        if (value.getFontUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFontUrl());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconUrl());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalPath());
        }
        // downloadUrl is bound with no null check, unlike the other text columns, so callers must
        // supply a non-null value.
        stmt.bindString(7, value.getDownloadUrl());
      }
    };
    this.__updateAdapterOfFontResource = new EntityDeletionOrUpdateAdapter<FontResource>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT stops the statement and throws on a constraint violation; the id is set to
        // itself, and only the entity's own id selects the row.
        return "UPDATE OR ABORT `font_resources` SET `id` = ?,`fontName` = ?,`fontType` = ?,`fontUrl` = ?,`iconUrl` = ?,`localPath` = ?,`downloadUrl` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, FontResource value) {
        stmt.bindLong(1, value.getId());
        if (value.getFontName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFontName());
        }
        stmt.bindLong(3, value.getFontType());
        if (value.getFontUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFontUrl());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconUrl());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocalPath());
        }
        stmt.bindString(7, value.getDownloadUrl());
        // The WHERE id takes the same value as position 1, so an entity whose id matches no row
        // changes nothing.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM font_resources WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM font_resources";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFontType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE font_resources SET fontType = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFontTypeIfDifferent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The inequality makes the write conditional: with a stored fontType of 2, a call with 2
        // changes 0 rows and a call with 3 changes 1.
        final String _query = "UPDATE font_resources SET fontType = ? WHERE id = ? AND fontType != ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFontUrlIfDifferent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS NOT, unlike !=, gives true when the stored value is NULL and the new one is not. A
        // NULL fontUrl is therefore replaced by "x", which a != test would skip.
        final String _query = "UPDATE font_resources SET fontUrl = ? WHERE id = ? AND fontUrl IS NOT ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFontResource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IS NOT treats NULL as a value, so a column that is currently NULL is filled too, and a
        // null argument clears the column.
        final String _query = "\n"
                + "        UPDATE font_resources SET \n"
                + "            fontName = CASE WHEN fontName IS NOT ? THEN ? ELSE fontName END, \n"
                + "            fontType = CASE WHEN fontType IS NOT ? THEN ? ELSE fontType END, \n"
                + "            fontUrl = CASE WHEN fontUrl IS NOT ? THEN ? ELSE fontUrl END, \n"
                + "            iconUrl = CASE WHEN iconUrl IS NOT ? THEN ? ELSE iconUrl END, \n"
                + "            localPath = CASE WHEN localPath IS NOT ? THEN ? ELSE localPath END \n"
                + "        WHERE id = ?\n"
                + "    ";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FontResource fontResource) {
    // Blocking access is rejected when the calling thread is inside a suspending (coroutine)
    // transaction, so this check runs before any transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFontResource.insert(fontResource);
      // Marking success before endTransaction commits the work; if insert throws, this line is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<? extends FontResource> fontResources) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so a failure on any element rolls back the
      // elements already inserted; an empty list commits nothing.
      __insertionAdapterOfFontResource.insert(fontResources);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FontResource fontResource) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is ignored here, so updating an entity
      // whose row is absent finishes silently.
      __updateAdapterOfFontResource.handle(fontResource);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int fontId) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the try, and the statement is released in the outer finally
    // only after the transaction has ended.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fontId);
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is discarded; deleting an id that does not exist raises no
        // error.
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
        // Removes every row with no WHERE clause, inside a transaction like the single-row delete.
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
  public void updateFontType(final int fontType, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFontType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fontType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFontType.release(_stmt);
    }
  }

  @Override
  public void updateFontTypeIfDifferent(final int fontType, final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFontTypeIfDifferent.acquire();
    int _argIndex = 1;
    // fontType fills both the SET value and the != comparison, so it is bound at positions 1 and 3
    // with the id between them.
    _stmt.bindLong(_argIndex, fontType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, fontType);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFontTypeIfDifferent.release(_stmt);
    }
  }

  @Override
  public void updateFontUrlIfDifferent(final String newFontUrl, final int fontId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFontUrlIfDifferent.acquire();
    int _argIndex = 1;
    // bindString needs a non-null string, so newFontUrl must not be null here; the same value is
    // bound again at position 3 for the IS NOT test.
    _stmt.bindString(_argIndex, newFontUrl);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fontId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, newFontUrl);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFontUrlIfDifferent.release(_stmt);
    }
  }

  @Override
  public void updateFontResource(final int fontId, final String newFontName, final int newFontType,
      final String newFontUrl, final String newIconUrl, final String newLocalPath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFontResource.acquire();
    // Each field takes two adjacent slots, the IS NOT comparison then the CASE result, so
    // positions 1 to 10 come in pairs in the order name, type, url, icon, path, and any change to
    // the SQL must keep that order.
    int _argIndex = 1;
    if (newFontName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newFontName);
    }
    _argIndex = 2;
    if (newFontName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newFontName);
    }
    _argIndex = 3;
    // A primitive int cannot be null, so fontType is always compared and, when it differs, always
    // overwritten; unlike the text fields it can never be cleared.
    _stmt.bindLong(_argIndex, newFontType);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, newFontType);
    _argIndex = 5;
    if (newFontUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newFontUrl);
    }
    _argIndex = 6;
    if (newFontUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newFontUrl);
    }
    _argIndex = 7;
    if (newIconUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newIconUrl);
    }
    _argIndex = 8;
    if (newIconUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newIconUrl);
    }
    _argIndex = 9;
    if (newLocalPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newLocalPath);
    }
    _argIndex = 10;
    if (newLocalPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newLocalPath);
    }
    _argIndex = 11;
    // The id comes last because WHERE is the final placeholder in the query text.
    _stmt.bindLong(_argIndex, fontId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFontResource.release(_stmt);
    }
  }

  @Override
  public List<FontResource> getAllFonts() {
    final String _sql = "SELECT * FROM font_resources";
    // Takes a query object from Room's pool with zero arguments; it is handed back by release in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop; getColumnIndexOrThrow throws if the
      // table lacks a column, which protects the mapping against a schema mismatch.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "fontName");
      final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontType");
      final int _cursorIndexOfFontUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fontUrl");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      // The list is sized from the row count; an empty table yields an empty list, never null.
      final List<FontResource> _result = new ArrayList<FontResource>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FontResource _item;
        _item = new FontResource();
        // id and fontType are read with getInt without a null check, and the four optional text
        // columns are checked with isNull first.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _item.setFontName(null);
        } else {
          _item.setFontName(_cursor.getString(_cursorIndexOfFontName));
        }
        _item.setFontType(_cursor.getInt(_cursorIndexOfFontType));
        if (_cursor.isNull(_cursorIndexOfFontUrl)) {
          _item.setFontUrl(null);
        } else {
          _item.setFontUrl(_cursor.getString(_cursorIndexOfFontUrl));
        }
        if (_cursor.isNull(_cursorIndexOfIconUrl)) {
          _item.setIconUrl(null);
        } else {
          _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        }
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _item.setLocalPath(null);
        } else {
          _item.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        }
        _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool, whether mapping
      // succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FontResource getFontById(final int fontId) {
    // LIMIT 1 stops the scan at the first match, so at most one row is mapped.
    final String _sql = "SELECT * FROM font_resources WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fontId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "fontName");
      final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontType");
      final int _cursorIndexOfFontUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fontUrl");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final FontResource _result;
      // When moveToFirst finds no row, the method returns null rather than an empty object, so
      // callers must check the result.
      if(_cursor.moveToFirst()) {
        _result = new FontResource();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _result.setFontName(null);
        } else {
          _result.setFontName(_cursor.getString(_cursorIndexOfFontName));
        }
        _result.setFontType(_cursor.getInt(_cursorIndexOfFontType));
        if (_cursor.isNull(_cursorIndexOfFontUrl)) {
          _result.setFontUrl(null);
        } else {
          _result.setFontUrl(_cursor.getString(_cursorIndexOfFontUrl));
        }
        if (_cursor.isNull(_cursorIndexOfIconUrl)) {
          _result.setIconUrl(null);
        } else {
          _result.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        }
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _result.setLocalPath(null);
        } else {
          _result.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        }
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
  public List<FontResource> findFontsByName(final String nameQuery) {
    // The argument is used as a LIKE pattern as given, so the caller supplies the wildcards. With
    // "Ro%" it matches "Roboto", and with no % it matches only the whole name, ignoring ASCII case
    // as SQLite does by default.
    final String _sql = "SELECT * FROM font_resources WHERE fontName LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindString requires a non-null string, so nameQuery must not be null.
    _statement.bindString(_argIndex, nameQuery);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFontName = CursorUtil.getColumnIndexOrThrow(_cursor, "fontName");
      final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontType");
      final int _cursorIndexOfFontUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "fontUrl");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfDownloadUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUrl");
      final List<FontResource> _result = new ArrayList<FontResource>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FontResource _item;
        _item = new FontResource();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfFontName)) {
          _item.setFontName(null);
        } else {
          _item.setFontName(_cursor.getString(_cursorIndexOfFontName));
        }
        _item.setFontType(_cursor.getInt(_cursorIndexOfFontType));
        if (_cursor.isNull(_cursorIndexOfFontUrl)) {
          _item.setFontUrl(null);
        } else {
          _item.setFontUrl(_cursor.getString(_cursorIndexOfFontUrl));
        }
        if (_cursor.isNull(_cursorIndexOfIconUrl)) {
          _item.setIconUrl(null);
        } else {
          _item.setIconUrl(_cursor.getString(_cursorIndexOfIconUrl));
        }
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _item.setLocalPath(null);
        } else {
          _item.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        }
        _item.setDownloadUrl(_cursor.getString(_cursorIndexOfDownloadUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // This DAO maps only strings and ints directly, so it declares no type converters and returns an
  // empty list.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
