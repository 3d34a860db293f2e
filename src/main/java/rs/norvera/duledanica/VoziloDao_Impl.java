/*
 * Stores and reads rows of the `vozila` table through Room. The constructor builds a delete
 * adapter keyed on `id`, plus an upsert adapter that pairs an insert with a full-row update.
 * `deleteVozilo` and `upsertVozilo` each run one of these inside a suspending write transaction.
 * `getAllVozila` returns a Flow that reruns a `marka`-ordered query each time the table changes,
 * while `getAllVozilaStatic` runs an unordered query once and resumes the caller with the result.
 * Both reads build each Vozilo from the cursor by column name.
 */
package rs.norvera.duledanica;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VoziloDao_Impl implements VoziloDao {
  // Every adapter and query runs against this database, and the write methods also use it for
  // begin, success and end of their transactions.
  private final RoomDatabase __db;

  // Used by upsertVozilo: an insert with an update as fallback.
  private final EntityUpsertionAdapter<Vozilo> __upsertionAdapterOfVozilo;

  private final EntityDeletionOrUpdateAdapter<Vozilo> __deletionAdapterOfVozilo;

  public VoziloDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    __deletionAdapterOfVozilo = new EntityDeletionOrUpdateAdapter<Vozilo>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Vozilo entity) {
        // Only the id is bound, so the delete matches on primary key alone; an unknown id removes
        // nothing.
        statement.bindLong(1, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `vozila` WHERE `id` = ?";
      }
    };
    // The upsertion adapter runs this insert first and, when it fails on a primary-key or unique
    // constraint, runs the update adapter below for the same Vozilo.
    this.__upsertionAdapterOfVozilo = new EntityUpsertionAdapter<Vozilo>(
        new EntityInsertionAdapter<Vozilo>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Vozilo entity) {
        // This value fills nullif(?, 0). An id of 0 is stored as NULL, so SQLite picks a new row
        // id. A nonzero id that already exists hits the key constraint and the upsert switches to
        // the update.
        statement.bindLong(1, entity.getId());
        // Every field after id is bound with bindString and has no null branch, so each getter
        // here is expected to return a value.
        statement.bindString(2, entity.getMarka());
        statement.bindString(3, entity.getModel());
        statement.bindString(4, entity.getNickname());
        statement.bindString(5, entity.getGodiste());
        statement.bindString(6, entity.getKilometraza());
        statement.bindString(7, entity.getTablice());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `vozila` (`id`,`marka`,`model`,`nickname`,`godiste`,`kilometraza`,`tablice`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<Vozilo>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Vozilo entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getMarka());
        statement.bindString(3, entity.getModel());
        statement.bindString(4, entity.getNickname());
        statement.bindString(5, entity.getGodiste());
        statement.bindString(6, entity.getKilometraza());
        statement.bindString(7, entity.getTablice());
        // The eighth placeholder is the WHERE id, equal to the id written in SET, so the row keeps
        // its key. An id with no row updates nothing.
        statement.bindLong(8, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE `vozila` SET `id` = ?,`marka` = ?,`model` = ?,`nickname` = ?,`godiste` = ?,`kilometraza` = ?,`tablice` = ? WHERE `id` = ?";
      }
    });
  }

  @Override
  @Nullable
  public Object deleteVozilo(@NonNull final Vozilo vozilo,
      @NonNull final Continuation<? super Unit> $completion) {
    // The true flag runs the callable on Room's transaction executor, and the caller stays
    // suspended until it returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfVozilo.handle(vozilo);
          // The transaction is marked successful only after the delete returns, so an exception
          // reaches endTransaction unmarked and rolls back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  @Nullable
  public Object upsertVozilo(@NonNull final Vozilo vozilo,
      @NonNull final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the same transaction order as the delete, so if both the insert and the fallback
          // update fail, nothing is committed.
          __upsertionAdapterOfVozilo.upsert(vozilo);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  @NonNull
  public Flow<List<Vozilo>> getAllVozila() {
    // The list is sorted by marka ascending, so editing a marka can move that vehicle within the
    // next emission.
    final String _sql = "SELECT * FROM vozila ORDER BY marka ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The flow observes the "vozila" table, so any write to it reruns this callable and emits a
    // fresh list. The false flag means the read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"vozila"}, new Callable<List<Vozilo>>() {
      @Override
      @NonNull
      public List<Vozilo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are found by name once per run; a missing column throws before any row
          // is built.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMarka = CursorUtil.getColumnIndexOrThrow(_cursor, "marka");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfGodiste = CursorUtil.getColumnIndexOrThrow(_cursor, "godiste");
          final int _cursorIndexOfKilometraza = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometraza");
          final int _cursorIndexOfTablice = CursorUtil.getColumnIndexOrThrow(_cursor, "tablice");
          // The list is presized from getCount, and an empty table gives an empty list.
          final List<Vozilo> _result = new ArrayList<Vozilo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Vozilo _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMarka;
            _tmpMarka = _cursor.getString(_cursorIndexOfMarka);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpGodiste;
            _tmpGodiste = _cursor.getString(_cursorIndexOfGodiste);
            final String _tmpKilometraza;
            _tmpKilometraza = _cursor.getString(_cursorIndexOfKilometraza);
            final String _tmpTablice;
            _tmpTablice = _cursor.getString(_cursorIndexOfTablice);
            _item = new Vozilo(_tmpId,_tmpMarka,_tmpModel,_tmpNickname,_tmpGodiste,_tmpKilometraza,_tmpTablice);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, but the statement is kept because the flow may
          // query again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only on finalization, after the flow can no longer rerun it.
        _statement.release();
      }
    });
  }

  @Override
  @Nullable
  public Object getAllVozilaStatic(@NonNull final Continuation<? super List<Vozilo>> $completion) {
    // There is no ORDER BY, so rows arrive in whatever order SQLite returns, unlike in
    // getAllVozila.
    final String _sql = "SELECT * FROM vozila";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The read runs once, without a transaction, and its list resumes the suspended caller through
    // $completion.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Vozilo>>() {
      @Override
      @NonNull
      public List<Vozilo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfMarka = CursorUtil.getColumnIndexOrThrow(_cursor, "marka");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfNickname = CursorUtil.getColumnIndexOrThrow(_cursor, "nickname");
          final int _cursorIndexOfGodiste = CursorUtil.getColumnIndexOrThrow(_cursor, "godiste");
          final int _cursorIndexOfKilometraza = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometraza");
          final int _cursorIndexOfTablice = CursorUtil.getColumnIndexOrThrow(_cursor, "tablice");
          final List<Vozilo> _result = new ArrayList<Vozilo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Vozilo _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpMarka;
            _tmpMarka = _cursor.getString(_cursorIndexOfMarka);
            final String _tmpModel;
            _tmpModel = _cursor.getString(_cursorIndexOfModel);
            final String _tmpNickname;
            _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
            final String _tmpGodiste;
            _tmpGodiste = _cursor.getString(_cursorIndexOfGodiste);
            final String _tmpKilometraza;
            _tmpKilometraza = _cursor.getString(_cursorIndexOfKilometraza);
            final String _tmpTablice;
            _tmpTablice = _cursor.getString(_cursorIndexOfTablice);
            _item = new Vozilo(_tmpId,_tmpMarka,_tmpModel,_tmpNickname,_tmpGodiste,_tmpKilometraza,_tmpTablice);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike in the flow, this statement serves one query only, so it is released in the
          // same finally as the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since each column is read as an int or a String.
    return Collections.emptyList();
  }
}
