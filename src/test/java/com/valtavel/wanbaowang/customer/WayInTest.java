/*
 * Drives the whole route a first-time user takes to a shop's customer list: sign in from the
 * welcome screen, open a shop from the publish tab's goods page, start again, and enter the
 * customer system from the publish tab's other page. bossWithShop is overridden so the shared
 * setup leaves the program at its start, with nobody signed in and no shop. publishPage clicks the
 * bottom tab, runs the main looper and lays out the window so the nested fragments exist, then
 * fragment picks the wanted page out of FabuFragment's child manager.
 */
package com.valtavel.wanbaowang.customer;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.activity.MainActivity;
import com.valtavel.wanbaowang.activity.WelcomeActivity;
import com.valtavel.wanbaowang.market.shop.OpenShopActiviy;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuAdvFragment;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuFragment;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuGoodsFragment;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The only way into the CRM, as a new user goes it from the program's start: his shop first, then its customers. */
public class WayInTest extends CrmScreens {
    /** The program's start: nobody is signed in and no shop is open. */
    @Override
    public void bossWithShop() {
        atAKnownPlace();
    }

    @Test
    public void aNewUserOpensHisShopAndEntersItsCustomersFromThePublishTab() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        welcome.findViewById(R.id.btn_weixin_login).performClick();
        // boss is set only after the login click, so the welcome screen handles that click with
        // nobody signed in yet.
        boss = rule.signIn("boss");
        MainActivity main = follow(welcome, MainActivity.class);
        // the publish tab's goods page: with no shop yet, its first row opens the shop form
        final View open = publishPage(main, FabuGoodsFragment.class).findViewById(R.id.rl_goto_open_mshop);
        // The row gets its click listener some time after the page appears; clicking before that
        // would do nothing.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return open.hasOnClickListeners();
            }
        });
        open.performClick();
        shopid = openShop(follow(main, OpenShopActiviy.class), "老王小店");

        // the next start goes on to the main screen, whose publish tab now offers the shop's customer system
        MainActivity again = follow(start(WelcomeActivity.class), MainActivity.class);
        final View crm = publishPage(again, FabuAdvFragment.class).findViewById(R.id.rl_id_my_customersystem);
        awaitVisible(crm);
        crm.performClick();
        SelectCustomerSystemOfShop pick = follow(again, SelectCustomerSystemOfShop.class);
        // One row is expected: the shop just opened.
        ListView shops = awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1);
        assertEquals("老王小店", text(shops.getChildAt(0).findViewById(R.id.tv_nickname)));
        shadowOf(shops).performItemClick(0);
        // Picking a shop closes the picker and starts the customer list for it.
        assertTrue(pick.isFinishing());
        CustomerListActivity list = follow(pick, CustomerListActivity.class);
        // The id handed over must be the one openShop returned, which ties the list to the new
        // shop.
        assertEquals(shopid, list.getIntent().getStringExtra("shopid"));
        awaitText(list, R.id.tv_nodata, "本店还没有添加客户");
    }

    /** The main screen's bottom tab 发布, laid out; gives the view of its page of the given kind. */
    private static View publishPage(MainActivity main, Class<? extends Fragment> page) {
        main.findViewById(R.id.rb_fabu).performClick();
        // Idling the main looper runs the fragment transactions the tab click posted, so the child
        // fragments exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        laidOut(main.getWindow().getDecorView());
        Fragment fabu = fragment(main.getBottomFragment().getChildFragmentManager(), FabuFragment.class);
        // A second layout pass runs because the nested page's view is read next.
        laidOut(main.getWindow().getDecorView());
        return fragment(fabu.getChildFragmentManager(), page).getView();
    }

    /**
     * Returns the first fragment that is an instance of type, so a subclass also matches; when
     * none is, it throws AssertionError and fails the test.
     */
    private static Fragment fragment(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment each : manager.getFragments()) {
            if (type.isInstance(each)) return each;
        }
        throw new AssertionError(type.getSimpleName() + " is not there");
    }
}
