/*
 * Runs a student certification screen that loads the user's current status from the certify server
 * and either shows it read-only or lets the user fill in and submit the form. A background thread
 * in loadInfo fetches the status, and InputStreamForNet posts the body to the static mHandler as a
 * STATUE message. The handler fills in, locks or unlocks the static view fields and dismisses the
 * shared static dialog. The submit button confirms, checks every field plus a picked image, and
 * hands both to UploadImageAndWord; an UPLOADSUCCESS message stores the returned record in the
 * "certifyInfo" preferences. The year pickers use SelectTime with a WheelView.
 */
package gz.demo.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gz.demo.trade.imageloader.ImageLoader;
import gz.demo.trade.personal.activity.SelectedIconActivity;
import gz.demo.trade.uploader.UploadImageAndWord;
import gz.demo.trade.view.AnimDialog;
import gz.demo.trade.view.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CertifyActivity extends Activity {
	
	private View dialogView;
	private ImageView iv_certify_back;
	private static LinearLayout ll_certify_studentId;
	/**
	 * Static so the static mHandler can reach these views; they are only valid after initView has
	 * run.
	 */
	private static EditText et_realName,et_studyNum,et_school,et_major;
	private static TextView tv_statue,tv_joinTime,tv_graduateTime;
	/**
	 * Entrance years; built from a fixed array with Arrays.asList, so it is read but never
	 * resized.
	 */
	private List<String> list_year;
	/**
	 * Graduation years, copied into an ArrayList because choosing a year in a picker can remove or
	 * re-add "2016" in this list.
	 */
	private List<String> list_year_graduate;
	private static ImageView iv_selePic;
	/**
	 * Image paths returned by SelectedIconActivity; stays null until a picture is chosen, and
	 * submit refuses to upload while it is null or empty.
	 */
	private List<String> list;
	public static final int STATUE = 0x110;
	/**
	 * One shared progress dialog: loadInfo and submit each replace it, and every mHandler branch
	 * dismisses whichever one is current.
	 */
	private static AnimDialog dialog;
	private static Button btn_submit;
	public static final int UPLOADSUCCESS = 0x111;
	private static final int CONNECTTIMEOUT = 0x108;
	private static final int SOCKETTIMEOUT = 0x109;
	private static Context context;
	
	/**
	 * initView must run before initEvent, which attaches listeners to the found views, and
	 * loadInfo runs last because its reply makes mHandler touch those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_certify);
		list_year = new ArrayList<String>();
		list_year_graduate = new ArrayList<String>();
		String[] year = {"2016","2015","2014","2013"};
		String[] year_graduate = {"2019","2018","2017","2016"};
		list_year = Arrays.asList(year);
		for(String str : year_graduate) {
			list_year_graduate.add(str);
		}
		context = this;
		initView();
		initEvent();
		loadInfo();
		
		
	}

	/**
	 * Shows the progress dialog on the UI thread, then does the blocking GET on a new thread,
	 * because network I/O is not allowed on the main thread.
	 */
	private void loadInfo() {
		dialog = new AnimDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		dialog.setMsg("正在获取信息");
		new Thread(){
			public void run() {
				try {
					String uid = getUid();
					// getUid can return null, and the value is joined into the query string as it
					// is.
					URL url_do = new URL("http://certify.example/ca_student.php?uid="+uid+"&action=isCheck");
					HttpURLConnection conn = (HttpURLConnection) url_do.openConnection();
					// Both timeouts are 3000 ms. HttpURLConnection reports connect and read
					// timeouts as SocketTimeoutException, so both land in the first catch.
					conn.setReadTimeout(3000);
					conn.setConnectTimeout(3000);
					conn.setRequestMethod("GET");
					// The body is read and forwarded by InputStreamForNet, still on this
					// background thread.
					InputStream is = conn.getInputStream();
					InputStreamForNet(is);
				} catch (SocketTimeoutException e){
					Log.i("Exception", "响应超时");
					mHandler.sendEmptyMessage(SOCKETTIMEOUT);
				} catch (ConnectTimeoutException e){
					Log.i("Exception", "连接超时");
					mHandler.sendEmptyMessage(CONNECTTIMEOUT);
				} catch (Exception e){
					// Every other failure, such as a malformed URL or an HTTP error, is reported
					// to the user as a connection timeout.
					mHandler.sendEmptyMessage(CONNECTTIMEOUT);
				}
			};
		}.start();	
	}
	
	/**
	 * Reads the logged-in user id from the "login" preferences; returns null when no "userId" was
	 * stored.
	 */
	private String getUid() {
		SharedPreferences sp = getSharedPreferences("login", Activity.MODE_PRIVATE);
		return sp.getString("userId",null);
	}

	private void initEvent() {
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first, since the form cannot be edited after a successful
				// upload.
				new AlertDialog.Builder(CertifyActivity.this)
			    .setMessage("请确保上传信息真实准确，上传成功后所有信息均不可修改，请慎重填写信息！")
			    .setNegativeButton("取消",null)    
			    .setPositiveButton("上传", new DialogInterface.OnClickListener() { 
			       @Override 
			       public void onClick(DialogInterface dialogInterface, int which) { 
			    	   // The progress dialog is shown before the check, so the empty-field branch
			    	   // must dismiss it again.
			    	   dialog = new AnimDialog(CertifyActivity.this);
			    	   dialog.setCanceledOnTouchOutside(false);
			    	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	   dialog.show();
			    	   dialog.setMsg("正在上传信息");
			    	   String realName = et_realName.getText().toString().trim();
			    	   String studyNum = et_studyNum.getText().toString().trim();
			    	   String school = et_school.getText().toString().trim();
			    	   String major = et_major.getText().toString().trim();
			    	   String joinTime = tv_joinTime.getText().toString().trim();
			    	   String graduateTime = tv_graduateTime.getText().toString().trim();
			    	   String uid = getUid();
			    	   String actionUrl_info = "http://certify.example/ca_student.php?uid="+uid+"&action=notCheck&type=value";
			    	   String actionUrl_img = "http://certify.example/ca_student.php?uid="+uid+"&action=notCheck&type=pic";
			    	   // All six texts must be non-empty after trimming, and at least one image
			    	   // must have been picked; otherwise nothing is sent.
			    	   if(!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(studyNum) 
			    			   && !TextUtils.isEmpty(school) && !TextUtils.isEmpty(major)
			    			   && !TextUtils.isEmpty(joinTime) && !TextUtils.isEmpty(graduateTime)
			    			   && list != null && !list.isEmpty()) {
			    		   // Text fields and the picture go to the same script as two requests,
			    		   // told apart by type=value and type=pic. Only the first picked image is
			    		   // uploaded.
			    		   UploadImageAndWord.getInstance().upLoadPramCertify(actionUrl_info,realName,studyNum,school,major,joinTime,graduateTime);
			    		   UploadImageAndWord.getInstance().upLoadImageCertify(list.get(0),actionUrl_img,uid);
			    	   }else {
			    		   dialog.dismiss();
			    		   Toast.makeText(CertifyActivity.this, "信息均不可为空", Toast.LENGTH_SHORT).show();
			    	   }
			       } 
			    }).show();
			}
		});
		iv_selePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picked paths come back through onActivityResult with request code 0.
				startActivityForResult(new Intent(CertifyActivity.this, SelectedIconActivity.class),
						0);
			}
		});
		iv_certify_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each picker writes into its own TextView and uses its own year list.
		tv_joinTime.setOnClickListener(new SelectTime(tv_joinTime, "选择入学年份", list_year));
		tv_graduateTime.setOnClickListener(new SelectTime(tv_graduateTime, "选择毕业年份", list_year_graduate));
	}
	
	/**
	 * Opens a wheel dialog for one year list and writes the chosen year into the given TextView.
	 */
	class SelectTime implements View.OnClickListener{
		private TextView textView;
	    private List<String> data;
	    private String title;
			
	    public SelectTime(TextView textView, String title, List<String> data) {
	        this.textView = textView;
	        this.title = title;
	        this.data = data;
	    }
			
	    /**
	     * Raw wheel position from the last onSelected callback, reset to 2 each time the dialog
	     * opens.
	     */
	    private int selectScrollIndex;
		@Override
		public void onClick(View v) {
			dialogView = null;
			selectScrollIndex = 2;// 滚轮打开时在空白项
			dialogView = LayoutInflater.from(CertifyActivity.this)
                    .inflate(R.layout.view_wheel_year_month, null);
			WheelView wv_year = (WheelView) dialogView
                    .findViewById(R.id.wheel_view_wv_year);
		// The offset of 2 pads the wheel, so a raw index maps to data index minus 3, as the OK
		// handler computes.
		wv_year.setOffset(2);
		wv_year.setItemsRight(data);
		// Selection shows in the TextView at once, before OK is pressed; OK then rewrites or
		// clears it.
		wv_year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				textView.setText(item);
				  	 selectScrollIndex = selectedIndex;
				}
			 });
            new AlertDialog.Builder(CertifyActivity.this).setTitle(title)
                    .setView(dialogView)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                         
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                	// index 2 is the first item after the offset padding
                                	if(selectScrollIndex == 2) {
                                		// No scroll happened, so the field is cleared instead of
                                		// keeping a value.
                                		textView.setText("");
                                	}else {
                                		// Example: raw index 3 gives data.get(0), which is "2016"
                                		// in either list.
                                		textView.setText(data.get(selectScrollIndex-3));
                                		// The check runs for whichever list this picker holds, so
                                		// choosing 2016 in either picker removes it from the
                                		// graduation list. Any other choice adds it back at the
                                		// end if missing, which changes the wheel order next time.
                                		if("2016".equals(data.get(selectScrollIndex-3))) {
                                			list_year_graduate.remove("2016");
                                		}else {
                                			if(!list_year_graduate.contains("2016"))
                                			list_year_graduate.add("2016");
                                		}
                                	}
                                }
                            }).show();	
			 
		}
	}

	/**
	 * Fills the static view fields from activity_certify; mHandler and the listeners rely on these
	 * lookups.
	 */
	private void initView() {
		et_realName = (EditText) findViewById(R.id.et_certify_realName);
		et_studyNum = (EditText) findViewById(R.id.et_certify_studyNumber);
		et_school = (EditText) findViewById(R.id.et_certify_school);
		et_major = (EditText) findViewById(R.id.et_certify_major);
		ll_certify_studentId = (LinearLayout) findViewById(R.id.ll_certify_studentId);
		tv_statue = (TextView) findViewById(R.id.tv_certify_statue);
		tv_joinTime = (TextView) findViewById(R.id.tv_certify_joinSchTime);
		tv_graduateTime = (TextView) findViewById(R.id.tv_certify_graduateTime);
		iv_selePic = (ImageView) findViewById(R.id.iv_certify_selePic);
		iv_certify_back = (ImageView) findViewById(R.id.iv_certify_back);
		btn_submit = (Button) findViewById(R.id.btn_certify_submit);
	}

	/**
	 * Static and shared by all instances; it runs every network result on the UI thread and drives
	 * the form through the static fields.
	 */
	public static Handler mHandler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			// The reply must hold a string "code". "data" is read as a string and parsed again, so
			// it must hold a JSON object.
			case STATUE:
				String result = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					// Codes "1" and "0" both fill in and lock the form and hide the id row, submit
					// button and picker; they differ only in the status label.
					if("1".equals(code)) {
						dialog.dismiss();
						tv_statue.setText("已认证");
						String data = json.getString("data");
						JSONObject jsonData = new JSONObject(data);
						String name = jsonData.getString("name");
						String studentNum = jsonData.getString("studentNum");
						String interTime = jsonData.getString("interTime");
						String leaveTime = jsonData.getString("leaveTime");
						String school = jsonData.getString("school");
						String major = jsonData.getString("major");
						et_realName.setText(name);
						et_realName.setEnabled(false);
						et_studyNum.setText(studentNum);
						et_studyNum.setEnabled(false);
						et_major.setText(major);
						et_major.setEnabled(false);
						et_school.setText(school);
						et_school.setEnabled(false);
						tv_joinTime.setText(interTime);
						tv_joinTime.setClickable(false);
						tv_graduateTime.setText(leaveTime);
						tv_graduateTime.setClickable(false);
						ll_certify_studentId.setVisibility(View.INVISIBLE);
						btn_submit.setVisibility(View.INVISIBLE);
						iv_selePic.setVisibility(View.INVISIBLE);
					}else if("0".equals(code)) {
						dialog.dismiss();
						tv_statue.setText("认证中");
						String data = json.getString("data");
						JSONObject jsonData = new JSONObject(data);
						String name = jsonData.getString("name");
						String studentNum = jsonData.getString("studentNum");
						String interTime = jsonData.getString("interTime");
						String leaveTime = jsonData.getString("leaveTime");
						String school = jsonData.getString("school");
						String major = jsonData.getString("major");
						et_realName.setText(name);
						et_realName.setEnabled(false);
						et_studyNum.setText(studentNum);
						et_studyNum.setEnabled(false);
						et_major.setText(major);
						et_major.setEnabled(false);
						et_school.setText(school);
						et_school.setEnabled(false);
						tv_joinTime.setText(interTime);
						tv_joinTime.setClickable(false);
						tv_graduateTime.setText(leaveTime);
						tv_graduateTime.setClickable(false);
						ll_certify_studentId.setVisibility(View.INVISIBLE);
						btn_submit.setVisibility(View.INVISIBLE);
						iv_selePic.setVisibility(View.INVISIBLE);
					}else if("-2".equals(code)) {
						dialog.dismiss();
						et_realName.setEnabled(true);
						et_studyNum.setEnabled(true);
						et_major.setEnabled(true);
						et_school.setEnabled(true);
						tv_joinTime.setClickable(true);
						tv_graduateTime.setClickable(true);
						ll_certify_studentId.setVisibility(View.VISIBLE);
						btn_submit.setVisibility(View.VISIBLE);
						iv_selePic.setVisibility(View.VISIBLE);
					}else {
							// Any other code just sets the status label and leaves the form as it
							// is.
							dialog.dismiss();
							tv_statue.setText("未认证");
						}
					} catch (JSONException e) {
						// Any missing key or bad JSON only dismisses the dialog, leaving the form
						// in whatever state it had.
						e.printStackTrace();
						dialog.dismiss();
					}
					break;
					// The reply must have "result" equal to "success" and a "data" object with all
					// seven keys; a missing key throws and is shown as an upload failure.
					case UPLOADSUCCESS:
						try {
							String resultUpload = (String) msg.obj;
							System.out.println(resultUpload+"");
							JSONObject jsonUpload = new JSONObject(resultUpload);
							System.out.println("success".equals(jsonUpload.getString("result"))+"");
							if("success".equals(jsonUpload.getString("result"))){
								String data = jsonUpload.getString("data");
								JSONObject jsonDataUpload = new JSONObject(data);
								// The context field holds the last created activity, so the
								// preferences and toasts use it.
								SharedPreferences sp = context.getSharedPreferences("certifyInfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putBoolean("isCertify", true);
								editor.putString("realName", jsonDataUpload.getString("name"));
								editor.putString("studentNum", jsonDataUpload.getString("studentNum"));
								editor.putString("major", jsonDataUpload.getString("major"));
								editor.putString("school", jsonDataUpload.getString("school"));
								editor.putString("interTime", jsonDataUpload.getString("interTime"));
								editor.putString("leaveTime", jsonDataUpload.getString("leaveTime"));
								editor.putString("isCheck", jsonDataUpload.getString("isCheck"));
								// commit writes synchronously, so "certifyInfo" is saved before
								// the UI is switched to the pending state.
								editor.commit();
								ll_certify_studentId.setVisibility(View.INVISIBLE);
								btn_submit.setVisibility(View.INVISIBLE);
								iv_selePic.setVisibility(View.INVISIBLE);
								tv_statue.setText("认证中");
								dialog.dismiss();
								Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
							}else {
								dialog.dismiss();
								Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialog.dismiss();
							Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
						}
						break;
					// Both timeout cases only show a toast and dismiss the dialog; the form is
					// left as it was.
					case CONNECTTIMEOUT:
						Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						break;
					case SOCKETTIMEOUT:
						Toast.makeText(context, "网络不佳，请稍后重试", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						break;
			}
		}
	};
	
	
	
	/**
	 * Joins every line without separators, since readLine drops line endings, and posts the result
	 * to mHandler as a STATUE message.
	 */
	private void InputStreamForNet(InputStream is){
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
			StringBuffer buff = new StringBuffer();
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				buff.append(line);
			}
			Message msg = new Message();
			msg.obj = buff.toString();
			msg.what = STATUE;
			mHandler.sendMessage(msg);
			Log.i("info", "查找产品信息="+buff.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure midway is reported as a slow network, and nothing partial is posted.
			mHandler.sendEmptyMessage(SOCKETTIMEOUT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 0 with extras is accepted; the "picPath" list replaces any earlier
		// selection.
		if(resultCode == 0 && data != null && data.getExtras() != null) {
			list = data.getExtras().getStringArrayList("picPath");
			System.out.println("总共："+list.size());
			Log.i("info", "第一张："+list.get(0));
			Log.i("info", "总共："+list.size());
			String picname = list.get(0);
			ViewGroup.LayoutParams lp = iv_selePic.getLayoutParams();
			// 适配屏幕分辨率
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// The preview becomes a square two thirds of the screen width; for example, a width of
			// 1080 gives 720 by 720.
			lp.width = width * 2 / 3;
			lp.height = width * 2 / 3;
			iv_selePic.setLayoutParams(lp);
			// The preview shows the first path, the same one that submit uploads.
			ImageLoader.getInstance().loadImage(picname, iv_selePic);
		}
	}
	
}
