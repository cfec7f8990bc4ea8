/*
 * Looks for an update package on local storage and decides whether it is a newer build of the
 * running app. getOwnPackInfo reads the installed app's label, version and package name.
 * getPackageInfo parses an archive and records its package name and version in fields, and
 * LocalUpdatetheApp compares the two by package name and version code. getFileDir and
 * getAppFilePath scan a directory for archives and pick the first whose label matches a given
 * name.
 */
package com.obnenia.app.update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 应用更新
 */
public class UpdateApp {
	public boolean isLocalUpdateApp;//本地更新
	public boolean isNetUpdateApp;//网络更新
	
	private String ownName;//本应用名称
	private String ownpackageNames;//本应用包名
	public String filename;//应用名称
	public String version;//应用版本名
	public int versionCode;//应用版本号
	public int ownVersionCode;//本应用版本号
	public String ownVersionName;//本应用版本名字
	private String packageName;//应用包名
	private Context context;
	private String filePath = "/mnt/sdcard";
	public String archiveFilePath="/mnt/udisk/aa.apk";//安装包存放路径
	public static String m_StrDownAddr = null; //下载路径
	public String m_strVersion = "V1.1.8"; //版本名
	public UpdateApp(Context con)
	{
		isLocalUpdateApp = false;
		isNetUpdateApp = false;
		context = con;
	}

    /**
     * 获取本应用信息
     */
	public void getOwnPackInfo() {
		try {

			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			ownName = context.getPackageManager().getApplicationLabel(
					info.applicationInfo)
					.toString();

			ownVersionName = info.versionName;
			ownVersionCode = info.versionCode;
			ownpackageNames = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

    /**
     * 读取安装包信息，返回其应用名称
     * @param filePath
     * @return 应用名称，无法解析时为null
     */
	public String getPackageInfo(String filePath) {
		// The fields below are written only when the archive parses, so after a failed parse they
		// keep the values from an earlier call.
		PackageManager pm = context.getPackageManager();
		String appName = null;

		PackageInfo info = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appName = pm.getApplicationLabel(appInfo).toString();
			packageName = appInfo.packageName;
			version = info.versionName;
			versionCode = info.versionCode;
		}
		return appName;
	}
	/**
	 * 获取目录文件列表
	 */
	public ArrayList<String> getFileDir(String filePath) {
		try {
			ArrayList<String> list = new ArrayList<String>();
			File f = new File(filePath);
			File[] files = f.listFiles();
			if (files != null) {
				int count = files.length;
				File file;
				for (int i = 0; i < count; i++) {
					file = files[i];
					// Matches ".apk" anywhere in the name, not only as a suffix, so "a.apk.bak" is
					// also listed.
					if (file.getName().contains(".apk"))
						list.add(file.getPath());
				}
				return list;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns null when the directory cannot be listed, and an empty list when it holds no
		// matches.
		return null;
	}
	
	//获取目录中与指定应用名相同的安装包路径
	private String getAppFilePath(String filepath,String name){
		ArrayList<String> paths = getFileDir(filepath);
		String strAppName = null;
		String strPath = null;
		if (paths != null && paths.size() > 0) {
			for (int i = 0; i < paths.size(); i++) {
				strPath = paths.get(i);
				strAppName = getPackageInfo(strPath);
				// Unreadable archives yield null and never match; the first match in listing order
				// is returned.
				if(name.equals(strAppName)){
					return strPath;
				}
			}
	}
	return null;
	}
	
	public boolean LocalUpdatetheApp(){
		getOwnPackInfo();
		String strAppName =  getPackageInfo(archiveFilePath);
		boolean isUpdate =false;
		
		if(strAppName!=null){
			// A non-null label means the call above parsed the archive, so packageName belongs to
			// this archive and not to an earlier one.
			if(packageName.equals(ownpackageNames)){//考虑到插入多个不是同包名时
				// Compares version codes, not version names. For example, archive code 12 against
				// installed 11 counts as newer.
				if(versionCode > ownVersionCode){
					File apkfile = new File(archiveFilePath); 
					if(!apkfile.exists())
						isLocalUpdateApp = false;
					else{
						isLocalUpdateApp = true;
						isUpdate =true;
					}
				}
			}
		}
		else{
			isLocalUpdateApp = false;
		}
		// Returns true only for the same package with a higher version code and an existing file.
		// When the packages differ or the code is not higher, isLocalUpdateApp keeps its previous
		// value.
		return isUpdate;
	}
}
