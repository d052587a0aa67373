#!/usr/bin/env python3
"""Stand-in for the splash config server (config.splash.example), which can't be had here.

Serves GET /v1/<media_id>.json from the JSON files in v1/ beside this script, on this machine.
It also answers requests sent to it as an HTTP proxy (absolute URLs), so the app's URL stays as
written and its JVM is pointed here with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>.
Usage: config_server.py [port]   (8089 when none is given)
"""
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "v1")


class ConfigHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = urllib.parse.urlsplit(self.path).path
        name = os.path.basename(path)
        file = os.path.join(ROOT, name)
        if path != "/v1/" + name or not name.endswith(".json") or not os.path.isfile(file):
            self.send_error(404)
            return
        with open(file, "rb") as config:
            body = config.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print(f"config stand-in serving {ROOT} on localhost:{port}", flush=True)
    ThreadingHTTPServer(("localhost", port), ConfigHandler).serve_forever()
