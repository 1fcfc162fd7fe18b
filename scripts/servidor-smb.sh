#!/usr/bin/env bash
# Starts the workshop's file server for a run or the tests: a real Samba (Debian's smbd) on this
# machine's loopback, SMB1 (NT1) allowed as jcifs 1.3 needs, with the shares fotos and clicktaller
# (and clicktaller/txt/) writable by guests, all its files in a temp folder. It waits until the
# server answers, runs the given command with SMB_DIR set to the shares' folder, then stops the
# smbd it started and exits with the command's status. No licence list is written.
# Usage: scripts/servidor-smb.sh COMMAND [ARGS...]
set -u
dir=$(mktemp -d)
chmod 755 "$dir"
mkdir -p "$dir/fotos" "$dir/clicktaller/txt" "$dir/run"
chmod -R 777 "$dir/fotos" "$dir/clicktaller"
cat > "$dir/smb.conf" <<CONF
[global]
  server min protocol = NT1
  map to guest = Bad User
  interfaces = lo
  bind interfaces only = yes
  disable netbios = yes
  load printers = no
  printcap name = /dev/null
  disable spoolss = yes
  private dir = $dir/run
  lock directory = $dir/run
  state directory = $dir/run
  cache directory = $dir/run
  pid directory = $dir/run
  ncalrpc dir = $dir/run
  log file = $dir/run/log.smbd
[fotos]
  path = $dir/fotos
  read only = no
  guest ok = yes
[clicktaller]
  path = $dir/clicktaller
  read only = no
  guest ok = yes
CONF
smbd -F -s "$dir/smb.conf" &
pid=$!
for i in $(seq 100); do
  smbclient -N -m NT1 --option='client min protocol=NT1' //127.0.0.1/fotos -c ls >/dev/null 2>&1 && break
  sleep 0.1
done
SMB_DIR="$dir" "$@"
status=$?
kill "$pid"
wait "$pid" 2>/dev/null
rm -rf "$dir"
exit $status
