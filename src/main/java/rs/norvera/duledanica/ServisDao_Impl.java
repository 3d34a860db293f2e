/*
 * Stores and reads rows of the `servisi` table through Room, and filters reads by the `voziloId`
 * column. The constructor builds two adapters. One deletes a row by `id` alone. The other pairs an
 * insert with a full-row update, and together they act as an upsert. `deleteServis` and
 * `upsertServis` each run one adapter inside a suspending write transaction. `getServisiZaVozilo`
 * binds its id once and returns a Flow that runs the query again and rebuilds the list each time
 * the `servisi` table is invalidated. Every operation goes through the single database handle
 * passed to the constructor.
 */
package rs.norvera.duledanica;

import android.database.Cursor;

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
public final class ServisDao_Impl implements ServisDao {
  // Every adapter and query runs against this database, and the two write methods also use it to
  // open and close their transactions.
  private final RoomDatabase __db;

  // Used only by upsertServis: it tries the insert adapter first and falls back to the update
  // adapter.
  private final EntityUpsertionAdapter<Servis> __upsertionAdapterOfServis;

  // Deletes by primary key, so only the entity's id affects which row goes.
  private final EntityDeletionOrUpdateAdapter<Servis> __deletionAdapterOfServis;

  public ServisDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    __deletionAdapterOfServis = new EntityDeletionOrUpdateAdapter<Servis>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Servis entity) {
        // Only the id is bound, so the other fields of the passed Servis are ignored; an id that
        // matches no row deletes nothing.
        statement.bindLong(1, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `servisi` WHERE `id` = ?";
      }
    };
    // The upsertion adapter runs the insert below, and if that fails on a primary-key or unique
    // constraint it runs the update adapter with the same entity.
    this.__upsertionAdapterOfServis = new EntityUpsertionAdapter<Servis>(
        new EntityInsertionAdapter<Servis>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Servis entity) {
        // This value fills nullif(?, 0). An id of 0 becomes NULL, so SQLite assigns a new row id.
        // An id of 7 inserts as 7, or, if row 7 exists, hits the constraint and falls through to
        // the update.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getVoziloId());
        statement.bindString(3, entity.getNaslov());
        statement.bindString(4, entity.getDatum());
        statement.bindString(5, entity.getKilometraza());
        statement.bindString(6, entity.getCena());
        statement.bindString(7, entity.getOpis());
        // Only racunUri and racunTip have a null branch, so these two columns are the ones that
        // can store SQL NULL; the other strings are bound as they come.
        if (entity.getRacunUri() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRacunUri());
        }
        if (entity.getRacunTip() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRacunTip());
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT INTO `servisi` (`id`,`voziloId`,`naslov`,`datum`,`kilometraza`,`cena`,`opis`,`racunUri`,`racunTip`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }
    }, new EntityDeletionOrUpdateAdapter<Servis>(__db) {
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Servis entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getVoziloId());
        statement.bindString(3, entity.getNaslov());
        statement.bindString(4, entity.getDatum());
        statement.bindString(5, entity.getKilometraza());
        statement.bindString(6, entity.getCena());
        statement.bindString(7, entity.getOpis());
        if (entity.getRacunUri() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getRacunUri());
        }
        if (entity.getRacunTip() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRacunTip());
        }
        // The tenth placeholder is the WHERE id. The SET writes back the same id, so the row keeps
        // its key.
        statement.bindLong(10, entity.getId());
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE `servisi` SET `id` = ?,`voziloId` = ?,`naslov` = ?,`datum` = ?,`kilometraza` = ?,`cena` = ?,`opis` = ?,`racunUri` = ?,`racunTip` = ? WHERE `id` = ?";
      }
    });
  }

  @Override
  @Nullable
  public Object deleteServis(@NonNull final Servis servis,
      @NonNull final Continuation<? super Unit> $completion) {
    // The true flag makes Room run the callable on its transaction executor while the caller stays
    // suspended until it completes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfServis.handle(servis);
          // The transaction is marked successful only after handle returns, so if the delete
          // throws, endTransaction rolls it back.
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
  public Object upsertServis(@NonNull final Servis servis,
      @NonNull final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the same begin, success, end order, so a failure in both the insert and the
          // fallback update propagates and rolls back.
          __upsertionAdapterOfServis.upsert(servis);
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
  public Flow<List<Servis>> getServisiZaVozilo(final int vId) {
    // Rows come back with larger ids first.
    final String _sql = "SELECT * FROM servisi WHERE voziloId = ? ORDER BY id DESC";
    // The statement holds the one bound argument and is reused on every run of the flow, so it
    // cannot be released after a single query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vId);
    // The flow watches the "servisi" table, so any write to it, including this class's upsert and
    // delete, triggers a fresh list. The false flag means the read is not wrapped in a
    // transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"servisi"}, new Callable<List<Servis>>() {
      @Override
      @NonNull
      public List<Servis> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run; a missing column throws before
          // any row is mapped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVoziloId = CursorUtil.getColumnIndexOrThrow(_cursor, "voziloId");
          final int _cursorIndexOfNaslov = CursorUtil.getColumnIndexOrThrow(_cursor, "naslov");
          final int _cursorIndexOfDatum = CursorUtil.getColumnIndexOrThrow(_cursor, "datum");
          final int _cursorIndexOfKilometraza = CursorUtil.getColumnIndexOrThrow(_cursor, "kilometraza");
          final int _cursorIndexOfCena = CursorUtil.getColumnIndexOrThrow(_cursor, "cena");
          final int _cursorIndexOfOpis = CursorUtil.getColumnIndexOrThrow(_cursor, "opis");
          final int _cursorIndexOfRacunUri = CursorUtil.getColumnIndexOrThrow(_cursor, "racunUri");
          final int _cursorIndexOfRacunTip = CursorUtil.getColumnIndexOrThrow(_cursor, "racunTip");
          // The list is presized to the row count, and a query with no rows yields an empty list
          // rather than null.
          final List<Servis> _result = new ArrayList<Servis>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Servis _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpVoziloId;
            _tmpVoziloId = _cursor.getInt(_cursorIndexOfVoziloId);
            final String _tmpNaslov;
            _tmpNaslov = _cursor.getString(_cursorIndexOfNaslov);
            final String _tmpDatum;
            _tmpDatum = _cursor.getString(_cursorIndexOfDatum);
            final String _tmpKilometraza;
            _tmpKilometraza = _cursor.getString(_cursorIndexOfKilometraza);
            final String _tmpCena;
            _tmpCena = _cursor.getString(_cursorIndexOfCena);
            final String _tmpOpis;
            _tmpOpis = _cursor.getString(_cursorIndexOfOpis);
            final String _tmpRacunUri;
            // This reverses the insert binding: NULL in racunUri or racunTip becomes Java null,
            // while the other columns are read straight with getString.
            if (_cursor.isNull(_cursorIndexOfRacunUri)) {
              _tmpRacunUri = null;
            } else {
              _tmpRacunUri = _cursor.getString(_cursorIndexOfRacunUri);
            }
            final String _tmpRacunTip;
            if (_cursor.isNull(_cursorIndexOfRacunTip)) {
              _tmpRacunTip = null;
            } else {
              _tmpRacunTip = _cursor.getString(_cursorIndexOfRacunTip);
            }
            _item = new Servis(_tmpId,_tmpVoziloId,_tmpNaslov,_tmpDatum,_tmpKilometraza,_tmpCena,_tmpOpis,_tmpRacunUri,_tmpRacunTip);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, even when mapping throws, but the statement is kept
          // for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the callable is finalized, because until then the
        // flow may run the query again.
        _statement.release();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every column maps directly to an int or a String.
    return Collections.emptyList();
  }
}
