/*
 * A JUnit rule around each test. before starts a Server, puts its URL in the wanbaowang.server
 * system property and sends plain URL loads through OkGo's rewrite; after waits for replies still
 * pending, clears the property and stops the server. The static await and QUIET let tests run the
 * main looper until network work settles, and signIn drives WXEntryActivity with a built WeChat
 * intent.
 */
package com.valtavel.wanbaowang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valtavel.wanbaowang.server.Server;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.wxapi.WXEntryActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in for a test and points the app at it; helpers to sign in and wait for replies. */
public class ServerRule extends ExternalResource {
    public Server server;

    @Override
    protected void before() throws Throwable {
        server = Server.start(0);
        // Set for each test and cleared in after, so each test's URLs reach its own server.
        System.setProperty("wanbaowang.server", server.url());
        urlsToTheServer();
    }

    /**
     * Every URL the app loads outside OkGo (Glide, xUtils, URL.getContent) goes where OkGo's requests go, by OkGo's
     * own rewrite at each load; set once a JVM (a later sandbox finds it set). Content comes as its stream, as
     * Android hands it on (the JVM here would decode images to AWT's producers).
     */
    private static void urlsToTheServer() {
        try {
            // The JVM accepts this factory only once; a second call throws an Error, which is
            // caught below, so the handler installed first serves every later test.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    // Returning null for other protocols leaves them to the JVM's default
                    // handlers.
                    if (!protocol.startsWith("http")) return null;
                    final OkUrlFactory urls = new OkUrlFactory(new OkHttpClient());
                    return new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) {
                            // The URL is rewritten on every open, so a handler installed in an
                            // earlier test still follows the current server.
                            return urls.open(Request.target(url.toString()).url());
                        }
                    };
                }
            });
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                @Override
                public ContentHandler createContentHandler(String mimetype) {
                    return new ContentHandler() {
                        @Override
                        public Object getContent(URLConnection connection) throws IOException {
                            // Returns the raw stream for every MIME type, images included.
                            return connection.getInputStream();
                        }
                    };
                }
            });
        } catch (Error setBefore) {
            // set by an earlier sandbox's rule; the rewrite reads the server's address at each load
        }
    }

    @Override
    protected void after() {
        // The replies still on their way reach the test's own screens, not the next test's start (a screen that
        // keeps polling is given up on after a while).
        awaitUpTo(5000, QUIET);
        System.clearProperty("wanbaowang.server");
        server.stop();
    }

    /** Plays WeChat's answer to the sign-in request, as WeChat starts WXEntryActivity, and waits for the sign-in. */
    public String signIn(String weixinCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = weixinCode;
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, ConstantsAPI.COMMAND_SENDAUTH, resp)).setup();
        // Returns at once if a userid is already cached, so a repeat sign-in gives the cached id;
        // Screens.signInAs clears it first.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CacheUtils.getString(RuntimeEnvironment.getApplication(), "userid").isEmpty();
            }
        });
        return CacheUtils.getString(RuntimeEnvironment.getApplication(), "userid");
    }

    /** WeChat's answer as WeChat starts the app's screen with it: its envelope, with the SDK's own checksum of it. */
    public static Intent fromWeChat(Class<?> screen, int command, BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response fields for handleIntent to read back; the other extras give
        // the command type and the envelope.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", command)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    /** No request is out and the main looper has handed every reply to the screens (and sent what they ask next). */
    public static final Callable<Boolean> QUIET = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            okhttp3.Dispatcher requests = OkGo.getInstance().getOkHttpClient().dispatcher();
            // Both parts are needed: a finished call can still have its reply waiting on the main
            // looper, and an idle looper can still have a call in flight.
            return requests.runningCallsCount() + requests.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        }
    };

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void await(Callable<Boolean> condition) {
        // Thirty seconds, then an AssertionError that fails the test.
        if (!awaitUpTo(30000, condition)) throw new AssertionError("timed out waiting");
    }

    /** Runs the main looper until the condition holds or the time is up; whether it holds. */
    private static boolean awaitUpTo(long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                // The time is checked only after the condition fails, so a condition that holds at
                // the deadline still wins; 5000 ms allows at most about 500 rounds of idling plus
                // a 10 ms sleep.
                if (System.currentTimeMillis() > end) return false;
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return true;
        } catch (Exception e) {
            // Checked exceptions from the condition or the sleep become RuntimeException; an
            // AssertionError thrown inside passes through unchanged.
            throw new RuntimeException(e);
        }
    }
}
