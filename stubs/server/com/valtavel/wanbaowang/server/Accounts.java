// Part of the backend stand-in (see Server): the users and WeChat sign-in.
package com.valtavel.wanbaowang.server;

import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;

final class Accounts {
    Accounts(final Server server) throws SQLException {
        server.ddl("CREATE TABLE users (userid BIGINT AUTO_INCREMENT PRIMARY KEY, wxunionid VARCHAR(64) UNIQUE,"
                + " wxnickname VARCHAR(100), wxheadimgurl VARCHAR(255), nickname VARCHAR(100) DEFAULT '',"
                + " headimg VARCHAR(255) DEFAULT '', userkey VARCHAR(32), credit VARCHAR(8) DEFAULT '0',"
                + " city VARCHAR(50) DEFAULT '', district VARCHAR(50) DEFAULT '', addtime BIGINT,"
                // where the user was last seen (nearby people, the zones), his phone and his push token
                + " longitude VARCHAR(30) DEFAULT '', latitude VARCHAR(30) DEFAULT '', mobile VARCHAR(30) DEFAULT '',"
                + " province VARCHAR(50) DEFAULT '', lasttime BIGINT, town VARCHAR(50) DEFAULT '', devicetoken VARCHAR(100) DEFAULT '')");

        // The WeChat code is exchanged for the account it stands for; new accounts are created on first sign-in.
        server.on("/android/loginbyweixin.php", new Server.Endpoint() {
            @Override
            public Object handle(Call call) throws Exception {
                String[] account = WeixinOAuth.account(call.param("code"));
                if (account == null) return "0";
                Map<String, String> user = server.row("SELECT * FROM users WHERE wxunionid = ?", account[0]);
                if (user == null) {
                    server.insert("INSERT INTO users (wxunionid, wxnickname, wxheadimgurl, userkey, addtime) VALUES (?, ?, ?, ?, ?)",
                            account[0], account[1], account[2], UUID.randomUUID().toString().replace("-", ""),
                            Server.now());
                    user = server.row("SELECT * FROM users WHERE wxunionid = ?", account[0]);
                }
                call.startSession(user.get("userid"));
                return Server.json(user);
            }
        });
    }
}
