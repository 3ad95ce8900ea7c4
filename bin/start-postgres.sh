#!/bin/bash
# Installs (if missing) and starts PostgreSQL from Debian's packages, and creates the user and the
# database that 001_no/src/main/resources/hibernate.cfg.xml names: user findit, password findit,
# database findit, on 127.0.0.1:5432. Idempotent; run as root (no systemd needed).
set -e
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
VER=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$VER main " || pg_createcluster -p 5432 "$VER" main
pg_lsclusters -h | grep -q "^$VER main .*online" || pg_ctlcluster "$VER" main start
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 -p 5432 && break; sleep 1; done
pg_isready -h 127.0.0.1 -p 5432

psql_pg() { runuser -u postgres -- psql -p 5432 -tAc "$1"; }
[ "$(psql_pg "SELECT 1 FROM pg_roles WHERE rolname='findit'")" = 1 ] ||
  psql_pg "CREATE USER findit PASSWORD 'findit'"
[ "$(psql_pg "SELECT 1 FROM pg_database WHERE datname='findit'")" = 1 ] ||
  psql_pg "CREATE DATABASE findit OWNER findit"
PGPASSWORD=findit psql -h 127.0.0.1 -p 5432 -U findit -d findit -tAc "SELECT 1" >/dev/null
