-- Stand-in for the Oracle views that DbAnalysis reads, as plain tables of the same names and
-- columns, for MariaDB in its Oracle mode (sql_mode=ORACLE). Table names are case-sensitive there:
-- the queries spell all_tables in lower case. Numbers are BIGINT, as the code reads them with
-- Long.parseLong. Rows are put in by whoever plays the application: its statements' text in
-- V$SQLTEXT, in pieces, and their counts in V$SQL.
DROP TABLE IF EXISTS V$SQL;
DROP TABLE IF EXISTS V$SQLTEXT;
DROP TABLE IF EXISTS DBA_USERS;
DROP TABLE IF EXISTS ALL_SOURCE;
DROP TABLE IF EXISTS all_tables;

CREATE TABLE V$SQL (
  ADDRESS VARCHAR(16),
  HASH_VALUE BIGINT,
  EXECUTIONS BIGINT,
  DISK_READS BIGINT,
  BUFFER_GETS BIGINT,
  ELAPSED_TIME BIGINT,
  CPU_TIME BIGINT,
  PARSING_USER_ID BIGINT
);

CREATE TABLE V$SQLTEXT (
  ADDRESS VARCHAR(16),
  HASH_VALUE BIGINT,
  PIECE BIGINT,
  SQL_TEXT VARCHAR(64)
);

CREATE TABLE DBA_USERS (
  USER_ID BIGINT,
  USERNAME VARCHAR(128)
);

CREATE TABLE ALL_SOURCE (
  NAME VARCHAR(128),
  TYPE VARCHAR(12),
  OWNER VARCHAR(128)
);

CREATE TABLE all_tables (
  TABLE_NAME VARCHAR(128),
  OWNER VARCHAR(128)
);
