/*
 * Lists all customers of one shop and offers related actions. onCreate reads shopid, binds the
 * views via findview, fetches the list with getData, then setlinstener wires the search, add and
 * map buttons. A reply longer than 20 characters is parsed into customerBeans, which
 * ListViewAdapter renders with date headers, and long-pressing a row opens a delete popup.
 * Deletion and Excel export first post to the isshopboss endpoint and go on only when the body is
 * exactly "bossself". Returning from any activity started for result reloads the list through
 * onActivityResult.
 */
package com.valtavel.wanbaowang.customer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valtavel.wanbaowang.R;
import com.valtavel.wanbaowang.customer.bean.CustomerListBean;
import com.valtavel.wanbaowang.utils.LogUtil;
import com.valtavel.wanbaowang.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 本店所有客户列表页
 */

public class CustomerListActivity extends Activity {
	
	private ImageView backLeft;
	
	private TextView title;
	
	private ImageView search;
	
	private TextView right_text;

	/**
	 * This list is replaced on each load and is read directly by the adapter, the delete dialog
	 * and its callback; adapter positions index into it.
	 */
	private ArrayList<CustomerListBean> customerBeans;
	private Context context;

	private ListView customerList;
	private ListViewAdapter adapter;
	private TextView tv_nodata;
	private TextView addcustomer;
	private TextView customeronmap;
	private String shopid;
	/**
	 * These two fields only hold values for the row above during one getView call.
	 */
	private String previousday;
	private String previousmonth;

	// SD 卡根目录
	private String mSDPath = Environment.getExternalStorageDirectory().getPath();

	// 分类目录路径
	private String mClassifyPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customersystem_home);
		context=this;
		shopid = getIntent().getStringExtra("shopid");


		findview();
		getData();
		setlinstener();


		requestpermission();


	}

	private void requestpermission() {
	}

	private void getData() {


		((PostRequest) OkGo.post("https://www.shop.example/android/customer/getcustomerofshop.php?action=getcustomerofshop")
				.params("shopid", shopid)).execute(new StringCallback() {


			@Override
			public void onSuccess(Response<String> response) {
				LogUtil.e(response.body());
				// As in the other list screens, a body of 20 characters or fewer is treated as an
				// empty customer list.
				if (response.body().length() > 20){


					customerList.setVisibility(View.VISIBLE);
					tv_nodata.setVisibility(View.GONE);
					bindDatatoListView(response.body());
				}else {
					customerList.setVisibility(View.GONE);
					tv_nodata.setVisibility(View.VISIBLE);
					tv_nodata.setText(("本店还没有添加客户"));
				}
			}
		});

	}

	/**
	 * Despite its name, this only installs the long-press listener that opens the delete popup; it
	 * is reattached after every load.
	 */
	private void deletecustomer(){
		customerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				showPopWindow(view,position);

				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}

	private void bindDatatoListView(String response) {

		customerBeans = CustomerListBean.arrayCustomerBeansFromData(response);
		// The count appears in the title only for a non-empty list; an empty parse leaves the
		// previous title.
		if(customerBeans.size()>0){
			title.setText(("客户列表:"+customerBeans.size()));
		}
		adapter = new ListViewAdapter();
		customerList.setAdapter(adapter);
		deletecustomer();
	}

	/**
	 * The adapter holds no copy of its data, so changes to customerBeans followed by
	 * notifyDataSetChanged show up directly.
	 */
	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return customerBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return customerBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			//布局资源转换成view对象
			//判断缓存是否为空，若为空，则将item_view布局转成成view对象。
			final ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				viewHolder =new ViewHolder();
				convertView = View.inflate(context, R.layout.customer_item,null);
				viewHolder.headimg =convertView.findViewById(R.id.id_headimg);
				viewHolder.name =convertView.findViewById(R.id.name);
				viewHolder.mobile =convertView.findViewById(R.id.mobile);
				viewHolder.address =convertView.findViewById(R.id.address);
				viewHolder.rank =convertView.findViewById(R.id.rank);
				viewHolder.tv_time_date =convertView.findViewById(R.id.tv_time_date);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			// bean is final so the click listeners below capture this row's customer.
			final CustomerListBean bean = customerBeans.get(position);

			// Header grouping compares only adjacent rows, so customers with the same date that
			// are separated by a different date each get their own header.
			String thisday =Utils.timeStampToDay(bean.addtime);
			String thismonth =Utils.timeStampToMonth(bean.addtime);
			String thisyear =Utils.timeStampToYear(bean.addtime);

			// The first row always shows a date header. Each later row shows one only when its day,
			// month or year differs from the row above, so same-date rows share a single header.
			if(position==0){
				viewHolder.tv_time_date.setVisibility(View.VISIBLE);

				viewHolder.tv_time_date.setText(thisyear+"年"+thismonth+"月"+thisday+"日增加");
			}else{
				// The row above is re-read on every getView call; its year is compared inline, so
				// the same day and month in different years still start a new header.
				previousday =Utils.timeStampToDay(customerBeans.get(position-1).addtime);
				previousmonth =Utils.timeStampToMonth(customerBeans.get(position-1).addtime);

				if(thisday.equals(previousday)&&thismonth.equals(previousmonth)&&thisyear.equals(Utils.timeStampToYear(customerBeans.get(position-1).addtime))){
					viewHolder.tv_time_date.setVisibility(View.GONE);

				}else{

					viewHolder.tv_time_date.setVisibility(View.VISIBLE);
					viewHolder.tv_time_date.setText(thisyear+"年"+thismonth+"月"+thisday+"日增加");

				}

			}



			// The photo, name and address all open CustomerActivity with this customer's id and
			// the shop id. Listeners are reset on every bind, so a recycled row never points at an
			// old customer.
			viewHolder.headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CustomerActivity.class);
					intent.putExtra("cid",bean.id);
					intent.putExtra("shopid",shopid);
					startActivity(intent);

				}
			});

			viewHolder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CustomerActivity.class);
					intent.putExtra("cid",bean.id);
					intent.putExtra("shopid",shopid);
					startActivity(intent);

				}
			});
			viewHolder.address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CustomerActivity.class);
					intent.putExtra("cid",bean.id);
					intent.putExtra("shopid",shopid);
					startActivity(intent);

				}
			});


			viewHolder.name.setText(bean.name);

			viewHolder.mobile.setText(bean.mobile);
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			viewHolder.mobile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//启动 拨打电话app
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + bean.mobile));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});


			viewHolder.address.setText(bean.address);
			viewHolder.rank.setText(bean.rank+"★");

			//将数据展示给imageview
			RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));

			Glide.with(context)
					.load(TextUtils.isEmpty(bean.headimg)?(TextUtils.isEmpty(bean.headimg)?"https://www.shop.example/android/user/himg.jpg":bean.headimg):"https://www.shop.example/"+bean.headimg)
					.apply(options)
					.into(viewHolder.headimg);
			//返回view对象
			return convertView;
		}

		class ViewHolder{
			ImageView headimg;
			TextView name;
			TextView mobile;
			TextView address;
			TextView rank;
			TextView tv_time_date;
		}
	}




	/**
	 * The menu is anchored on right_text, and every handled item returns true.
	 */
	private void showPopupMenu() {
		// 这里的view代表popupMenu需要依附的view
		PopupMenu popupMenu = new PopupMenu(this, right_text);
		// 获取布局文件
		popupMenu.inflate(R.menu.menucustomer);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {

					case R.id.bill:
						Intent intent = new Intent(context, CustomerBillActivity.class);
						intent.putExtra("shopid",shopid);
						startActivity(intent);
						return true;
					case R.id.newcustomer:
						Intent newintent = new Intent(context, AddCustomerActivity.class);
						newintent.putExtra("shopid",shopid);

						// Request code 110 makes onActivityResult reload the list after the add
						// screen closes.
						startActivityForResult(newintent,110);
						return true;
					case R.id.searchone:
						Intent searchintent = new Intent(context, CustomerSearchActivity.class);
						searchintent.putExtra("shopid",shopid);

						startActivity(searchintent);
						return true;

					case R.id.managerbill:
						Intent managerintent = new Intent(context, CustomerManagerBillActivity.class);
						managerintent.putExtra("shopid",shopid);
						startActivity(managerintent);
						return true;

					case R.id.customermap:
						Intent mapintent = new Intent(context,CustomerListonMapActivity.class);
						mapintent.putExtra("shopid",shopid);
						startActivity(mapintent);

						return true;

					// Export is two requests in sequence: the boss check, then the file download
					// only when the reply is "bossself".
					case R.id.excel:

						((PostRequest) OkGo.post("https://www.shop.example/android/customer/isshopboss.php?action=isshopboss")
								.params("shopid", shopid)).execute(new StringCallback() {

							@Override
							public void onSuccess(Response<String> response) {
								LogUtil.e(response.body());
								if("bossself".equals(response.body())){
									((PostRequest) OkGo.post("https://www.shop.example/android/customer/getcustomertoexcel.php?action=getcustomertoexcel")
											.params("shopid", shopid)).execute(new FileCallback() {
										@Override
										public void onSuccess(Response<File> response) {
											// On success, the saved file's absolute path is logged
											// and a toast is shown.
											String mBasePath = response.body().getAbsolutePath();
											LogUtil.e("下载文件成功:" + mBasePath+" \n "+response.body());
											Toast.makeText(context,"客户经理列表已下载存贮在内存卡的 download 目录中", Toast.LENGTH_SHORT).show();
										}
									});
								}else {
									Toast.makeText(context,"只有老板才能下载", Toast.LENGTH_SHORT).show();
								}

							}

						});


						// This returns at once; both requests finish later on their callbacks.
						return true;

					default:
						return false;
				}
			}
		});
		// 这里相当于显示PopupMenu
		popupMenu.show();
	}




	private void findview() {
		backLeft = (ImageView) findViewById(R.id.back_left);
		backLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title =(TextView) findViewById(R.id.title);
		title.setText(("客户列表"));
		search =(ImageView) findViewById(R.id.search);
		right_text =(TextView) findViewById(R.id.right_text);
		right_text.setText("菜单");
		right_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupMenu();
					}
				});
		customerList =(ListView) findViewById(R.id.customerList);

		tv_nodata =(TextView) findViewById(R.id.tv_nodata);
		addcustomer =(TextView) findViewById(R.id.addcustomer);
		customeronmap =(TextView) findViewById(R.id.customeronmap);

	}


	/**
	 * Only the root mSDPath is created when missing, not the subfolder. The returned path, also
	 * stored in mClassifyPath, adds the name and a trailing slash: "img" gives mSDPath + "/img/".
	 */
	public String customLocalStoragePath(String differentName){

		File basePath = new File(mSDPath);
		mClassifyPath = mSDPath + "/" + differentName + "/";
		if (!basePath.exists()) {
			basePath.mkdirs();
			System.out.println("文件夹创建成功");
		}
		return mClassifyPath;
	}

	/**
	 * Keeps the extension from the URL's last dot: ("photo", "files/a.png") gives "photo.png". A
	 * URL with no dot makes lastIndexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	public String subFileFullName(String fileName,String fileUrl){

		//最终的文件名
		String cutName = fileName + fileUrl.substring(fileUrl.lastIndexOf(".") ,fileUrl.length());
		return cutName;
	}


/**
 * 客户列表长按弹出 popwindow
 * @param view
 * @param position
 */
	private void showPopWindow(View view, final int position) {

		//1 获取界面布局
		final View contentView = LayoutInflater.from(context)
				.inflate(R.layout.popupwindow_chatlist, null);
		// The window is created focusable and sized to wrap its content.
		final PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		//2 设置布局内容
		mPopWindow.setContentView(contentView);
		//3 测量
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int mShowMorePopupWindowWidth = contentView.getMeasuredWidth();
		int mShowMorePopupWindowHeight = contentView.getMeasuredHeight();

		//4 逻辑区域
		TextView tv1 = (TextView) contentView.findViewById(R.id.id_map_common);
		tv1.setText(("删除此客户?"));
		int xoff=mShowMorePopupWindowWidth;// 可以自己调整偏移
		// xoff moves the popup right by its own width. yoff lifts it by half of the row height
		// plus the popup height, which centres it on the row: for a 100 px row and a 60 px popup,
		// yoff is -80, so the popup spans 20 to 80 px of the row.
		mPopWindow.showAsDropDown(view, xoff, -(view.getHeight() + mShowMorePopupWindowHeight)/2);


		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the boss check starts, whatever its result.
				mPopWindow.dismiss();

				((PostRequest) OkGo.post("https://www.shop.example/android/customer/isshopboss.php?action=isshopboss")
						.params("shopid", shopid)).execute(new StringCallback() {

					@Override
					public void onSuccess(Response<String> response) {
						LogUtil.e(response.body());
						if("bossself".equals(response.body())){

							// The position is captured at the long press, and the dialog looks the
							// customer up again when it opens.
							showcommondialog(position);

						}else {
							Toast.makeText(context, ("只有老板才能删除"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

	}

	private void showcommondialog(final int position) {
		// The bean is taken when the dialog opens, and removal later goes by this object rather
		// than by index.
		final CustomerListBean bean = customerBeans.get(position);
		AlertDialog.Builder normalDialog =
				new AlertDialog.Builder(context);
		normalDialog.setIcon(R.drawable.indicator_input_error);
		normalDialog.setTitle(("确删除此客户的信息?"));
		normalDialog.setMessage(("删除客户信息,将清除此客户关联的所有信息,不可恢复!"));
		normalDialog.setPositiveButton(("确定"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {


						((PostRequest) ((PostRequest) OkGo.post("https://www.shop.example/android/customer/masterdeletecustomer.php?action=masterdeletecustomer")
								.params("cid", bean.id))
								.params("shopid", shopid)).execute(new StringCallback() {

							@Override
							public void onSuccess(Response<String> response) {
								// The list changes only when the body is exactly "delok"; any
								// other reply leaves it as it is, with no message.
								if ("delok".equals(response.body())) {
									Toast.makeText(context, ("已删除"), Toast.LENGTH_SHORT).show();
									customerBeans.remove(bean);
									adapter.notifyDataSetChanged();
								}
							}
						});

					}
				});
		normalDialog.setNegativeButton(("取消"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		// 显示
		normalDialog.show();
	}



	/**
	 * Must run after findview, because it sets listeners on views bound there.
	 */
	private void setlinstener() {



		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, CustomerSearchActivity.class);
				intent.putExtra("shopid",shopid);

				startActivity(intent);

			}
		});

		addcustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddCustomerActivity.class);
				intent.putExtra("shopid",shopid);

				// Same request code 110 as the menu's add item, so the list also reloads after
				// this.
				startActivityForResult(intent,110);
			}
		});

		customeronmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CustomerListonMapActivity.class);
				intent.putExtra("shopid",shopid);
				startActivity(intent);
			}
		});

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request or result code, so the list is refetched even after the add
		// screen is cancelled.
		getData();

	}
}
