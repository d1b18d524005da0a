#!/bin/bash
# The data source of the app-server stand-in (ierp/bin/prop.xml: jdbc:postgresql://127.0.0.1:5432/nc,
# user nc, password nc): starts the newest of Debian's PostgreSQL clusters when nothing answers on
# 127.0.0.1:5432, then makes the user and the database when they are missing, and the app tables of
# appdb.sql. Run it as root.
set -e
if ! pg_isready -q -h 127.0.0.1 -p 5432; then
	pg_ctlcluster "$(ls /etc/postgresql | sort -V | tail -1)" main start
fi
sql() { su postgres -c "psql -tAc \"$1\""; }
sql "select 1 from pg_roles where rolname='nc'" | grep -q 1 || sql "create user nc password 'nc'"
sql "select 1 from pg_database where datname='nc'" | grep -q 1 || sql "create database nc owner nc"
# the app's own tables that the reports read
PGPASSWORD=nc PGOPTIONS='-c client_min_messages=warning' psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U nc -d nc -f "$(dirname "$0")/appdb.sql"
echo "database nc on 127.0.0.1:5432"
