#!/bin/bash
# Makes target/stub.jks for the server stand-in: a self-signed key "stub" (password "changeit") whose
# certificate names every host of stubs/hosts. Made again when stubs/hosts is newer than the keystore.
set -e
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
HOSTS="$ROOT/stubs/hosts"
OUT="${1:-$ROOT/target/stub.jks}"
if [ -f "$OUT" ] && [ "$OUT" -nt "$HOSTS" ]; then
    exit 0
fi
SAN=$(awk '!/^#/ && NF >= 2 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' "$HOSTS")
mkdir -p "$(dirname "$OUT")"
rm -f "$OUT"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub server" \
    -ext "SAN=$SAN" -storetype JKS -keystore "$OUT" -storepass changeit -keypass changeit -noprompt 2>&1 | grep -v "JKS keystore uses a proprietary format\|Migrate to PKCS12\|^Warning:\|^$" || true
[ -s "$OUT" ] || { echo "[stub] keytool made no keystore" >&2; exit 1; }
echo "[stub] keystore $OUT for $(grep -c '^127' "$HOSTS") hosts"
