#!/usr/bin/env python3
"""Stand-in RFC 3161 time-stamp server (TSA) for runs and tests of this project.

HTTP POST with an application/timestamp-query body in, application/timestamp-reply out. The
replies are made by `openssl ts -reply`; the TSA key and certificate (extended key usage
timeStamping, critical) are made at start in --dir. With --https it serves TLS with a
certificate made for --name, and writes truststore.jks (password changeit, by keytool) that
trusts it. The first line on stdout is the URL it listens on. The last query and reply stay in
--dir as query.tsq and reply.tsr.

    python3 stubs/tsa/tsa.py [--host 127.0.0.1] [--port 0] [--dir DIR] [--https --name tsa.example]
                             [--digits N]
"""
import argparse
import http.server
import os
import ssl
import subprocess
import sys
import tempfile

TSA_CONF = """\
[ tsa ]
default_tsa = tsa_config1

[ tsa_config1 ]
dir = {dir}
serial = $dir/serial
signer_cert = $dir/tsa-cert.pem
certs = $dir/tsa-cert.pem
signer_key = $dir/tsa-key.pem
signer_digest = sha256
default_policy = 1.2.3.4.1
other_policies = 1.2.3.4.5.6, 1.2.3.4.5.7
digests = sha1, sha256, sha384, sha512, md5
accuracy = secs:1
clock_precision_digits = {digits}
ordering = no
tsa_name = no
ess_cert_id_chain = no
ess_cert_id_alg = sha1
"""

EXT_CONF = """\
[ tsa_ext ]
basicConstraints = CA:FALSE
keyUsage = critical, digitalSignature
extendedKeyUsage = critical, timeStamping

[ tls_ext ]
basicConstraints = CA:FALSE
subjectAltName = DNS:{name}
"""


def run(*cmd):
    subprocess.run(cmd, check=True, stdout=subprocess.DEVNULL, stderr=subprocess.PIPE)


def make_cert(d, prefix, subject, ext):
    key = os.path.join(d, prefix + "-key.pem")
    cert = os.path.join(d, prefix + "-cert.pem")
    if not (os.path.exists(key) and os.path.exists(cert)):
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
            "-subj", subject, "-keyout", key, "-out", cert,
            "-config", os.path.join(d, "ext.cnf"), "-extensions", ext)
    return key, cert


def main():
    p = argparse.ArgumentParser(description="stand-in RFC 3161 time-stamp server")
    p.add_argument("--host", default="127.0.0.1")
    p.add_argument("--port", type=int, default=0, help="0 picks a free port")
    p.add_argument("--dir", help="where keys, certificates and the last query/reply go")
    p.add_argument("--https", action="store_true")
    p.add_argument("--name", default="localhost", help="host name of the TLS certificate")
    p.add_argument("--digits", type=int, default=0, help="decimals of a second in the time (0-6)")
    a = p.parse_args()

    d = os.path.abspath(a.dir or tempfile.mkdtemp(prefix="tsa-"))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "ext.cnf"), "w") as f:
        f.write("[ req ]\ndistinguished_name = dn\n[ dn ]\n" + EXT_CONF.format(name=a.name))
    make_cert(d, "tsa", "/CN=Stand-in TSA/O=Example", "tsa_ext")
    conf = os.path.join(d, "tsa.cnf")
    with open(conf, "w") as f:
        f.write(TSA_CONF.format(dir=d, digits=a.digits))
    if not os.path.exists(os.path.join(d, "serial")):
        with open(os.path.join(d, "serial"), "w") as f:
            f.write("01\n")

    class Handler(http.server.BaseHTTPRequestHandler):
        def do_POST(self):
            n = int(self.headers.get("Content-Length", "0"))
            query = self.rfile.read(n)
            qf = os.path.join(d, "query.tsq")
            rf = os.path.join(d, "reply.tsr")
            with open(qf, "wb") as f:
                f.write(query)
            r = subprocess.run(["openssl", "ts", "-reply", "-config", conf,
                                "-queryfile", qf, "-out", rf],
                               stdout=subprocess.DEVNULL, stderr=subprocess.PIPE)
            if r.returncode != 0:
                self.send_error(400, "bad time-stamp query")
                return
            with open(rf, "rb") as f:
                reply = f.read()
            self.send_response(200)
            self.send_header("Content-Type", "application/timestamp-reply")
            self.send_header("Content-Length", str(len(reply)))
            self.end_headers()
            self.wfile.write(reply)

        def log_message(self, fmt, *args):
            sys.stderr.write("tsa: " + (fmt % args) + "\n")

    server = http.server.HTTPServer((a.host, a.port), Handler)
    scheme = "http"
    if a.https:
        key, cert = make_cert(d, "tls", "/CN=" + a.name, "tls_ext")
        trust = os.path.join(d, "truststore.jks")
        if not os.path.exists(trust):
            run("keytool", "-importcert", "-noprompt", "-alias", "tsa-tls", "-file", cert,
                "-keystore", trust, "-storetype", "JKS", "-storepass", "changeit")
        ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        ctx.load_cert_chain(cert, key)
        server.socket = ctx.wrap_socket(server.socket, server_side=True)
        scheme = "https"
    print("%s://%s:%d/" % (scheme, a.host, server.server_address[1]), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
