#!/bin/bash
# Installs (if missing) and starts RabbitMQ from Debian's rabbitmq-server, without systemd,
# listening on 127.0.0.1:5672 (user guest/guest). Data and logs go to var/rabbitmq.
# Idempotent: does nothing when the broker already answers on 5672.
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
VAR=$ROOT/var/rabbitmq

up() { (exec 3<>/dev/tcp/127.0.0.1/5672) 2>/dev/null; }

if up; then
    echo "RabbitMQ already up on 127.0.0.1:5672"
    exit 0
fi

if ! command -v rabbitmq-server >/dev/null 2>&1 && [ ! -x /usr/sbin/rabbitmq-server ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y rabbitmq-server
fi

mkdir -p "$VAR/mnesia" "$VAR/log"
chown -R rabbitmq:rabbitmq "$VAR"
export RABBITMQ_NODENAME=rabbit@localhost
export RABBITMQ_NODE_IP_ADDRESS=127.0.0.1
export RABBITMQ_MNESIA_BASE=$VAR/mnesia
export RABBITMQ_LOG_BASE=$VAR/log
# Run as root, Debian's wrapper starts the broker as user rabbitmq.
/usr/sbin/rabbitmq-server -detached

for i in $(seq 1 120); do
    if up; then
        echo "RabbitMQ up on 127.0.0.1:5672"
        exit 0
    fi
    sleep 1
done
echo "RabbitMQ did not answer on 127.0.0.1:5672; see $VAR/log" >&2
exit 1
