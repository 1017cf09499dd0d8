#!/usr/bin/env python3
"""深度链接服务的替身（stand-in）：真服务在这里拿不到，这里只做 MonsterViewer 调用的两件事。
启动：python3 stubs/deeplink_server.py [port]（缺省 8000，0 取空闲端口），启动后打印基础 URL。
GET /deeplink/?project=P&option=pre_create 为 P 新发唯一哈希；POST /deeplink/ 存下链接定义，答基础 URL + 哈希。
没有 Bearer 密钥答 401；未知 option、坏的 JSON、或不是为该项目发出的 hash_id 答 400。"""
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

issued = {}  # 哈希 -> 项目
links = {}  # 哈希 -> 链接定义


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def refused(self):
        """路径不对或没有 Bearer 密钥时答错误，返回 True"""
        auth = self.headers.get("Authorization", "")
        if urlsplit(self.path).path != "/deeplink/":
            self.answer(404, {"error": "not found"})
        elif not auth.startswith("Bearer ") or not auth[7:].strip():
            self.answer(401, {"error": "bearer key required"})
        else:
            return False
        return True

    def do_GET(self):
        if self.refused():
            return
        query = parse_qs(urlsplit(self.path).query)
        project = query.get("project", [""])[0]
        if query.get("option") != ["pre_create"] or not project:
            return self.answer(400, {"error": "unknown option"})
        hash_id = secrets.token_urlsafe(6)
        while hash_id in issued:
            hash_id = secrets.token_urlsafe(6)
        issued[hash_id] = project
        self.answer(200, {"hash_id": hash_id})

    def do_POST(self):
        if self.refused():
            return
        try:
            link = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            hash_id = link["hash_id"]
            if issued.get(hash_id) != link["project"]:
                raise ValueError("hash_id not issued for this project")
        except (ValueError, KeyError, TypeError) as error:
            return self.answer(400, {"error": str(error)})
        links[hash_id] = link
        self.answer(200, {"link": base_url + hash_id})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8000), Handler)
    base_url = "http://localhost:%d/" % server.server_port
    print(base_url, flush=True)
    server.serve_forever()
