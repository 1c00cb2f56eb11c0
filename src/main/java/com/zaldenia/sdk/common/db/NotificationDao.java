/*
 * A Room DAO where insert stores any number of records in one call. getMessagesByAppId returns one
 * app's records newest first by id, or an empty list when there are none.
 */
package com.zaldenia.sdk.common.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.sdk.core.common.data.entity.NotificationRecord;

import java.util.List;

@Dao
public interface NotificationDao {

    @Insert
    void insert(NotificationRecord... records);

    @Query("SELECT * FROM NotificationRecord WHERE appId = :appId ORDER BY id DESC")
    List<NotificationRecord> getMessagesByAppId(String appId);
}
