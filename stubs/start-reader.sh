#!/usr/bin/env bash
# Stand-in for the NFC reader: starts Debian's pcscd in the background on stubs/reader.conf, the vpcd
# virtual reader named as an NFC reader; its pid goes to stubs/pcscd.pid. Stop it: kill $(cat stubs/pcscd.pid)
set -e
cd "$(dirname "$0")"
run=/run/pcscd
if pgrep -x pcscd > /dev/null; then echo "pcscd is already running" >&2; exit 0; fi
rm -f $run/pcscd.comm $run/pcscd.pid
pcscd -f -c "$PWD/reader.conf" > pcscd.log 2>&1 &
echo $! > pcscd.pid
for i in $(seq 50); do [ -S $run/pcscd.comm ] && exit 0; sleep 0.1; done
echo "pcscd did not start, see stubs/pcscd.log" >&2; exit 1
