/*
 * Lets the user add, delete or set as default a delivery address, and returns one address to the
 * caller. onCreate looks up the views, shows the cached province, city and district, fetches the
 * saved addresses, and starts one BDLocationUtils location request. onDestroy stops that request's
 * client. The first fetch calls bindaddress with false, which builds MyAddressAdapter over
 * addresslist. Submitting the form, setting a default and deleting each send a request whose reply
 * goes to bindaddress with true. That call parses the list, returns the first entry's area,
 * address, mobile and name as RESULT_OK extras, and finishes. addresslist is the state shared with
 * the adapter, which reads it by position for every row.
 */
package com.valtavel.wanbaowang.market.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.utillocation.BDLocationUtils;
import com.valtavel.wanbaowang.utils.CacheUtils;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

public class AddAddressActivtiy extends Activity {
    private ImageView backLeft;
    private TextView title;
    private ImageView saveRight;
    private EditText et_shouhuoname;
    private EditText et_phone;
    private EditText et_town;
    private TextView city_district;
    private Button btn_newaddress;
    private ListView address_list;
    /**
     * Replaced as a whole on every bindaddress call. The adapter indexes into whatever list was
     * stored last.
     */
    private ArrayList<AddressBean> addresslist;
    private AddAddressActivtiy.MyAddressAdapter addressAdapter;
    private Context context;
    /**
     * Set by submitaddress from the trimmed form fields just before they are sent.
     */
    private String name;
    private String phone;
    private String address;
    /**
     * False on each new instance, so the check in onCreate starts location only once per activity
     * instance.
     */
    private boolean islocation;
    private BDLocationUtils bdLocationUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address_activtiy);
        context=this;
        findView();
        initData();
        if(!islocation){
            islocation=true;
            bdLocationUtils = new BDLocationUtils(context);
            bdLocationUtils.doLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both null checks cover the case where location was never started. Clearing
        // mLocationClient after stop means a second pass skips the stop call.
        if (bdLocationUtils!=null){
            if(bdLocationUtils.mLocationClient!=null){
                //停止定位
                bdLocationUtils.mLocationClient.stop() ;
                bdLocationUtils.mLocationClient=null;
            }

        }
    }

    private void submitaddress() {
        name = et_shouhuoname.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        address = et_town.getText().toString().trim();
        // After trim, only an empty name is rejected. For example, a one-character name passes
        // this check.
        if(TextUtils.isEmpty(name)||name.length()<1){
            Toast.makeText(context,"收货姓名不能为空或3个字以下",Toast.LENGTH_SHORT).show();
            et_shouhuoname.requestFocus();
            // Moving the cursor to the end of the failing field lets the user keep typing there.
            // Each check returns at its first failure, so only one toast appears.
            et_shouhuoname.setSelection(et_shouhuoname.getText().length());
            return;
        }
        // The phone is rejected when it is empty or when Utils.isChinaPhoneLegal returns false for
        // it.
        if(TextUtils.isEmpty(phone)||!Utils.isChinaPhoneLegal(phone)){
            Toast.makeText(context,"收货手机不能为空或不是手机号",Toast.LENGTH_SHORT).show();
            et_phone.requestFocus();
            et_phone.setSelection(et_phone.getText().length());
            return;
        }
        // The trimmed address needs at least 3 characters. For example, "AB" is rejected and "ABC"
        // is accepted.
        if(TextUtils.isEmpty(address)||address.length()<3){
            Toast.makeText(context,"收货地址不能为空或3个字以下",Toast.LENGTH_SHORT).show();
            et_town.requestFocus();
            et_town.setSelection(et_town.getText().length());
            return;
        }
        // The area parameter joins the cached province, city and district with single spaces. The
        // city_district label in initData joins the same values with no separator.
        OkGo.<String>post("https://www.shop.example/android/market/addnewAddress.php?action=addnewAddress")
                .tag(this)
                .params("name",name)
                .params("mobile",phone)
                .params("address",address)
                .params("area",CacheUtils.getString(context,"province")+" "+CacheUtils.getString(context,"city")+" "+CacheUtils.getString(context,"district"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // A reply of 20 characters or fewer is ignored, and the screen stays open
                        // with no feedback.
                        if(response.body().length()>20){
                            bindaddress(response.body(),true);
                        }

                    }
                });
    }

    private void initData() {
        // The label is built from the CacheUtils values stored under "province", "city" and
        // "district".
        city_district.setText(CacheUtils.getString(context,"province")+CacheUtils.getString(context,"city")+CacheUtils.getString(context,"district"));
        OkGo.<String>get("https://www.shop.example/android/market/getusershouhuoaddress.php?action=getusershouhuoaddress")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e(response.body());
                        // The same 20-character threshold applies here. On a short reply no
                        // adapter is set, and the list stays blank.
                        if(response.body().length()>20){
                            bindaddress(response.body(),false);
                        }

                    }
                });

    }

    /**
     * iseddeleted is false only for the first load. It is true for the replies to add, set-default
     * and delete, and each of those ends the activity.
     */
    private void bindaddress(String s,boolean iseddeleted) {
        if(!iseddeleted){
            addresslist = AddressBean.arrayAddressBeanFromData(s);
            addressAdapter = new AddAddressActivtiy.MyAddressAdapter();
            address_list.setAdapter(addressAdapter);
        }else {
            addresslist = AddressBean.arrayAddressBeanFromData(s);
            // This branch sets the existing adapter again rather than building a new one. The
            // activity finishes right after, so the parsed list matters mainly for the extras
            // below.
            address_list.setAdapter(addressAdapter);
            Intent intent=new Intent();
            // The first entry of the returned list becomes the result. Its order comes from the
            // server reply, so after a delete or set-default the caller gets that entry, which
            // need not be the row that was tapped.
            intent.putExtra("area",addresslist.get(0).area);
            intent.putExtra("address",addresslist.get(0).address);
            intent.putExtra("mobile",addresslist.get(0).mobile);
            intent.putExtra("name",addresslist.get(0).name);
            setResult(RESULT_OK,intent);
            finish();
        }


    }

    private void findView() {
        backLeft = (ImageView) findViewById(R.id.back_left);
        backLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("收货地址");
        saveRight = (ImageView) findViewById(R.id.save_right);
        saveRight.setAlpha(0.0f);
        et_shouhuoname = (EditText) findViewById(R.id.et_shouhuoname);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_town = (EditText) findViewById(R.id.et_town);
        city_district = (TextView) findViewById(R.id.city_district);
        btn_newaddress = (Button) findViewById(R.id.btn_newaddress);
        btn_newaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitaddress();
            }
        });
        address_list = (ListView) findViewById(R.id.address_list);
    }

    private class MyAddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads addresslist directly. bindaddress assigns the list before it sets the adapter,
            // so the count matches the parsed reply.
            return addresslist.size();
        }

        @Override
        public Object getItem(int i) {
            return addresslist.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            AddressViewHolder viewHolder;
            // Rows are recycled. A new view gets its holder stored as its tag, and a reused view
            // gets it back from the tag.
            if(view == null){
                viewHolder  = new AddressViewHolder();
                view = View.inflate(context, R.layout.shouhuoaddress_item,null);
                viewHolder.name =view.findViewById(R.id.name);
                viewHolder.phone = view.findViewById(R.id.phone);
                viewHolder.zone = view.findViewById(R.id.zone);
                viewHolder.town_district = view.findViewById(R.id.town_district);
                viewHolder.imageViewdel=view.findViewById(R.id.imageviewdelete);
                viewHolder.mo_ren = view.findViewById(R.id.mo_ren);
                view.setTag(viewHolder);
            }else {
                viewHolder = (AddressViewHolder) view.getTag();
            }

            viewHolder.name.setText(addresslist.get(i).name);
            viewHolder.phone.setText(addresslist.get(i).mobile);
            viewHolder.zone.setText(addresslist.get(i).area);
            viewHolder.town_district.setText(addresslist.get(i).address);
            // Status "1" marks the default address: white label, delete icon hidden. The empty
            // listener replaces any listener left on a recycled row, so tapping the label does
            // nothing.
            if("1".equals(addresslist.get(i).status)){
                viewHolder.mo_ren.setText("默认地址");
                viewHolder.mo_ren.setTextColor(Color.WHITE);
                viewHolder.mo_ren.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                viewHolder.imageViewdel.setVisibility(View.GONE);
            }else {
                viewHolder.mo_ren.setText("设为默认");
                viewHolder.mo_ren.setTextColor(Color.GRAY);
                // The listener captures the final position i and reads addresslist.get(i).id at
                // tap time, so it uses the list that is current when tapped.
                viewHolder.mo_ren.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //更改默认状态
                        OkGo.<String>get("https://www.shop.example/android/market/setdefaultaddress.php?action=setdefaultaddress&id="+addresslist.get(i).id)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        LogUtil.e(response.body());
                                        // The set-default reply is handled like a new address. A
                                        // long enough reply closes the screen and returns the
                                        // first entry of the list.
                                        if(response.body().length()>20){
                                            bindaddress(response.body(),true);
                                        }
                                    }
                                });
                    }
                });
                viewHolder.imageViewdel.setVisibility(View.VISIBLE);
                // The delete icon is shown and rebound on every non-default row, so a recycled row
                // never keeps the listener of another position.
                viewHolder.imageViewdel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除地址
                        OkGo.<String>get("https://www.shop.example/android/market/deladdress.php?action=deladdress&id="+addresslist.get(i).id)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        LogUtil.e(response.body());
                                        if(response.body().length()>20){
                                            bindaddress(response.body(),true);
                                        }
                                    }
                                });
                    }
                });
            }


            return view;
        }
        /**
         * Caches the six child views of one row so getView skips findViewById on reused rows.
         */
        class  AddressViewHolder {
            TextView name;
            TextView phone;
            TextView zone;
            TextView town_district;
            TextView mo_ren;
            ImageView imageViewdel;
        }
    }
}
