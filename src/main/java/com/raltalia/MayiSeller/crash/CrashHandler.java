/*
 * Takes over uncaught exceptions for the whole process, keeping the previous default handler for
 * the case it declines. For an exception with a message, it shows a toast on its own thread and
 * collects package and Build fields into props. It then writes them with the stack trace to a
 * timestamped ".cr" file in private storage, waits, and kills the process. init must be called
 * with a Context first; it also uploads reports left from earlier runs through LogSender, and
 * UploadDeleteCallback deletes each file once its upload succeeds.
 */
package com.raltalia.MayiSeller.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import com.raltalia.MayiSeller.Util.AppUtil;
import com.raltalia.MayiSeller.request.LogSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
 * 
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{

	/**
	 * 单利模式
	 */
	private static CrashHandler instance = null;

	/**
	 * 系统默认的UncaughtException处理类
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * 程序的Context对象
	 */
	Context context;

	/**
	 * 保证只有一个CrashHandler实例
	 */
	private CrashHandler()
	{
	}

	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	public static CrashHandler getInstance()
	{
		if (instance == null)
		{
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(final Context context)
	{
		// Stored context is later read by handleException, saveCrashLog and ToastThread, so init
		// must run before any crash occurs.
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器
		Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
		// Runs on every init, picking up reports saved by crashes in earlier runs of the process.
		uploadPendingReports(context);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(final Thread thread, final Throwable ex)
	{
		ex.printStackTrace();
		// Only an exception with a null message is passed to the previous handler; a null
		// exception, a handled one, or a declined one with no previous handler all take the kill
		// path below.
		if (!handleException(ex) && defaultHandler != null)
		{
			// 如果用户没有处理则让系统默认的异常处理器来处理
			defaultHandler.uncaughtException(thread, ex);
		}
		else
		{
			// Sleep一会后结束程序
			try
			{
				// The three-second pause leaves the toast thread time to show its message before
				// the process is killed.
				Thread.sleep(3000);
			}
			catch (InterruptedException e)
			{
				Log.e("CrashHandler", "Error : ", e);
			}
			AppUtil.logInfo("关闭程序", "");
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return 异常信息为null时返回false,否则返回true.
	 */
	private boolean handleException(final Throwable ex)
	{
		// A null exception is treated as handled, so it leads to the sleep-and-kill path without
		// any report.
		if (ex == null)
		{
			Log.w("CrashHandler", "handleException --- ex==null");
			return true;
		}
		final String msg = ex.getLocalizedMessage();
		// No toast or report file is produced for an exception without a message.
		if (msg == null)
		{
			return false;
		}
		// 使用Toast来显示异常信息
		new ToastThread(this, msg).start();

		// 收集设备参数信息
		collectDeviceInfo(context);

		// 保存日志文件
		saveCrashLog(ex);
		return true;
	}

	/**
	 * 用来存储设备信息和异常信息
	 */
	private Properties props = new Properties();
	/**
	 * @param e
	 * @return 保存的文件名,失败时为null
	 */
	private String saveCrashLog(final Throwable e)
	{
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// Walks the cause chain, adding each cause's own trace to the same writer.
		Throwable cause = e.getCause();
		while (cause != null)
		{
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		final String exceptionString = sw.toString();
		pw.close();
		props.put("EXEPTION", exceptionString);
		// The same text is stored under two keys, both written to the report file.
		props.put("STACK_TRACE", exceptionString);
		String androidReport =
				null;
		AppUtil.logInfo("异常信息", exceptionString);
		String fileName = null;
		try
		{
			final Time now = new Time("GMT+8");
			now.setToNow();
			// Digits are packed into decimal fields, so 9:05:03 gives time 90503 and the name
			// "crash-<day>-90503.cr"; Time counts months from zero.
			final int day = now.year * 10000 + now.month * 100 + now.monthDay;
			final int time = now.hour * 10000 + now.minute * 100 + now.second;
			fileName = "crash-" + day + "-" + time + ".cr";
			final FileOutputStream trace =
					context.openFileOutput(fileName, Context.MODE_PRIVATE);
			props.store(trace, "");
			trace.flush();
			trace.close();
			androidReport = fileName;
			AppUtil.logInfo("错误信息文件", fileName);
		}
		catch (final Exception ioe)
		{
			Log.e("CrashHandler", "an error occured while writing report file...", ioe);
		}
		// Holds the file name only when writing succeeded, otherwise null.
		return androidReport;
	}

	/**
	 * 按文件名顺序上传已保存的错误报告
	 * 
	 * @param context
	 */
	private void uploadPendingReports(final Context context)
	{
		final String[] reportFiles = findCrashFiles(context);
		if (reportFiles != null && reportFiles.length > 0)
		{
			// The TreeSet sorts names as strings and drops duplicates, fixing the upload order.
			final TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(reportFiles));
			for (final String fileName : sortedFiles)
			{
				uploadReport(new File(context.getFilesDir(), fileName),
						fileName);
			}
		}
	}

	private String[] findCrashFiles(final Context context)
	{
		final FilenameFilter filter = new CrashFileFilter(this);
		// File.list returns null when the directory cannot be read, which uploadPendingReports
		// checks.
		return context.getFilesDir().list(filter);
	}

	private void uploadReport(final File file, final String fileName)
	{
		final StringBuffer res = new StringBuffer();
		String data = "";
		try
		{
			InputStream is;
			is = new FileInputStream(file);
			final BufferedReader reader =
					new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String str = null;
			while ((str = reader.readLine()) != null)
			{
				res.append(str + "\n");
			}
			data = res.toString();
			is.close();
		}
		catch (final FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		// Sent even when reading failed and data is still empty; the file is deleted only if
		// LogSender reports success.
		new LogSender(context).saveLog(data, "andorid_error",
				new UploadDeleteCallback(this, file));
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(final Context ctx)
	{
		try
		{
			final PackageManager pm = ctx.getPackageManager();
			final PackageInfo pi =
					pm.getPackageInfo(ctx.getPackageName(),
							PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				props.put("versionName",
						pi.versionName == null ? "not set" : pi.versionName);
				props.put("versionCode", "" + pi.versionCode);
			}
		}
		catch (final PackageManager.NameNotFoundException e)
		{
			Log.e("CrashHandler", "Error while collect package info", e);
		}
		// Reads every declared Build field, including private ones through setAccessible.
		final Field[] fields = Build.class.getDeclaredFields();
		for (final Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				// field.get(null) reads static values; a failure on one field is logged and the
				// loop continues with the rest.
				props.put(field.getName(), "" + field.get(null));
			}
			catch (final Exception e)
			{
				Log.e("CrashHandler", "Error while collect crash info", e);
			}
		}
	}

}
