/*
 * Data access for the registracije table, through the RoomDatabase given to the constructor.
 * upsertRegistracija writes one row, inserting it or updating the existing row with the same id.
 * The two read methods run the same query: one returns a Flow that re-queries whenever
 * registracije changes, and the other is a one-shot suspending call. Both list a vehicle's
 * registrations with the highest id first.
 */
package rs.norvera.duledanica;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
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
public final class RegistracijaDao_Impl implements RegistracijaDao {
  private final RoomDatabase __db;

  private final EntityUpsertionAdapter<Registracija> __upsertionAdapterOfRegistracija;

  public RegistracijaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The upsert first runs the insert. If it hits a unique-constraint conflict on id, it runs the
    // update with the same entity instead.
    this.__upsertionAdapterOfRegistracija = new EntityUpsertionAdapter<Registracija>(new EntityInsertionAdapter<Registracija>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Registracija entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getVoziloId());
        statement.bindString(3, entity.getVaziDo());
      }

      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT id. An
        // entity with id 0 always makes a new row, while id 7 inserts as 7 or, if row 7 exists,
        // goes down the update path.
        return "INSERT INTO `registracije` (`id`,`voziloId`,`vaziDo`) VALUES (nullif(?, 0),?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<Registracija>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Registracija entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getVoziloId());
        statement.bindString(3, entity.getVaziDo());
        // The fourth placeholder is the WHERE id, bound to the same id that is set, so the update
        // rewrites that row in place.
        statement.bindLong(4, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE `registracije` SET `id` = ?,`voziloId` = ?,`vaziDo` = ? WHERE `id` = ?";
      }
    });
  }

  @Override
  public Object upsertRegistracija(final Registracija reg,
      final Continuation<? super Unit> $completion) {
    // The true argument marks this as a transactional call. The explicit transaction in call()
    // makes the insert attempt and any fallback update commit or roll back together.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfRegistracija.upsert(reg);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Flow<List<Registracija>> getRegistracijeZaVozilo(final int vId) {
    // ORDER BY id DESC puts the largest id first. With auto-assigned ids, that is the most
    // recently inserted registration.
    final String _sql = "SELECT * FROM registracije WHERE voziloId = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vId);
    // createFlow re-runs call() each time the tracker reports a change to registracije. The bound
    // statement is reused across those runs, so it is released only in finalize, never after a
    // single query.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"registracije"}, new Callable<List<Registracija>>() {
      @Override
      @NonNull
      public List<Registracija> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVoziloId = CursorUtil.getColumnIndexOrThrow(_cursor, "voziloId");
          final int _cursorIndexOfVaziDo = CursorUtil.getColumnIndexOrThrow(_cursor, "vaziDo");
          // The list is sized from the cursor's row count. A vehicle with no registrations gives
          // an empty list, not null.
          final List<Registracija> _result = new ArrayList<Registracija>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Registracija _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpVoziloId;
            _tmpVoziloId = _cursor.getInt(_cursorIndexOfVoziloId);
            final String _tmpVaziDo;
            // vaziDo is NOT NULL in the schema, so getString returns text for every row that
            // satisfies that schema.
            _tmpVaziDo = _cursor.getString(_cursorIndexOfVaziDo);
            _item = new Registracija(_tmpId,_tmpVoziloId,_tmpVaziDo);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object getRegistracijeZaVoziloStatic(final int vId,
      final Continuation<? super List<Registracija>> $completion) {
    final String _sql = "SELECT * FROM registracije WHERE voziloId = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vId);
    // The cancellation signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Registracija>>() {
      @Override
      @NonNull
      public List<Registracija> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVoziloId = CursorUtil.getColumnIndexOrThrow(_cursor, "voziloId");
          final int _cursorIndexOfVaziDo = CursorUtil.getColumnIndexOrThrow(_cursor, "vaziDo");
          final List<Registracija> _result = new ArrayList<Registracija>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Registracija _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpVoziloId;
            _tmpVoziloId = _cursor.getInt(_cursorIndexOfVoziloId);
            final String _tmpVaziDo;
            _tmpVaziDo = _cursor.getString(_cursorIndexOfVaziDo);
            _item = new Registracija(_tmpId,_tmpVoziloId,_tmpVaziDo);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This statement serves one query only, so it is released right after its cursor closes,
          // unlike the Flow variant's statement.
          _statement.release();
        }
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Every column maps directly to an int or a String, so no type converters are needed.
    return Collections.emptyList();
  }
}
