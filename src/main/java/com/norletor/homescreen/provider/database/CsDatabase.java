/*
 * Holds one process-wide Room database for shortcut preview records. initCsDatabase builds it
 * once, and getCsDatabase returns it, or null if initCsDatabase has not been called yet.
 */
package com.norletor.homescreen.provider.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * 快捷方式预览数据使用的存储
 */
@Database(entities = {CsPreviewInfo.class}, version = 1)
public abstract class CsDatabase extends RoomDatabase {

    /**
     * 存储数据库名
     */
    private final static String BD_NAME = "cs-database";
    /**
     * 数据库操作实例
     */
    private static CsDatabase INSTANCE;

    /**
     * 创建数据库：数据库对象实例为单例，并加上同步锁
     * @param context Context
     */
    public synchronized static void initCsDatabase(Context context) {
        // Builds against the application context. The destructive fallback drops and recreates the
        // tables when a stored version has no migration, discarding any saved previews.
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), CsDatabase.class,
                    BD_NAME).fallbackToDestructiveMigration().build();
        }
    }

    /**
     * 返回存储快捷方式预览的数据库对象实例
     * @return 数据库对象
     */
    public synchronized static CsDatabase getCsDatabase() {
        return INSTANCE;
    }

    public abstract CsPreviewInfoDao csPreviewInfoDao();
}
