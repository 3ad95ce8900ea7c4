#!/bin/bash
# Installs (if missing) and starts etcd 3.4 from Debian's etcd-server, without systemd, with the
# v2 keys API on (ETCDServiceRegistry speaks it), on 127.0.0.1:2379. Data and log go to var/etcd.
# Idempotent: does nothing when the v2 API already answers.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
VAR=$ROOT/var/etcd
URL=http://127.0.0.1:2379

up() { curl -sf "$URL/v2/keys/" >/dev/null 2>&1; }

if up; then
    echo "etcd already up on $URL"
    exit 0
fi

if ! command -v etcd >/dev/null 2>&1 || ! command -v curl >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y etcd-server curl
fi

mkdir -p "$VAR"
nohup etcd --name local --data-dir "$VAR/data" --enable-v2=true \
    --listen-client-urls "$URL" --advertise-client-urls "$URL" \
    --listen-peer-urls http://127.0.0.1:2380 --initial-advertise-peer-urls http://127.0.0.1:2380 \
    --initial-cluster local=http://127.0.0.1:2380 \
    > "$VAR/etcd.log" 2>&1 &

for i in $(seq 1 60); do
    if up; then
        echo "etcd up on $URL (v2 API)"
        exit 0
    fi
    sleep 1
done
echo "etcd did not answer on $URL/v2/keys/; see $VAR/etcd.log" >&2
exit 1
