#!/usr/bin/env bash
# Makes the backend replacement's certificate at run time (never committed): one key pair whose names
# are the hosts that stubs/backend/hosts points at this machine. The same file is the server's key
# store and the clients' trust store (password "backend").
set -euo pipefail
store=$1
[ -f "$store" ] && exit 0
mkdir -p "$(dirname "$store")"
names=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' "$(dirname "$0")/hosts")
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend" \
  -ext "SAN=$names,ip:127.0.0.1" -keystore "$store" -storetype PKCS12 -storepass backend -keypass backend >/dev/null 2>&1
