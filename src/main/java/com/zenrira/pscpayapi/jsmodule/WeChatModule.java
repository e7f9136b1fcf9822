/*
 * Bridges WeChat payment and mini-program sharing to React Native JavaScript, which calls the
 * @ReactMethod entry points and gets a result through each Callback. shareToSession creates and
 * registers the shared IWXAPI instance, so payment answers with the not-registered message until a
 * share call has run. Sharing downloads a thumbnail with Volley, scales it to fit 150 by 150,
 * re-encodes it if it is large, and sends the message from inside the download listener. WeChat's
 * later answers reach the static handleIntent, which hands them to the most recently built module,
 * whose onResp emits a WeChat_Resp device event.
 */
package com.zenrira.pscpayapi.jsmodule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {

  /**
   * Passed to the callback when api is null in payment or when registerApp returns false in
   * shareToSession.
   */
  private static final String NOT_REGISTERED = "registerApp required.";
  private static final String INVOKE_FAILED = "WeChat API invoke returns false.";
  private static final String AppId = "YOUR_WECHAT_APP_ID";

  /**
   * Stays null until the first shareToSession; handleIntent and payment both check it before use.
   */
  private IWXAPI api = null;
  private RequestQueue queue = null;
  // The module built last; WeChat's answers reach JavaScript through it.
  private static WeChatModule live;

  public WeChatModule(ReactApplicationContext reactContext) {
    super(reactContext);
    live = this;
  }

  /**
   * Called by the wxapi entry activities with the intent that WeChat sent them.
   */
  public static void handleIntent(Intent intent) {
    // If no module exists yet or no share call has created api, the intent is dropped without
    // notice.
    if (live != null && live.api != null) {
      // Passing live as the handler makes that same module's onReq and onResp receive the decoded
      // request or response.
      live.api.handleIntent(intent, live);
    }
  }

  /**
   * Keys absent from data leave the matching PayReq fields unset, while appId is always
   * overwritten with the module's AppId. The callback receives null on success.
   */
  @ReactMethod
  public void payment(ReadableMap data, final Callback callback) {
    PayReq payReq = new PayReq();
    if (data.hasKey("partnerId")) {
      payReq.partnerId = data.getString("partnerId");
    }
    if (data.hasKey("prepayId")) {
      payReq.prepayId = data.getString("prepayId");
    }
    if (data.hasKey("nonceStr")) {
      payReq.nonceStr = data.getString("nonceStr");
    }
    if (data.hasKey("timeStamp")) {
      payReq.timeStamp = data.getString("timeStamp");
    }
    if (data.hasKey("sign")) {
      payReq.sign = data.getString("sign");
    }
    if (data.hasKey("package")) {
      payReq.packageValue = data.getString("package");
    }
    if (data.hasKey("extData")) {
      payReq.extData = data.getString("extData");
    }
    payReq.appId = AppId;
    // api is only created in shareToSession
    if (api == null) {
      callback.invoke(NOT_REGISTERED);
      return;
    }
    // A true result only means the request was handed to WeChat; the payment outcome arrives later
    // through onResp as a WeChat_Resp event with type PayReq.Resp.
    callback.invoke(api.sendReq(payReq) ? null : INVOKE_FAILED);
  }

  @ReactMethod
  public void shareToSession(ReadableMap data, final Callback callback) {
    if (api == null) {
      // Built lazily on the first share, with signature checking off, and reused by later shares
      // and payments.
      api = WXAPIFactory.createWXAPI(this.getReactApplicationContext().getBaseContext(), AppId, false);
    }
    // registerApp runs on every share call, including calls where api already existed.
    if (!api.registerApp(AppId))
    {
      callback.invoke(NOT_REGISTERED);
      return;
    }

    if (!api.isWXAppInstalled()) {
      callback.invoke("not install WeChat");
      return;
    }

    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
    miniProgramObj.webpageUrl = "http://www.qq.com"; // 低版本兼容
    miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 你小程序的原始ID
    miniProgramObj.path = data.getString("path");            //小程序页面路径 这里要注意了 path是带参数的 例如 pages/detail/detail?id=123

    //正式版
    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;

    final WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
    msg.title = data.getString("title");
    msg.description = data.getString("description");

    // 异步加载缩略图
    if (data.hasKey("thumbImage")) {
      String thumbImage = data.getString("thumbImage");
      // Nothing is sent until this request finishes: a failed download ends in the error listener,
      // and no share happens.
      ImageRequest request = new ImageRequest(
          thumbImage,
          new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
              // 加载完成后的回调
              if (bitmap != null) {
                // 调用 resizeBitmap 方法来缩放 Bitmap
                Bitmap resizedBitmap = resizeBitmap(bitmap);
                msg.thumbData = getBitmapBytes(resizedBitmap, Bitmap.CompressFormat.JPEG, 80);
              }

              // Reached with or without thumbData, so a null bitmap still shares the message, only
              // without a thumbnail.
              final SendMessageToWX.Req req = new SendMessageToWX.Req();
              // onResp forwards baseResp.transaction, so JavaScript can match a share response to
              // this request.
              req.transaction = buildTransaction("miniProgram");
              req.message = msg;
              // SendMessageToWX.Req.WXSceneSession 代表微信好友会话
              // SendMessageToWX.Req.WXSceneTimeline 代表微信朋友圈
              req.scene = SendMessageToWX.Req.WXSceneSession;

              boolean sendResult = api.sendReq(req);
              // Each path through shareToSession invokes the callback once: early failure, missing
              // thumbImage, download error, or this send result.
              callback.invoke(sendResult ? null : "分享失败");
            }
          },
          0, // 图片的原始宽度，这里不使用传入的宽度
          0, // 图片的原始高度，这里不使用传入的高度
          ImageView.ScaleType.CENTER_CROP, // 图片缩放方式
          Bitmap.Config.RGB_565, // 解码后的 Bitmap 的颜色模式
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // 加载失败后的回调
              callback.invoke("Error downloading image: " + error.getMessage());
            }
          }
      );
      // One request queue, created by the first share call, serves every later one.
      if (queue == null) {
        queue = Volley.newRequestQueue(this.getReactApplicationContext().getBaseContext());
      }
      queue.add(request);
    } else {
      callback.invoke("Missing 'thumbImage' in data.");
    }
  }

  /**
   * Appends the current time in milliseconds to type, so two calls within the same millisecond
   * give equal strings.
   */
  public String buildTransaction(final String type) {
    return type + System.currentTimeMillis();
  }

  /**
   * Encodes into memory and returns the bytes; the share listener passes JPEG at quality 80, so
   * thumbData holds JPEG bytes.
   */
  public byte[] getBitmapBytes(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(format, quality, byteArrayOutputStream);
    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Scales by the smaller ratio so the whole image fits in 150 by 150; 600x300 gives min(0.25,
   * 0.5)=0.25 and 150x75, while 100x50 gives min(1.5, 3)=1.5 and is enlarged to 150x75.
   */
  public Bitmap resizeBitmap(Bitmap bitmap) {
    int targetWidth = 150;
    int targetHeight = 150;

    // 获取原始 Bitmap 的宽度和高度
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();

    // 计算缩放比例
    float scaleWidth = ((float) targetWidth) / width;
    float scaleHeight = ((float) targetHeight) / height;

    // 取较小的缩放比例，以保持纵横比
    float scale = Math.min(scaleWidth, scaleHeight);

    // 根据缩放比例创建缩放后的 Bitmap
    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * width), Math.round(scale * height), true);

    // 检查缩放后的 Bitmap 大小是否小于 32KB，如果不小于则进行压缩
    int bitmapSize = getBitmapSize(resizedBitmap);
    // The size test uses a lossless PNG encoding, while compressBitmap re-encodes as JPEG, so the
    // two byte counts differ.
    if (bitmapSize > 32000) { // 32KB
      return compressBitmap(resizedBitmap);
    }

    return resizedBitmap;
  }

  public int getBitmapSize(Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
    return byteArrayOutputStream.toByteArray().length;
  }

  public Bitmap compressBitmap(Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    int quality = 100;

    // 压缩 Bitmap，直到大小小于 32KB 或者质量小于 10
    while ((byteArrayOutputStream.size() == 0 || byteArrayOutputStream.size() > 32000) && quality > 10) { // 32KB
      byteArrayOutputStream.reset();
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
      quality -= 10;
    }

    byte[] compressedByteArray = byteArrayOutputStream.toByteArray();
    // Decodes the JPEG bytes back into a Bitmap, which the share listener encodes once more at
    // quality 80.
    return BitmapFactory.decodeByteArray(compressedByteArray, 0, compressedByteArray.length);
  }

  /**
   * Requests that WeChat starts are ignored; only responses are forwarded to JavaScript.
   */
  @Override
  public void onReq(BaseReq baseReq) {

  }

  @Override
  public void onResp(BaseResp baseResp) {
    WritableMap event = Arguments.createMap();
    event.putInt("errCode", baseResp.errCode);
    event.putString("errStr", baseResp.errStr);
    event.putString("openId", baseResp.openId);
    event.putString("transaction", baseResp.transaction);
    // type and returnKey are added only for payment responses; share responses carry just the four
    // common fields.
    if (baseResp instanceof PayResp) {
      PayResp payResp = (PayResp) baseResp;
      event.putString("type", "PayReq.Resp");
      event.putString("returnKey", payResp.returnKey);
    }

    // Runs on the module handleIntent passed in, so the event goes out through whichever React
    // context that module belongs to.
    this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit("WeChat_Resp", event);
  }

  @Override
  public String getName() {
    // JavaScript finds this module under this name, which differs from the class name.
    return "WeChatRTC";
  }
}
