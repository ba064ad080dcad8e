/*
 * Each time the broadcast arrives, creates a WeChat SDK API object for the receiving context and
 * registers the app id string with it, so WeChat can reach this app.
 */
package cn.Evviro.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver { 
     
    @Override 
     public void onReceive(Context context, Intent intent) { 
          
         // 将该app注册到微信
  	     IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID"); 
         api.registerApp("YOUR_WX_APP_ID");	        
    } 
   
}
