"""Stand-in for the app's backend server: answers the app's Retrofit calls (form-url-encoded
POSTs such as AppUserLogin, OrganizationDepartments, AppUserCheckin) from a JSON data file, and
serves the /Mobile/ web pages and /images/*.png the data links to.

Run:  python3 stubs/server/server.py --port 8080 --data stubs/server/data.json
Then point the app's API setting at http://127.0.0.1:8080/. Every write is saved back to the data
file, so tools/start.sh runs it on a copy. Standard library only (Python 3.11).
"""
import argparse
import datetime
import html
import json
import os
import struct
import threading
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

WEEKDAYS = ["Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"]
USER_KEYS = ["appUserId", "firstName", "lastName", "userName", "email", "memberId", "networkMemberId",
             "favoriteOrganizationID", "memberType", "about", "profileFileName", "sessionId",
             "totalFavorites", "totalFollowing"]


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


class Store:
    """The data file in memory; save() writes all of it back after a change."""

    def __init__(self, path):
        self.path, self.lock = path, threading.Lock()
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)

    def save(self):
        tmp = self.path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.data, f, indent=2)
            f.write("\n")
        os.replace(tmp, self.path)

    def member(self, app_user_id):
        for m in self.data["members"]:
            if m["appUserId"] == app_user_id:
                return m
        raise ApiError(404, "No member with AppUserID %d" % app_user_id)

    def club(self, organization_id):
        for c in self.data["clubs"]:
            if c["organizationID"] == organization_id:
                return c
        raise ApiError(404, "No club with OrganizationID %d" % organization_id)

    def add_member(self, member_id, first, last, email, login="", password="", club_id=0):
        members = self.data["members"]
        club_id = self.club(club_id)["organizationID"] if club_id else self.data["clubs"][0]["organizationID"]
        m = {"appUserId": max((x["appUserId"] for x in members), default=0) + 1, "login": login,
             "password": password, "firstName": first, "lastName": last, "userName": login, "email": email,
             "memberId": member_id, "barcode": member_id, "networkMemberId": None,
             "favoriteOrganizationID": club_id, "memberType": "Adult", "about": None,
             "profileFileName": None, "sessionId": None, "totalFavorites": 0, "totalFollowing": 0,
             "organizations": [club_id], "ffcBucks": 0, "ffcBucksExpireDate": ""}
        members.append(m)
        return m


def user_json(m):
    return {k: m.get(k) for k in USER_KEYS}


def ok(record_id):
    return [{"id": record_id, "value": "OK"}]


def next_id(items, key="id"):
    return max((x[key] for x in items), default=0) + 1


# ---- POST endpoints: each takes (store, form) and answers a JSON-able value ----

def app_user_login(s, f):
    login, password = f.text("Login").lower(), f.text("Password")
    for m in s.data["members"]:
        if login and m["login"].lower() == login and m["password"] == password:
            m["sessionId"] = uuid.uuid4().hex
            s.save()
            return user_json(m)
    raise ApiError(401, "Wrong username or password")


def app_user_login_barcode(s, f):
    barcode = f.text("Barcode")
    for m in s.data["members"]:
        if barcode and m["barcode"] == barcode:
            return user_json(m)
    raise ApiError(404, "No member with that barcode")


def app_user_insert(s, f):
    member_id = f.text("MemberID")
    if not member_id:
        raise ApiError(400, "MemberID is required")
    if any(m["memberId"] == member_id for m in s.data["members"]):
        raise ApiError(409, "A member with MemberID %s already exists" % member_id)
    m = s.add_member(member_id, f.text("FirstName"), f.text("LastName"), f.text("Email"))
    s.save()
    return user_json(m)


def app_user_update_new_member(s, f):
    app_user_id, login, club_id = f.int("AppUserID"), f.text("UserName"), f.int("HomeClubID", 0)
    if login and any(m["login"].lower() == login.lower() and m["appUserId"] != app_user_id
                     for m in s.data["members"]):
        raise ApiError(409, "The user name %s is taken" % login)
    if app_user_id == 0:
        if f.text("MemberID") and any(m["memberId"] == f.text("MemberID") for m in s.data["members"]):
            raise ApiError(409, "A member with MemberID %s already exists" % f.text("MemberID"))
        m = s.add_member(f.text("MemberID"), f.text("FirstName"), f.text("LastName"), f.text("Email"),
                         login, f.text("Password"), club_id)
    else:
        m = s.member(app_user_id)
        for field, key in [("FirstName", "firstName"), ("LastName", "lastName"), ("UserName", "login"),
                           ("UserName", "userName"), ("Password", "password"), ("MemberID", "memberId"),
                           ("MemberID", "barcode"), ("Email", "email")]:
            if f.text(field):
                m[key] = f.text(field)
        if club_id:
            m["favoriteOrganizationID"] = s.club(club_id)["organizationID"]
            if club_id not in m["organizations"]:
                m["organizations"].append(club_id)
    s.save()
    return ok(m["appUserId"])


def app_user_organizations(s, f):
    return [s.club(club_id) for club_id in s.member(f.int("AppUserID"))["organizations"]]


def organization_departments(s, f):
    org = s.club(f.int("OrganizationID"))["organizationID"]
    return [d for d in s.data["departments"] if d["organizationID"] == org]


def organization_hours(s, f):
    org = s.club(f.int("OrganizationID"))["organizationID"]
    return s.data["hours"].get(str(org), {}).get(WEEKDAYS[datetime.date.today().weekday()], [])


def app_user_checkin_count(s, f):
    app_user_id, since = s.member(f.int("AppUserID"))["appUserId"], f.text("Since")
    try:
        datetime.date.fromisoformat(since)
    except ValueError:
        raise ApiError(400, "Since must be a date as yyyy-MM-dd")
    return sum(1 for c in s.data["checkins"] if c["appUserId"] == app_user_id and c["date"] >= since)


def app_user_checkin(s, f):
    m, club = s.member(f.int("AppUserID")), s.club(f.int("OrganizationID"))
    checkins = s.data["checkins"]
    c = {"id": next_id(checkins), "appUserId": m["appUserId"], "organizationId": club["organizationID"],
         "date": datetime.date.today().isoformat()}
    checkins.append(c)
    s.save()
    return ok(c["id"])


def club_list(key):
    return lambda s, f: s.data[key].get(str(s.club(f.int("OrganizationID"))["organizationID"]), [])


def app_banners(s, f):
    app_user_id = s.member(f.int("AppUserID"))["appUserId"]
    closed = {c["bannerId"] for c in s.data["closedBanners"] if c["appUserId"] == app_user_id}
    return [b for b in s.data["banners"] if b["bannerID"] not in closed]


def app_banner_close(s, f):
    app_user_id, banner_id = s.member(f.int("AppUserID"))["appUserId"], f.int("BannerID")
    if not any(b["bannerID"] == banner_id for b in s.data["banners"]):
        raise ApiError(404, "No banner with BannerID %d" % banner_id)
    entry = {"appUserId": app_user_id, "bannerId": banner_id}
    if entry not in s.data["closedBanners"]:
        s.data["closedBanners"].append(entry)
        s.save()
    return ok(banner_id)


def ffc_bucks(s, f):
    m = s.member(f.int("AppUserID"))
    return {"ffcBucks": m.get("ffcBucks") or 0, "ffcBucksExpireDate": m.get("ffcBucksExpireDate") or ""}


def app_user_logout(s, f):
    m = s.member(f.int("AppUserID"))
    m["sessionId"] = None
    s.save()
    return ok(m["appUserId"])


ENDPOINTS = {
    "AppUserLogin": app_user_login, "AppUserLoginBarcode": app_user_login_barcode,
    "AppUserInsert": app_user_insert, "AppUserUpdateNewMember": app_user_update_new_member,
    "AppUserOrganizations": app_user_organizations, "OrganizationDepartments": organization_departments,
    "OrganizationHours": organization_hours, "AppUserCheckinCount": app_user_checkin_count,
    "AppUserCheckin": app_user_checkin, "FeaturedLinks": club_list("featuredLinks"),
    "Promotions": club_list("promotions"), "AppBanners": app_banners, "AppBannerClose": app_banner_close,
    "FFCBucks": ffc_bucks, "AppUserLogout": app_user_logout,
}


class Form:
    """The posted form fields; text() and int() read one, int() answers 400 if it is not a number."""

    def __init__(self, body):
        self.fields = {k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()}

    def text(self, name):
        return self.fields.get(name, "").strip()

    def int(self, name, default=None):
        value = self.text(name)
        if value == "" and default is not None:
            return default
        try:
            return int(value)
        except ValueError:
            raise ApiError(400, "%s must be a number" % name)


def png(name):
    """An 8x8 PNG of one colour picked from the name's hash."""
    rgb = zlib.crc32(name.encode()).to_bytes(4, "big")[1:]
    raw = b"".join(b"\x00" + rgb * 8 for _ in range(8))

    def chunk(kind, payload):
        return struct.pack(">I", len(payload)) + kind + payload + struct.pack(">I", zlib.crc32(kind + payload))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 8, 8, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    store = None  # set in main()

    def base(self):
        return "http://127.0.0.1:%d/" % self.server.server_address[1]

    def send(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, status, value):
        text = json.dumps(value).replace("{base}", self.base())
        self.send(status, "application/json; charset=utf-8", text.encode())

    def do_POST(self):
        name = urlsplit(self.path).path.strip("/")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        try:
            if name not in ENDPOINTS:
                raise ApiError(404, "Unknown endpoint %s" % name)
            with self.store.lock:
                self.send_json(200, ENDPOINTS[name](self.store, Form(body)))
        except ApiError as e:
            self.send_json(e.status, {"message": e.message})

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path.startswith("/Mobile/") and len(url.path) > len("/Mobile/"):
            page, query = html.escape(url.path[len("/Mobile/"):]), html.escape(url.query)
            text = ("<!DOCTYPE html><html><head><title>%s</title></head><body><h1>%s</h1>"
                    "<p>Query: %s</p></body></html>" % (page, page, query or "(none)"))
            self.send(200, "text/html; charset=utf-8", text.encode())
        elif url.path.startswith("/images/") and url.path.endswith(".png"):
            self.send(200, "image/png", png(url.path[len("/images/"):-len(".png")]))
        else:
            self.send(404, "text/plain; charset=utf-8", b"Not found\n")

    def log_message(self, fmt, *args):
        print("%s %s" % (self.command, fmt % args if args else fmt), flush=True)

    def log_request(self, code="-", size="-"):
        print("%s %s -> %s" % (self.command, self.path, code), flush=True)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Stand-in for the app's backend server.")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--data", default=os.path.join(here, "data.json"))
    args = parser.parse_args()
    Handler.store = Store(os.path.abspath(args.data))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("stub backend listening on http://127.0.0.1:%d/" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
