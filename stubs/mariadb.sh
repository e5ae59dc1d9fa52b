#!/usr/bin/env bash
# Installs (when missing) and starts (when not running) MariaDB, then creates the database and its user.
# Idempotent. Settings: ADMINTOOLS_DB_NAME, ADMINTOOLS_DB_USER, ADMINTOOLS_DB_PASSWORD (defaults below);
# ADMINTOOLS_DB_FRESH=1 drops the database first, so that it starts empty.
set -euo pipefail
DB_NAME="${ADMINTOOLS_DB_NAME:-admintools}"
DB_USER="${ADMINTOOLS_DB_USER:-admintools}"
DB_PASSWORD="${ADMINTOOLS_DB_PASSWORD:-admintools}"
SUDO=""
[ "$(id -u)" = 0 ] || SUDO="sudo"

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	$SUDO apt-get update -q
	DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q mariadb-server
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	$SUDO mkdir -p /run/mysqld
	$SUDO chown mysql:mysql /run/mysqld 2>/dev/null || true
	if command -v service >/dev/null 2>&1 && $SUDO service mariadb start >/dev/null 2>&1; then
		:
	else
		$SUDO sh -c 'nohup mariadbd-safe >/dev/null 2>&1 &'
	fi
	for _ in $(seq 1 60); do
		mariadb-admin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb-admin ping --silent

if [ "${ADMINTOOLS_DB_FRESH:-0}" = 1 ]; then
	$SUDO mariadb -e "DROP DATABASE IF EXISTS \`$DB_NAME\`"
fi
$SUDO mariadb <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
echo "MariaDB is running; database '$DB_NAME' is ready for user '$DB_USER'."
