package com.valtavel.wanbaowang.tabfragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.ServerRule;
import com.valtavel.wanbaowang.server.Rows;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.ShuafaceActivity;
import com.valtavel.wanbaowang.utils.CacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.valtavel.wanbaowang.ServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tabs' screens as a signed-in user reaches them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TabScreens {
    @Rule
    public ServerRule rule = new ServerRule();
    protected Application app;
    protected String me;

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        me = signInAs("me");
    }

    protected String signInAs(String code) {
        CacheUtils.putString(app, "userid", "");
        return rule.signIn(code);
    }

    protected String sql(String sql, Object... args) throws Exception {
        return Rows.value(rule.server, sql, args);
    }

    /** The wallet's new-user reward (1 yuan), which a user invited by someone gets on opening his wallet. */
    protected MyMoneyBagActivity walletWithReward() throws Exception {
        Rows.update(rule.server, "INSERT INTO pullnew (userid, newuserid, pullnewtime) VALUES (?, ?, 0)", signInAs("friend"), signInAs("me"));
        MyMoneyBagActivity bag = Robolectric.buildActivity(MyMoneyBagActivity.class).setup().get();
        awaitToast("新人奖励已到您的账户，请查账");
        awaitText(bag, R.id.mymoney, "¥1.00");
        return bag;
    }

    /** Sets the pay password through the wallet's face-photo screen. */
    protected void payPassword(MyMoneyBagActivity bag, String pwd) throws Exception {
        bag.findViewById(R.id.shuaface).performClick();
        ShuafaceActivity face = follow(bag, ShuafaceActivity.class);
        face.findViewById(R.id.iv_face).performClick();
        Intent picker = shadowOf(face).getNextStartedActivityForResult().intent;
        File photo = new File(app.getCacheDir(), "face.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        shadowOf(face).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        awaitToast("刷脸成功,请设置支付密码");
        type(face, R.id.et_ppwd, pwd);
        type(face, R.id.et_ppwd2, pwd);
        face.findViewById(R.id.btn_setppwd).performClick();
        awaitToast("支付密码已设置");
    }

    /** Types the password into the pay dialog the screen shows and confirms it. */
    protected static void pay(String pwd) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_paypwd)).setText(pwd);
        dialog.findViewById(R.id.btn_paypwd_ok).performClick();
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void awaitText(final Activity screen, final int id, final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    protected static void awaitToast(final String text) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The list once it holds the given number of rows, laid out. */
    protected static ListView awaitRows(final ListView list, final int count) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list;
    }

    protected static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
