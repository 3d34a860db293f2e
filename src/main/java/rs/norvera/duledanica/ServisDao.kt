/*
 * Room access to service records. Per-vehicle lists arrive as a Flow, newest id first.
 */
package rs.norvera.duledanica

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ServisDao {
    // Servisi za konkretno vozilo
    @Query("SELECT * FROM servisne_istorije WHERE voziloId = :vId ORDER BY id DESC")
    fun getServisiZaVozilo(vId: Int): Flow<List<Servis>>

    /**
     * An id of 0 inserts a new row; an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertServis(servis: Servis)

    @Delete suspend fun deleteServis(servis: Servis)
}
