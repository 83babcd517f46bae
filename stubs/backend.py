#!/usr/bin/env python3
"""Stand-in for the shop's commerce and user API, which cannot be had.

It serves exactly the endpoints the app calls (catalog aggregate, bag recover, order create/patch/delete,
payment services and payments, customer create, cards list, Apple login by state) and computes every answer
from the request and the shop's data. State is in memory: loaded from shop.json at start; orders, users and
payments are created at run time. Images are the PNG files of media/, served as they are.

Usage: python3 stubs/backend.py [--port 8765]   (listens on 127.0.0.1; env BACKEND_PORT is also accepted)
"""
import argparse
import copy
import json
import os
import re
import threading
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ID = "([^/]+)"
ROUTES = [  # (method or None for any, path pattern with the webzine id first, Shop method)
    ("POST", "/commerceapi/v1/front/%s/aggregate/" % ID, "aggregate"),
    ("POST", "/commerceapi/v1/front/bag/%s/recover/%s/" % (ID, ID), "recover"),
    ("POST", "/commerceapi/v1/front/checkout/%s/order/" % ID, "create_order"),
    ("PATCH", "/commerceapi/v1/front/checkout/%s/order/%s/" % (ID, ID), "patch_order"),
    ("DELETE", "/commerceapi/v1/front/checkout/%s/order/%s/" % (ID, ID), "delete_order"),
    ("GET", "/commerceapi/v1/front/payment/%s/availableServices/" % ID, "services"),
    (None, "/commerceapi/v1/front/payment/%s/order/%s/%s/%s/" % (ID, ID, ID, ID), "pay"),
    ("POST", "/userapi/v1/%s/customer/create/" % ID, "create_customer"),
    ("GET", "/userapi/v1/%s/customer/%s/cards/" % (ID, ID), "cards"),
    ("POST", "/userapi/v1/%s/apple/login/" % ID, "apple_login"),
]
PAYMENT_CALLS = {("POST", "cb", "pay"), ("GET", "cb", "getPaymentStatus"), ("POST", "offline", "pay"),
                 ("POST", "sandbox", "pay"), ("POST", "paypal", "createPayment"),
                 ("POST", "paypal", "executePayment"), ("POST", "mercadopago", "createPayment"),
                 ("POST", "mercadopago", "executePayment"), ("POST", "gpay", "pay")}
ORDER_TEXTS = ("email", "first_name", "last_name", "phone", "company", "vat_number", "customer_note")
ADDRESS_REQUIRED = ("first_name", "last_name", "street", "city", "zipcode", "country")
MERCADOPAGO_STATUS = {"approved": "SUCCESS", "pending": "PENDING", "in_process": "PENDING"}


class ApiError(Exception):
    def __init__(self, status, code, message, **extra):
        super().__init__(message)
        self.status = status
        self.body = dict(error_code=code, message=message, **extra)


def now():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def address_valid(address):
    return bool(address) and all(str(address.get(k) or "").strip() for k in ADDRESS_REQUIRED)


class Shop:
    def __init__(self, data, port):
        self.data = data
        self.port = port
        self.webzine = data["webzine_id"]
        self.variants = {v["id"]: (v, p) for p in data["products"] for v in p["variants"]}
        self.methods = {m["id"]: m for m in data["shipping_methods"]}
        self.users = {u["id"]: u for u in copy.deepcopy(data["users"])}
        self.orders = {}
        self.payments = {}  # order id -> last payment
        self.counters = {}
        self.lock = threading.Lock()

    def next_id(self, prefix):
        self.counters[prefix] = self.counters.get(prefix, 0) + 1
        return prefix + str(self.counters[prefix])

    def route(self, method, path, body):
        for verb, pattern, name in ROUTES:
            match = re.fullmatch(pattern, path)
            if match and verb in (None, method):
                webzine, *args = match.groups()
                if webzine != self.webzine:
                    raise ApiError(404, 3404, "Unknown webzine " + webzine)
                if verb is None:
                    args.insert(0, method)
                return getattr(self, name)(body, *args)
        raise ApiError(404, 3404, "Not found")

    # catalog

    def media_url(self, name):
        return "http://127.0.0.1:%d/media/%s" % (self.port, name)

    def similar_json(self, variant_id):
        variant, product = self.variants[variant_id]
        return {"id": variant_id, "product_id": product["id"], "title": product["title"],
                "price": variant["price"], "image": self.media_url(product["images"][0])}

    def product_json(self, product):
        answer = {k: copy.deepcopy(product[k]) for k in ("id", "title", "highlight", "show_similar_products",
                                                          "options", "variants")}
        answer["images"] = [self.media_url(name) for name in product["images"]]
        answer["similar_products"] = [self.similar_json(v) for v in product["similar_products"]]
        return answer

    def aggregate(self, body):
        variant_ids = self.data["collections"].get(body.get("collection_id"))
        if variant_ids is None:
            raise ApiError(404, 3404, "Unknown collection")
        page, per_page = int(body.get("page") or 1), int(body.get("per_page") or 6)
        if page < 1 or per_page < 1:
            raise ApiError(400, 3400, "page and per_page must be positive")
        variants = []
        for variant_id in variant_ids[(page - 1) * per_page:page * per_page]:
            variant, product = self.variants[variant_id]
            variants.append(dict(copy.deepcopy(variant), product=self.product_json(product)))
        return 200, {"infos": self.data["infos"], "variants": variants, "page": page, "per_page": per_page,
                     "total": len(variant_ids), "has_more": page * per_page < len(variant_ids)}

    def recover(self, body, recover_id):
        bag = self.data["recoverable_bags"].get(recover_id)
        if bag is None:
            raise ApiError(404, 3404, "Unknown bag")
        return 200, copy.deepcopy(bag)

    # orders

    def order_or_404(self, order_id):
        order = self.orders.get(order_id)
        if order is None:
            raise ApiError(404, 3404, "Unknown order " + order_id)
        return order

    def find_address(self, user, address_id):
        customer = user["customer"] if user else {}
        for address in customer.get("shipping_address", []) + customer.get("billing_address", []):
            if address_id and address.get("id") == address_id:
                return address
        return None

    def create_order(self, body):
        quantities = body.get("real_quantities")
        if not isinstance(quantities, dict) or not quantities:
            raise ApiError(400, 3400, "real_quantities is missing or empty")
        for variant_id, quantity in quantities.items():
            if variant_id not in self.variants or int(quantity) < 1:
                raise ApiError(400, 3400, "Unknown variant or bad quantity: " + variant_id)
        bag_id = str(body.get("bag_id") or "")
        for order in self.orders.values():
            if bag_id and order["bag_id"] == bag_id and order["status"] == "OPEN":
                raise ApiError(409, 3010, "This bag already has an open order", order_id=order["id"])
        order = {"id": self.next_id("o"), "bag_id": bag_id, "status": "OPEN",
                 "quantities": {v: int(q) for v, q in quantities.items()}, "promo_code": "",
                 "shipping_method": "", "shipping_address_id": "", "billing_address_id": "",
                 "shipping_address": None, "billing_address": None, "shipping_differs_from_billing": False,
                 "accept_terms": False, "user_id": ""}
        order.update((k, "") for k in ORDER_TEXTS)
        self.apply(order, {k: body[k] for k in ("user_id", "accept_terms") if k in body})
        self.orders[order["id"]] = order
        return 201, self.order_json(order)

    def patch_order(self, body, order_id):
        order = self.order_or_404(order_id)
        self.apply(order, body)
        return 200, self.order_json(order)

    def delete_order(self, body, order_id):
        order = self.order_or_404(order_id)
        if order["status"] != "OPEN":
            raise ApiError(400, 3400, "A paid order cannot be deleted")
        del self.orders[order_id]
        return 200, {"id": order_id, "deleted": True}

    def apply(self, order, body):
        """Applies the order keys found in a create or patch body."""
        if "shipping_method" in body:
            if body["shipping_method"] not in self.methods:
                raise ApiError(400, 3400, "Unknown shipping method")
            order["shipping_method"] = body["shipping_method"]
        if "promo_code" in body:
            code = body["promo_code"] or ""
            order["promo_code"] = code if code in self.data["promo_codes"] else ""
        for kind in ("shipping", "billing"):
            if kind + "_address" in body or kind + "_address_id" in body:
                if kind + "_address" in body:
                    address = body[kind + "_address"]
                    order[kind + "_address"] = dict(address) if address else None
                order[kind + "_address_id"] = str(body.get(kind + "_address_id") or "")
        for key in ORDER_TEXTS:
            if key in body:
                order[key] = str(body[key] or "")
        for key in ("accept_terms", "shipping_differs_from_billing"):
            if key in body:
                order[key] = bool(body[key])
        user = self.users.get(order["user_id"])
        if "user_id" in body:
            order["user_id"] = str(body["user_id"] or "")
            user = self.users.get(order["user_id"])
            if user:
                order["email"] = user["email"] or order["email"]
                order["first_name"] = user["customer"]["first_name"] or order["first_name"]
                order["last_name"] = user["customer"]["last_name"] or order["last_name"]
        for kind in ("shipping", "billing"):
            address = self.find_address(user, order[kind + "_address_id"])
            if address:
                order[kind + "_address"] = copy.deepcopy(address)

    def is_ready(self, order):
        user = self.users.get(order["user_id"])
        by_ids = bool(self.find_address(user, order["shipping_address_id"])
                      and self.find_address(user, order["billing_address_id"]))
        by_form = address_valid(order["billing_address"]) and (
            not order["shipping_differs_from_billing"] or address_valid(order["shipping_address"]))
        return (order["status"] == "OPEN" and bool(order["quantities"]) and order["shipping_method"] in self.methods
                and order["accept_terms"] and bool(order["email"] or order["user_id"]) and (by_ids or by_form))

    def order_json(self, order):
        items = []
        for variant_id, quantity in order["quantities"].items():
            variant, product = self.variants[variant_id]
            items.append({"variant_id": variant_id, "quantity": quantity, "unit_price": variant["price"],
                          "title": product["title"] + " - " + " / ".join(variant["options"].values()),
                          "total": round(variant["price"] * quantity, 2)})
        subtotal = round(sum(item["total"] for item in items), 2)
        promo = self.data["promo_codes"].get(order["promo_code"], {})
        discount = round(subtotal * promo.get("percent_off", 0) / 100.0, 2)
        method = self.methods.get(order["shipping_method"])
        shipping_price = 0.0 if method is None or promo.get("free_shipping") else method["price"]
        answer = {k: copy.deepcopy(v) for k, v in order.items() if k != "quantities"}
        answer.update(items=items, subtotal=subtotal, discount=discount, shipping_price=shipping_price,
                      total=round(subtotal - discount + shipping_price, 2),
                      shipping_methods=self.data["shipping_methods"], ready_to_pay=self.is_ready(order))
        return answer

    # payments

    def services(self, body):
        return 200, {"services": [{"name": name} for name in self.data["payment_services"]]}

    def pay(self, body, method, order_id, kind, action):
        if (method, kind, action) not in PAYMENT_CALLS:
            raise ApiError(404, 3404, "Not found")
        order = self.order_or_404(order_id)
        if action == "getPaymentStatus":
            if order_id not in self.payments:
                raise ApiError(404, 3404, "No payment for this order")
            return 200, self.payments[order_id]
        if not self.is_ready(order):
            raise ApiError(400, 3015, "The order is not ready to be paid")
        payment = {"status": "SUCCESS", "order_id": order_id, "payment_type": kind, "approval_url": "",
                   "payment_id": "", "authorization_url": ""}
        if kind == "cb":
            user = self.users.get(body.get("user_id") or order["user_id"])
            sources = user["customer"]["stripe_data"]["sources"] if user else []
            if not any(s["id"] == body.get("source_id") and s["status"] == "chargeable" for s in sources):
                raise ApiError(400, 3016, "card refused")
            payment.update(payment_type="stripe", payment_id=self.next_id("ch-%s-" % order_id))
        elif kind == "offline":
            payment["status"] = "PENDING"
        elif kind == "paypal" and action == "createPayment":
            payment_id = self.next_id("PAY-%s-" % order_id)
            payment.update(status="PENDING", payment_id=payment_id,
                           approval_url="https://www.paypal.example/checkoutnow?token=" + payment_id)
        elif kind == "paypal":
            last = self.payments.get(order_id) or {}
            if not (last.get("payment_type") == "paypal" and last.get("payment_id") == body.get("payment_id")
                    and body.get("payer_id")):
                raise ApiError(400, 3400, "Unknown PayPal payment")
            payment["payment_id"] = last["payment_id"]
        elif kind == "mercadopago" and action == "createPayment":
            payment.update(status="PENDING", authorization_url=
                           "https://www.mercadopago.com/checkout/v1/redirect?pref_id=" + order_id)
        elif kind == "mercadopago":
            if not body.get("callback_url"):
                raise ApiError(400, 3400, "callback_url is missing")
            status = parse_qs(urlsplit(body["callback_url"]).query).get("status", [""])[0]
            payment["status"] = MERCADOPAGO_STATUS.get(status, "FAILED")
        elif kind == "gpay" and not body.get("token"):
            raise ApiError(400, 3400, "token is missing")
        self.payments[order_id] = payment
        if payment["status"] == "SUCCESS":
            order["status"] = "PAID"
        return 200, payment

    # users

    def user_json(self, user):
        return {k: copy.deepcopy(user[k]) for k in ("id", "email", "created_at", "customer")}

    def create_customer(self, body):
        email, password = str(body.get("email") or "").strip(), str(body.get("password") or "")
        if not email or not password:
            raise ApiError(400, 3400, "email and password are required")
        if any(user["email"].lower() == email.lower() for user in self.users.values()):
            raise ApiError(409, 3409, "An account already exists for this e-mail")
        number = len(self.users) + 1
        user_id = "u%d" % number
        customer = {"id": "c%d" % number, "first_name": str(body.get("first_name") or ""),
                    "last_name": str(body.get("last_name") or ""), "phone": str(body.get("phone") or ""),
                    "stripe_data": {"sources": [], "default_source": ""}}
        for kind in ("shipping", "billing"):
            address = body.get(kind + "_address")
            customer[kind + "_address"] = [dict(address, id="a-%s-%s" % (user_id, kind),
                                                is_shipping=kind == "shipping")] if address else []
        user = {"id": user_id, "email": email, "password": password, "created_at": now(), "customer": customer}
        self.users[user_id] = user
        return 201, self.user_json(user)

    def cards(self, body, user_id):
        user = self.users.get(user_id)
        if user is None:
            raise ApiError(404, 3404, "Unknown user " + user_id)
        return 200, {"stripe_data": copy.deepcopy(user["customer"]["stripe_data"])}

    def apple_login(self, body):
        """state = "<0|1>|<webzine id>|<device udid>|android"; answers that device's user, made on first login."""
        parts = str(body.get("state") or "").split("|")
        if len(parts) != 4 or parts[0] not in ("0", "1") or parts[1] != self.webzine or not parts[2] \
                or parts[3] != "android":
            raise ApiError(401, 3401, "Apple sign-in refused: bad state")
        user_id = "apple-" + parts[2]
        if user_id not in self.users:
            self.users[user_id] = {"id": user_id, "email": "", "password": "", "created_at": now(),
                                   "customer": {"id": user_id, "first_name": "", "last_name": "", "phone": "",
                                                "shipping_address": [], "billing_address": [],
                                                "stripe_data": {"sources": [], "default_source": ""}}}
        return 200, self.user_json(self.users[user_id])


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        # The JVM's HttpURLConnection has no PATCH: the app then posts and names the method in this header.
        self.answer(self.headers.get("X-HTTP-Method-Override", "POST"))

    def do_PATCH(self):
        self.answer("PATCH")

    def do_DELETE(self):
        self.answer("DELETE")

    def log_message(self, format, *args):
        pass  # quiet

    def answer(self, method):
        path = urlsplit(self.path).path  # query parameters (UTM) are ignored
        if method == "GET" and path.startswith("/media/"):
            return self.send_media(os.path.basename(path))
        shop = self.server.shop
        try:
            body = self.read_body()
            with shop.lock:
                status, answer = shop.route(method, path, body)
        except ApiError as e:
            status, answer = e.status, e.body
        except (ValueError, TypeError):
            status, answer = 400, {"error_code": 3400, "message": "Bad request"}
        self.send(status, "application/json", json.dumps(answer).encode("utf-8"))

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length).decode("utf-8") if length else ""
        if "x-www-form-urlencoded" in (self.headers.get("Content-Type") or ""):
            return dict(parse_qsl(raw))
        body = json.loads(raw) if raw.strip() else {}
        if not isinstance(body, dict):
            raise ValueError("the body is not a JSON object")
        return body

    def send_media(self, name):
        file = os.path.join(HERE, "media", name)
        if not name or not os.path.isfile(file):
            body = {"error_code": 3404, "message": "Unknown image " + name}
            return self.send(404, "application/json", json.dumps(body).encode("utf-8"))
        with open(file, "rb") as f:
            self.send(200, "image/png", f.read())

    def send(self, status, content_type, data):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the shop's commerce and user API.")
    parser.add_argument("--port", type=int, default=int(os.environ.get("BACKEND_PORT") or 8765))
    port = parser.parse_args().port
    with open(os.path.join(HERE, "shop.json"), encoding="utf-8") as f:
        data = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.shop = Shop(data, port)
    print("backend stand-in on http://127.0.0.1:%d" % port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
