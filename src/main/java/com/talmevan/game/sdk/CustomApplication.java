/*
 * Runs at application start: prepares a native-library folder, starts the native bootstrap and a
 * device-ID library, and pre-initialises the analytics SDK from a packaged JSON asset. The jniLibs
 * folder under the app's files directory is created if absent. It is wiped and recreated when a
 * soHotfix.tmp marker sits inside it. The native bootstrap then runs before super.onCreate. A
 * failure in any step is printed, and startup continues.
 */
package com.talmevan.game.sdk;

import android.app.Application;
import android.content.res.AssetManager;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.github.noodle1983.Boostrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.json.JSONTokener;

/*初始化第三方SDK的地方*/
public class CustomApplication extends Application{
	public static boolean IsReyunActive = false;

	/**
	 * Deletes a single file, or a directory tree depth first so that each directory is empty when
	 * it is removed. A path that is neither a file nor a directory is left alone.
	 */
	public static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
 
        if(file.isDirectory()){
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
 
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }
	@Override
	public void onCreate() {

        // 存在热更标记文件时删除jniLibs文件夹并重建
		File filesDir = getApplicationContext().getFilesDir();
        String path = filesDir.getAbsolutePath();
        File jniDir = new File(path, "jniLibs");
        if (!jniDir.exists()) {
            jniDir.mkdir();
        }else{
            if (jniDir.isDirectory()) {
                File flagHotFix = new File(jniDir.getAbsolutePath(), "soHotfix.tmp");
                if (flagHotFix.exists())
                {
                    // Wiping the folder also removes the marker inside it, so the reset happens
                    // once per marker.
                    delete(jniDir);
                    jniDir.mkdir();
                    Log.i("CustomApplication", "remkdir jniLibs");
                }
            }
        }

		try {
			// Runs before super.onCreate and is given the files directory path, the parent of
			// jniLibs.
			Boostrap.InitNativeLibBeforeUnityPlay(getApplicationContext().getFilesDir().getPath());
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onCreate();
		try {
			JLibrary.InitEntry(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreInitAnalysisSDK();
	}
	/**
	 * Reads an asset as text, joining lines without their line breaks. On any error it returns
	 * whatever was read so far, possibly an empty string.
	 */
	public String getJson(String fileName){
		StringBuilder stb = new StringBuilder();
		AssetManager am = this.getAssets();
		try (BufferedReader bf = new BufferedReader(new InputStreamReader(
					am.open(fileName)))) {
			String line;
			while ((line = bf.readLine()) != null) {
				stb.append(line);
			}
		} catch (Exception e) {
			Log.i("htsy", "getJson error: ");
			e.printStackTrace();
		}
		return stb.toString();
	}
	public void PreInitAnalysisSDK() {
		try {
			String jsonStr = getJson("Config/Setting/PackageInfo.json");
			Log.i("htsy", "PreInitAnalysisSDK: jsonStr: " + jsonStr);
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			// A missing umKey or umChannel, a root that is not an object, or an unparsable string
			// throws here or just below. The exception is caught, and the analytics SDK is left
			// uninitialised.
			JSONObject object = (JSONObject) jsonParser.nextValue();
			String appKey = object.getString("umKey");
			String channel = object.getString("umChannel");
			// An empty key also skips pre-init. Otherwise page collection is set to automatic and
			// debug logging is turned on.
			if (appKey != null && !appKey.equals("")) {
				Log.i("htsy", "PreInitUmeng: appKey: " + appKey + "  channel: " + channel);
				UMConfigure.preInit(this, appKey, channel);
				//自动采集页面
				MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
				//打开调试日志
				UMConfigure.setLogEnabled(true);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

}
