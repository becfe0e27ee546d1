/*
 * Runs the shared count statement on the crash report database inside one transaction. The
 * statement is bound to a start time and an attempt limit, and the number of rows the statement
 * reports as affected is returned.
 */
package com.moloco.sdk.internal.error.crash.data.local;

import androidx.room.RoomDatabase;

import com.moloco.sdk.acm.db.CrashReportAdapters;

import persistence.CrashReportDaoHolder;

import sqlite.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class CountReportsCallable implements Callable {
   public final CrashReportDaoHolder daoHolder;
   public final long sinceMs;
   public final int attemptLimit;

   public CountReportsCallable(CrashReportDaoHolder daoHolder, long sinceMs, int attemptLimit) {
      this.daoHolder = daoHolder;
      this.sinceMs = sinceMs;
      this.attemptLimit = attemptLimit;
   }

   @Override
   public final Object call() {
      CrashReportAdapters sharedStatement = (CrashReportAdapters) this.daoHolder.countStatement;
      // The statement is shared, so each acquire must be paired with the release in finally. Index
      // 1 takes sinceMs and index 2 takes attemptLimit, which is widened to long.
      SupportSQLiteStatement statement = sharedStatement.acquire();
      statement.bindLong(1, this.sinceMs);
      statement.bindLong(2, this.attemptLimit);
      RoomDatabase db = (CrashReportDb_Impl) this.daoHolder.database;
      db.beginTransaction();

      Integer count;
      try {
         // If this throws, setTransactionSuccessful is skipped, so endTransaction rolls the work
         // back and the exception reaches the caller.
         count = statement.executeUpdateDelete();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
         sharedStatement.release(statement);
      }

      return count;
   }
}
