/*
 * Adapts the DkPlatform SDK to the IThirdPlatform interface used by the game. The constructor
 * stores the app settings and initialises the SDK at once. Login and payment open SDK activities
 * through intents whose function_code picks the screen. The SDK replies with JSON strings, and the
 * callbacks parse them and pass the outcome to PlatformInterface. The two splash methods share one
 * cover view that is built on the first call and shown or hidden afterwards.
 */
package com.lanberix.funcell.sdk.dk.v1_3.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.dravalix.PlatformInterface;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSDK implements IThirdPlatform {
	private static final String TAG = "ThirdSDK";
	
	/**
	 * The same Activity is used for SDK calls, for building intents and for creating the splash
	 * view, so it must outlive this object.
	 */
	private Activity mcontext;

	private int appId;
	private String appName;
	private String appKey;
	private int screenOrientation;
	/**
	 * Passed to the pay center unchanged as the cp_exchange_ratio string.
	 */
	private int exchangeRatio;

	public ThirdSDK(Activity context, int appid, String appName,
			String app_key, int screenOrientation, int exchangeRatio) {
		mcontext = context;
		this.appId = appid;
		this.appName = appName;
		this.appKey = app_key;
		this.screenOrientation = screenOrientation;
		this.exchangeRatio = exchangeRatio;

		// Fields are assigned first because doInit reads them, and initialising here means the SDK
		// is ready before any login or pay call.
		doInit();
	}

	@Override
	public void doInit() {
		DkPlatformSettings appInfo = new DkPlatformSettings();
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		// The int id becomes its decimal string, e.g. 1234 becomes "1234".
		appInfo.setAppid(appId + "");
		appInfo.setAppkey(appKey);
		appInfo.setOrient(screenOrientation);
		Log.i(TAG, "开始初始化");
		DkPlatform.init(mcontext, appInfo);
		Log.i(TAG, "初始化完成");
		// The suspend-window callback is registered only after DkPlatform.init has run.
		setDkSuspendWindowCallBack();
		Log.i(TAG, "悬浮窗口");
	}
	
	private void setDkSuspendWindowCallBack() {
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
            
            @Override
            public void onResponse(String paramString) {
                // If the JSON cannot be parsed or has no state_code, the code stays 0 and nothing
                // happens.
                int _stateCode = 0;
                try {
                    JSONObject _jsonObj = new JSONObject(paramString);
                    _stateCode = _jsonObj.getInt("state_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Only state 2005 from the floating window makes the game log out.
                if (_stateCode == 2005) {
                    PlatformInterface.PlatformToGameLogout();
                }
            }
        });
	}
	
	ImageView coverImageView;
	ViewGroup m_baseLayout;

	public void showSplash(ViewGroup layout) {// 闪屏
		m_baseLayout = layout;
		// The first call builds the full-screen view and adds it to the given layout. Later calls
		// only make that view visible again, so a different layout passed later does not receive
		// it.
		if (coverImageView == null) {
			// The splash covers the whole layout.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			coverImageView = new ImageView(mcontext);
			coverImageView.setLayoutParams(params);
			try {
				InputStream splashStream = mcontext.getAssets().open("splash.png");
				BitmapDrawable bitmapDrawable = new BitmapDrawable(splashStream);
				// BitmapDrawable decodes the stream in its constructor, so the stream can be
				// closed before the drawable is used.
				splashStream.close();
				coverImageView.setBackgroundDrawable(bitmapDrawable);
				layout.addView(coverImageView);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(mcontext, "no splash image in assets dir",
						Toast.LENGTH_LONG).show();
			}
		} else {
			coverImageView.setVisibility(View.VISIBLE);
		}
	}

	public void hideSplash() {
		// Does nothing if showSplash has never run.
		if (coverImageView != null) {
			coverImageView.setVisibility(View.GONE);
		}
	}

	public void onDestory() {
        DkPlatform.destroy(mcontext);
    }

	@Override
	public void doLogin() {
		Log.i(TAG, "begin login....");
		Log.i(TAG, "handle login....");
    	DkPlatform.invokeActivity(mcontext, getLoginIntent(), new IDKSDKCallBack() {
			@Override
			public void onResponse(final String paramString) {
				Log.i(TAG, paramString);
				// State 0 matches none of the branches below, so a failed parse leads to no
				// action.
				int _loginState = 0;
                String _userId = null;
                String _userSessionId = null;
                try {
                    // 创建 JSONObject 对象
                    JSONObject _jsonObj = new JSONObject(paramString);

                    _loginState = _jsonObj.getInt("state_code");
                    // getString throws on a missing key and skips the remaining reads, so
                    // _loginState may be set while userId and sessionId stay null: a success
                    // needs the session id, which is read last.
                    _jsonObj.getString("user_name");
                    _userId = _jsonObj.getString("user_id");
                    _userSessionId = _jsonObj.getString("user_sessionid");
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String userId = _userId;
                final String sessionId  = _userSessionId;
                // A success needs both code 1021 and a session id. LoginSuccess runs on a new
                // thread, not on the SDK callback thread. The session and user ids fill several of
                // its arguments.
                if (1021 == _loginState && sessionId != null) {
                	Log.i(TAG, "login success");
                   new Thread(new Runnable() {
						@Override
						public void run() {
							PlatformInterface.LoginSuccess(sessionId, userId, userId, sessionId, sessionId);
						}
					}).start();
                } else if (1106 == _loginState) {
                	Log.i(TAG, "cancel login");
                	//取消登录了
                	PlatformInterface.LoginCancel(1);
                } else if (1004 == _loginState) {
                	Log.i(TAG, "login fail");
                	PlatformInterface.PlatformToGameLogout();
                }
			}
			
		});
	}

	/**
	 * Does nothing. In this class, the game is told to log out only from the suspend-window
	 * callback and from a failed login.
	 */
	@Override
	public void doLogout() {
	
	}

	@Override
	public void doRegister() {
		
	}

	@Override
	public void doPay(Bundle bundle) {
		float amount = bundle.getFloat("MONEY");
		// The cast truncates, e.g. 9.99f becomes 9, and this whole number is what the pay center
		// receives.
		final int amountInt = (int) amount;
		final String orderID = bundle.getString("ORDER_STRING");
		bundle.getString("PAY_ITEM_STRING");
		bundle.getString("PAY_CALLBACK_URL");
		String payItemName = bundle.getString("PAY_ITEM_NAME");
		bundle.getInt("PAY_ITEM_NUM");
		
		// Called with an empty string before the pay center opens, whatever the payment result
		// turns out to be.
		PlatformInterface.doPayCallback("");
		// payItemName is passed both as the game-currency name and as the pay description.
		DkPlatform.invokeActivity(mcontext, getRechargeIntent(amountInt, exchangeRatio, payItemName, orderID, payItemName), new IDKSDKCallBack() {
			@Override
            public void onResponse(final String paramString) {
                try {
                    // 创建 JSONObject 对象
                    JSONObject jsonObject = new JSONObject(paramString);

                    int mStateCode = jsonObject.getInt("state_code");
                    String mMessage = jsonObject.getString("message");
                    String mOrderId = "";
                    // isNull is true for a missing key or a JSON null, and mOrderId is used only
                    // in the log line.
                    if (!jsonObject.isNull("cp_order_id")) {
                        mOrderId = jsonObject.getString("cp_order_id");
                    }

                    // 具体支付状态参见如下
                    Log.e(TAG,"mStateCode = " + mStateCode+ " , mMessage = " + mMessage+ " , mOrderId = " + mOrderId);
                    
                    // Both success (0) and failure (-1) refresh the order list with the order id
                    // from the request bundle, not the one in the response. Other codes do
                    // nothing.
                    if(mStateCode == 0){//支付成功
                    	//支付成功
                    	PlatformInterface.getOrderListWithNoCallBack(orderID);
                    }else if(mStateCode == -1){//支付失败
                    	PlatformInterface.getOrderListWithNoCallBack(orderID);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	private Intent getRechargeIntent(int amount, int exchangeRatio, String strGamebiName, String strOrderId, String strPayDesc) {
		Bundle _bundle = new Bundle();
		
		// function_code 2001 opens the recharge screen, while getLoginIntent uses 1001 for login.
		_bundle.putInt("function_code", 2001);
		
		// 游戏本次充值金额
		_bundle.putString("cp_amount", amount+"");
		
		// 游戏币兑换比例
		_bundle.putString("cp_exchange_ratio", exchangeRatio+"");
		
		//订单号
		_bundle.putString("cp_order_id", strOrderId);
		
		//支付说明
		_bundle.putString("cp_pay_desc", strPayDesc);
		
		//游戏币名称
		_bundle.putString("cp_gamebi_name", strGamebiName);
		
		Intent _intent = new Intent(mcontext, DKPaycenterActivity.class);  
		_intent.putExtras(_bundle);
		return _intent;
	}
	public Intent getLoginIntent() {
		Bundle _bundle = new Bundle();
		// Code 1001 tells DKContainerActivity to show the login screen.
		_bundle.putInt("function_code", 1001);
		Intent _intent = new Intent(mcontext, DKContainerActivity.class);
		_intent.putExtras(_bundle);
		return _intent;
	}
	@Override
	public void doBBS() {
	}

	@Override
	public void doCancelLogin() {
	}

	@Override
	public void doCenter(int type, String cpCustomStr) {	
		
	}

	@Override
	public void doDestroy() {
		// Releases the SDK through DkPlatform.destroy with the same Activity given at
		// construction.
		onDestory();
	}

	@Override
	public void doFeedback() {
	}

	@Override
	public void doSdkStatistics() {
		

	}

	@Override
	public void doSdkNotifyZone() {
		
	}

	@Override
	public void doActivateStaticstics() {
		
	}

	@Override
	public void doIntoGameStaticstics() {
		

	}

	@Override
	public void doSdkOther(int type, String result) {
		
	}

	@Override
	public String getPlatFormName() {
		// Returns no platform name. getPlatFormId returns 0 and getDownloadUrl returns null in the
		// same way.
		return null;
	}

	@Override
	public int getPlatFormId() {
		return 0;
	}

	@Override
	public String getDownloadUrl() {
		return null;
	}

	@Override
	public void TotalUI(String ui) {
		
	}

	@Override
	public void doLevelChange() {
		

	}

	@Override
	public void showLogo() {
		

	}

	@Override
	public void startCopyFiles() {
		

	}

	/**
	 * Does nothing. This adapter performs no anti-addiction query for the given user and session.
	 */
	@Override
	public void doAntiAddictionQuery(String userId, String sessionId) {
		

	}

}
