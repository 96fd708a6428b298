/*
 * Shows the crash message in a long, centred toast from its own thread; Looper.prepare and loop
 * give this thread the message queue a Toast needs.
 */
package com.raltalia.MayiSeller.crash;

import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

class ToastThread extends Thread
{
	final CrashHandler crashHandler;
	private final String message;

	ToastThread(final CrashHandler crashHandler, final String msg)
	{
		this.crashHandler = crashHandler;
		message = msg;
	}

	@Override
	public void run()
	{
		Looper.prepare();
		final Toast toast =
				Toast.makeText(crashHandler.context, "程序出错，即将退出:\r\n" + message,
						Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Looper.loop();
	}
}
