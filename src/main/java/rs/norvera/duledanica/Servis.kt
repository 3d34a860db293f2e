/*
 * Room row for one service record, linked to its vehicle by voziloId, with an optional receipt
 * reference and its type.
 */
package rs.norvera.duledanica

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "servisne_istorije")
data class Servis(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val voziloId: Int,
    val naslov: String,
    val datum: String,
    val kilometraza: String,
    val cena: String,
    val opis: String,
    val racunUri: String? = null,
    val racunTip: String? = null
)
