/*
 * Implements the app's Room database over three tables: vozila, servisi and registracije.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and checks those tables
 * against the expected schema. Its onOpen stores the open database and starts the invalidation
 * tracker, which watches the same three tables so that observing queries re-run after writes. Each
 * DAO accessor builds its implementation once, on first use, and passes this database to it, so
 * every DAO shares this object's connection and transactions. clearAllTables empties all three
 * tables in one transaction and then compacts the file.
 */
package rs.norvera.duledanica;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, because the DAO accessors read these fields without a lock and write them inside
  // synchronized(this); volatile makes a fully built DAO visible to threads that take the unlocked
  // fast path.
  private volatile VoziloDao _voziloDao;

  private volatile ServisDao _servisDao;

  private volatile RegistracijaDao _registracijaDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version is 7. On open, the hash stored in room_master_table is compared with the two
    // hashes passed after this delegate, and a mismatch leads to a failed open or to migration.
    // Any change to a table here needs new hashes and the version bumped.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every vozila column is NOT NULL, and godiste and kilometraza are TEXT, so SQL
        // comparisons or sorts on them are string comparisons: for example '900' orders after
        // '10000'.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vozila` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `marka` TEXT NOT NULL, `model` TEXT NOT NULL, `nickname` TEXT NOT NULL, `godiste` TEXT NOT NULL, `kilometraza` TEXT NOT NULL, `tablice` TEXT NOT NULL)");
        // voziloId has no FOREIGN KEY clause, so the database neither rejects nor cascades rows
        // whose vehicle is missing. racunUri and racunTip are the only nullable columns in the
        // schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS `servisi` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voziloId` INTEGER NOT NULL, `naslov` TEXT NOT NULL, `datum` TEXT NOT NULL, `kilometraza` TEXT NOT NULL, `cena` TEXT NOT NULL, `opis` TEXT NOT NULL, `racunUri` TEXT, `racunTip` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `registracije` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `voziloId` INTEGER NOT NULL, `vaziDo` TEXT NOT NULL)");
        // room_master_table holds a single row with id 42, and INSERT OR REPLACE keeps it at one
        // row. The stored hash must equal the first hash passed to the delegate below, or the next
        // open fails the identity check.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e756f62fa6aac575a3c47cedf21800e6')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the three entity tables are dropped here; room_master_table stays. Registered
        // callbacks are told of the destructive migration after the drops.
        db.execSQL("DROP TABLE IF EXISTS `vozila`");
        db.execSQL("DROP TABLE IF EXISTS `servisi`");
        db.execSQL("DROP TABLE IF EXISTS `registracije`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialised and before user onOpen callbacks run,
        // so code in those callbacks sees a ready database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes Room's full-text sync triggers before migration steps run. No FTS table appears
        // in createAllTables, so onPostMigrate has nothing to rebuild.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Validation builds the expected TableInfo for each table, reads the real one with
        // TableInfo.read and compares them, in the order vozila, servisi, registracije. The first
        // mismatch returns false with an Expected/Found message. In each Column, the arguments
        // after the type are not-null, primary-key position (1 only for id) and default value
        // (none).
        final HashMap<String, TableInfo.Column> _columnsVozila = new HashMap<String, TableInfo.Column>(7);
        _columnsVozila.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVozila.put("marka", new TableInfo.Column("marka", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVozila.put("model", new TableInfo.Column("model", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVozila.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVozila.put("godiste", new TableInfo.Column("godiste", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVozila.put("kilometraza", new TableInfo.Column("kilometraza", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVozila.put("tablice", new TableInfo.Column("tablice", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVozila = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVozila = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVozila = new TableInfo("vozila", _columnsVozila, _foreignKeysVozila, _indicesVozila);
        final TableInfo _existingVozila = TableInfo.read(db, "vozila");
        if (!_infoVozila.equals(_existingVozila)) {
          return new RoomOpenHelper.ValidationResult(false, "vozila(rs.norvera.duledanica.Vozilo).\n"
                  + " Expected:\n" + _infoVozila + "\n"
                  + " Found:\n" + _existingVozila);
        }
        final HashMap<String, TableInfo.Column> _columnsServisi = new HashMap<String, TableInfo.Column>(9);
        _columnsServisi.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServisi.put("voziloId", new TableInfo.Column("voziloId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServisi.put("naslov", new TableInfo.Column("naslov", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServisi.put("datum", new TableInfo.Column("datum", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServisi.put("kilometraza", new TableInfo.Column("kilometraza", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServisi.put("cena", new TableInfo.Column("cena", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServisi.put("opis", new TableInfo.Column("opis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false for racunUri and racunTip, which matches the nullable columns in the
        // CREATE statement. If the two disagree, validation fails on every open.
        _columnsServisi.put("racunUri", new TableInfo.Column("racunUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServisi.put("racunTip", new TableInfo.Column("racunTip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServisi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServisi = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServisi = new TableInfo("servisi", _columnsServisi, _foreignKeysServisi, _indicesServisi);
        final TableInfo _existingServisi = TableInfo.read(db, "servisi");
        if (!_infoServisi.equals(_existingServisi)) {
          return new RoomOpenHelper.ValidationResult(false, "servisi(rs.norvera.duledanica.Servis).\n"
                  + " Expected:\n" + _infoServisi + "\n"
                  + " Found:\n" + _existingServisi);
        }
        final HashMap<String, TableInfo.Column> _columnsRegistracije = new HashMap<String, TableInfo.Column>(3);
        _columnsRegistracije.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistracije.put("voziloId", new TableInfo.Column("voziloId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegistracije.put("vaziDo", new TableInfo.Column("vaziDo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegistracije = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegistracije = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegistracije = new TableInfo("registracije", _columnsRegistracije, _foreignKeysRegistracije, _indicesRegistracije);
        final TableInfo _existingRegistracije = TableInfo.read(db, "registracije");
        if (!_infoRegistracije.equals(_existingRegistracije)) {
          return new RoomOpenHelper.ValidationResult(false, "registracije(rs.norvera.duledanica.Registracija).\n"
                  + " Expected:\n" + _infoRegistracije + "\n"
                  + " Found:\n" + _existingRegistracije);
        }
        // Reached only when all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e756f62fa6aac575a3c47cedf21800e6", "a2eb740f1429dd4bf5ec68a9e12af179");
    // The database file name comes from config.name. A null name gives an in-memory database under
    // SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are mapped, so the tracker reports changes only by these three
    // table names. Flows that name a table, as in RegistracijaDao, re-run when it is written.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "vozila","servisi","registracije");
  }

  @Override
  public void clearAllTables() {
    // Deleting and VACUUM block, so calls on the main thread are refused.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // The three deletes can run in any order, because the schema declares no foreign keys
      // between these tables.
      _db.execSQL("DELETE FROM `vozila`");
      _db.execSQL("DELETE FROM `servisi`");
      _db.execSQL("DELETE FROM `registracije`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, after endTransaction. VACUUM is skipped while
      // any transaction is still open, because SQLite cannot vacuum inside one. If the caller
      // holds an outer transaction, endTransaction closes only the inner level, so inTransaction
      // stays true and no VACUUM happens.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports, so Room can
    // check that they were supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(VoziloDao.class, VoziloDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ServisDao.class, ServisDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RegistracijaDao.class, RegistracijaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or auto-migrations are declared, so this class contributes no
    // migrations of its own.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public VoziloDao voziloDao() {
    // Double-checked locking: after the first call, every call returns the same VoziloDao without
    // locking. The null check is repeated inside synchronized so that two racing threads do not
    // both construct one.
    if (_voziloDao != null) {
      return _voziloDao;
    } else {
      synchronized(this) {
        if(_voziloDao == null) {
          _voziloDao = new VoziloDao_Impl(this);
        }
        return _voziloDao;
      }
    }
  }

  @Override
  public ServisDao servisDao() {
    // Same lazy single-instance pattern as voziloDao, for ServisDao.
    if (_servisDao != null) {
      return _servisDao;
    } else {
      synchronized(this) {
        if(_servisDao == null) {
          _servisDao = new ServisDao_Impl(this);
        }
        return _servisDao;
      }
    }
  }

  @Override
  public RegistracijaDao registracijaDao() {
    // Same lazy single-instance pattern, for RegistracijaDao.
    if (_registracijaDao != null) {
      return _registracijaDao;
    } else {
      synchronized(this) {
        if(_registracijaDao == null) {
          _registracijaDao = new RegistracijaDao_Impl(this);
        }
        return _registracijaDao;
      }
    }
  }
}
