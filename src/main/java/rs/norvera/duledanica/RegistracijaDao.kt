/*
 * Writes and reads registracije rows per vehicle, newest id first; the Flow variant emits again
 * when the table changes.
 */
package rs.norvera.duledanica

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RegistracijaDao {
    /**
     * REPLACE overwrites a row with the same id, while the default id 0 inserts a new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRegistracija(reg: Registracija)

    @Query("SELECT * FROM registracije WHERE voziloId = :vId ORDER BY id DESC")
    fun getRegistracijeZaVozilo(vId: Int): Flow<List<Registracija>>

    @Query("SELECT * FROM registracije WHERE voziloId = :vId ORDER BY id DESC")
    suspend fun getRegistracijeZaVoziloStatic(vId: Int): List<Registracija>
}
