/*
 * Runs a prepared RoomSQLiteQuery against the crash report database and turns the rows of the
 * cursor into CrashReportEntity objects. Before reading, it takes an index for each of the nine
 * crash_reports columns from b_2.B. The cursor and the query are always closed or released in
 * finally, whether mapping succeeds or throws.
 */
package com.moloco.sdk.internal.error.crash.data.local;

import android.database.Cursor;

import android.support.v4.media.session.b_2;

import androidx.room.RoomSQLiteQuery;

import persistence.CrashReportDaoHolder;

import roomutil.DatabaseQueries;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class ReportQueryCallable implements Callable {
   public final int queryKind;
   public final RoomSQLiteQuery roomQuery;
   public final CrashReportDaoHolder daoHolder;

   public ReportQueryCallable(CrashReportDaoHolder daoHolder, RoomSQLiteQuery roomQuery, int queryKind) {
      this.queryKind = queryKind;
      this.daoHolder = daoHolder;
      this.roomQuery = roomQuery;
   }

   @Override
   public final Object call() {
      // kind 0 reads the first matching report, any other kind reads all matching reports
      switch (this.queryKind) {
         case 0: {
            CrashReportDb_Impl db = (CrashReportDb_Impl) this.daoHolder.database;
            RoomSQLiteQuery query = this.roomQuery;
            Cursor cursor = DatabaseQueries.query(db, query, false);
            CrashReportEntity report;
            try {
               int idIndex = b_2.B(cursor, "id");
               int eventIdIndex = b_2.B(cursor, "event_id");
               int reportJsonIndex = b_2.B(cursor, "report_json");
               int appVersionIndex = b_2.B(cursor, "crash_app_version");
               int reportingUrlIndex = b_2.B(cursor, "reporting_url");
               int crashTimestampIndex = b_2.B(cursor, "crash_timestamp_ms");
               int attemptCountIndex = b_2.B(cursor, "attempt_count");
               int notBeforeIndex = b_2.B(cursor, "not_before_ms");
               int createdAtIndex = b_2.B(cursor, "created_at_ms");
               // report stays null when moveToFirst finds no row. Rows after the first are never
               // read.
               report = null;
               if (cursor.moveToFirst()) {
                  // id and the numeric columns are read without an isNull check, unlike the four
                  // string columns.
                  long id = cursor.getLong(idIndex);
                  // The string columns are checked with isNull first, so a NULL column becomes a
                  // null field rather than a read of a null value.
                  String eventId = cursor.isNull(eventIdIndex) ? null : cursor.getString(eventIdIndex);
                  String reportJson = cursor.isNull(reportJsonIndex) ? null : cursor.getString(reportJsonIndex);
                  String appVersion = cursor.isNull(appVersionIndex) ? null : cursor.getString(appVersionIndex);
                  String reportingUrl = cursor.isNull(reportingUrlIndex) ? null : cursor.getString(reportingUrlIndex);
                  long crashTimestampMs = cursor.getLong(crashTimestampIndex);
                  int attemptCount = cursor.getInt(attemptCountIndex);
                  long notBeforeMs = cursor.getLong(notBeforeIndex);
                  long createdAtMs = cursor.getLong(createdAtIndex);
                  // The constructor arguments follow the same column order that
                  // ReportInsertionAdapter binds on insert.
                  report = new CrashReportEntity(id, eventId, reportJson, appVersion, reportingUrl, crashTimestampMs, attemptCount, notBeforeMs, createdAtMs);
               }
            } finally {
               cursor.close();
               // Releasing the RoomSQLiteQuery hands it back to Room, so running call on this
               // object a second time would reuse a query that has already been released.
               query.release();
            }

            return report;
         }
         default: {
            CrashReportDb_Impl db = (CrashReportDb_Impl) this.daoHolder.database;
            RoomSQLiteQuery query = this.roomQuery;
            Cursor cursor = DatabaseQueries.query(db, query, false);
            ArrayList reports;
            try {
               int idIndex = b_2.B(cursor, "id");
               int eventIdIndex = b_2.B(cursor, "event_id");
               int reportJsonIndex = b_2.B(cursor, "report_json");
               int appVersionIndex = b_2.B(cursor, "crash_app_version");
               int reportingUrlIndex = b_2.B(cursor, "reporting_url");
               int crashTimestampIndex = b_2.B(cursor, "crash_timestamp_ms");
               int attemptCountIndex = b_2.B(cursor, "attempt_count");
               int notBeforeIndex = b_2.B(cursor, "not_before_ms");
               int createdAtIndex = b_2.B(cursor, "created_at_ms");
               // The list is sized to the row count in advance. A result with no rows gives an
               // empty list, never null.
               reports = new ArrayList(cursor.getCount());
               // The cursor starts before the first row, so moveToNext visits each row exactly
               // once.
               while (cursor.moveToNext()) {
                  long id = cursor.getLong(idIndex);
                  String eventId = cursor.isNull(eventIdIndex) ? null : cursor.getString(eventIdIndex);
                  String reportJson = cursor.isNull(reportJsonIndex) ? null : cursor.getString(reportJsonIndex);
                  String appVersion = cursor.isNull(appVersionIndex) ? null : cursor.getString(appVersionIndex);
                  String reportingUrl = cursor.isNull(reportingUrlIndex) ? null : cursor.getString(reportingUrlIndex);
                  long crashTimestampMs = cursor.getLong(crashTimestampIndex);
                  int attemptCount = cursor.getInt(attemptCountIndex);
                  long notBeforeMs = cursor.getLong(notBeforeIndex);
                  long createdAtMs = cursor.getLong(createdAtIndex);
                  // Each row is mapped with the same null handling as kind 0.
                  reports.add(new CrashReportEntity(id, eventId, reportJson, appVersion, reportingUrl, crashTimestampMs, attemptCount, notBeforeMs, createdAtMs));
               }
            } finally {
               cursor.close();
               // The same single-use rule for the query applies here as in kind 0.
               query.release();
            }

            return reports;
         }
      }
   }
}
