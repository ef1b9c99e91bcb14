#!/usr/bin/env bash
# Stand-in for the Oracle server that DbAnalysis reads: starts MariaDB on 127.0.0.1 in its Oracle
# mode with its own data folder, creates the database and a user, and loads schema.sql (plain
# tables named as Oracle's views). DbAnalysis reaches it through org.velronix.database.dburl, e.g.
#   jdbc:mariadb://127.0.0.1:3307/orcl?sessionVariables=sql_mode=ORACLE
# Settings, with their defaults: STANDIN_PORT=3307 STANDIN_DIR=/tmp/oracle-standin
# STANDIN_DB=orcl STANDIN_USER=analyst STANDIN_PASSWORD=analyst
set -euo pipefail
port=${STANDIN_PORT:-3307}
dir=${STANDIN_DIR:-/tmp/oracle-standin}
db=${STANDIN_DB:-orcl}
user=${STANDIN_USER:-analyst}
password=${STANDIN_PASSWORD:-analyst}
here=$(cd "$(dirname "$0")" && pwd)
client() { mariadb --no-defaults --socket="$dir/mysqld.sock" -u root "$@"; }

if ! client -e 'SELECT 1' >/dev/null 2>&1; then
  if [ ! -d "$dir/data/mysql" ]; then
    mkdir -p "$dir/data"
    mariadb-install-db --no-defaults --user="$(id -un)" --datadir="$dir/data" >"$dir/install.log" 2>&1
  fi
  mariadbd --no-defaults --user="$(id -un)" --datadir="$dir/data" --bind-address=127.0.0.1 --port="$port" \
    --socket="$dir/mysqld.sock" --pid-file="$dir/mysqld.pid" --lower-case-table-names=0 >"$dir/server.log" 2>&1 &
  for _ in $(seq 1 60); do
    client -e 'SELECT 1' >/dev/null 2>&1 && break
    sleep 0.5
  done
fi
client -e "CREATE DATABASE IF NOT EXISTS $db;
  CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
  GRANT ALL ON $db.* TO '$user'@'127.0.0.1';"
client --init-command="SET sql_mode=ORACLE" "$db" <"$here/schema.sql"
echo "Oracle stand-in (MariaDB) on 127.0.0.1:$port, database $db, user $user"
