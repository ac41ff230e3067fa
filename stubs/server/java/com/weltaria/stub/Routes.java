/*
 * The backend stand-in's endpoints, one group per server of the product.
 */
package com.weltaria.stub;

final class Routes {
    private Routes() {
    }

    static void install(BackendStub stub) {
        // online parameters (old "ops" server): AES-CBC reply {code, opsContents}
        stub.route("/OpsServ/query.do", (s, path, p) -> {
            s.keep(path, p, Envelope.urlParam(p.get("ENCODE_DATA")));
            String reply = "{\"code\":\"0\",\"opsContents\":" + s.data("ops_params.json") + "}";
            return BackendStub.Reply.text(Envelope.encrypt(reply, "AES_KEY_16_BYTES", "0000000000000000"));
        });
        // online parameters (remote-config server)
        stub.route("/DbtRemoteConfig/params/query.do", (s, path, p) -> {
            s.keep(path, p, Envelope.urlParam(p.get("ENCODE_DATA")));
            return BackendStub.Reply.json("{\"code\":0,\"data\":{\"params\":" + s.data("server_params.json")
                    + ",\"syncInterval\":1800,\"retryDelay\":5,\"debug\":0}}");
        });
        // ND statistics: events (apiVer 3.6 answers {code}, with a msg only for unregistered events;
        // 3.5 a bare code) and user info
        stub.route("/NDStatistic/event/upload.do", (s, path, p) -> {
            s.keep(path, p, Envelope.unBase64(Envelope.formParam(p.get("ENCODE_DATA"))));
            return BackendStub.Reply.text("3.5".equals(p.get("apiVer")) ? "0" : "{\"code\":0}");
        });
        stub.route("/NDStatistic/userinfo/upload.do", (s, path, p) -> {
            s.keep(path, p, Envelope.unBase64(Envelope.formParam(p.get("ENCODE_DATA"))));
            return BackendStub.Reply.json("{\"code\":\"0000\"}");
        });
        // in-house event reporters
        BackendStub.Route report = (s, path, p) -> {
            s.keep(path, p, Envelope.formParam(p.get("ENCODE_DATA")));
            return BackendStub.Reply.json(s.data("report_reply.json"));
        };
        stub.route("/StatServer/event/report.do", report);
        stub.route("/StatServer/ordered/report.do", report);

        // feedback page for the device that asks, and the posts of its form
        stub.route("/FeedbackServer/feedback/new.do", (s, path, p) -> {
            s.keep(path, p, null);
            return BackendStub.Reply.html(s.data("feedback.html")
                    .replace("{APP}", html(p.get("pkgid") + " " + p.get("appver") + " (" + p.get("chnl") + ")"))
                    .replace("{DEVICE}", html(p.get("devicemodel") + ", id " + p.get("deviceid")))
                    .replace("{LANG}", html(p.get("lang")))
                    .replace("{TITLE}", "1".equals(p.get("feedsupport")) ? "客服与反馈" : "意见反馈"));
        });
        stub.route("/FeedbackServer/feedback/submit.do", (s, path, p) -> {
            s.keep(path, p, p.get("content"));
            return BackendStub.Reply.html("<html><body><p>谢谢，已收到反馈</p>"
                    + "<a href=\"javascript:FeedBackAct.jsCallMobileFinishActivity()\">关闭</a></body></html>");
        });
        // app update strategy: native envelope in, AES {code, data} out; files it names
        stub.route("/RemoteConfig/appUpgrade/getStrategyInfo", (s, path, p) -> {
            s.keep(path, p, Envelope.nativeParam(p.get("ENCODE_DATA")));
            return BackendStub.Reply.text(Envelope.encrypt("{\"code\":0,\"data\":" + s.data("update_strategy.json") + "}",
                    "AES_KEY_PLACEHOLDER", null));
        });
        stub.route("/files/", (s, path, p) -> {
            s.keep(path, p, null);
            String name = path.substring("/files/".length());
            if (!java.nio.file.Files.isRegularFile(java.nio.file.Paths.get("stubs/server/data/files", name))) {
                return BackendStub.Reply.notFound();
            }
            return BackendStub.Reply.bytes(name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip" : name.endsWith(".mp4") ? "video/mp4" : "application/vnd.android.package-archive",
                    s.dataBytes("files/" + name));
        });
        // legacy update config (?pkg&chnl&vercode&pver)
        stub.route("/UpdateServer/update/config.do", (s, path, p) -> {
            s.keep(path, p, null);
            return BackendStub.Reply.json(s.data("legacy_update.json"));
        });
        // login server: native envelope in, {code, user} out; users kept by channel and open id
        stub.route("/LoginServer/user/login.do", (s, path, p) -> {
            String data = Envelope.nativeParam(p.get("ENCODE_DATA"));
            s.keep(path, p, data);
            return BackendStub.Reply.json("{\"code\":\"0\",\"user\":" + s.user(field(data, "channel"), field(data, "openId"), true) + "}");
        });
        stub.route("/LoginServer/user/info.do", (s, path, p) -> {
            String data = Envelope.nativeParam(p.get("ENCODE_DATA"));
            s.keep(path, p, data);
            String user = s.user(field(data, "channel"), field(data, "openId"), false);
            return BackendStub.Reply.json(user == null ? "{\"code\":\"1001\",\"msg\":\"no such user\"}"
                    : "{\"code\":\"0\",\"user\":" + user + "}");
        });
        // pay server: new orders are kept, queries answer from them; the channel's session check
        stub.route("/PayServer/pay/newOrder.do", (s, path, p) -> {
            String data = Envelope.nativeParam(p.get("ENCODE_DATA"));
            s.keep(path, p, data);
            return BackendStub.Reply.json("{\"code\":\"0\",\"orderNo\":\"" + s.newOrder(data) + "\"}");
        });
        stub.route("/PayServer/pay/query.do", (s, path, p) -> {
            String data = Envelope.nativeParam(p.get("ENCODE_DATA"));
            s.keep(path, p, data);
            String order = field(data, "orderNos");
            return BackendStub.Reply.json(s.order(order) == null ? "{\"code\":\"1002\",\"msg\":\"no such order\"}"
                    : "{\"code\":\"0\",\"status\":\"unpaid\",\"msg\":\"order " + order + " not paid\"}");
        });
        stub.route("/sg/cp/sgaccount.verifySession", (s, path, p) -> {
            s.keep(path, p, p.get("body"));
            return BackendStub.Reply.json("{\"id\":" + System.currentTimeMillis() / 1000
                    + ",\"state\":{\"code\":1,\"msg\":\"ok\"},\"data\":{\"accountId\":\"" + field(p.get("body"), "sid") + "\"}}");
        });
        // API ads: the answer holds the ads config (image packs by position) and an ad of the form
        // the posId names (ads_<posId>.json: img, banner, img_txt, txt, html, composite, video; else img)
        stub.route("/AdApi/ads/get.do", (s, path, p) -> {
            s.keep(path, p, null);
            String config = s.data("ads_config.json").trim();
            String form = "ads_" + p.get("posId") + ".json";
            if (!java.nio.file.Files.isRegularFile(java.nio.file.Paths.get("stubs/server/data", form))) {
                form = "ads_img.json";
            }
            return BackendStub.Reply.json(config.substring(0, config.length() - 1) + ",\"msg\":\"\",\"type\":\""
                    + p.get("pos") + "\",\"adid\":" + p.get("apiId") + ",\"adsinfo\":" + s.data(form) + "}");
        });
        stub.route("/AdApi/track.do", (s, path, p) -> {
            s.keep(path, p, null);
            return BackendStub.Reply.text("ok");
        });
        // pages the online parameters name (terms of service, privacy policy)
        stub.route("/pages/", (s, path, p) -> BackendStub.Reply.html(s.data(path.substring(1))));
    }

    /** A string field of a flat JSON object. */
    static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
