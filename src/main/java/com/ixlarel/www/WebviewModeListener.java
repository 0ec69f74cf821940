/*
 * Ties the SDK core lifecycle to a native root view. Once the core finishes initialising, it
 * creates a web view for a bundled local HTML page and attaches it to the root while it is still
 * hidden. The view is shown when the state callback reports type 1. A global layout listener
 * passes each layout of the root to that web view once it exists, and the back key walks the page
 * history before falling through to the activity.
 */
package com.ixlarel.www;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * Native和WebApp交互
 */
class WebviewModeListener implements ICore.ICoreStatusListener {

	LinearLayout btns =null;
	Activity	activity	= null;	
	ViewGroup mRootView = null;
	IWebview 	webview = null;
	ProgressDialog pd = null;
	
	/**
	 * Paints the root white and installs the layout listener right away; the listener does nothing
	 * until onCoreInitEnd assigns webview.
	 */
	public WebviewModeListener(Activity activity, ViewGroup mRootView) {
		this.activity=activity;
		this.mRootView =mRootView;
		btns = new LinearLayout(activity);
		mRootView.setBackgroundColor(Color.WHITE);

		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(
        new ViewTreeObserver.OnGlobalLayoutListener() {
           @Override
           public void onGlobalLayout() {
        	   if (webview != null) {
        		   webview.onRootViewGlobalLayout(mRootView);
        	   }
           }
        });
	}
	@Override
	public void onCoreReady(ICore pCore) {
	}
	@Override
	public void onCoreInitEnd(ICore pCore) {		
		//初始化结束后打开本地的html5页面
		String appid = "TestAppid";
		String url = "file:///android_asset/apps/com.ixlarel.www/www/dxs-shuju.html";
		webview = SDK.createWebview(activity, url, appid, new IWebviewStateListener() {			
			@Override
		   public Object onCallBack(int pType, Object pArgs) {
				switch(pType){
				   case -1:
					   // keep the view hidden until the page has loaded
					   ((IWebview)pArgs).obtainFrameView().obtainMainView().setVisibility(View.INVISIBLE);
					   SDK.attach(mRootView, (IWebview)pArgs);
					   break;
				  case 1:
					  // Uses the webview field rather than pArgs, so this relies on createWebview
					  // having returned and assigned the field.
					  webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
					  break;
				  default:
					  break;
			   }
			   return null;
		   }
		});
		final WebView  webviewInstance = webview.obtainWebview();
		webviewInstance.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean state = false;
				// Consumes only a back key-down when there is history. Otherwise it returns false
				// so the activity handles back, and key-up events are never consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webviewInstance.canGoBack()) {//表示按返回键
					webviewInstance.goBack(); //后退
					state = true;
				}
				return state;
			}
		});
	}
	@Override
	public boolean onCoreStop() {
		return false;
	}
	
}
