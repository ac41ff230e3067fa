/*
 * Connects the game's login and payment flow to UCGameSdk and reports results through the shared
 * pay base class. Automatic login starts only after both init and the first-scene-loaded hook have
 * run. thirdUserLogin starts it directly. Either way it registers one event receiver, initializes
 * the SDK, logs in, and checks the returned session id with an account server over Volley before
 * telling every registered LoginCallback. A purchase first gets an order number from the pay
 * server, records the order locally and opens the SDK payment screen; the SDK's payment events
 * later settle the order held in the orderID field. Product data comes from ProductConfigManager
 * or from the PayConstant arrays, depending on the app type.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.common.AppType;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.SwitchConfig;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.net.HostHelper;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.pay.DBTNetCallback;
import com.weltaria.pay.DBTPayNewOrderOut;
import com.weltaria.pay.ResultCallback;
import com.weltaria.pay.PayOrder;
import com.weltaria.pay.PayManagerCom;
import com.weltaria.pay.PaySqliteHelper;
import com.weltaria.pay.PayServerApi;
import com.umeng.umzid.R;
import com.tallara.dbtlogin.DbtLoginManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PayManager extends PayManagerCom{
	/**
	 * Single shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static PayManager payManager;
	/**
	 * Set by init; together with isLoad it gates the automatic login in doLazyLoadLogin.
	 */
	private boolean isInit = false;
	/**
	 * Set once the first game scene has loaded; automatic login waits until both flags are true.
	 */
	private boolean isLoad = false;
	/**
	 * Callbacks told of every login outcome; created lazily and kept free of duplicates by
	 * addDelegate.
	 */
	private List<LoginCallback> delegateList;
	/**
	 * Context from the latest init or exit call; SDK calls cast it to Activity, so it must be one.
	 */
	private Context initContext;
	private final String TAG = "DBT-PayManager";
	public static PayManager getInstance() {
		if (payManager == null) {
			payManager = new PayManager();
		}
		return payManager;
	}


	/**
	 * Starts SDK init and login at once, without waiting for the init and scene-load flags; the
	 * delegate stays registered for later results too.
	 */
	@Override
	public void thirdUserLogin(LoginCallback delegate){
		addDelegate(delegate);
		initPay();
	}
	
	/**
	 * Registers a callback once; adding the same object again is ignored, so it is never notified
	 * twice.
	 */
	private void addDelegate(LoginCallback delegate) {
		if (delegateList == null) {
			delegateList = new ArrayList<LoginCallback>();
		}
		if (!delegateList.contains(delegate)) {
			delegateList.add(delegate);
		}
	}

	/**
	 * Sends one outcome to each registered callback in turn; with none registered nothing happens.
	 * uInfo matters only on success, errorCode and errorMsg only on failure.
	 */
	private void deliverDelegateResult(boolean bSucceed, UserInfo uInfo, int errorCode, String errorMsg) {
		if (delegateList == null) {
			delegateList = new ArrayList<LoginCallback>();
		}
		if (delegateList.size() > 0) {
			for (LoginCallback each : delegateList) {
				if (bSucceed) {
					each.onLoginSuccess(uInfo);
				} else {
					each.onLoginFail(errorCode, errorMsg);
				}
			}
		}
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// Delegates to the two-argument form with debug on, so both base init variants run.
		init(context, true);
	}

	@Override
	public void init(Context mContext,boolean isDebug) {
		super.init(mContext,isDebug);
		this.initContext = mContext;
		log("payManager init....");
		// The flag must be set before doLazyLoadLogin, which checks it.
		isInit = true;
		doLazyLoadLogin(mContext);
	}

	@Override
	public void initInGameFirstSceneLoadEnd(Context mContext) {
		super.initInGameFirstSceneLoadEnd(mContext);
		// The context is cast to Activity, so callers must pass one.
		final Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DbtLoginManager.getInstance().forceLogin(activity);
			}
		});
		// Setting the flag after posting forceLogin lets the following doLazyLoadLogin start the
		// SDK login when init has already run.
		isLoad = true;

		doLazyLoadLogin(mContext);
	}

	private void doLazyLoadLogin(Context context) {
		log("doLazyLoadLogin---isInit:"+isInit+",isLoad:"+isLoad);
		// Either hook may run first, and only the second one starts initPay. Example: init sets
		// isInit and nothing happens; the scene-load hook then sets isLoad and login begins.
		if (isInit && isLoad) {
			initPay();
		}
	}
	
	private void initPay() {
		String networkName = NetworkUtil.getNetworkName(UserApp.curApp().getMainAct());
		// An empty network name is treated as no connection, so login fails before the SDK is
		// touched.
		if (networkName.equals("")) {
			deliverDelegateResult(false, null, 0, "登录失败");
			return;
		}

		// The receiver is registered before initSdk so the init result events reach it.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);

		ParamInfo gameParamInfo = new ParamInfo();
		int gameId = 0;
		try {
			// An unreadable game id only shows a toast; gameId stays 0 and init still goes ahead.
			gameId = Integer.parseInt(SwitchConfig.getConfigValue("Ali_GameID", "Ali_GameID", "Ali_GameID"));
		} catch (Exception e) {
			mainToast("阿里支付填写ID异常!!!!");
		}
		gameParamInfo.setGameId(gameId);
		gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
		SDKParams params = new SDKParams();
		params.put("gameParams", gameParamInfo);

		try {
			// Init success or failure arrives later as a receiver event; only a missing activity
			// fails here at once.
			UCGameSdk.defaultSdk().initSdk((Activity) initContext, params);
		} catch (AliLackActivityException e) {
			deliverDelegateResult(false, null, 0, "登录失败");
		}
	}
	
	/**
	 * Handlers for the SDK events, matched by the numbers in their Subscribe tags. They drive the
	 * chain from init to login to session check, and they also settle payments and handle exit.
	 */
	private SDKEventReceiver receiver = new SDKEventReceiver() {
        
        @Subscribe(event = 1)
        private void onInitSucc() {
        	log("初始化成功");
			// 初始化成功之后即可调用登录接口
			login();
        }

        @Subscribe(event = 2)
        private void onInitFailed(String data){
        	log("初始化失败:" + data);
			deliverDelegateResult(false, null, 0, "登录失败");
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid){
			log("登录成功---data:" + sid);

			// The session id fills both userId and openId. An empty id fails at once; otherwise
			// the result waits for the server check.
			UserInfo uInfo = new UserInfo();
			uInfo.userId = sid;
			uInfo.openId = sid;
			uInfo.nickName = "游客";
			uInfo.userName = "游客";
			// The player counts as signed in once the account server has verified the session.
			if (!TextUtils.isEmpty(sid)) {
				postLoginToServer(sid, uInfo);
			} else {
				deliverDelegateResult(false, null, 0, "登录失败");
			}
        }

        @Subscribe(event = 5)
        private void onLoginFailed(){
        	log("登录失败");
			deliverDelegateResult(false, null, 0, "登录失败");
        }

        // Completes the order saved by the last buyProduct call, using the trade id from the SDK's
        // JSON reply. A reply without TRADE_ID gives an empty trade id, and unparsable JSON
        // reports neither success nor failure.
        @Subscribe(event = 7)
        private void onPaySucc(Bundle bundle){
        	log("此处为支付成功回调: callback data = " + bundle.getString("response"));
        	String response = bundle.getString("response");
        	JSONParser parser = new JSONParser();
    		JSONObject json;
    		try {
    			json = (JSONObject)parser.parse(response);
    			
    			String tradeId = "";
    			if (json.containsKey("TRADE_ID")) {
    				tradeId = TypeUtil.objectToString(json.get("TRADE_ID"));
    			}

				platSucceed(orderID,tradeId);
    			
    			// The result entry goes into the SDK's bundle only after the order has been marked
    			// successful.
    			bundle.putString("result", "00");
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}
        }

        // A failure event is not acted on alone: the stored order is queried first. A confirmed
        // payment calls platSucceed with an empty trade id, a confirmed failure calls payFailed,
        // and a query error is only logged.
        @Subscribe(event = 8)
        private void onPayFail(String data){
        	log("支付失败:" + data);
        	
        	PaymentQueryIn payIn = new PaymentQueryIn();
        	payIn.setAppId(0);
        	payIn.setOrderNos(orderID);
        	
        	PaymentQueryTask payTask = new PaymentQueryTask(mContext, new PaymentQueryCallback(){

				@Override
				public void onResultSuccess(String orderNo, String tradeId) {
					log("支付成功");
					platSucceed(orderID, "");
				}

				@Override
				public void onResultFail(String orderNo, String msg) {
					log("支付失败");
					payFailed(orderID, "支付失败" , true);
				}

				@Override
				public void onResultError(String msg) {
					log("支付异常");
				}
        		
        	});
        	payTask.execute(new PaymentQueryIn[]{payIn});

        }
        
        @Subscribe(event = 13)
        private void onLogoutSucc(){
        	log("注销成功");
        }

        @Subscribe(event = 14)
        private void onLogoutFailed(){
        	log("注销失败");
        }

        // The receiver is unregistered before the game closes, so no further events reach this
        // instance.
        @Subscribe(event = 15)
        private void onExit(String data){
        	log("退出阿里支付");
    		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    		exitGame(initContext);
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String data){
        	log(">> 继续游戏");
        }
    };

	/**
	 * Runs from the init success event with the same game id lookup as initPay. A missing activity
	 * and an uninitialized SDK are both reported as a login failure.
	 */
	private void login() {
		ParamInfo gameParamInfo = new ParamInfo();
		int gameId = 0;
		try {
			gameId = Integer.parseInt(SwitchConfig.getConfigValue("Ali_GameID", "Ali_GameID", "Ali_GameID"));
		} catch (Exception e) {
			mainToast("阿里支付填写ID异常!!!!");
		}
		gameParamInfo.setGameId(gameId);
		gameParamInfo.setOrientation(UCOrientation.PORTRAIT);

		SDKParams params = new SDKParams();
		params.put("gameParams", gameParamInfo);

		try {
			UCGameSdk.defaultSdk().login((Activity) initContext, params);
		} catch (AliLackActivityException | AliNotInitException e) {
			log("login---error:"+e.toString());
			deliverDelegateResult(false, null, 0, "登录失败");
		}

	}
	
	/**
	 * Checks the session with the account server before login is reported. The sign is the MD5 of
	 * "sid=" followed by the session id and the api key; for example, sid abc and key k hash the
	 * text sid=abck. The body is JSON with id (current Unix seconds), data.sid, game.gameId and
	 * sign.
	 */
	private void postLoginToServer(String sid, final UserInfo uInfo) {
		log("postLoginToServer---sid:"+sid);
		try {
			long unixTime = System.currentTimeMillis()/1000L;
			log("unixTime:"+unixTime);
			int gameID = 0;
			try {
				gameID = Integer.parseInt(SwitchConfig.getConfigValue("Ali_GameID", "Ali_GameID", "Ali_GameID"));
				log("gameID:"+gameID);
			} catch (Exception e) {
				mainToast("阿里支付填写ID异常!!!!");
			}

			String appKey = SwitchConfig.getConfigValue("Ali_ApiKey", "Ali_ApiKey", "Ali_ApiKey");

			String beforeSign = "sid="+sid+appKey;
			String sign = md5(beforeSign);
			log("sign:"+sign);
			JSONObject data = new JSONObject();
			data.put("sid", sid);

			JSONObject game = new JSONObject();
			game.put("gameId", gameID);

			JSONObject requestData = new JSONObject();
			requestData.put("id", unixTime);
			requestData.put("data", data);
			requestData.put("game", game);
			requestData.put("sign", sign);

			final String requestBody = requestData.toString();
			StringRequest stringRequest = new StringRequest(Request.Method.POST, HostHelper.resolveHost("https://sgsdkaccount.9game.cn") + "/sg/cp/sgaccount.verifySession",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							log("onResponse---response:"+response);
							boolean verified = false;
							try {
								JSONObject state = (JSONObject) ((JSONObject) new JSONParser().parse(response)).get("state");
								// json-simple parses whole numbers as Long, so comparing with Long
								// 1 matches a state code of 1. A missing state, any other code or
								// unparsable text counts as failure.
								verified = state != null && Long.valueOf(1).equals(state.get("code"));
							} catch (ParseException e) {
								log("onResponse---error:"+e);
							}
							// Every registered callback gets the checked outcome; user info is
							// passed only on success.
							deliverDelegateResult(verified, verified ? uInfo : null, 0, verified ? "登录成功" : "登录失败");
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							log("onErrorResponse---error:"+error);
							// Network and HTTP errors count as a failed login.
							deliverDelegateResult(false, null, 0, "登录失败");
						}
					}
			) {
				@Override
				public byte[] getBody() throws AuthFailureError {
					try {
						return requestBody == null ? null : requestBody.getBytes("utf-8");
					} catch (UnsupportedEncodingException uee) {
						VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
						return null;
					}
				}

				@Override
				protected Response<String> parseNetworkResponse(NetworkResponse response) {
					log("Response code = " + response.statusCode);
					return super.parseNetworkResponse(response);
				}

				@Override
				public String getBodyContentType() {
					return "application/json; charset=utf-8";
				}
			};

			// Queued on the shared Volley queue; the listeners above run when the reply arrives.
			VolleySingleton.getInstance(UserAppHelper.curApp()).getRequestQueue().add(stringRequest);

		} catch (Exception e) {
			log("Exception:"+e.toString());
			e.printStackTrace();
			deliverDelegateResult(false, null, 0, "登录失败");
		}
	}

	/**
	 * Returns the MD5 of the platform-default bytes of str as lowercase hex. Empty input, or MD5
	 * being unavailable, gives an empty string.
	 */
	private String md5(String str) {
		if(TextUtils.isEmpty(str))
			return "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] result = md5.digest(str.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : result) {
				// Masking turns the signed byte into 0 to 255, and a one-digit value is padded. So
				// byte 10 becomes 0a and byte -1 becomes ff.
				int i = b & 0xff;
				if (Integer.toHexString(i).length() == 1) {
					sb.append("0").append(Integer.toHexString(i));
				} else {
					sb.append(Integer.toHexString(i));
				}
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * The single-argument purchase starts no payment: it only sets the pay status, shows a toast
	 * and returns an empty string.
	 */
	@Override
	public String buyProduct(String paramString) {
		setPayStatus(1);
		setPayStatus(4);

		mainToast("支付方式已弃用，请游戏开发同学换成新的调用方式");
		return "";
	}

	/**
	 * Order number of the last purchase started; the SDK payment events use it to settle that
	 * order, so a new purchase replaces it.
	 */
	private String orderID;
	/**
	 * Asks the pay server for a new order number, sending the product's name, description, price
	 * and channel tag. On success the caller gets the number and payment starts with it. On
	 * failure the caller gets an empty string and nothing is bought. An unreadable price is sent
	 * as 0.
	 */
	@Override
	public void newOrderInfo(final String productCode,final String eventId,final ResultCallback<String> callback) {
		super.newOrderInfo(productCode,eventId, callback);

		final String productName = getProductNameTotal(productCode);
		String productID = getProductDescTotal(productCode);
		float price = (float)TypeUtil.parseDouble(getProductPriceTotal(productCode), 0.0);

		PayServerApi.requestNewOrder(mContext, productCode, productName, productID, price ,"ali", eventId , new DBTNetCallback<DBTPayNewOrderOut>() {
			@Override
			public void onSuccess(DBTPayNewOrderOut result) {
				String orderID = result.getOrderNo();
				callback.result(orderID);
				buyProduct(productCode , orderID);
			}

			@Override
			public void onFailed(String errorCode, String errorMsg) {
				callback.result("");
			}
		});
	}

	/**
	 * Stores the order id for the payment events and fails an unconfigured product without paying.
	 * Otherwise it writes the order to the local database before opening the payment screen on the
	 * UI thread.
	 */
	@Override
	public void buyProduct(final String productCode,final String orderID) {
		super.buyProduct(productCode,orderID);
		log("buyProduct---productID:"+productCode+",orderID:"+orderID);
		this.orderID = orderID;
		setPayStatus(1);
		if (TextUtils.isEmpty(getProductNameTotal(productCode))) {
			payFailed(orderID, "警告,购买商品未配置,平台组程序员修改", false);
			return;
		}
		newOrderInsertDB(productCode,orderID);

		((Activity)initContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Status 2 is set on the UI thread just before the SDK request is built.
				setPayStatus(2);
				String productName = "";
				String productDesc = "";
				// These defaults are replaced by the lookups; if any lookup throws, a toast
				// appears and no payment starts.
				String price = "1";
				try {
					productName = getProductNameTotal(productCode);
					productDesc = getProductDescTotal(productCode);
					price = getProductPriceTotal(productCode);
				} catch (Exception e) {
					mainToast("警告,购买项配置错误!!!");
					return;
				}
				SDKParams params = new SDKParams();
				params.put("app_name", initContext.getResources().getString(R.string.app_name));
				params.put("product_name", productName);// 商品名称
				params.put("order_amount", price);

				params.put("notify_url", HostHelper.resolveHost("http://pay.example") + "/PayServer/pay/callbackAli.do");
				params.put("attach_info", productDesc);
				params.put("cp_order_id", orderID);

				try {
					// If pay throws, the stored order is marked failed; normal results arrive
					// through the receiver events.
					UCGameSdk.defaultSdk().pay((Activity) initContext, params);
				}catch (Exception e){
					UserApp.LogE(PayManager.class.getName() , e.getMessage());
					payFailed(orderID , "支付失败" , true);
				}
			}
		});
		
	}
	
	/**
	 * Normally the SDK runs its own exit flow and the receiver's exit event closes the game. If
	 * the call throws, the receiver is unregistered and the game closes at once.
	 */
	@Override
	public void exit(Context context) {
		log("payManager exit....");
		try {
			this.initContext = context;
			UCGameSdk.defaultSdk().exit((Activity) initContext , null);
		} catch (Exception e) {
			UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
			exitGame(initContext);
		}
	}

	/**
	 * Linear search for the first matching code in PayConstant.PayItemIds; returns -1 when none
	 * matches. The index picks the same product from the title, price and description arrays.
	 */
	public int getProductNo(String productCode) {
		for (int i = 0; i < PayConstant.PayItemIds.length; i++) {
			if (PayConstant.PayItemIds[i].equals(productCode)) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public String getProductName(String productCode) {
		int no = getProductNo(productCode);
		if (PayConstant.PayItemPrices.length > no && no >= 0) {
			return PayConstant.PayItemTitles[no];
		}

		return "";
	}

	private String getProductPrice(String productCode) {
		int no = getProductNo(productCode);
		if (PayConstant.PayItemPrices.length > no && no >= 0) {
			return PayConstant.PayItemPrices[no];
		}

		return "";
	}

	private String getProductDesc(String productCode) {
		int no = getProductNo(productCode);
		if (PayConstant.PayItemPrices.length > no && no >= 0) {
			return PayConstant.PayItemDescs[no];
		}

		return "";
	}

	/**
	 * For the SDK app type the product comes from ProductConfigManager; every other app type uses
	 * the PayConstant arrays.
	 */
	private String getProductNameTotal(String productCode) {
		if(AppType.SDK.equals(UserAppHelper.getAppType())){
			return com.weltaria.pay.ProductConfigManager.getInstance().getProductConfig(productCode).getProductName();
		}
		return getProductName(productCode);
	}

	private String getProductPriceTotal(String productCode) {
		if(AppType.SDK.equals(UserAppHelper.getAppType())){
			// Joining with an empty string turns the configured price into text.
			return "" + com.weltaria.pay.ProductConfigManager.getInstance().getProductConfig(productCode).getPrice();
		}
		return getProductPrice(productCode);
	}

	private String getProductDescTotal(String productCode) {

		if(AppType.SDK.equals(UserAppHelper.getAppType())){
			return "" + com.weltaria.pay.ProductConfigManager.getInstance().getProductConfig(productCode).getProductDesc();
		}

		return getProductDesc(productCode);
	}

	/**
	 * Records the new order in the local pay database. productName holds the product code,
	 * payChannel holds the product description, and an unreadable price is stored as 0.
	 */
	private void newOrderInsertDB(String productCode,String orderID) {
		PayOrder info = new PayOrder();
		info.orderId = orderID;
		info.cpOrderId = "";
		info.productName = productCode;
		info.payChannel = getProductDescTotal(productCode);
		info.price = (float)TypeUtil.parseDouble(getProductPriceTotal(productCode), 0.0);


		PaySqliteHelper.getInstance(mContext).insertPayData(info);
	}

	@Override
	public String getPlatKey() {
		// The same Ali_ApiKey value signs the session check in postLoginToServer.
		return SwitchConfig.getConfigValue("Ali_ApiKey", "Ali_ApiKey", "Ali_ApiKey");
	}

	/**
	 * Shows the toast on the UI thread, so callers on any thread may use it; mContext must be an
	 * Activity.
	 */
	public void mainToast(final String message) {
		Activity mainActivity = (Activity) mContext;
		mainActivity.runOnUiThread(new Runnable(){
			public void run() {
				UserApp.showToast(message);
			}
		});
	}
	
	/**
	 * Writes debug logs under the DBT-PayManager tag.
	 */
	protected void log(String msg) {
		UserApp.LogD("DBT-PayManager", msg);
	}

	@Override
	public int getMarketType() {
		return 9;
	}

	@Override
	public boolean supportExit() {
		return true;
	}
}
