/*
 * Publish tab tests, including the posts' own screens and the publish pages not in the tab. Rows
 * go straight to the server: local shop() and goods() for the signed-in user, post() and the
 * wallet helpers for the rest. Fragments come from page(tab(...), Class) or host(). A click is
 * checked by reading the intent it started with next(Class), and its effect by querying rows with
 * value(). The wallet tests read the moneybag balance after paying: paying 0.50 leaves 0.50 and
 * paying 1 leaves 0.00, which fits a starting balance of 1.00.
 */
package com.valtavel.wanbaowang.tabfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.advfragment.channel.AdvContentActivity;
import com.valtavel.wanbaowang.customer.SelectCustomerSystemOfShop;
import com.valtavel.wanbaowang.daili.SelectZoneProxyList;
import com.valtavel.wanbaowang.hotel.SelectHotelSystemOfShop;
import com.valtavel.wanbaowang.kaquan.SelectKaQuanSystemOfShop;
import com.valtavel.wanbaowang.market.goods.GoodsActivity;
import com.valtavel.wanbaowang.market.shop.OpenShopActiviy;
import com.valtavel.wanbaowang.market.shop.ShopHomeActivity;
import com.valtavel.wanbaowang.market.shop.ShopYuanGongActivity;
import com.valtavel.wanbaowang.market.shop.UpdateShopActiviy;
import com.valtavel.wanbaowang.tabfragment.fabu.EditFabuContentActivity2;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuAdvFragment;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuFragment;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuFragment2;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuGoodsFragment;
import com.valtavel.wanbaowang.tabfragment.fabu.FabuKaQuanFragment;
import com.valtavel.wanbaowang.tabfragment.fabu.PingLunMainTieActivity;
import com.valtavel.wanbaowang.tabfragment.find.FindFragment;
import com.valtavel.wanbaowang.tabfragment.find.GoodsFragment;
import com.valtavel.wanbaowang.tabfragment.user.moneybag.MyMoneyBagActivity;
import com.valtavel.wanbaowang.tabfragment.user.mypublish.HongbaoAdvsubmitActivity;
import com.valtavel.wanbaowang.tabfragment.user.mypublish.MyPublishActivity;
import com.valtavel.wanbaowang.tabfragment.user.mypublish.PaimingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The publish tab's jobs and the posts' own screens (and the unused publish pages), along the screens' joins. */
public class PublishJobsTest extends TabScreens {
    /**
     * Writes only userid, name and addtime, so every other shop column keeps its table default.
     * The owner is whoever me is at the time of the call.
     */
    private String shop() throws Exception {
        sql("INSERT INTO shops (userid, name, addtime) VALUES (?, '老王小店', 0)", me);
        return value("SELECT MAX(id) FROM shops");
    }

    /**
     * Goods at 12 alone and 10 joint, 5 in stock, category 100. The owner is copied from the shop
     * row, and an unknown shopid inserts nothing.
     */
    private String goods(String shopid, String name) throws Exception {
        sql("INSERT INTO goods (shopid, userid, category, categoryid, goodsname, aloneprice, alongprice, kuchunshu,"
                + " images, addtime) SELECT id, userid, '美食', 100, ?, '12', '10', 5, 'upload/g.png', 0 FROM shops WHERE id = ?", name, shopid);
        return value("SELECT MAX(id) FROM goods");
    }

    @Test
    public void thePublishTabOpensTheEditorAndTheRowsTheUserMayUse() throws Exception {
        // A post, a shop and an agent row for zone 1 give the user rows that need one.
        post(me, 13, "招厨师");
        shop();
        sql("INSERT INTO daili (zoneid, userid, addtime) VALUES (1, ?, 0)", me);
        FabuAdvFragment adv = page(tab(R.id.rb_fabu, FabuFragment.class), FabuAdvFragment.class);
        View page = adv.getView();
        // rows[i] is expected to open screens[i], so both arrays must keep the same length and
        // order. Each row is waited on until clickable before it is clicked.
        int[] rows = {R.id.rl_id_my_publish_infor, R.id.rl_id_my_customersystem, R.id.rl_id_kaquansystem, R.id.rl_id_hotelsystem,
                R.id.rl_id_proxy_yuangong};
        Class<?>[] screens = {MyPublishActivity.class, SelectCustomerSystemOfShop.class, SelectKaQuanSystemOfShop.class,
                SelectHotelSystemOfShop.class, SelectZoneProxyList.class};
        for (int i = 0; i < rows.length; i++) {
            awaitClickable(page.findViewById(rows[i]));
            page.findViewById(rows[i]).performClick();
            next(screens[i]);
        }
        GridView grid = page.findViewById(R.id.gridview_fabu_sort);
        // Grid position 2 is the sort "民企招聘" with id 13, both passed on to the editor.
        grid.performItemClick(null, 2, 2);
        Intent edit = next(EditFabuContentActivity2.class);
        assertEquals("民企招聘|13", edit.getStringExtra("sort") + "|" + edit.getIntExtra("sortid", 0));
    }

    @Test
    public void publishesAPostWithAPicture() throws Exception {
        standAt(LAT, LNG);
        EditFabuContentActivity2 edit = start(EditFabuContentActivity2.class, new Intent().putExtra("sort", "民企招聘").putExtra("sortid", 13));
        type(edit, R.id.qun_comment, "招厨师 两名");
        // The picture grid starts with one cell, the add cell, and tapping it opens the picker.
        RecyclerView pictures = awaitItems((RecyclerView) edit.findViewById(R.id.recycler_view), 1);
        pictures.getChildAt(0).performClick();
        pick(edit, photo("p.png"));
        edit.findViewById(R.id.submit_right).performClick();
        await(finishing(edit));
        // The finished editor opens the new post, whose id is matched by text through CAST.
        String id = next(AdvContentActivity.class).getStringExtra("id");
        // advclass and advclassnumber hold the sort name and id passed in; images LIKE 'upload/%'
        // shows the picture was kept.
        assertEquals("招厨师 两名|民企招聘|13|" + me, value("SELECT content || '|' || advclass || '|' || advclassnumber || '|' || userid"
                + " FROM adv WHERE CAST(id AS VARCHAR) = ? AND images LIKE 'upload/%'", id));
    }

    @Test
    public void publishesTextWithTheVideoSwitchOnAndNoVideo() throws Exception {
        standAt(LAT, LNG);
        EditFabuContentActivity2 edit = start(EditFabuContentActivity2.class, new Intent().putExtra("sort", "民企招聘").putExtra("sortid", 13));
        type(edit, R.id.qun_comment, "招厨师");
        ((android.widget.Switch) edit.findViewById(R.id.switch_selectimgorvideo)).setChecked(true);
        // With the video switch on and no video picked, the text post is still saved.
        edit.findViewById(R.id.submit_right).performClick();
        await(finishing(edit));
        String id = next(AdvContentActivity.class).getStringExtra("id");
        assertEquals("招厨师|" + me, value("SELECT content || '|' || userid FROM adv WHERE CAST(id AS VARCHAR) = ?", id));
    }

    @Test
    public void theShopOwnerSetsThePasswordAndTakesGoodsOffSale() throws Exception {
        String shopid = shop();
        goods(shopid, "肉夹馍");
        FabuGoodsFragment goods = page(tab(R.id.rb_fabu, FabuFragment.class), FabuGoodsFragment.class);
        View page = goods.getView();
        // The row says "进入我的店铺" only after the shop reply, so waiting on it means the shop's id is
        // known.
        awaitText(page, R.id.gotoopenshoptextview, "进入我的店铺");
        page.findViewById(R.id.rl_goto_open_mshop).performClick();
        assertEquals(shopid, next(ShopHomeActivity.class).getStringExtra("shopid"));
        page.findViewById(R.id.rl_goto_mshop_yuangong).performClick();
        assertEquals(shopid, next(ShopYuanGongActivity.class).getStringExtra("shopid"));
        page.findViewById(R.id.rl_fabu_shop_information).performClick();
        // The shop information row opens the editor with sortid 5000.
        assertEquals(5000, next(EditFabuContentActivity2.class).getIntExtra("sortid", 0));

        page.findViewById(R.id.rl_goto_power_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("8888");
        // The neutral button saves the typed password. The shop row then holds its MD5, which is
        // computed here with xutils' MD5 for comparison.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        awaitToast("授权密码修改成功");
        assertEquals(org.xutils.common.util.MD5.md5("8888"), value("SELECT password FROM shops WHERE id = ?", shopid));

        // The first goods row's on/off toggle, confirmed with the positive button, sets issell to
        // 0.
        RecyclerView list = awaitItems((RecyclerView) page.findViewById(R.id.update_mgoods_list), 1);
        list.getChildAt(0).findViewById(R.id.onoffissell_txt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("已成功下线此商品");
        assertEquals("0", value("SELECT issell FROM goods WHERE shopid = ?", shopid));
    }

    @Test
    public void withoutAShopTheRowOpensOne() throws Exception {
        FabuGoodsFragment goods = page(tab(R.id.rb_fabu, FabuFragment.class), FabuGoodsFragment.class);
        awaitQuiet(); // the layout shows this text before the shop reply sets the row's action
        awaitText(goods.getView(), R.id.gotoopenshoptextview, "开店,让附近的人手机逛我的店");
        // Without a shop, the add-goods row is hidden.
        assertEquals(View.GONE, goods.getView().findViewById(R.id.rl_goto_add_mgoods).getVisibility());
        goods.getView().findViewById(R.id.rl_goto_open_mshop).performClick();
        next(OpenShopActiviy.class);
    }

    @Test
    public void repliesToAPost() throws Exception {
        String id = post(signInAs("other"), 5, "招聘");
        signInAs("me");
        PingLunMainTieActivity reply = start(PingLunMainTieActivity.class, new Intent().putExtra("id", id));
        type(reply, R.id.qun_comment, "还招人吗");
        reply.findViewById(R.id.submit_right).performClick();
        await(finishing(reply));
        // The reply screen returns result code 37 with the post's id.
        assertEquals(37, shadowOf(reply).getResultCode());
        assertEquals(id, shadowOf(reply).getResultIntent().getStringExtra("id"));
        // comments.mid points at the post, matched by text through CAST.
        assertEquals("还招人吗|" + me, value("SELECT content || '|' || userid FROM comments WHERE CAST(mid AS VARCHAR) = ?", id));
    }

    @Test
    public void theFindTabListsGoodsOnSale() throws Exception {
        String goodsid = goods(shop(), "肉夹馍");
        // The find tab's goods page lists goods on sale, and tapping one opens it by id.
        GoodsFragment hot = page(tab(R.id.find, FindFragment.class), GoodsFragment.class);
        RecyclerView list = awaitItems((RecyclerView) hot.getView().findViewById(R.id.recycler_view_video), 1);
        assertEquals("肉夹馍", text(list.getChildAt(0).findViewById(R.id.itemgoodsname)));
        list.getChildAt(0).performClick();
        assertEquals(goodsid, next(GoodsActivity.class).getStringExtra("goodsid"));
    }

    @Test
    public void listsMyPostsAndDeletesOne() throws Exception {
        String shown = post(me, 13, "招厨师");
        // The first post gets its class name set; the second is marked offline with isonline '0'.
        sql("UPDATE adv SET advclass = '民企招聘' WHERE id = ?", shown);
        String restricted = post(me, 5, "受限的");
        sql("UPDATE adv SET isonline = '0' WHERE id = ?", restricted);
        MyPublishActivity mine = start(MyPublishActivity.class, new Intent());
        ListView list = awaitRows((ListView) mine.findViewById(R.id.listview_mypublish), 2);
        // The later post, the restricted one, is row 0, and its status shows no class name.
        assertEquals("受限中", text(list.getChildAt(0).findViewById(R.id.publish_status)));
        assertEquals("民企招聘:显示中", text(list.getChildAt(1).findViewById(R.id.publish_status)));
        list.getChildAt(1).findViewById(R.id.hongbao_mypublish_btn).performClick();
        assertEquals(shown, next(HongbaoAdvsubmitActivity.class).getStringExtra("advid"));
        list.getChildAt(1).findViewById(R.id.paiming_mypublish_btn).performClick();
        assertEquals(shown, next(PaimingActivity.class).getStringExtra("advid"));
        shadowOf(list).performItemClick(1);
        assertEquals(shown, next(AdvContentActivity.class).getStringExtra("id"));

        // Deleting row 0 marks the post with isdelete 1 rather than removing the row, and the list
        // drops to one item.
        list.getChildAt(0).findViewById(R.id.delete_mypublish_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("删除成功!");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", value("SELECT isdelete FROM adv WHERE id = ?", restricted));
    }

    @Test
    public void putsRedPacketsOnMyPostFromTheWallet() throws Exception {
        payPassword(walletWithReward(), "123456");
        String id = post(me, 13, "招厨师");
        HongbaoAdvsubmitActivity boost = start(HongbaoAdvsubmitActivity.class, new Intent().putExtra("advid", id));
        type(boost, R.id.hongbaototalmoney, "0.5");
        type(boost, R.id.hongbaototalsum, "5");
        boost.findViewById(R.id.putinmoney).performClick();
        pay("123456");
        await(finishing(boost));
        assertEquals(id, next(AdvContentActivity.class).getStringExtra("id"));
        // sn is 32 characters long, and the 0.50 total is split into 5 packets.
        assertEquals("32|0.50|5", value("SELECT LENGTH(sn) || '|' || money || '|' || amount FROM advhongbao WHERE CAST(advid AS VARCHAR) = ?", id));
        assertEquals("0.50", value("SELECT money FROM moneybag WHERE userid = ?", me));
        // Opening the screen again shows the round just paid in its history list.
        boost = start(HongbaoAdvsubmitActivity.class, new Intent().putExtra("advid", id));
        ListView rounds = awaitRows((ListView) boost.findViewById(R.id.listview_zhutuijilu), 1);
        assertEquals("发0.50元|共5个", text(rounds.getChildAt(0).findViewById(R.id.money)) + "|" + text(rounds.getChildAt(0).findViewById(R.id.mount)));
    }

    @Test
    public void bidsForRankingFromTheWallet() throws Exception {
        payPassword(walletWithReward(), "123456");
        String id = post(me, 13, "招厨师");
        PaimingActivity bid = start(PaimingActivity.class, new Intent().putExtra("advid", id));
        SeekBar days = bid.findViewById(R.id.seekBar_timelong);
        // Going to 1 first and then to 0 makes the bar's listener fire at 0, since setting the
        // value it already has reports nothing. At 0 the total shows 1元, which is stored as one
        // day.
        days.setProgress(1);
        days.setProgress(0);
        assertEquals("1元", text(bid.findViewById(R.id.show_totalmoney)));
        // Waits until the list has loaded with no bids before paying.
        awaitRows((ListView) bid.findViewById(R.id.listview_jingjialist), 0);
        bid.findViewById(R.id.paymoneytojingjia).performClick();
        pay("123456");
        await(finishing(bid));
        // The bid is stored at a day price of 1.00, for 1 day, 1.00 in total, price type 0.
        assertEquals("1.00|1|1.00|0", value("SELECT dayprice || '|' || timelong || '|' || money || '|' || pricetype FROM jingjia"
                + " WHERE CAST(advid AS VARCHAR) = ?", id));
        assertEquals("0.00", value("SELECT money FROM moneybag WHERE userid = ?", me));
        bid = start(PaimingActivity.class, new Intent().putExtra("advid", id));
        ListView bids = awaitRows((ListView) bid.findViewById(R.id.listview_jingjialist), 1);
        assertEquals("每天等价|时长:1天", text(bids.getChildAt(0).findViewById(R.id.pricetype)) + "|" + text(bids.getChildAt(0).findViewById(R.id.timelong)));
    }

    @Test
    public void theUnusedPublishPagesLeadToTheEditorAndTheShop() throws Exception {
        String shopid = shop();
        post(me, 5, "招聘");
        // Not a tab page, so the fragment is hosted on its own.
        FabuFragment2 all = host(new FabuFragment2());
        all.getView().<GridView>findViewById(R.id.gridview_fabu_sort).performItemClick(null, 0, 0);
        // Grid position 0 passes the sort "公招考录入编".
        assertEquals("公招考录入编", next(EditFabuContentActivity2.class).getStringExtra("sort"));
        awaitClickable(all.getView().findViewById(R.id.rl_id_my_publish_infor));
        all.getView().findViewById(R.id.rl_id_my_publish_infor).performClick();
        next(MyPublishActivity.class);

        // This page's rows open shop editing and staff for the user's shop.
        FabuKaQuanFragment coupons = host(new FabuKaQuanFragment());
        awaitClickable(coupons.getView().findViewById(R.id.rl_goto_update_mshop));
        coupons.getView().findViewById(R.id.rl_goto_update_mshop).performClick();
        next(UpdateShopActiviy.class);
        coupons.getView().findViewById(R.id.rl_goto_mshop_yuangong).performClick();
        assertEquals(shopid, next(ShopYuanGongActivity.class).getStringExtra("shopid"));
    }

    @Test
    public void aBidBeyondTheWalletLeadsToTheWallet() throws Exception {
        payPassword(walletWithReward(), "123456");
        // The seek bar is left as it opens and the default bid is paid; the tests' 1.00 balance
        // cannot cover it.
        PaimingActivity bid = start(PaimingActivity.class, new Intent().putExtra("advid", post(me, 13, "招厨师")));
        bid.findViewById(R.id.paymoneytojingjia).performClick();
        pay("123456");
        // The failed payment shows a toast and opens the wallet, stores no bid, and leaves the bid
        // screen finishing.
        awaitToast("余额不足,请给钱包中充值");
        next(MyMoneyBagActivity.class);
        assertEquals("0", value("SELECT COUNT(*) FROM jingjia"));
        assertTrue(bid.isFinishing());
    }
}
