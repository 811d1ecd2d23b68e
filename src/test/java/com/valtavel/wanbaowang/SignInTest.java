/*
 * Checks WeChat sign-in end to end: the welcome screen offers it, signIn plays WeChat's answer,
 * and then the cache, the cookies and the push token hold the user. A later welcome screen goes
 * straight on to the main screen.
 */
package com.valtavel.wanbaowang;

import android.content.Intent;
import android.widget.Button;

import com.lzy.okgo.OkGo;
import com.valtavel.wanbaowang.activity.WelcomeActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void weixinAnswerSignsInAndKeepsTheUser() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull("a new user is offered the WeChat sign-in", welcome.findViewById(R.id.btn_weixin_login));

        String userid = rule.signIn("alice");
        android.app.Application app = RuntimeEnvironment.getApplication();
        assertTrue(Long.parseLong(userid) > 0);
        // The wxunionid and wxnickname values are the ones the server returns for the code
        // "alice".
        assertEquals("wx-alice", CacheUtils.getString(app, "wxunionid"));
        assertEquals("alice", CacheUtils.getString(app, "wxnickname"));
        assertFalse(CacheUtils.getString(app, "userkey").isEmpty());
        assertFalse("the push token is kept", CacheUtils.getString(app, "deviceToken").isEmpty());
        // OkGo's cookie jar must hold a cookie for the server URL after the login request.
        assertFalse(OkGo.getInstance().getOkHttpClient().cookieJar().loadForRequest(HttpUrl.get(rule.server.url())).isEmpty());

        // userid is still cached at this point, so signIn returns without waiting for a second
        // reply.
        assertEquals("the same WeChat account signs in as the same user", userid, rule.signIn("alice"));

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With a user cached, the welcome screen finishes during setup and starts MainActivity.
        assertTrue("a signed-in user goes on", again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals("com.valtavel.wanbaowang.activity.MainActivity", next.getComponent().getClassName());
    }
}
