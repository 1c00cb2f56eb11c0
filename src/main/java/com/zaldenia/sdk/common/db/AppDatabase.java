/*
 * Room generates the implementation at build time. The schema is version 1 and not exported, so
 * any change to the entity needs a version bump and a migration.
 */
package com.zaldenia.sdk.common.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.sdk.core.common.data.entity.NotificationRecord;

/**
 * The SDK's database "sdk-db": the push messages received.
 */
@Database(entities = {NotificationRecord.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract NotificationDao messageDao();
}
