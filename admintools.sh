#!/usr/bin/env bash
# The start: ./admintools.sh <bean name> <method> [args...] [name=value...]   (build first: mvn -B -q package -DskipTests)
set -euo pipefail
cd "$(dirname "$0")"
[ -f app/target/classpath.txt ] || mvn -B -q package -DskipTests
exec java ${ADMINTOOLS_JAVA_OPTS:-} -cp "app/target/classes:$(cat app/target/classpath.txt)" com.zoho.appcreator.admintools.app.Main "$@"
