#!/usr/bin/env python3
"""Stand-in for the app's HTTP API server (the URLs in api/ApiRequests.java), standard library only.

Usage: python3 stubs/server/api_server.py PORT [--tag A] [--target-url URL]

The app reaches it through the JVM settings http.proxyHost=127.0.0.1 / http.proxyPort=PORT, so a
request line carries an absolute URI (http://test.app.example/v2/sms/logincode); routing uses its
path, and plain paths work too. Bodies are the app's plain JSON (env setting with plain bodies on).
Every answer is JSON with rc (0 = success); a failure also has msg, code and uniqid.
State lives in memory while the server runs. SMS codes are printed on stdout:
    SMS code for 13800138000: 1234
One-key login tokens are "jv." + base64url (no padding) of the 11-digit number.
"""
import argparse
import base64
import hashlib
import json
import random
import re
import secrets
import sys
import threading
import time
import urllib.parse
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PHONE_RE = re.compile(r"^1[3-9]\d{9}$")
CODE_TTL = 5 * 60            # an SMS code expires after 5 minutes
MAX_WRONG = 5                # the fifth wrong code in a row locks the phone
LOCK_SECONDS = 30 * 60
TOKEN_TTL = 7 * 24 * 3600    # authToken lifetime
SESSION_TTL = 30 * 24 * 3600  # seconds; sessionExpires is answered in epoch milliseconds
PAY_APPID, PAY_PARTNER, PAY_KEY = "wx0standin0appid", "1900000000", "standin-merchant-key"

lock = threading.Lock()
codes = {}      # phone -> (code, issued_at)
wrong = {}      # phone -> wrong codes in a row
locked = {}     # phone -> locked until (epoch seconds)
accounts = {}   # phone -> account dict
tokens = {}     # authToken -> phone
orders = {}     # bid -> order dict
next_uid = [100001]
settings = {}


def fail(code, msg):
    return {"rc": 1, "code": code, "msg": msg, "uniqid": uuid.uuid4().hex}


def login(phone):
    """Logs the phone in (creating its account on first use); answer with uinfo and a new token."""
    now = int(time.time())
    acc = accounts.get(phone)
    if acc is None:
        acc = accounts[phone] = {"uid": next_uid[0], "addtime": now, "uidHy": uuid.uuid4().hex[:16]}
        next_uid[0] += 1
    token = secrets.token_hex(16)
    tokens[token] = phone
    uinfo = {"uid": acc["uid"], "sessionId": secrets.token_hex(16), "sessionExpires": (now + SESSION_TTL) * 1000,
             "point": 0, "uidHy": acc["uidHy"], "vipLevel": 0, "vipEndtime": 0,
             "phone": phone, "addtime": acc["addtime"]}
    return {"rc": 0, "uinfo": uinfo, "authToken": token, "authTokenExpire": now + TOKEN_TTL}


def sms_logincode(body):
    phone = str(body.get("phone", ""))
    if not PHONE_RE.match(phone):
        return fail(1001, "手机号格式错误")
    if not body.get("sign"):
        return fail(1001, "缺少签名")
    code = "%04d" % random.randint(0, 9999)
    codes[phone] = (code, time.time())
    print("SMS code for %s: %s" % (phone, code), flush=True)
    return {"rc": 0}


def login_phone(body):
    phone, code = str(body.get("phone", "")), str(body.get("code", ""))
    if not PHONE_RE.match(phone):
        return fail(1001, "手机号格式错误")
    now = time.time()
    if locked.get(phone, 0) > now:
        return fail(1315, "验证码错误次数过多，请30分钟后再试")
    issued = codes.get(phone)
    if issued is None or now - issued[1] > CODE_TTL:
        codes.pop(phone, None)
        return fail(1283, "验证码已过期，请重新获取")
    if code != issued[0]:
        wrong[phone] = wrong.get(phone, 0) + 1
        if wrong[phone] >= MAX_WRONG:
            wrong.pop(phone)
            codes.pop(phone)
            locked[phone] = now + LOCK_SECONDS
            return fail(1315, "验证码错误次数过多，请30分钟后再试")
        return fail(1282, "验证码错误")
    codes.pop(phone)
    wrong.pop(phone, None)
    return login(phone)


def token_phone(token):
    """The number a carrier stand-in token stands for, or None: "jv." + base64url(no padding)."""
    if not token.startswith("jv."):
        return None
    data = token[3:]
    if not re.fullmatch(r"[A-Za-z0-9_-]+", data):
        return None
    try:
        phone = base64.urlsafe_b64decode(data + "=" * (-len(data) % 4)).decode("ascii")
    except ValueError:
        return None
    if base64.urlsafe_b64encode(phone.encode()).decode().rstrip("=") != data or not PHONE_RE.match(phone):
        return None
    return phone


def login_oneclick(body):
    phone = token_phone(urllib.parse.unquote(str(body.get("loginToken", ""))))
    if phone is None:
        return fail(1002, "一键登录token无效")
    return login(phone)


def system_config(body):
    return {"rc": 0, "tag": settings["tag"], "targetUrl": settings["target_url"]}


def account_delete(body):
    phone = tokens.get(str(body.get("authToken", "")))
    if phone is None:
        return fail(1002, "登录已失效，请重新登录")
    accounts.pop(phone, None)
    for token in [t for t, p in tokens.items() if p == phone]:
        del tokens[token]
    return {"rc": 0}


def pay_prepare(body):
    goods_id, price_buy = body.get("goodsId"), body.get("priceBuy")
    if not isinstance(goods_id, int) or goods_id <= 0 or not isinstance(price_buy, int) or price_buy < 0:
        return fail(1001, "商品信息错误")
    if body.get("buyway") != 2:
        return fail(1001, "不支持的支付方式")
    bid = "%d%06d" % (int(time.time() * 1000), random.randint(0, 999999))
    data = {"appid": PAY_APPID, "partnerid": PAY_PARTNER, "prepayid": "wx" + uuid.uuid4().hex,
            "package": "Sign=WXPay", "noncestr": secrets.token_hex(16), "timestamp": str(int(time.time()))}
    plain = "&".join("%s=%s" % (k, data[k]) for k in sorted(data)) + "&key=" + PAY_KEY
    data["sign"] = hashlib.md5(plain.encode()).hexdigest().upper()
    orders[bid] = {"goodsId": goods_id, "goodsName": body.get("goodsName", ""), "priceBuy": price_buy,
                   "phone": tokens.get(str(body.get("authToken", ""))), "status": 0}
    return {"rc": 0, "bid": bid, "data": data}


def pay_status(body):
    order = orders.get(str(body.get("bid", "")))
    if order is None:
        return fail(1003, "订单不存在")
    return {"rc": 0, "bid": body["bid"], "status": order["status"]}   # never paid here


ROUTES = {
    "/v2/sms/logincode": sms_logincode,
    "/session/login/phone": login_phone,
    "/session/login/oneclick": login_oneclick,
    "/system/config": system_config,
    "/account/delete": account_delete,
    "/pay/hy/weixin/prepare": pay_prepare,
    "/pay/hy/weixin/status": pay_status,
}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        path = urllib.parse.urlsplit(self.path).path.rstrip("/") or "/"
        route = ROUTES.get(path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if route is None:
            return self.answer(404, fail(404, "接口不存在: " + path))
        try:
            body = json.loads(raw.decode("utf-8") or "{}")
            if not isinstance(body, dict):
                raise ValueError("not an object")
        except ValueError:
            return self.answer(200, fail(1004, "请求体须为明文JSON"))
        with lock:
            result = route(body)
        self.answer(200, result)

    def log_message(self, fmt, *args):
        sys.stderr.write("api_server: %s\n" % (fmt % args))


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's HTTP API server")
    parser.add_argument("port", type=int)
    parser.add_argument("--tag", default="A")
    parser.add_argument("--target-url", default="http://test.app.example/ab/")
    args = parser.parse_args()
    settings.update(tag=args.tag, target_url=args.target_url)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("API stand-in listening on 127.0.0.1:%d" % args.port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
