#!/bin/bash
# Starts the REST stand-in (stubs/rest/RestStub.java) in the background on port ${REST_STUB_PORT:-8088}
# unless something already answers there, and waits until it does. Log: var/rest-stub.log
set -e
cd "$(dirname "$0")/.."
port=${REST_STUB_PORT:-8088}
up() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
up && exit 0
mkdir -p var
nohup java stubs/rest/RestStub.java "$port" > var/rest-stub.log 2>&1 &
for _ in $(seq 120); do
	up && exit 0
	sleep 0.5
done
echo "REST stand-in did not come up on port $port, see var/rest-stub.log" >&2
exit 1
