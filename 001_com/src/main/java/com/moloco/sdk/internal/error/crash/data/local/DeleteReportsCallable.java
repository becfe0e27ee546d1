/*
 * Dispatches on kind. Kinds 0 and 1 each run one single-parameter shared statement on a
 * CrashReportDaoHolder: 0 runs deleteStatement and 1 runs purgeStatement. Each binds timestampMs,
 * runs inside a transaction and returns Unit. Any other kind treats owner as a CrashAnalytics and
 * logs a Bundle that marks a fatal event with the timestamp.
 */
package com.moloco.sdk.internal.error.crash.data.local;

import android.os.Bundle;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

import analytics.CrashAnalytics;

import com.moloco.sdk.acm.db.CrashReportAdapters;

import persistence.CrashReportDaoHolder;

import runtime.Unit;

import sqlite.SupportSQLiteStatement;

import java.util.concurrent.Callable;

public final class DeleteReportsCallable implements Callable {
   /**
    * The type of owner depends on kind: a CrashReportDaoHolder for 0 and 1, a CrashAnalytics
    * otherwise. A mismatch fails with ClassCastException only when call runs.
    */
   public final Object owner;
   public final int kind;
   public final long timestampMs;

   /**
    * The parameters come in the order owner, timestampMs, kind, which differs from the field
    * order, so callers pass kind last.
    */
   public DeleteReportsCallable(Object owner, long timestampMs, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.timestampMs = timestampMs;
   }

   @Override
   public final Object call() {
      switch (this.kind) {
         case 0: {
            CrashReportDaoHolder holder = (CrashReportDaoHolder)this.owner;
            SharedSQLiteStatement _f0 = (CrashReportAdapters)holder.deleteStatement;
            SupportSQLiteStatement _st0 = _f0.acquire();
            _st0.bindLong(1, this.timestampMs);
            RoomDatabase db = (CrashReportDb_Impl)holder.database;
            // The transaction commits only if executeUpdateDelete returns normally. The statement
            // is released in finally in either case.
            db.beginTransaction();

            try {
               _st0.executeUpdateDelete();
               db.setTransactionSuccessful();
            } finally {
               db.endTransaction();
               _f0.release(_st0);
            }

            return Unit.INSTANCE;
         }
         case 1: {
            CrashReportDaoHolder holder_daoHolder = (CrashReportDaoHolder)this.owner;
            SharedSQLiteStatement _f0 = (CrashReportAdapters)holder_daoHolder.purgeStatement;
            SupportSQLiteStatement _st0 = _f0.acquire();
            _st0.bindLong(1, this.timestampMs);
            RoomDatabase db = (CrashReportDb_Impl)holder_daoHolder.database;
            // This follows the same steps as kind 0, but uses purgeStatement.
            db.beginTransaction();

            try {
               _st0.executeUpdateDelete();
               db.setTransactionSuccessful();
            } finally {
               db.endTransaction();
               _f0.release(_st0);
            }

            return Unit.INSTANCE;
         }
         // This branch returns null where the other two return Unit. The "fatal" entry is always
         // the int 1.
         default: {
            Bundle bundle = new Bundle();
            bundle.putInt("fatal", 1);
            bundle.putLong("timestamp", this.timestampMs);
            ((CrashAnalytics)this.owner).eventLogger.log(bundle);
            return null;
         }
      }
   }
}
