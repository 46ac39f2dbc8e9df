/*
 * Room data-access methods for the bgm_list table: overwriting inserts, lookups by id, name and
 * URL, and deletes. The calls are blocking, and the builder shown does not allow main-thread
 * queries, so Room rejects them on the main thread.
 */
package com.dranero.yyjj.utils.download.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dranero.yyjj.utils.download.entity.BGMResource

@Dao
interface BGMResourceDao {
    /**
     * REPLACE removes any row that conflicts on a key, then inserts the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(bgmResource: BGMResource)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(bgmResources: List<BGMResource>)

    @Update
    fun update(bgmResource: BGMResource)

    @Query("DELETE FROM bgm_list WHERE id = :id")
    fun deleteById(id: Int)

    @Query("SELECT * FROM bgm_list WHERE id = :id")
    fun getBGMById(id: Int): BGMResource?

    @Query("SELECT * FROM bgm_list")
    fun getAllBGMs(): List<BGMResource?>?

    @Query("DELETE FROM bgm_list")
    fun deleteAll()

    /**
     * NOCASE ignores ASCII case only, so "Rain" and "rain" match each other.
     */
    @Query("SELECT * FROM bgm_list WHERE bgmName = :bgmName COLLATE NOCASE")
    fun findBGMsByName(bgmName: String?): List<BGMResource?>?

    @Query("SELECT * FROM bgm_list WHERE bgmUrl = :bgmUrl LIMIT 1")
    fun getBGMByUrl(bgmUrl: String?): BGMResource?

    @Query("SELECT EXISTS(SELECT 1 FROM bgm_list WHERE bgmUrl = :bgmUrl)")
    fun isBGMExists(bgmUrl: String?): Boolean
}
