/*
 * Shows one product, picked from a list passed in the Intent, and loads its seller's details in
 * the background. onCreate shows a loading dialog, binds the views and fills the product text and
 * image list. It then starts a worker thread that runs loadURL and InputStreamForNet. That chain
 * posts the certification code, the parsed seller info and the portrait result to the static
 * mHandler, and the handler updates the static views. The click handlers then use the parsed
 * seller info to open the profile, start a chat or show the phone number, and onDestroy clears the
 * cached seller icon.
 */
package gz.demo.trade.product.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import gz.demo.trade.R;
import gz.demo.trade.adapter.ProShowImageAdapter;
import gz.demo.trade.bean.PersonalInfomation;
import gz.demo.trade.bean.ProductClassification;
import gz.demo.trade.util.DownloadImage;
import gz.demo.trade.view.AnimDialog;
import gz.demo.trade.view.CircleImageView;
import gz.demo.trade.websocket.ChatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowProductionActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes for mHandler; each value selects one case in handleMessage, so they must stay
	 * distinct from each other and from the timeout codes below.
	 */
	private  static final int CERTIFYSTATUE = 275;
	private static final int PORTRAITSUCCESS = 274;
	private static final int PERSONALINFOSUCCESS = 273;
	private List<ProductClassification> list ;
	private int listIndex;
	private TextView tv_proName;
	private TextView tv_proPrice;
	private TextView tv_proDealSchool;
	private TextView tv_proContent;
	/**
	 * Static so the static handler can reach it; init reassigns it on every onCreate.
	 */
	private static TextView tv_customName;
	private ListView lv_img;
	private static CircleImageView civ_portrait;
	private ImageView iv_back;
	private Button btn_chatOL;
	private Button btn_contactTel;
	private PersonalInfomation personalInfo;
	private LinearLayout ll_personalMsg;
	/**
	 * Set only when PERSONALINFOSUCCESS is handled, so it is null until the seller info arrives.
	 */
	private static String username;//对方姓名
	private static String userId;
	private String imgUrl;//自己头像
	private static Context context;
	private int searchLayoutTop;
	private RelativeLayout rl_banner;
	private static ImageView iv_showPro_certify;
	private static AnimDialog dialog;
	protected static final int CONNECTTIMEOUT = 263;
	protected static final int SOCKETTIMEOUT = 264;
	private static final int PORTRAITPATHNULL = 265;
	/**
	 * Worker threads post their results here, so every view update happens on the handler's
	 * thread. Each case relies on the static views, context and dialog that onCreate and init set
	 * first.
	 */
	public static Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PERSONALINFOSUCCESS:
				PersonalInfomation pi = (PersonalInfomation) msg.obj;
				username = pi.getUsername();
				tv_customName.setText(username);
				break;
			case PORTRAITSUCCESS:
				Bitmap bitmap = (Bitmap) msg.obj;
				civ_portrait.setImageBitmap(bitmap);
				// Caches the seller portrait as a Base64 JPEG at quality 100 under "icon" in the
				// "sellerIcon" file; PORTRAITPATHNULL and onDestroy clear that file.
				SharedPreferences preferences = context.getSharedPreferences("sellerIcon", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				
				ByteArrayOutputStream os = new ByteArrayOutputStream();  
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				String  imgBase =new String(Base64.encode(os.toByteArray(),Base64.DEFAULT));
				editor.putString("icon", imgBase);
				editor.commit();
				// Of all the load messages, only this one, the two timeouts and PORTRAITPATHNULL
				// dismiss the loading dialog.
				dialog.dismiss();
				break;
			case CERTIFYSTATUE:
				String code = (String) msg.obj;
				// A code of "1" shows the certified badge; any other code shows the uncertified
				// one.
				if("1".equals(code)){
					iv_showPro_certify.setImageResource(R.drawable.icon_certify);
				}else{
					iv_showPro_certify.setImageResource(R.drawable.icon_uncertify);
				}
				break;
			case CONNECTTIMEOUT:
				Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case SOCKETTIMEOUT:
				Toast.makeText(context, "网络不佳，请稍后重试", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case PORTRAITPATHNULL:
				// Clears the cached icon, so the file holds nothing when the seller has no image
				// or the info failed to load.
				SharedPreferences sp = context.getSharedPreferences("sellerIcon", MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.clear();
				ed.commit();
				dialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏掉标题栏
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_production);
		// The dialog stays up until the handler receives a portrait, timeout or no-portrait
		// message.
		dialog = new AnimDialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);	
		dialog.show();
		dialog.setMsg("正在加载");
		// Needs a non-null list and a valid index; a missing list or an index past its end makes
		// the next line throw. The index defaults to 0.
		list = (List<ProductClassification>) getIntent().getSerializableExtra("proList");
		listIndex = getIntent().getIntExtra("proListIndex",0);
		
		// The seller's uid comes from the list entry, not the network, so the chat button has it
		// at once.
		userId = list.get(listIndex).getUid();
		System.out.println(userId + "对方UID");
		// init must run before the methods below and before any handler message, because they use
		// the views and context it assigns.
		init();
		
		getMyIconUrlFromSP();//获取自己的头像
		setInfoFromList(); 
		setCustomHead();//设置商家名称和头像
		setEvent();
		Log.i("info", "集合项数=" + list.size());
	}
    private void getMyIconUrlFromSP() {//从SP读取自己的头像
		SharedPreferences sp = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		imgUrl = sp.getString("userUrl", null);
		
	}
    private void setCustomHead() {
    	
    	// Read on the UI thread and captured by the worker thread; it is appended to the query
    	// string unencoded.
    	String orderNum = list.get(listIndex).getOrderNum();
    	
    	// The network request runs off the UI thread. Results come back only through mHandler.
    	// Read and connect timeouts and other failures become toast messages.
    	new Thread() {
			
			@Override
			public void run() {
				try {
					loadURL("http://api.example/user.php?action=uinfo&"
							+ "orderNum="+orderNum);
				}catch (SocketTimeoutException e) {
					Log.i("Exception", "响应超时");
					mHandler.sendEmptyMessage(SOCKETTIMEOUT);
				} catch (ConnectTimeoutException e) {
					Log.i("Exception", "连接超时");
					mHandler.sendEmptyMessage(CONNECTTIMEOUT);
				}catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(CONNECTTIMEOUT);
				}
			}
		}.start();
		
	}

	/**
	 * @annotation 给变量注册事件
	 * void  
	 */
	private void setEvent() {
		iv_back.setOnClickListener(this);
		ll_personalMsg.setOnClickListener(this);
		btn_chatOL.setOnClickListener(this);
		btn_contactTel.setOnClickListener(this);
	}
	/**
	 * @annotation 给所有变量对象赋值,使其显示正确的信息
	 * void  
	 */
	private void setInfoFromList() {
		tv_proDealSchool.setText(list.get(listIndex).getDealSchool());
		tv_proName.setText(list.get(listIndex).getTitle());
		// Prefixes the yuan sign, so a price of 25 shows as "￥25".
		tv_proPrice.setText("￥" + list.get(listIndex).getPrice());
		tv_proContent.setText(list.get(listIndex).getContent());
		//初始化要加载图片的集合
		List<String> imgList=new ArrayList<String>();
//		imgList已经改为加载实现图片的实现list,图片下载需要图片的url路径,所以要把url传入Adapter中
		String img1 = list.get(listIndex).getImg1();//已经添加
		// img1 is added even when null, while img2 to img6 are added only when non-null. With only
		// img1 and img2 set, the adapter gets two URLs.
		imgList.add(img1);
		
		String img2 = list.get(listIndex).getImg2();
		if(img2!=null){imgList.add(img2);}
		
		String img3 = list.get(listIndex).getImg3();
		if(img3!=null){imgList.add(img3);}
		
		String img4 = list.get(listIndex).getImg4();
		if(img4!=null){imgList.add(img4);}
		
		String img5 = list.get(listIndex).getImg5();
		if(img5!=null){imgList.add(img5);}
		
		String img6 = list.get(listIndex).getImg6();
		if(img6!=null){imgList.add(img6);}
		
		ProShowImageAdapter proShowImageAdapter = new ProShowImageAdapter(this, imgList);
		lv_img.setAdapter(proShowImageAdapter);
		// Must follow setAdapter, because the height is measured from the adapter's views.
		setListViewHeightBasedOnChildren(lv_img);
	}
	/**
	 * @annotation 将各变量赋予xml中对应控件
	 * void  
	 */
	private void init() {
		// Kept static for the handler's toasts and SharedPreferences calls.
		context = ShowProductionActivity.this;
		tv_proName = (TextView) findViewById(R.id.tv_showPro_proName);
		tv_proPrice = (TextView) findViewById(R.id.tv_showPro_proPrice);
		tv_proDealSchool = (TextView) findViewById(R.id.tv_showPro_proDealSchool);
		tv_proContent = (TextView) findViewById(R.id.tv_showPro_content);
		tv_customName = (TextView) findViewById(R.id.tv_showPro_customName);
		lv_img = (ListView) findViewById(R.id.lv_showPro_img);
		iv_back = (ImageView) findViewById(R.id.btn_showPro_back);
		btn_chatOL = (Button) findViewById(R.id.btn_showPro_chatOnline);
		btn_contactTel = (Button) findViewById(R.id.btn_showPro_contactTel);
		civ_portrait = (CircleImageView) findViewById(R.id.civ_showPro_portrait);
		ll_personalMsg = (LinearLayout) findViewById(R.id.ll_showPersonMsg);
		
		ScrollView sv_showPro = (ScrollView) findViewById(R.id.sv_showPro);
		rl_banner = (RelativeLayout) findViewById(R.id.rl_showPro_titleAndPrice);
		iv_showPro_certify = (ImageView) findViewById(R.id.iv_showPro_certify);
		// Keeping the list unfocusable, together with scrollTo(0, 0), keeps the ScrollView at the
		// top of the page when it opens.
		lv_img.setFocusable(false);
		sv_showPro.scrollTo(0, 0);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_showPro_back:
			finish();
			break;
		case R.id.ll_showPersonMsg:
			try {
				// personalInfo stays null until InputStreamForNet parses it, so an early tap
				// throws here and the catch shows the loading toast.
				java.util.Objects.requireNonNull(personalInfo);// 商家信息未返回时提示信息加载中
				Intent intent = new Intent(ShowProductionActivity.this,PersonalInfoActivity.class);
				intent.putExtra("customInfo",personalInfo);
				startActivity(intent);
			}catch (Exception e1) {
				Toast.makeText(ShowProductionActivity.this, "信息加载中", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_showPro_chatOnline:
			try {
				SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
				boolean isLogin = sp.getBoolean("isLogin", false);
				if(isLogin){
					// The chat screen gets the seller's id and name plus the user's own id and
					// avatar URL, all from fields or prefs set earlier.
					String myId = sp.getString("userId",null);
					//跳转到聊天窗口
					Intent intentChat = new Intent(ShowProductionActivity.this,ChatActivity.class);
					intentChat.putExtra("uid", userId);  //对方的id
					intentChat.putExtra("userName", username);  //对方name
					intentChat.putExtra("myId", myId);  //自己的id
					intentChat.putExtra("imgUrl", imgUrl); //自己的头像地址
					startActivity(intentChat);
				}else{
					Toast.makeText(ShowProductionActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e1) {
				Toast.makeText(ShowProductionActivity.this, "信息加载中", Toast.LENGTH_SHORT).show();
				e1.printStackTrace();
			}
			break;
		case R.id.btn_showPro_contactTel:
			try {
				// A null personalInfo or phone number throws, and the catch below reports it as
				// still loading.
				if (!(personalInfo.getTel().isEmpty())) {
					// A telhide of "1" shows the number after a confirmation dialog, "2" says the
					// number is hidden, and any other value does nothing.
					if (personalInfo.getTelhide().equals("1")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionActivity.this);
						builder.setMessage("获取对方号码后，请用于合法途径");
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								new AlertDialog.Builder(ShowProductionActivity.this).
								setMessage("联系电话:"+personalInfo.getTel())
								.setPositiveButton("确定", null)
								.show();
							}
						});
						builder.setNegativeButton("取消", null);
						builder.show();
					} else if (personalInfo.getTelhide().equals("2")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionActivity.this);
						builder.setMessage("对方已隐藏联系电话，建议在线联系商家");
						builder.setPositiveButton("确定", null);
						builder.show();
					}
				} else {
					new AlertDialog.Builder(ShowProductionActivity.this).setMessage("对方没有预留手机号码,建议在线联系商家").setPositiveButton("确定", null).show();
				}
			}catch (Exception e1) {
				Toast.makeText(ShowProductionActivity.this, "信息加载中", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	
	}
	
	/**** 
	 * 重新计算listview的item计算方法，解决嵌套后item显示不全的问题 
	 * @param listView 
	 */  
	public void setListViewHeightBasedOnChildren(ListView listView) {
	    // 获取listview的adapter
	    ListAdapter listAdapter = listView.getAdapter();
	    // Without an adapter there is nothing to measure, so the height is left unchanged.
	    if (listAdapter == null) {
	        return;
	    }
	    int totalHeight = 0;
	    // measure(0, 0) passes UNSPECIFIED specs, so each item reports its natural height; half a
	    // divider is added per item.
	    for (int i = 0, len = listAdapter.getCount(); i < len; i++) {  // listAdapter.getCount()返回数据项的数目
	        View listItem = listAdapter.getView(i, null, listView);
	        // 计算子项View 的宽高
	        listItem.measure(0, 0);  
	        // 统计所有子项的总高度
	        totalHeight += listItem.getMeasuredHeight()+listView.getDividerHeight()/2;  
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Example: three 200 px items with a 2 px divider give totalHeight 3 × (200 + 1) = 603, so
	    // the height is 603 + 2 × 2 = 607. Here the count is at least 1, because img1 is always in
	    // the list.
	    params.height = totalHeight + listView.getDividerHeight()* (listAdapter.getCount() - 1);// listView.getDividerHeight()获取子项间分隔符的高度
	    // listView.getDividerHeight()获取子项间分隔符占用的高度
	    // params.height最后得到整个ListView完整显示需要的高度
	    listView.setLayoutParams(params);
	}
	/**
	  * @annotation 请求商家信息并交给InputStreamForNet解析
	  * @param actionUrl
	  * void  
	  */
	private void loadURL(String actionUrl) throws MalformedURLException, IOException,
			ProtocolException {
		// Issues a GET with 3000 ms connect and read timeouts on the caller's worker thread, then
		// hands the response stream to InputStreamForNet on that same thread.
		URL url = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");// 请求模式
		conn.setReadTimeout(3000);
		conn.setConnectTimeout(3000);
		InputStream inputStream = conn.getInputStream();
		
		Log.i("info", "order...");
		InputStreamForNet(inputStream);
	
	}
	private void InputStreamForNet(InputStream is) {
		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			String line;
			StringBuffer buff = new StringBuffer();
			// Lines are joined without separators, which is harmless for a JSON body.
			while ((line = bufferedReader.readLine()) != null) {
				buff.append(line);
			}
			try {
				JSONObject json_buff = new JSONObject(buff.toString());
				// The code is posted before resData is parsed, so the badge updates even if
				// parsing resData fails.
				String resCode = json_buff.getString("code");
				Message mssg = new Message();
				mssg.obj = resCode;
				mssg.what = CERTIFYSTATUE;
				mHandler.sendMessage(mssg);
				String resData = json_buff.getString("resData");
				Gson gson = new Gson();
				// Written on the worker thread and read later by the click handlers on the UI
				// thread.
				personalInfo = gson.fromJson(resData, PersonalInfomation.class);
				Message msg = new Message();
				msg.obj = personalInfo;
				msg.what = PERSONALINFOSUCCESS;
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//商家头像地址，不覆盖自己的头像地址imgUrl
			String sellerImgUrl = personalInfo.getImg();
			System.out.println(sellerImgUrl.equals(""));
			if (!sellerImgUrl.equals("")) {
				// The image download runs on its own thread and reports back through
				// PORTRAITSUCCESS.
				new Thread() {
					public void run() {
						Bitmap headPortrait = DownloadImage.download(sellerImgUrl);
						Message msg = new Message();
						msg.obj = headPortrait;
						msg.what = PORTRAITSUCCESS;
						mHandler.sendMessage(msg);
					}
					
				}.start();
			} else if (sellerImgUrl.equals("")) {
				mHandler.sendEmptyMessage(PORTRAITPATHNULL);
			}
			Log.i("info", "商家信息=" + buff.toString());
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(SOCKETTIMEOUT);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(PORTRAITPATHNULL);// 没有商家信息
			e.printStackTrace();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Once the window has focus, layout has run, so getBottom returns the banner's laid-out
		// bottom edge.
		if (hasFocus == true) {
			searchLayoutTop = rl_banner.getBottom();
			System.out.println(searchLayoutTop + "Top");
		}
	}
	@Override
	protected void onDestroy() {
		// Clears the cached seller icon, so none is left behind after this screen is destroyed.
		SharedPreferences preferences = context.getSharedPreferences("sellerIcon", MODE_PRIVATE);
		preferences.edit().clear().commit();
		super.onDestroy();
	}

}
