/*
 * Room access to vehicles. The Flow query serves the UI sorted by marka, and the suspend query
 * gives the worker a single snapshot.
 */
package rs.norvera.duledanica

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface VoziloDao {
    // Vozila za listu/carousel
    @Query("SELECT * FROM vozila ORDER BY marka ASC")
    fun getAllVozila(): Flow<List<Vozilo>>

    // Staticki poziv za Worker
    @Query("SELECT * FROM vozila")
    suspend fun getAllVozilaStatic(): List<Vozilo>

    /**
     * An id of 0 inserts a new vehicle; an existing id replaces that vehicle's row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertVozilo(vozilo: Vozilo)

    @Delete suspend fun deleteVozilo(vozilo: Vozilo)
}
