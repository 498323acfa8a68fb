# Stand-in for the unreachable HTTP servers (m.so.com, v.showji.com, files.example), used by the tests.
import html
import json
import mimetypes
import os
import signal
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
FILES = os.path.join(HERE, "files")


def read_table(name):
    """Rows of a whitespace-separated table; '#' lines are comments, '-' is an empty field."""
    rows = []
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith("#"):
                rows.append(["" if v == "-" else v for v in line.split()])
    return rows


LOCATIONS = {r[0]: (r + [""] * 5)[1:5] for r in read_table("locations.txt")}  # prefix -> province, city, area, corp
MARKS = {r[0]: (r + [""] * 4)[1:4] for r in read_table("marks.txt")}  # number -> label, count, company


def location_of(number):
    return LOCATIONS.get(number[:7]) if number.isdigit() and len(number) >= 7 else None


def search_page(number):
    """Result page in the shape QueryThread cuts up; no "title_tel" when nothing is known."""
    loc = location_of(number)
    mark = MARKS.get(number) if number.isdigit() else None
    if loc is None and mark is None:
        return "<html><body><div class=\"mh-result\">%s</div></body></html>\n" % html.escape(number)
    label, count, company = mark or ("", "", "")
    e = html.escape
    parts = ["<html><body><div class=\"mh-tel title_tel\">\n\t\t\t%s\n" % e(number)]
    # QueryThread skips 5 characters after "mh-tel-adr": '">\n' plus two spaces.
    parts.append("<p class=\"mh-tel-adr\">\n  ")
    if company:
        parts.append("<a href=\"#\">%s</a>" % e(company))
    parts.append("\n")
    if loc is not None:
        parts.append("归属地：%s\n%s\n" % (e(loc[0]), e(loc[1])))
    parts.append("</p>\n")
    if label or count:
        parts.append("<em>%s——</em>已有<b>%s</b>位用户标记\n" % (e(label), e(count)))
    parts.append("</div></body></html>\n")
    return "".join(parts)


def showji_reply(number, callback):
    loc = location_of(number) if len(number) in (7, 11) else None
    province, city, area, corp = loc or ("", "", "", "")
    body = json.dumps({"Mobile": number, "QueryResult": "True" if loc else "False", "Province": province,
                       "City": city, "AreaCode": area, "Corp": corp}, ensure_ascii=False, separators=(",", ":"))
    return "%s(%s);" % (callback or "querycallback", body)


class Handler(BaseHTTPRequestHandler):
    server_version = "stub/1"

    def log_message(self, fmt, *args):
        pass

    def send(self, status, body, ctype, pace=False):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        # Files come at about 400 KB/s, as over a phone network, so a download can be seen
        # running and be cancelled.
        step = 4096 if pace else max(len(body), 1)
        for i in range(0, len(body), step):
            if i:
                time.sleep(0.01)
            self.wfile.write(body[i:i + step])

    def not_found(self):
        self.send(404, "not found\n", "text/plain; charset=utf-8")

    def do_GET(self):
        host = (self.headers.get("Host") or "").split(":")[0].strip().lower()
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if host == "m.so.com" and url.path == "/s":
            self.send(200, search_page(query.get("q", "").strip()), "text/html; charset=utf-8")
        elif host == "v.showji.com" and url.path.startswith("/Locating/"):
            reply = showji_reply(query.get("m", "").strip(), query.get("callback"))
            self.send(200, reply, "text/javascript; charset=utf-8")
        elif host == "files.example" and url.path.startswith("/files/"):
            self.send_file(unquote(url.path[len("/files/"):]))
        elif host == "files.example" and url.path == "/stub/offline":
            # Test control: stop listening for a few seconds, so connections are refused.
            self.server.offline = min(float(query.get("seconds", "1")), 10.0)
            self.send(200, "offline\n", "text/plain; charset=utf-8")
            threading.Thread(target=self.server.shutdown, daemon=True).start()
        else:
            self.not_found()

    def send_file(self, rel):
        path = os.path.realpath(os.path.join(FILES, rel))
        if not path.startswith(os.path.realpath(FILES) + os.sep) or not os.path.isfile(path):
            return self.not_found()
        with open(path, "rb") as f:
            body = f.read()
        ctype = {".zip": "application/zip", ".apk": "application/vnd.android.package-archive",
                 ".ttf": "font/ttf"}.get(os.path.splitext(path)[1])
        self.send(200, body, ctype or mimetypes.guess_type(path)[0] or "application/octet-stream", True)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    print("stub server listening on 127.0.0.1:%d" % port, flush=True)
    while True:
        server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
        server.daemon_threads = True
        server.offline = 0
        try:
            server.serve_forever()
        except KeyboardInterrupt:
            server.offline = 0
        finally:
            server.server_close()
        if not server.offline:
            break
        time.sleep(server.offline)


if __name__ == "__main__":
    main()
