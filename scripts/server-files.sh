#!/usr/bin/env bash
# Run by the build (pom.xml, generate-test-resources): writes what points the app at the stand-in of
# its server (stubs/server) on this machine: a hosts file (the JVM's jdk.net.hosts.file) mapping every
# host that the code names to 127.0.0.1 (hosts-k: to 127.0.0.k, for test JVM k), and a key store with a
# certificate for those hosts beside a trust store that holds it (javax.net.ssl.trustStore).
set -euo pipefail
target=$1/server
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target"
hosts=$(grep -rhoE 'https?://[a-zA-Z0-9.-]+' "$base/src/main/java" | sed 's|.*://||' | sort -u)
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$target/hosts.new"
# One hosts file a test JVM (surefire.forkNumber k: its server listens on 127.0.0.k), so that forks run side by side.
for k in $(seq 1 16); do sed "s/^127\.0\.0\.1 /127.0.0.$k /" "$target/hosts.new" > "$target/hosts-$k"; done
if [ -f "$target/server.p12" ] && cmp -s "$target/hosts.new" "$target/hosts"; then rm "$target/hosts.new"; exit 0; fi
mv "$target/hosts.new" "$target/hosts"
rm -f "$target/server.p12" "$target/trust.p12" "$target/server.cer"
san=$(for h in localhost $hosts; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -noprompt -alias appserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=appserver \
  -ext "SAN=${san%,}" -keystore "$target/server.p12" -storetype PKCS12 -storepass changeit
keytool -exportcert -noprompt -alias appserver -keystore "$target/server.p12" -storepass changeit -file "$target/server.cer"
keytool -importcert -noprompt -alias appserver -file "$target/server.cer" -keystore "$target/trust.p12" \
  -storetype PKCS12 -storepass changeit
