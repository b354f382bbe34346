#!/bin/sh
# Makes, in the current directory, what UtilTest (net.belrerix.secuInter.test.UtilTest) reads
# there: the key store test.jks with the key "test" (store and key password 123456) and
# cert.properties naming it; the signed files its Windows paths name (on Linux, c:/temp/x and
# d:/temp/x are the relative paths "c:/temp/x" and "d:/temp/x"), signed by openssl with that key;
# and a hosts file mapping tsa.example to this machine for -Djdk.net.hosts.file.
set -e
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=UtilTest/O=Example/C=CN" \
    -keyout test-key.pem -out test-cert.pem 2>/dev/null
openssl pkcs12 -export -in test-cert.pem -inkey test-key.pem -name test \
    -passout pass:123456 -out test.p12
rm -f test.jks
keytool -importkeystore -noprompt -srckeystore test.p12 -srcstoretype PKCS12 -srcstorepass 123456 \
    -destkeystore test.jks -deststoretype JKS -deststorepass 123456 -destkeypass 123456 2>/dev/null
printf 'keystorefile=test.jks\nkeypassword=123456\n' > cert.properties
sign() { # sign IN OUT [openssl cms options]: a base64 SignedData of IN
    in=$1; out=$2; shift 2
    openssl cms -sign -binary -in "$in" -signer test-cert.pem -inkey test-key.pem -outform DER "$@" \
        | openssl base64 > "$out"
}
mkdir -p c:/temp d:/temp
printf 'UtilTest content signed with its text\n' > c:/temp/srcMs.txt
sign c:/temp/srcMs.txt c:/temp/codeMs.txt -nodetach
printf 'UtilTest content signed apart from its text\n' > c:/temp/srcMsBin.txt
sign c:/temp/srcMsBin.txt c:/temp/codeMsNoSrc.txt
# d:/temp/test.txt: base64 text in UTF-16LE of a SignedData holding d:/temp/1.cer
openssl x509 -in test-cert.pem -outform DER -out d:/temp/1.cer
sign d:/temp/1.cer d:/temp/test.b64 -nodetach
iconv -f ASCII -t UTF-16LE d:/temp/test.b64 > d:/temp/test.txt
rm d:/temp/test.b64
echo '127.0.0.1 tsa.example' > hosts
