#!/usr/bin/env bash
# Starts Apache Directory Server (target/lib) as GvJMXAgent's naming server, on 127.0.0.1 port 10389,
# admin uid=admin,ou=system with the password secret, its instance in the given directory. A new
# instance gets the server's default configuration with its transports on 127.0.0.1 and the
# partition of naming-partition.ldif, and, once it listens, the entries of registry.ldif.
# Runs until ended.
set -euo pipefail
ldap="$(cd "$(dirname "$0")" && pwd)"
lib="$ldap/../../../target/lib"
server_jar="$lib/apacheds-service-2.0.0.AM27.jar"
instance="${1:?usage: start-naming-server.sh <instance directory>}"
new_instance=false
if [ ! -d "$instance/conf" ]; then
  new_instance=true
  mkdir -p "$instance/conf"
  (cd "$instance/conf" && jar xf "$server_jar" config.ldif)
  sed -i 's/^ads-transportaddress: 0\.0\.0\.0$/ads-transportaddress: 127.0.0.1/' "$instance/conf/config.ldif"
  { echo; cat "$ldap/naming-partition.ldif"; } >> "$instance/conf/config.ldif"
fi
java -cp "$server_jar" org.apache.directory.server.UberjarMain "$instance" &
server=$!
trap 'kill $server' INT TERM
if $new_instance; then
  until java -cp "$lib/*" com.unboundid.ldap.sdk.unboundidds.tools.LDAPModify --hostname 127.0.0.1 --port 10389 \
      --bindDN uid=admin,ou=system --bindPassword secret --defaultAdd --ldifFile "$ldap/registry.ldif" > /dev/null 2>&1; do
    kill -0 $server
    sleep 1
  done
fi
wait $server
