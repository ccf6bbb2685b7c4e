#!/usr/bin/env python3
"""Stand-in for the app's server (its maker's, which can't be had here). It serves the three answers
that Splash and Last_activity read, for each app id in app_server.json, and the files under www/
(the privacy page, app icons, ad banners). "{base}" in the data becomes this server's own address.
Anything else is 404. Usage: python3 stubs/app_server.py [port]   (8088, AppUrls.BASE_URL's port)"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
WWW = os.path.join(HERE, "www")
APPS = json.load(open(os.path.join(HERE, "app_server.json")))
ANSWERS = {"app_link/spalsh1_live_ok": "splash", "app_link/exit1_live_ok": "exit", "ads": "ads"}
TYPES = {".html": "text/html", ".png": "image/png"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = self.path.split("?")[0].strip("/")
        prefix, _, app_id = path.rpartition("/")
        file = os.path.normpath(os.path.join(WWW, path))
        if prefix in ANSWERS and app_id in APPS:
            base = "http://%s/" % self.headers["Host"]
            body = json.dumps(APPS[app_id][ANSWERS[prefix]]).replace("{base}", base).encode()
            content_type = "application/json"
        elif file.startswith(WWW + os.sep) and os.path.isfile(file):
            body = open(file, "rb").read()
            content_type = TYPES.get(os.path.splitext(file)[1], "application/octet-stream")
        else:
            return self.send_error(404)
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8088
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("app server on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()
