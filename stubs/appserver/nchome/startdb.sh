#!/bin/bash
# The data source of the app-server stand-in (ierp/bin/prop.xml: jdbc:postgresql://127.0.0.1:5432/nc,
# user nc, password nc): starts the newest of Debian's PostgreSQL clusters when nothing answers on
# 127.0.0.1:5432, then makes the user and the database when they are missing. Run it as root.
set -e
if ! pg_isready -q -h 127.0.0.1 -p 5432; then
	pg_ctlcluster "$(ls /etc/postgresql | sort -V | tail -1)" main start
fi
sql() { su postgres -c "psql -tAc \"$1\""; }
sql "select 1 from pg_roles where rolname='nc'" | grep -q 1 || sql "create user nc password 'nc'"
sql "select 1 from pg_database where datname='nc'" | grep -q 1 || sql "create database nc owner nc"
echo "database nc on 127.0.0.1:5432"
