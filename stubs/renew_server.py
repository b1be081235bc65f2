#!/usr/bin/env python3
"""Stand-in for the renewal server, which can't be had here: it serves the renewal products from
products.json beside it, a publishable key, and the caller's address for the IP lookup, and answers
every order and payment unpaid (EXECUTE_FAIL). It takes no payment and decodes no token.

Run: python3 stubs/renew_server.py [port]   (8723 by default, on 127.0.0.1)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlparse

PRODUCTS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "products.json")
UNPAID = {"resultStatusCode": "EXECUTE_FAIL", "message": "No payment was taken: this is a stand-in server"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = urlparse(self.path).path
        if path == "/ip":
            self.answer(self.client_address[0], "text/plain")
        elif path == "/renew/products":
            with open(PRODUCTS, encoding="utf-8") as f:
                self.answer(f.read())
        elif path == "/renew/key":
            self.answer(json.dumps({"status": 1, "api_publish_key": "pk_stand_in", "gateway_type": "stripe"}))
        else:
            self.send_error(404)

    def do_POST(self):
        fields = dict(parse_qsl(self.rfile.read(int(self.headers["Content-Length"])).decode()))
        if self.path in ("/renew/order", "/renew/payment"):
            for secret in ("cardNumber", "cvc"):
                fields.pop(secret, None)
            print(self.path, json.dumps(fields), flush=True)
            self.answer(json.dumps(UNPAID))
        else:
            self.send_error(404)

    def answer(self, body, kind="application/json"):
        data = body.encode()
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8723), Handler).serve_forever()
