#!/usr/bin/env python3
"""Stand-in for the app's servers (none can be had here), on 127.0.0.1 only.

  /data/...                the data host: the files of the data folder (data.json, version.json, logos),
                           served by Python's own file server
  POST /mailer?action=X    the mailer: X is user_sendmail, suggestions or report_station; the posted
                           fields are stored as one JSON line in the outbox file
  /stream/<name>           an ICY (Shoutcast) stream: audio bytes at a steady rate without end, with a
                           StreamTitle metadata block every icy-metaint bytes

Settings: --port (default 8089), --data (default stubs/data), --outbox (default stubs/outbox.jsonl).
The port actually used is printed on the first line, so --port 0 picks a free one.
"""
import argparse
import functools
import json
import os
import time
import urllib.parse
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer

REQUIRED = {
    "user_sendmail": ["name", "email", "message"],
    "suggestions": ["name", "email", "message"],
    "report_station": ["sender_name", "sender_email", "sender_message"],
}
TITLES = ["Ella Fitzgerald - Summertime", "Miles Davis - So What", "Nina Simone - Feeling Good"]
META_INTERVAL = 8000
BYTES_PER_SECOND = 16000


class Handler(SimpleHTTPRequestHandler):
    outbox = None

    def do_GET(self):
        path = urllib.parse.urlsplit(self.path).path
        if path.startswith("/data/"):
            self.path = self.path[len("/data"):]
            super().do_GET()
        elif path.startswith("/stream/"):
            self.stream(path[len("/stream/"):])
        else:
            self.send_error(404)

    def do_POST(self):
        query = urllib.parse.parse_qs(urllib.parse.urlsplit(self.path).query)
        action = query.get("action", [""])[0]
        if not self.path.startswith("/mailer") or action not in REQUIRED:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        fields = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
        missing = [f for f in REQUIRED[action] if not fields.get(f, "").strip()]
        if missing:
            answer = {"status": "0", "message": "The field " + missing[0] + " is required."}
        else:
            with open(self.outbox, "a", encoding="utf-8") as out:
                out.write(json.dumps({"action": action, "fields": fields}) + "\n")
            answer = {"status": "1", "message": fields.get("returnmessage", "Sent")}
        data = json.dumps({"response": answer}).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def stream(self, name):
        self.send_response(200)
        self.send_header("Content-Type", "audio/mpeg")
        self.send_header("icy-metaint", str(META_INTERVAL))
        self.send_header("icy-br", "128")
        self.send_header("icy-name", name)
        self.send_header("icy-genre", "Jazz")
        self.end_headers()
        audio = bytes(META_INTERVAL)
        block = 0
        try:
            while True:
                title = "StreamTitle='%s';" % TITLES[(block // 4) % len(TITLES)]
                meta = title.encode("utf-8")
                meta += bytes(-len(meta) % 16)
                self.wfile.write(audio + bytes([len(meta) // 16]) + meta)
                self.wfile.flush()
                block += 1
                time.sleep(META_INTERVAL / BYTES_PER_SECOND)
        except (BrokenPipeError, ConnectionResetError):
            pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(__file__), "data"))
    parser.add_argument("--outbox", default=os.path.join(os.path.dirname(__file__), "outbox.jsonl"))
    args = parser.parse_args()
    Handler.outbox = args.outbox
    server = ThreadingHTTPServer(("127.0.0.1", args.port), functools.partial(Handler, directory=args.data))
    server.daemon_threads = True
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
