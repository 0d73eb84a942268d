#!/bin/sh
# Stand-in TLS material for the relay and update-server stand-ins: a self-signed key pair
# for cloud-relay.example and www.aircon-vendor.example, a trust store holding its certificate, and
# a JVM hosts file pointing both names at this machine. Creates only what is missing.
# Run from the project root: sh stubs/host/make-tls.sh  (writes target/tls/)
set -e
dir=target/tls
pass=standin
mkdir -p "$dir"
if [ ! -f "$dir/server.p12" ]; then
	keytool -genkeypair -alias relay -keyalg RSA -keysize 2048 -dname CN=cloud-relay.example \
		-ext SAN=dns:cloud-relay.example,dns:www.aircon-vendor.example -validity 3650 \
		-storetype PKCS12 -keystore "$dir/server.p12" -storepass "$pass" -keypass "$pass"
	rm -f "$dir/trust.p12" "$dir/relay.cer"
fi
if [ ! -f "$dir/trust.p12" ]; then
	keytool -exportcert -alias relay -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/relay.cer"
	keytool -importcert -noprompt -alias relay -file "$dir/relay.cer" \
		-storetype PKCS12 -keystore "$dir/trust.p12" -storepass "$pass"
fi
[ -f "$dir/hosts" ] || printf '127.0.0.1 localhost\n127.0.0.1 cloud-relay.example www.aircon-vendor.example\n' > "$dir/hosts"
