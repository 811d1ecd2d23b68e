package com.valtavel.wanbaowang.hotel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.valtavel.wanbaowang.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the hotel desk (E1-E20), each from sign-in along the screens' own joins, against the server stand-in. */
public class HotelJobsTest extends HotelScreens {
    @Test
    public void e1PicksTheShopAndOpensItsRoomBoard() {
        SelectHotelSystemOfShop pick = Robolectric.buildActivity(SelectHotelSystemOfShop.class).setup().get();
        ListView shops = awaitRows((ListView) pick.findViewById(R.id.QunMemberSelectList), 1);
        assertEquals("老王酒店", text(shops.getChildAt(0).findViewById(R.id.tv_nickname)));
        shadowOf(shops).performItemClick(0);
        assertTrue(pick.isFinishing());
        HotelHomeActivity home = follow(pick, HotelHomeActivity.class);
        assertEquals(shopid, home.getIntent().getStringExtra("shopid"));
        awaitText(home, R.id.tv_nodata, "本店还没有添加房间");
    }

    @Test
    public void e11AddsARoomTypeWithItsPicture() throws Exception {
        RoomTypeListActivity list = roomTypes(openHotel());
        awaitText(list, R.id.tv_nodata, "本店还没有添加房型");
        RoomTypeActivity type = addRoomType(list, "标准间", "128");
        assertEquals("老王酒店.标准间", text(type.findViewById(R.id.title)));
        assertEquals("128元每晚", text(type.findViewById(R.id.roomprice)));
        assertTrue(value("SELECT roomimages FROM hotelroomtypes").matches("upload/.*\\.(png|jpg)"));
        list = roomTypes(openHotel());
        RecyclerView rows = awaitRows((RecyclerView) list.findViewById(R.id.roomtypeList), 1);
        assertEquals("房型: 标准间", text(rows.getChildAt(0).findViewById(R.id.roomtypename)));
    }

    @Test
    public void e3OpensAFreeRoomForAWalkInGuest() throws Exception {
        HotelHomeActivity home = hotelWithRooms("101");
        OpenRoomActivity open = startOpening(home, 0);
        assertEquals("101", text(open.findViewById(R.id.roomhao)));
        type(open, R.id.daylong, "2");
        assertEquals("ceil((2*128 + 64) / 100) * 100", "400", text(open.findViewById(R.id.income_money)));
        type(open, R.id.et_id_name, "张三");
        type(open, R.id.et_id_phone, "13800000001");
        open.findViewById(R.id.btn_openroom).performClick();
        awaitToast("开房成功");
        assertTrue(open.isFinishing());
        RoomOrderInforActivity stay = stay(open);
        assertEquals("101", text(stay.findViewById(R.id.roomhao)));
        assertEquals("1|400.00|张三", value("SELECT r.state || '|' || o.money || '|' || c.name FROM hotelrooms r"
                + " JOIN hotelorders o ON o.id = r.orderid JOIN hotelcustomers c ON c.id = o.customerid"));
    }
}
