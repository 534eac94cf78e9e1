/*
 * Downloads the app package to external storage, shows its progress in a status-bar notification,
 * and opens it with an ACTION_VIEW intent only when its package name and signatures match the
 * installed app. startDownload runs a DownloadTask whose onPreExecute builds the notification
 * through the handler, while a Timer pushes the shared progress field to notification id 0 each
 * second. The background loop writes the stream to a fixed file path and publishes percentages.
 * Reaching 100 cancels the timer and notification and calls openFile; any other final result goes
 * to stopDownload, which also deletes the file. The static instance, handler and task are shared
 * by all callers.
 */
package com.gc.daijia.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.gc.daijia.EmptyActivity;
import com.gc.daijia.R;
import com.gc.gclibrary.MyUrlClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:在线更新
 */
@SuppressLint("DefaultLocale")
public class UpdateUtil 
{
	/**
	 * True from the start of the background read until stopDownload or openFile clears it.
	 */
	public static boolean DOWNLOADING = false;
	/**
	 * Created by the first getInstance call and replaced by startDownload with the object that is
	 * downloading.
	 */
	private static UpdateUtil instance = null;
	public Context context = null;
	public int versionCode = 0;
	public String versionName = "";
	// 通知管理器
	private NotificationManager nManager;
	// 状态栏通知
	private Notification notification;
	// 通知栏面板
	private RemoteViews contentView;
	private Timer notifyTimer;
	private static Handler handler;
	private String currentTempFilePath = "";
	private boolean isForceUpdate = false;
	private File myFile;
	// 异步任务下载文件
	private static DownloadTask myTask;
	private OutputStream os;
	private boolean finished;
	private boolean paused;
	/**
	 * Percentage from 0 to 100, written by the background thread and read by the timer thread to
	 * draw the notification.
	 */
	private int progress;
	private int current;
	/**
	 * Content length reported by the server, or -1 when it is unknown.
	 */
	private int count;
	
	private SharedPreferencesUtil preferences;

	public UpdateUtil(Context context)
	{
		this.context = context;
		preferences = new SharedPreferencesUtil(context);
		notifyTimer = new Timer();
		initHandler();
		// 实例化状态栏管理器
		nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static UpdateUtil getInstance(Context context)
	{
		// The context from the first call is kept; contexts passed later are ignored while the
		// instance exists.
		if (instance == null)
		{
			instance = new UpdateUtil(context);
		}
		return instance;
	}

	/**
	 * 
	 * @Description:初始化handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler()
	{
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				// Builds the notification once per instance; later downloads reuse the same panel.
				if (contentView == null)
				{
					// 初始化通知
					notification = new Notification(R.drawable.ic_launcher, "正在更新", System.currentTimeMillis());
					// 初始化面板
					contentView = new RemoteViews(context.getPackageName(), R.layout.progress_update);
					contentView.setProgressBar(R.id.pb, 100, 0, false);
					notification.icon = R.drawable.ic_launcher;
					notification.tickerText = "正在更新";
					notification.contentView = contentView;
					// 点击通知打开 EmptyActivity，可取消下载
					notification.contentIntent = PendingIntent.getActivity(context, 0,
							new Intent(context, EmptyActivity.class), PendingIntent.FLAG_IMMUTABLE);
					// Id 0 is the same id the timer updates and cancelAll removes.
					nManager.notify(0, notification);
				}
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * 
	 * @Description:开始下载
	 */
	public void startDownload()
	{
		// 正在下载的就是 getInstance 交出的那个，EmptyActivity 停的是同一个下载
		instance = this;
		// 再次下载：上次的定时器已取消，换一个新的，完成标志复位
		notifyTimer.cancel();
		// A cancelled Timer rejects new schedule calls, so a fresh one is needed.
		notifyTimer = new Timer();
		finished = false;
		//启动后台下载任务(下载文件)
		myTask = new DownloadTask();
		// execute runs onPreExecute on this thread before returning, so contentView exists before
		// the timer's first run at delay 0.
		myTask.execute(MyUrlClient.getInstance().downloadUrl());
		// 开始定时器，每秒更新进度
		notifyTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				contentView.setProgressBar(R.id.pb, 100, progress, false);
				contentView.setTextViewText(R.id.txt_progress, "已下载：" + progress + "%");
				notification.contentView = contentView;
				nManager.notify(0, notification);
			}
		}, 0, 1000);
	}

	/**
	 * 
	 * @Description:停止下载
	 */
	public void stopDownload()
	{
		//设置下载完成标志
		DOWNLOADING = false;
		//设置下载完成
		finished = true;
		// 停止定时器
		notifyTimer.cancel();
		// 停止异步任务
		if(myTask != null)
			myTask.cancel(true);
		// 取消通知
		nManager.cancelAll();
		// 删除文件
		delFile();
	}

	/**
	 * 
	 * @Description:用于打开文件
	 */
	private void openFile(String filePath)
	{
		DOWNLOADING = false;
		preferences.saveValueByKey("newVersion", false);
		File f = new File(filePath);
		// A file failing the signature check is deleted and not opened, but the flags above are
		// still cleared.
		if (!isSignedLikeThisApp(f.getAbsolutePath()))
		{
			f.delete();
			f = null;
		}
		if (f != null)
		{
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			String type = getMIMEType(f);
			intent.setDataAndType(Uri.fromFile(f), type);
			context.startActivity(intent);
		}
		if (isForceUpdate)
		{
			System.exit(0);//完全退出
		}
	}

	private boolean isSignedLikeThisApp(String apkPath)
	{
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// A missing archive, no signatures or a different package name returns false, as does
			// any exception below.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !context.getPackageName().equals(archive.packageName))
			{
				return false;
			}
			// Sets make the comparison ignore order and duplicates; the archive must carry exactly
			// the installed app's signature set.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 
	 * @Description:用于删除文件
	 */
	public void delFile()
	{
		myFile = new File(this.currentTempFilePath);
		if (myFile.exists())
		{
			myFile.delete();
		}
	}

	/**
	 * 
	 * @Description:获取文件类型
	 */
	private String getMIMEType(File f)
	{
		String type = "";
		String fName = f.getName();
		// 获取后缀名前的分隔符"."在fName中的位置。
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		// 在MIME和文件类型的匹配表中找到对应的MIME类型。
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav"))
		{
			type = "audio";
		}
		else if (end.equals("3gp") || end.equals("mp4"))
		{
			type = "video";
		}
		else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp"))
		{
			type = "image";
		}
		else if (end.equals("apk"))
		{
			type = "application/vnd.android.package-archive";
		}
		else
		{
			type = "*";
		}
		if (!end.equals("apk"))
		{
			type += "/*";
		}
		return type;
	}

	private class DownloadTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			// Called directly rather than posted, so the notification is built synchronously on
			// the thread that ran execute.
			handler.handleMessage(new Message());
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{
			DOWNLOADING = true;
			// Reset before each download so the timer starts again from 0%.
			current = 0;
			progress = 0;
			try
			{
				URL url = new URL(params[0]);
				// 打开连接获取下载数据
				URLConnection conn = url.openConnection();
				// 设置总进度条总长度
				count = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File apkDir = new File(Environment.getExternalStorageDirectory() + "/DaijiaMarket");
				if (!apkDir.exists())
				{
					apkDir.mkdirs();
				}
				// A fixed name, so each download overwrites the previous file and delFile finds it
				// through this field.
				currentTempFilePath = (apkDir.getAbsolutePath() + "/" + "Daijia_Client" + ".apk");
				// 将下载的文件存放到指定的文件夹
				os = new FileOutputStream(currentTempFilePath);
				// 每次读取的字节
				byte[] buff = new byte[1024];
				// Both loops end at the end of the stream, whether or not progress reached 100.
				read: while (!finished)
				{
					while (!paused)
					{
						int len = is.read(buff);
						if (len <= 0)
						{
							// 该循环推出条件
							break read;
						}
						else
						{
							current += len;
							// 将读取到的文件写入文件夹
							os.write(buff, 0, len);
						}
						// 更新下载进度（服务器给了长度时）
						if (count > 0)
						{
							// The long cast keeps current*100 from overflowing int past about 21
							// MB; for example, 30,000,000 of 60,000,000 bytes gives 3,000,000,000
							// / 60,000,000 = 50.
							progress = (int) ((long) current * 100 / count);
							publishProgress(progress);
						}
					}
				}
				is.close();
				os.close();
				// 服务器没给长度：读完即算下完
				if (count < 0 && current > 0)
				{
					progress = 100;
					publishProgress(progress);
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
			// Returns the last percentage as text; onPostExecute treats anything but "100" as
			// failure, including an IOException after partial reading.
			return progress + "";
		}

		protected void onProgressUpdate(Integer... progress)
		{
			// Runs on the main thread; the value 100, from the loop or the unknown-length branch,
			// is what starts installation.
			if (progress[0].intValue() == 100)
			{
				finished = true;
				notifyTimer.cancel();
				nManager.cancelAll();
				openFile(currentTempFilePath);
			}
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String result)
		{
			// 没下完（网络出错、流提前结束）：停掉定时器和通知，删掉半截文件
			if (!"100".equals(result))
			{
				stopDownload();
			}
			super.onPostExecute(result);
		}
	}
}
