/*
 * Gives Room's insertion adapter the SQL and parameter binding for one of two tables, chosen by
 * kind. Kind 0 writes a CrashReportEntity to crash_reports with INSERT OR IGNORE. Any other kind
 * writes a t_2 pair to preferences with INSERT OR REPLACE. bind fills placeholders by position, so
 * its indices must match the column order in createQuery.
 */
package com.moloco.sdk.internal.error.crash.data.local;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.urbanairship.t_2;

import sqlite.SupportSQLiteStatement;

public final class ReportInsertionAdapter extends EntityInsertionAdapter {
   public final int kind;

   public ReportInsertionAdapter(RoomDatabase database, int kind) {
      super(database, 0);
      this.kind = kind;
   }

   @Override
   public final void bind(SupportSQLiteStatement statement, Object entity) {
      switch (this.kind) {
         // Indices 1 to 9 follow the column list in the crash_reports query. Nullable string
         // fields bind SQL NULL rather than calling bindString with null.
         case 0:
            CrashReportEntity _report = (CrashReportEntity)entity;
            // id is bound unchanged, and the query wraps it in nullif(?, 0). For example, an id of
            // 0 is stored as NULL, which lets the database choose the value if the column is an
            // auto-assigned key.
            statement.bindLong(1, _report.id);
            String _event_id = _report.eventId;
            if (_event_id == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, _event_id);
            }

            String _json = _report.reportJson;
            if (_json == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, _json);
            }

            String _appVersion = _report.crashAppVersion;
            if (_appVersion == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, _appVersion);
            }

            String _reportingUrl = _report.reportingUrl;
            if (_reportingUrl == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, _reportingUrl);
            }

            statement.bindLong(6, _report.crashTimestampMs);
            // attemptCount is an int and is widened to long here.
            statement.bindLong(7, _report.attemptCount);
            statement.bindLong(8, _report.notBeforeMs);
            statement.bindLong(9, _report.createdAtMs);
            break;
         default:
            t_2 _value = (t_2)entity;
            // Field a goes to _id at index 1 and field b goes to value at index 2, each bound as
            // NULL when missing.
            String columnValue = _value.a;
            if (columnValue == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, columnValue);
            }

            columnValue = _value.b;
            if (columnValue == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, columnValue);
            }
      }
   }

   @Override
   public final String createQuery() {
      switch (this.kind) {
         case 0:
            // OR IGNORE skips a row whose key conflicts with an existing one and leaves the stored
            // row unchanged, without raising an error.
            return "INSERT OR IGNORE INTO `crash_reports` (`id`,`event_id`,`report_json`,`crash_app_version`,`reporting_url`,`crash_timestamp_ms`,`attempt_count`,`not_before_ms`,`created_at_ms`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
         default:
            // OR REPLACE removes any row whose key conflicts and writes the new one, so each _id
            // keeps only its latest value.
            return "INSERT OR REPLACE INTO `preferences` (`_id`,`value`) VALUES (?,?)";
      }
   }
}
