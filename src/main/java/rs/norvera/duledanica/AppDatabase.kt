/*
 * Provides one shared Room database over the vehicle, service and registration tables, built
 * lazily on first request. zatvoriBazu tears it down so that the next getDatabase call reopens it
 * from whatever file is then on disk.
 */
package rs.norvera.duledanica

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Vozilo::class, Servis::class, Registracija::class],
    version = 7,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun voziloDao(): VoziloDao
    abstract fun servisDao(): ServisDao
    abstract fun registracijaDao(): RegistracijaDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // This second check inside the lock stops two threads that both saw null outside
                // it from each building an instance.
                INSTANCE?.let { return it }
                // TRUNCATE journal mode keeps committed data in the main database file instead of
                // a separate WAL file, and BackupManager copies only that file. Any version change
                // without a migration wipes all stored data.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "norvera_baza"
                )
                    .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }

        // Zatvara bazu pre nego što uvoz rezervne kopije zameni njen fajl; getDatabase je posle otvara ponovo.
        fun zatvoriBazu() = synchronized(this) {
            INSTANCE?.close()
            INSTANCE = null
        }
    }
}
