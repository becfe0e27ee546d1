/*
 * Runs the shared range-delete statement inside one transaction, with fromMs and toMs bound to its
 * two parameters, and returns Unit when it finishes.
 */
package com.moloco.sdk.internal.error.crash.data.local;

import androidx.room.RoomDatabase;

import com.moloco.sdk.acm.db.CrashReportAdapters;

import persistence.CrashReportDaoHolder;

import runtime.Unit;

import sqlite.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteReportRangeCallable implements Callable {
   public final CrashReportDaoHolder daoHolder;
   public final long fromMs;
   public final long toMs;

   public DeleteReportRangeCallable(CrashReportDaoHolder daoHolder, long fromMs, long toMs) {
      this.daoHolder = daoHolder;
      this.fromMs = fromMs;
      this.toMs = toMs;
   }

   @Override
   public final Object call() {
      CrashReportAdapters rangeStatement = (CrashReportAdapters) this.daoHolder.deleteRangeStatement;
      // The shared statement is acquired here and released in finally, so it can be used again
      // even if execution fails.
      SupportSQLiteStatement statement = rangeStatement.acquire();
      statement.bindLong(1, this.fromMs);
      statement.bindLong(2, this.toMs);
      RoomDatabase db = (CrashReportDb_Impl) this.daoHolder.database;
      db.beginTransaction();

      try {
         // The count of affected rows is discarded. An exception leaves the transaction unmarked,
         // so endTransaction rolls it back.
         statement.executeUpdateDelete();
         db.setTransactionSuccessful();
      } finally {
         db.endTransaction();
         rangeStatement.release(statement);
      }

      return Unit.INSTANCE;
   }
}
