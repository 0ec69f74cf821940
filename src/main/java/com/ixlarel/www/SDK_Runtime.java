/*
 * Serves as the app's launch activity on top of the runtime's entry class and adds one behaviour
 * to key handling. Pressing the menu key registers an activity-result listener on the current app,
 * then starts the camera with its output set to a fixed file path and request code 110.
 */
package com.ixlarel.www;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

/**
 * 应用主入口
 */
public class SDK_Runtime extends PandoraEntry {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base class handles the key first, and its return value is passed back unchanged, so
		// the capture adds to normal key handling rather than replacing it.
		boolean b = super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_MENU){
			// 获取当前应用
			IApp app = SDK.obtainCurrentApp();
			
			// 注册系统事件监听器
			ISysEventListener sysEventListener = new ISysEventListener() {
				@Override
				public boolean onExecute(SysEventType pEventType, Object pArgs) {
					// 此处处理onActivityResult事件回调
					Object[]  _args = (Object[]) pArgs;
					// For onActivityResult the arguments arrive as an Object array whose first two
					// items are the request and result codes.
					int _requestCode = (Integer) _args[0];
					int _resultCode = (Integer) _args[1];
					if (SysEventType.onActivityResult == pEventType) {
						
					}
					return false;
				}
			};
			// A new listener is registered on every menu press.
			app.registerSysEventListener(sysEventListener, ISysEventListener.SysEventType.onActivityResult);
			
			Intent _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File destFile = new File("/sdcard/t/1.png");
			Uri _uri = Uri.fromFile(destFile);
			_intent.putExtra(MediaStore.EXTRA_OUTPUT, _uri);
			
			// 此处指定当前应用对象返回结果
			startActivityForResult(_intent, 110);
			
		}

		return b;
	}
}
