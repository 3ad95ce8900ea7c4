#!/bin/bash
# Starts the address stand-in (stubs/address/AddressStub.java) in the background on 127.0.0.1, port
# ${ADDRESS_STUB_PORT:-8089}, unless something already answers there, and waits until it does.
# Log: var/address-stub.log
set -e
cd "$(dirname "$0")/.."
port=${ADDRESS_STUB_PORT:-8089}
up() { (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; }
up && exit 0
if ! command -v java >/dev/null; then
	apt-get update
	apt-get install -y openjdk-17-jdk-headless
fi
mkdir -p var
nohup java stubs/address/AddressStub.java "$port" > var/address-stub.log 2>&1 &
for _ in $(seq 120); do
	up && exit 0
	sleep 0.5
done
echo "address stand-in did not come up on port $port, see var/address-stub.log" >&2
exit 1
