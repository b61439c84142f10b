/*
 * Logs a user in by posting a username/password form to the wap passport page, using browser-like
 * headers and a persistent cookie store. A successful post is followed by a user-info JSON request
 * that uses those cookies. If data.user_name_show parses, the account is saved or switched to; if
 * not, the code assumes a captcha is needed. It then posts again, scrapes the captcha image URL
 * and hidden form fields into mRequestParams, and shows the image so the next login includes
 * verifycode. One mRequestParams object is shared by every request and keeps any key once put.
 */
package com.syridor.tiebasign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.IconsAd;
import com.syridor.data.TiebaUtil;
import com.syridor.data.log;
import com.syridor.tools.Regex;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录贴吧的界面，基于百度wap站口直接登录获取cookie
 */

public class Account extends Activity {

	// 登录按钮
	private Button mlogin = null;
	// 帐号
	private EditText mUserName = null;
	// 密码
	private EditText mPassWd = null;
	// 获取网络登录帐号校验
	private AsyncHttpClient mClient = null;
	/**
	 * Created in onCreate with loginmerge=1. Every post reuses it, so hidden fields scraped by
	 * updateParams carry into the next login attempt.
	 */
	private RequestParams mRequestParams = null;
	// 验证码的View相关
	private RelativeLayout mVerifyLayout = null;
	private EditText mVerify = null;
	private ImageView mVerifyPic = null;
	private Button mRefreshButton = null;
	// 存放cookie
	private CookieStore myCookieStore = null;

	private static final String TAG = "TiebaAccount";

	/**
	 * The first user-info parse failure asks for a captcha; every later failure asks the user to
	 * recheck all three inputs.
	 */
	private boolean isFirst = true;

	// 初始化百度广告
	private void initBaiduAd() {
		IconsAd icons = new IconsAd(this, new int[] { R.drawable.music,
				R.drawable.music_close });
		icons.loadAd(this);
		AdSettings.setKey(new String[] { "baidu", "中 国 " });
		// The banner is added only when mFirstTime is already false when this runs.
		if (!TiebaUtil.mFirstTime) {
			TiebaUtil.mFirstTime = false;
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.account_RelativeLayout);
			AdView adView = new AdView(this);
			layout.addView(adView);
		}
	}

	// 添加header，模仿百度wap站口抓取http包
	private void initClient() {

		// The store is built before the client and cleared, so a login never starts with cookies
		// left from an earlier session.
		myCookieStore = new PersistentCookieStore(this);
		mClient = new AsyncHttpClient();

		myCookieStore.clear();
		mClient.setCookieStore(myCookieStore);
		// These headers mimic a mobile Chrome browser so the passport endpoint answers with its
		// wap form.
		mClient.addHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		mClient.addHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
		mClient.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		mClient.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
		mClient.addHeader("Cache-Control", "max-age=0");
		mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
		mClient.addHeader(
				"User-agent",
				"Mozilla/5.0 (Linux; Android 4.1.1; Nexus 7 Build/JRO03D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Safari/535.19");

	}

	// 初始化页面元素并绑定事件
	private void initViewsAndListens() {
		// 绑定用户名
		mUserName = ((EditText) findViewById(R.id.userName));
		// 绑定密码
		mPassWd = ((EditText) findViewById(R.id.password));
		// 绑定登录按钮 登录请求地址:https://wappass.baidu.com/passport/
		mVerifyLayout = (RelativeLayout) findViewById(R.id.relativeLayout3);
		// The captcha row stays hidden until setVerify has a decoded image to show.
		mVerifyLayout.setVisibility(Button.GONE);
		mlogin = (Button) findViewById(R.id.signIn);
		mlogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// put replaces an earlier value for the same key, so repeated taps overwrite the
				// credentials rather than adding to them.
				mRequestParams.put("username"
						, mUserName.getText().toString()
								.trim());
				mRequestParams.put("password"
						, mPassWd.getText().toString()
								.trim());
				mRequestParams.put("u"
						, "http://wapp.baidu.com/");
				mRequestParams.put("quick_user"
						, "0");
				mRequestParams.put("uname_login"
						, "1");
				login();

			}

		});
		mVerifyPic = (ImageView) findViewById(R.id.verify);
		mRefreshButton = (Button) findViewById(R.id.verifybutton);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshVerify1();
			}
		});
		mVerify = (EditText) findViewById(R.id.verifyedit);

	}

	// 登录
	private void login() {

		// 修改一下正在登录中
		setEnable(false);
		// An empty captcha field adds nothing, but a verifycode put on an earlier attempt stays in
		// the shared params.
		String verify = mVerify.getText().toString();
		// 设置验证码和最后登录验证码校验
		if (verify != null && !verify.equals("")) {
			mRequestParams.put("verifycode", verify.trim());
		}
		// 提交登录请求
		mClient.post("https://wappass.baidu.com/passport/", mRequestParams,
				new AsyncHttpResponseHandler() {
					// 请求失败
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						super.onFailure(statusCode, error, content);
						setEnable(true);
						say("登录失败，请检查一下网络并重新登录");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						log.d(TAG, "onFinish");
					}

					@Override
					public void onStart() {
						super.onStart();
						log.d(TAG, "onStart");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						// The passport reply body is only logged; whether login worked is judged
						// by the user-info request below.
						super.onSuccess(statusCode, headers, content);

						log.d(TAG, "onSuccess");
						log.d(TAG, "onSuccess statusCode = " + statusCode);
						log.d(TAG, "onSuccess headers = " + headers);
						log.d(TAG, "onSuccess content = " + content);

						// 获取键盘对象
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// 判断屏幕键盘当前是否弹出
						if (inputMethodManager.isActive(mVerify)) {
							inputMethodManager.hideSoftInputFromWindow(
									mVerify.getWindowToken(), 0);
						}

						// This request carries the cookies the passport post stored in
						// myCookieStore.
						mClient.get("http://tieba.baidu.com/f/user/json_userinfo", new JsonHttpResponseHandler() {
							
							@Override
							public void onStart() {
								super.onStart();
								log.d("DDD", "onstart is running");
							}
							
							// 取用户名失败
							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								setEnable(true);
								say("登录失败，请检查一下网络并重新登录");
							}
							
							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								super.onSuccess(statusCode, response);
								
								log.d("DDD", "onSuccess response 1= " + response);
								try {
									// Throws JSONException when data or user_name_show is missing,
									// which is the path that treats the login as failed.
									String name = response.getJSONObject("data").getString("user_name_show");
									
									log.d("DDD", "user_name_show =" + name);
									
			
									say(getResources().getString(
											R.string.logsuccess));
									MobclickAgent.onEvent(Account.this,
											"log_in");
			
									// 存放帐号
									if (!TiebaUtil.mAccountList.contains(name)) {
										saveUserInfo(name);
			
										finish();
										// Set before TiebaList starts; startActivity queues the
										// launch, so calling finish first does not cancel it.
										TiebaUtil.isJumpFromAccount = true;
										startActivity(new Intent().setClass(
												Account.this, TiebaList.class));
										// A new account starts marked as not signed.
										TiebaUtil.mAccountSignStatus.put(name,
												false);
									} else { // 如果当前用户已经存在，只是更换用户
			
										TiebaUtil.mCurrentUserName = name;
										TiebaUtil.changeAccount();
										finish();
			
									}
								} catch (JSONException e) {
									if (isFirst) {
										isFirst = !isFirst;
										say("请输入验证码");
			
									} else {
										say("请仔细输入账号，密码，验证码!");
			
									}
									// Requests a fresh captcha and unlocks the inputs so the user
									// can retry.
									refreshVerify1();
									e.printStackTrace();
									setEnable(true);
								}
							}
						});

					}
				});

	}

	private void refreshVerify() {
		mClient.post("https://wappass.baidu.com/passport/", mRequestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {

						// Unlike refreshVerify1, this pattern needs a "<" before "img", so it
						// matches only a real img tag.
						String imgUrl = Regex.find(content,
								"(?<=<img src=\")(.*?)(?=\")");

						updateParams(content);

						setVerify(imgUrl);

					}

				});
	}

	// 刷新验证码
	private void refreshVerify1() {
		// Re-posts the current params; the HTML reply is scraped for the first img src, which is
		// taken as the captcha URL.
		mClient.post("https://wappass.baidu.com/passport/", mRequestParams,
				new AsyncHttpResponseHandler() {

					// 取出验证码图片的网址
					@Override
					public void onSuccess(String content) {

						String imgUrl = Regex.find(content,
								"(?<=img src=\")(.*?)(?=\")");

						// Runs before setVerify so the fresh tokens from this page are in place
						// for the next login.
						updateParams(content);

						setVerify(imgUrl);

					}

				});

	}

	// 获取登录成功后的cookie
	private void saveUserInfo(String accountName) {

		// 存放当前用户
		TiebaUtil.mCurrentUserName = accountName;

		// Cookie saving runs on its own thread; createAccountId and initData below do not wait for
		// it.
		new Thread() {

			@Override
			public void run() {
				TiebaUtil.setCookies(true);
			}

		}.start();

		// 根据用户名添加帐户,并初始化数据
		TiebaUtil.createAccountId(accountName);

		TiebaUtil.initData();

	}

	private void say(String msg) {
		Toast.makeText(this, msg, 5).show();
	}

	// 登录按钮和输入框的状态
	private void setEnable(boolean isEnabled) {
		// mVerify is not toggled here, so the captcha field stays editable while a login is
		// running.
		if (!isEnabled) {
			mlogin.setText(R.string.loginng);

		} else {
			mlogin.setText(R.string.log_in);

		}

		mlogin.setEnabled(isEnabled);
		mUserName.setEnabled(isEnabled);
		mPassWd.setEnabled(isEnabled);

	}

	private void setVerify(String imgUrl) {

		// BinaryHttpResponseHandler only passes bodies with these content types to onSuccess;
		// other types reach the failure path, which is not overridden, so no captcha appears.
		String[] allowedTypes = new String[] { "image/jpg", "image/jpeg" };

		mClient.get(imgUrl, new BinaryHttpResponseHandler(allowedTypes) {
			@Override
			public void onSuccess(byte[] data) {
				// An empty body leaves the captcha row as it was.
				if (data != null && data.length != 0) {

					Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
							data.length);

					// The row becomes visible the first time an image arrives and stays visible
					// after that.
					if (mVerifyLayout.getVisibility() == Button.GONE) {
						mVerifyLayout.setVisibility(Button.VISIBLE);
					}

					mVerifyPic.setImageBitmap(bmp);

					mVerify.setText("");

					mVerify.requestFocus();

					// 获取键盘对象
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

					// 弹出键盘
					inputMethodManager.showSoftInput(mVerify,
							InputMethodManager.SHOW_FORCED);

				}
			}
		});

	}

	// 更新本地params对象
	private void updateParams(String content) {
		mRequestParams.put("submit", "登录");
		// Takes the first quoted run of 20 or more letters and digits anywhere in the page, not a
		// field found by its name.
		mRequestParams.put("vcodestr",
				Regex.find(content, "(?<=\")[A-Za-z0-9]{20,}(?=\")"));
		// Each remaining field is read from the value attribute of the hidden input with the
		// matching name.
		mRequestParams.put("isphone",
				Regex.find(content, "(?<=name=\"isphone\" value=\").+?(?=\")"));
		// Resets the redirect target that the login click also sets.
		mRequestParams.put("u", "http://wapp.baidu.com/");
		mRequestParams.put("tpl",
				Regex.find(content, "(?<=name=\"tpl\" value=\").+?(?=\")"));
		mRequestParams.put("ssid",
				Regex.find(content, "(?<=name=\"ssid\" value=\").+?(?=\")"));
		mRequestParams.put("from",
				Regex.find(content, "(?<=name=\"from\" value=\").+?(?=\")"));
		mRequestParams.put("uid",
				Regex.find(content, "(?<=name=\"uid\" value=\").+?(?=\")"));
		mRequestParams.put("pu",
				Regex.find(content, "(?<=name=\"pu\" value=\").+?(?=\")"));
		mRequestParams.put("tn", Regex.find(content, "(?<=name=\"tn\" value=\").+?(?=\")"));
		mRequestParams.put("bdcm",
				Regex.find(content, "(?<=name=\"bdcm\" value=\").+?(?=\")"));
		mRequestParams.put(
				"type",
				Regex.find(content, "(?<=name=\"type\" value=\").+?(?=\")"));
		mRequestParams.put("bd_page_type", Regex.find(content,
				"(?<=name=\"bd_page_type\" value=\").+?(?=\")"));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Toast.makeText(Account.this, "中国爱破解_交流群123456789",
				Toast.LENGTH_LONG).show();
		Toast.makeText(Account.this, "更多资源关注wifi杀手吧",
				Toast.LENGTH_LONG).show();
		Toast.makeText(Account.this, "你们的支持就是我们最大的动力",
				Toast.LENGTH_LONG).show();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initViewsAndListens();

		// These static flags limit the message fetch and the silent version check to once per
		// process; negating false sets them to true.
		if (!TiebaUtil.isMsgShowed) {
			TiebaUtil.getMessageJson(this);
			TiebaUtil.isMsgShowed = !TiebaUtil.isMsgShowed;
		}
		if (!TiebaUtil.isUpdateMsgShowed) {
			TiebaUtil.checkVersion(false);
			TiebaUtil.isUpdateMsgShowed = !TiebaUtil.isUpdateMsgShowed;
		}
		// Created before any click can fire, since click handlers only run after onCreate returns.
		mRequestParams = new RequestParams();
		mRequestParams.put("loginmerge", "1");
		initClient();

		if (!TiebaUtil.isAdsRemovedAndTimeOk()) {
			initBaiduAd();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key opens the about screen and is consumed; every other key goes to the default
		// handling.
		boolean rts = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			rts = super.onKeyDown(keyCode, event);
			break;
		}
		return rts;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired per activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
