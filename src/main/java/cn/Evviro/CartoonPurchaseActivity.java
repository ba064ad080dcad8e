/*
 * Shows a purchase screen for one cartoon, submits an order for it and sends the user on to
 * payment. onCreate fills the static fields and starts requestCartoon; handlerCartoon then fills
 * in the price and, for a logged-in user, starts requestUserInfo so handlerUserInfo can work out
 * the coin deduction. The submit button takes one of two paths, chosen by whether the session
 * token is empty: a device-based order for guests, or a session-based order for logged-in users
 * that may also book a coin deal record before leaving. Each Runnable does its HTTP call off the
 * UI thread and hands the raw body to its paired Handler in a Bundle. The Handlers run on the main
 * thread and share the activity fields (price, coins, orderId) that later Runnables read.
 */
package cn.Evviro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.Evviro.Data.UserInfoManager;
import cn.Evviro.Lib.ClickProxy;
import cn.Evviro.Lib.GlobalData;
import cn.Evviro.Lib.HttpPostEvviro;
import cn.Evviro.Lib.LogFile;
import cn.Evviro.Lib.MyTools;
import cn.Evviro.UI.LoadingDialog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity fields are written only by the Handlers and onCreate on the main thread, and read
 * by the worker Runnables when they build URLs. So a value such as orderId must be set before the
 * thread that reads it is started.
 */
public class CartoonPurchaseActivity extends Activity
{
    /**
     * Read for the session token, which decides both the logged-in layout and which order request
     * the submit button starts.
     */
    UserInfoManager userInfo      = new UserInfoManager();               // 用户信息
    EvviroApplication vzyApp       = null;
    LoadingDialog    loadingDialog= null;

    TextView       cartoonNameTextView   = null;                      // 漫画名称
    TextView       accountNumberTextView = null;                      // 购买账号
    TextView       orderQuantityTextView = null;                      // 订单数量
    TextView       purchaseTimeTextView  = null;                      // 购买时间
    TextView       unitPriceTextView     = null;                      // 单价
    TextView       actualPaymentTextView = null;                  //  实付金额
    TextView       submitEnsureTextView  = null;                  //  提交订单
    TextView       vzcoinLeftTextView    = null;
    TextView       vzcoinDeductTextView  = null;
    LinearLayout   backLL                = null;
    LinearLayout   loginLL               = null;
    LinearLayout   telephoneLL           = null;
    ImageView      lineLL                = null;
    String         cartoonName           = "";                            // 漫画名称
    String         accountNumber         = "";                            // 购买账号
    String         purchaseTime          = "";                            // 购买时间
    /**
     * Undiscounted price from the server, kept so a later discount is always applied to the list
     * price.
     */
    double         unitPrice             = 0.0;                           // 单价
    /**
     * Amount left to pay after coins. handlerUserInfo sets it, and it is used only for display.
     */
    double         actualPay             = 0.0;                           // 实付金额
    /**
     * Price after any discount. It starts as unitPrice and is replaced when a discount arrives.
     */
    double         price                 = 0.0;
    String         id                    = "";                            // 漫画ID
    /**
     * Filled from the order response and then read by requestEvviroCoinDealRecord, so the
     * deal-record thread must start only after it is set.
     */
    String         orderId               = "";                            // 订单ID
    String         orderQuantity         = "";                              // 订单数量
    /**
     * The user's coin balance. It stays 0 until handlerUserInfo runs, and 0 makes the logged-in
     * order path skip the coin deduction.
     */
    int            evviroCoinCount        = 0;
    /**
     * Coins to spend on this cartoon. It starts as MyTools.coins(price) and is lowered to the
     * balance when the balance is smaller.
     */
    int            vzcoinCartoon         = 0;
    /**
     * True only when the balance covers the full coin cost. handlerVZcoin uses it to decide
     * between finishing and going to payment.
     */
    boolean        isEnough              = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartoon_purchase);

        // Cast so the Runnables can append getLoginTypeStr() to every request URL.
        vzyApp = ((EvviroApplication)getApplicationContext());

        // 获取参数
        Intent intent = this.getIntent();
        // Sent as cartoonId and goodsId in the URLs. When the extra is missing it is null and is
        // concatenated as the text "null".
        id            = intent.getStringExtra("cartoonId");

        backLL = (LinearLayout)this.findViewById(R.id.LinearLayout_back_cartoon_purchase);
        backLL.setOnClickListener(new ClickProxy(new View.OnClickListener()
                                  {
                                      @Override
                                      public void onClick(View v)
                                      {
                                          // Goes back by starting CartoonActivity explicitly and
                                          // finishing, instead of relying only on the back stack.
                                          Intent intent = new Intent(getApplicationContext(), CartoonActivity.class);
                                          startActivity(intent);
                                          finish();
                                      }
                                  }));

        // 登陆
        loginLL     = (LinearLayout)this.findViewById(R.id.LinearLayout_isLogin);
        telephoneLL = (LinearLayout)this.findViewById(R.id.LinearLayout_telephone);
        lineLL      = (ImageView)this.findViewById(R.id.imgView_line);
        vzcoinLeftTextView    = (TextView)this.findViewById(R.id.textView_vzcoin_left);
        vzcoinDeductTextView  = (TextView)this.findViewById(R.id.textView_vzcoin_deduct);
        // An empty token means a guest, so the login-only rows, the phone row and the divider are
        // hidden. A logged-in user keeps the default visibility of the other two.
        if (userInfo.getSessionToken().equals(""))
        {
            loginLL.setVisibility(View.GONE);
            telephoneLL.setVisibility(View.GONE);
            lineLL.setVisibility(View.GONE);
        }
        else
        {
            loginLL.setVisibility(View.VISIBLE);
        }

        // 提交订单
        submitEnsureTextView = (TextView)this.findViewById(R.id.textView_submit_ensure);
        submitEnsureTextView.setOnClickListener(new ClickProxy(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        loadingDialog = new LoadingDialog(CartoonPurchaseActivity.this, "正在提交...", R.drawable.ic_dialog_loading);
                                                        loadingDialog.show();

                                                        // The same token test as in onCreate picks the
                                                        // device-based or the session-based order endpoint.
                                                        // Each path has its own Handler that dismisses the
                                                        // dialog shown above.
                                                        if (userInfo.getSessionToken().equals(""))
                                                        {

                                                            new Thread(requestOrderSubmit).start();
                                                        }
                                                        else
                                                        {

                                                            new Thread(requestOrderSubmitIsLogin).start();
                                                        }
                                                    }
                                                }));

        cartoonNameTextView   = (TextView)this.findViewById(R.id.textView_video_name);
        actualPaymentTextView = (TextView)this.findViewById(R.id.textView_actual_payment);
        unitPriceTextView     = (TextView)this.findViewById(R.id.textView_unit_price);

        accountNumberTextView = (TextView)this.findViewById(R.id.textView_account_number);
        // Shown as-is, and for logged-in users also sent as contactNumber in the order URL.
        accountNumber         = userInfo.getAcountName();
        accountNumberTextView.setText(accountNumber);

        orderQuantityTextView = (TextView)this.findViewById(R.id.textView_order_quantity);

        long              time     = System.currentTimeMillis();
        Date              date     = new Date(time);
        SimpleDateFormat  dateFormat  = new SimpleDateFormat("yyyy-MM-dd");
        purchaseTimeTextView  = (TextView)this.findViewById(R.id.textView_purchase_time);
        // SimpleDateFormat uses the device's default time zone, so this is the local calendar date
        // the screen opened. It is display only and is not sent with the order.
        purchaseTimeTextView.setText(dateFormat.format(date));

        // 请求漫画
        new Thread(requestCartoon).start();
    }

    /**
     * 线程——调用WebService查询用户信息,根据sessionToken返回用户信息
     */
    Runnable requestUserInfo = new Runnable()
    {
        @Override
        public void run()
        {
            // A fresh UserInfoManager that shadows the field. Only its session token is used.
            UserInfoManager userInfo = new UserInfoManager();
            String server_url = GlobalData.getConfig().getServerURL(); // 地址
            // All request parameters go in the query string by plain concatenation, and the POST
            // body below is an empty form. The same pattern is used by every Runnable here.
            String urlStr     = server_url+ "GetUserInfoBySessionToken?sessionToken=" + userInfo.getSessionToken() + vzyApp.getLoginTypeStr(); // 地址

            Message msg        = new Message(); //获取一个Message
            Bundle  data       = new Bundle();
            try
            {
                HttpPostEvviro      request       = new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params        = new ArrayList<NameValuePair>();
                // An empty parameter list, so the request carries an empty form-encoded body.
                UrlEncodedFormEntity entity      = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                DefaultHttpClient  httpClient = new DefaultHttpClient();
                // Connect and read timeouts of 10000 ms each. A timeout surfaces as an
                // IOException.
                httpClient.getParams().setParameter( "http.connection.timeout", 10000);
                httpClient.getParams().setParameter("http.socket.timeout", 10000);
                HttpResponse      response   = httpClient.execute(request);

                // Any non-200 status, such as 404, is reported as the text "500", which the
                // Handler treats as a failed request.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    // The body is always decoded as gb2312, whatever charset the response
                    // declares.
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requestUserInfo", resContent);
                }
                else
                {
                    data.putString("requestUserInfo", "500");
                }
            }
            catch (MalformedURLException e)
            {
                // This branch leaves the Bundle empty, so the Handler reads null and returns
                // without logging.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Unlike the other Runnables, an IOException here also reports "500", so the
                // failure gets logged by the Handler.
                data.putString("requestUserInfo", "500");
            }

            // Always sent, even on failure, so the Handler always gets a chance to dismiss the
            // loading dialog.
            msg.setData(data);             // 向消息中添加数据
            handlerUserInfo.sendMessage(msg);  // 向Handler发送消息,更新UI
        }
    };

    /**
     * 获取userInfo返回信息
     */
    Handler handlerUserInfo = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle b   = msg.getData();
            String val = b.getString("requestUserInfo");

            // Dismissed before any check, so every outcome, including failures, closes the dialog.
            if (loadingDialog != null)
                loadingDialog.dismiss();

            // 连接服务器错误
            if (val == null || val.length() == 0)
            {
                return;
            }

            // 连接服务器错误
            if (val == null || val.equals("500"))
            {
                // Failures are only logged and the user sees no message, so the coin fields keep
                // their layout defaults.
                LogFile.v("network", "服务请求失败！");
                return;
            }

            try
            {
                JSONObject jsonObj = new JSONObject(val);

                if (!jsonObj.has("isGetUserInfoBySessionToken"))
                {
                    Toast.makeText(CartoonPurchaseActivity.this, "服务器正忙！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // getBoolean throws JSONException when the value is neither a boolean nor
                // "true"/"false", and that lands in the catch below.
                boolean isGetUserInfoBySessionToken = jsonObj.getBoolean("isGetUserInfoBySessionToken");

                if (isGetUserInfoBySessionToken && jsonObj.has("userInfo"))
                {
                    JSONArray  jsonArr = jsonObj.getJSONArray("userInfo");
                    // Only the first user record is read.
                    JSONObject obj     = (JSONObject)jsonArr.opt(0);

                    if (obj.has("evviroCoinCount"))
                    {
                        evviroCoinCount = obj.getInt("evviroCoinCount");
                        // A negative balance skips all coin display and leaves isEnough false.
                        if (evviroCoinCount >= 0)
                        {
                            vzcoinLeftTextView.setText("" + evviroCoinCount);
                            // Relies on handlerCartoon having set vzcoinCartoon first, which holds
                            // because this request is started only from that Handler.
                            if( evviroCoinCount < vzcoinCartoon)
                            {
                                isEnough     = false;
                                vzcoinCartoon= evviroCoinCount;
                                // Coins are worth one tenth of a price unit here. With price 5.0,
                                // a coin cost of 50 and a balance of 30, the spend drops to 30 and
                                // actualPay = 5.0 - 30/10.0 = 2.0.
                                actualPay    = price - vzcoinCartoon/10.0;
                            }
                            else
                            {
                                // The balance covers the whole cost, so vzcoinCartoon keeps the
                                // full coin cost and nothing is left to pay.
                                isEnough     = true;
                                actualPay = 0.0;
                            }

                            // The amount is rounded to two decimals for display only, using the
                            // default locale's decimal separator.
                            String actualPayment = String.format("%.2f", actualPay);
                            vzcoinDeductTextView.setText(vzcoinCartoon + "");
                            actualPaymentTextView.setText(actualPayment);
                        }
                    }
                }
            }
            catch (JSONException ex)
            {
                LogFile.v(ex);
            }
        }
    };

    /**
     * 线程——用户登陆，提交订单信息
     */
    Runnable requestOrderSubmitIsLogin = new Runnable()
    {
        @Override
        public void run()
        {
            String server_url  = GlobalData.getConfig().getServerURL();  // 地址
            // Quantity is fixed at tradeAmount=1 and goodsType is fixed at 3. accountNumber is
            // read from the field that onCreate filled.
            String urlStr      = server_url + "AddOrder?sessionToken=" + userInfo.getSessionToken() + "&contactNumber=" + accountNumber + "&tradeAmount=1" + "&goodsType=3&goodsId=" + id + vzyApp.getLoginTypeStr(); // 地址

            Message msg        = new Message(); //获取一个Message
            Bundle  data       = new Bundle();
            try
            {
                HttpPostEvviro      request       = new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params        = new ArrayList<NameValuePair>();
                UrlEncodedFormEntity entity      = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                DefaultHttpClient  httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter( "http.connection.timeout", 10000);
                httpClient.getParams().setParameter("http.socket.timeout", 10000);
                HttpResponse      response   = httpClient.execute(request);

                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    // The raw body is stored under the key that handlerOrderIsLogin reads, so the
                    // keys must stay in step.
                    data.putString("requestOrderSubmitIsLogin", resContent);
                }
                else
                {
                    data.putString("requestOrderSubmitIsLogin", "500");
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                // No "500" is stored here, so on a network error the Handler receives null and
                // returns silently after closing the dialog.
                e.printStackTrace();
            }

            msg.setData(data);                     // 向消息中添加数据
            // Delivered to a Handler created with the activity, so its work runs on the main
            // thread.
            handlerOrderIsLogin.sendMessage(msg);  // 向Handler发送消息,更新UI
        }
    };

    /**
     * 获取返回的订单信息
     */
    Handler handlerOrderIsLogin = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle b   = msg.getData();
            // The key must match the one used in requestOrderSubmitIsLogin.
            String val = b.getString("requestOrderSubmitIsLogin");

            if (loadingDialog != null)
                loadingDialog.dismiss();

            // 连接服务器错误
            if (val == null || val.length() == 0)
            {
                return;
            }

            // 连接服务器错误
            if (val == null || val.equals("500"))
            {
                LogFile.v("network", "服务请求失败！");
                return;
            }

            try
            {
                JSONObject jsonObj = new JSONObject(val);

                // A response without the flag is ignored silently. The dialog is already gone and
                // the user stays on this screen.
                if (!jsonObj.has("isAddOrder"))
                    return;

                boolean isAddOrder = jsonObj.getBoolean("isAddOrder");
                if (isAddOrder)
                {
                    // Stored in the field before the deal-record thread starts, because that
                    // thread reads orderId when it builds its URL.
                    orderId = jsonObj.getString("orderId");
                    // Any positive balance books a coin deduction first, even a partial one. With
                    // a zero balance, or before user info has arrived, the flow goes straight to
                    // payment.
                    if (evviroCoinCount >0 )
                    {
                       new Thread(requestEvviroCoinDealRecord).start();
                    }
                    else
                    {
                       // The order id is passed on as the "orderId" extra, and this screen is
                       // finished so back does not return to it.
                       Intent i = new Intent(CartoonPurchaseActivity.this, ChoosePayMethodIsLoginActivity.class);
                       Bundle bundle = new Bundle();
                       bundle.putString("orderId", orderId);
                       i.putExtras(bundle);
                       startActivity(i);
                       finish();
                   }
                }
                else
                {
                    Toast.makeText(CartoonPurchaseActivity.this, "订单提交失败！", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException ex)
            {
                LogFile.v(ex);
            }
        }
    };

    /**
     * 线程——调用WebService查询漫画,根据ID返回漫画信息
     */
    Runnable requestCartoon = new Runnable()
    {
        @Override
        public void run()
        {
            String server_url = GlobalData.getConfig().getServerURL(); // 地址
            // The cartoon id is appended as-is, so a null id is sent as "null".
            String urlStr     = server_url + "GetCartoonById?cartoonId=" + id + vzyApp.getLoginTypeStr(); // 地址

            Message msg        = new Message(); //获取一个Message
            Bundle  data       = new Bundle();
            try
            {
                HttpPostEvviro      request       = new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params        = new ArrayList<NameValuePair>();
                UrlEncodedFormEntity entity      = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                DefaultHttpClient  httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter( "http.connection.timeout", 10000);
                httpClient.getParams().setParameter("http.socket.timeout", 10000);
                HttpResponse      response   = httpClient.execute(request);

                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requestCartoon", resContent);
                }
                else
                {
                    // Non-200 replies become the "500" marker, and handlerCartoon only logs it.
                    data.putString("requestCartoon", "500");
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            msg.setData(data);            // 向消息中添加数据
            // This is the first Handler in the chain. The user-info request is started only from
            // it, so the price is known before coins are worked out.
            handlerCartoon.sendMessage(msg);  // 向Handler发送消息,更新UI
        }
    };

    /**
     * 获取客户端返回的信息
     */
    Handler handlerCartoon = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle b   = msg.getData();
            String val = b.getString("requestCartoon");

            // No dialog is shown for this request, so this closes a submit dialog only if one
            // happens to be open.
            if (loadingDialog != null)
                loadingDialog.dismiss();

            // 连接服务器错误
            if (val == null || val.length() == 0)
            {
                return;
            }

            // 连接服务器错误
            if (val == null || val.equals("500"))
            {
                LogFile.v("network", "服务请求失败！");
                return;
            }

            try
            {
                JSONObject jsonObj = new JSONObject(val);

                if (!jsonObj.has("isGetCartoonById"))
                    return;

                boolean isGetCartoonById = jsonObj.getBoolean("isGetCartoonById");
                if (isGetCartoonById)
                {
                    if (jsonObj.has("cartoonInfo"))
                    {
                        JSONArray jsonArr = jsonObj.getJSONArray("cartoonInfo");
                        // Every entry is applied in turn, so when several are returned the last
                        // one's fields win.
                        for(int i = 0; i < jsonArr.length(); i++)
                        {
                            JSONObject obj = (JSONObject)jsonArr.opt(i);
                            if (obj.has("title"))
                            {
                                cartoonNameTextView.setText(obj.getString("title"));
                            }
                            if (obj.has("price"))
                            {
                                // The list price. Setting price to the same value resets any
                                // earlier discount before one is applied again.
                                unitPrice = obj.getDouble("price");
                                price     = unitPrice;
                                // The coin cost is derived from the undiscounted price here and
                                // recomputed below if a discount is present.
                                vzcoinCartoon = MyTools.coins(price);
                                unitPriceTextView.setText(String.format("%.2f", unitPrice) );
                            }
                            if (obj.has("discount"))
                            {
                                // The discount is a multiplier on the list price: 10.00 with
                                // discount 0.8 gives 8.00, which is shown as both unit price and
                                // amount due.
                                Double discount = obj.getDouble("discount");
                                // If an entry has a discount but no price, it multiplies the
                                // unitPrice left from an earlier entry, or 0.0.
                                price           = unitPrice * discount;
                                unitPriceTextView.setText(String.format("%.2f", price) );
                                actualPaymentTextView.setText(String.format("%.2f", price) );

                                vzcoinCartoon = MyTools.coins(price);
                            }
                            // The quantity is always one, which matches tradeAmount=1 in both
                            // order URLs.
                            orderQuantityTextView.setText("1");
                         }
                    }
                    // Coin data exists only for logged-in users, so guests never run the user-info
                    // request and keep isEnough false.
                    if (!userInfo.getSessionToken().equals(""))
                    {
                        new Thread(requestUserInfo).start();
                    }
                }
                else
                {
                     Toast.makeText(CartoonPurchaseActivity.this, "未获取到漫画信息！", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException ex)
            {
                LogFile.v(ex);
            }
        }
    };

    /**
     * 线程——调用WebService提交微豆交易记录
     */
    Runnable requestEvviroCoinDealRecord = new Runnable()
    {
        @Override
        public void run()
        {
            String server_url = GlobalData.getConfig().getServerURL();
            // The coin spend sent here is vzcoinCartoon as last set by handlerUserInfo, so it is
            // already capped at the user's balance.
            String urlStr     = server_url + "AddEvviroCoinDealRecord?orderId=" + orderId
                                           + "&sessionToken="  + userInfo.getSessionToken()
                                           + "&evviroCoinCount="+ vzcoinCartoon + vzyApp.getLoginTypeStr();

            Message msg        = new Message();
            Bundle  data       = new Bundle();
            try
            {
                HttpPostEvviro      request       = new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params        = new ArrayList<NameValuePair>();
                UrlEncodedFormEntity entity      = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                DefaultHttpClient  httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter( "http.connection.timeout", 10000);
                httpClient.getParams().setParameter("http.socket.timeout", 10000);
                HttpResponse      response   = httpClient.execute(request);

                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requestEvviroCoinDealRecord", resContent);
                }
                else
                {
                    data.putString("requestEvviroCoinDealRecord", "500");
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            msg.setData(data);                 // 向消息中添加数据
            // The raw body goes to handlerVZcoin under the "requestEvviroCoinDealRecord" key.
            handlerVZcoin.sendMessage(msg);  // 向Handler发送消息,更新UI
        }
    };

    Handler handlerVZcoin = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle b   = msg.getData();
            String val = b.getString("requestEvviroCoinDealRecord");

            if (loadingDialog != null)
                loadingDialog.dismiss();

            // 连接服务器错误
            if (val == null || val.length() == 0)
            {
                return;
            }

            // 连接服务器错误
            if (val == null || val.equals("500"))
            {
                LogFile.v("network", "服务请求失败！");
                return;
            }

            try
            {
                JSONObject jsonObj = new JSONObject(val);

                if (!jsonObj.has("isAddEvviroCoinDealRecord"))
                    return;

                // This runs only after a successful logged-in order, so orderId is already set.
                boolean isAddEvviroCoinDealRecord = jsonObj.getBoolean("isAddEvviroCoinDealRecord");
                if (isAddEvviroCoinDealRecord)
                {
                    // 微豆足够直接显示微豆消费成功
                    if (isEnough)
                    {
                        // Coins covered the full price, so no payment screen follows and the
                        // activity simply closes.
                        Toast.makeText(CartoonPurchaseActivity.this, "微豆抵扣成功！", Toast.LENGTH_SHORT).show();

                        finish();
                    }
                    else
                    {
                       // 微豆不足够跳转页面
                       Intent       i      = new Intent(CartoonPurchaseActivity.this, ChoosePayMethodIsLoginActivity.class);
                       // Only the order id is passed on. The remaining amount is not sent, so the
                       // next screen must look it up from the order.
                       Bundle bundle = new Bundle();
                       bundle.putString("orderId", orderId );
                       i.putExtras(bundle);
                       startActivity(i);
                       finish();
                    }
                }
                else
                {
                    Toast.makeText(CartoonPurchaseActivity.this, "微豆抵扣失败！", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException ex)
            {
                LogFile.v(ex);
            }
        }
    };

    /**
     * 线程——用户未登陆，提交订单信息
     */
    Runnable requestOrderSubmit = new Runnable()
    {
        @Override
        public void run()
        {
            String server_url       = GlobalData.getConfig().getServerURL();  // 地址
            // The device id replaces the session token to identify a guest buyer.
            TelephonyManager tm     = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
            String           DeviceID= tm.getDeviceId();
            // deviceType is fixed at 1 and tradeAmount at 1. The device id is concatenated as
            // returned, so a null id is sent as "null".
            String           urlStr = server_url + "AddOrderByDeviceId?deviceId=" + DeviceID + "&deviceType=1&tradeAmount=1"
                                     + "&goodsType=3&goodsId=" + id + vzyApp.getLoginTypeStr(); // 地址

            Message msg        = new Message(); //获取一个Message
            Bundle  data       = new Bundle();
            try
            {
                HttpPostEvviro      request       = new HttpPostEvviro(urlStr, getApplicationContext());
                List<NameValuePair> params        = new ArrayList<NameValuePair>();
                UrlEncodedFormEntity entity      = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                DefaultHttpClient  httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter( "http.connection.timeout", 10000);
                httpClient.getParams().setParameter("http.socket.timeout", 10000);
                HttpResponse      response   = httpClient.execute(request);

                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    String resContent = EntityUtils.toString(response.getEntity(), "gb2312");
                    data.putString("requestOrderSubmit", resContent);
                }
                else
                {
                    data.putString("requestOrderSubmit", "500");
                }
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                // As in the other order request, a network error stores nothing, so the Handler
                // gets null and returns without a message.
                e.printStackTrace();
            }

            msg.setData(data);                 // 向消息中添加数据
            handlerOrderSubmit.sendMessage(msg);  // 向Handler发送消息,更新UI
        }
    };

    /**
     * 线程——客户端返回的订单信息
     */
    Handler handlerOrderSubmit = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle b   = msg.getData();
            String val = b.getString("requestOrderSubmit");

            if (loadingDialog != null)
                loadingDialog.dismiss();

            // 连接服务器错误
            if (val == null || val.length() == 0)
            {
                return;
            }

            // 连接服务器错误
            if (val == null || val.equals("500"))
            {
                LogFile.v("network", "服务请求失败！");
                return;
            }

            try
            {
                JSONObject jsonObj = new JSONObject(val);

                // The guest endpoint answers with its own flag name, different from the logged-in
                // one.
                if (!jsonObj.has("isAddOrderByDeviceId"))
                    return;

                boolean isAddOrderByDeviceId = jsonObj.getBoolean("isAddOrderByDeviceId");
                if (isAddOrderByDeviceId)
                {
                    // Guests never reach the coin deduction step, so the order goes straight to
                    // the guest payment screen.
                    orderId = jsonObj.getString("orderId");

                    // 跳转页面
                    Intent       intent   = new Intent(CartoonPurchaseActivity.this, ChoosePayMethodActivity.class);
                    // The order id is passed on as the "orderId" extra, and this screen finishes
                    // once the payment screen is started.
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    finish();
                }
                else
                {
                    Toast.makeText(CartoonPurchaseActivity.this, "提交订单失败！", Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException ex)
            {
                LogFile.v(ex);
            }
        }
    };
}
