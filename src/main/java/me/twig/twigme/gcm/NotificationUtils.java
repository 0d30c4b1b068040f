/*
 * Builds and posts system notifications from push messages, and holds two static helpers: one
 * checks whether the app is in the foreground and one parses timestamps. A caller builds it with a
 * Context and calls showNotificationMessage. That method skips empty messages, wraps the Intent in
 * a PendingIntent and sets a bundled raw sound. It then chooses between a big-picture
 * notification, when the image URL downloads and decodes to a Bitmap, and an inbox-style one
 * otherwise. The two styles post under different fixed ids, so one of each can show at once, and a
 * new one of the same style replaces the older one.
 */
package me.twig.twigme.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.twig.twigme.R;
import me.twig.twigme.logger.Log;

public class NotificationUtils
{
	private static String TAG = NotificationUtils.class.getSimpleName();
	private Context mContext;

	public NotificationUtils()
	{
	}

	/**
	 * Only this constructor sets mContext; the no-argument one leaves it null, so calling
	 * showNotificationMessage on such an instance fails when it first uses the context.
	 */
	public NotificationUtils(Context mContext)
	{
		this.mContext = mContext;
	}

	public void showNotificationMessage(String title, String message, Date timeStamp, Intent intent)
	{
		showNotificationMessage(title, message, timeStamp, intent, null);
	}

	/**
	 * Downloads the image synchronously through getBitmapFromURL before posting, so the call
	 * blocks for the length of that network request.
	 */
	public void showNotificationMessage(final String title, final String message, final Date timeStamp, Intent intent, String imageUrl)
	{
		// A null or empty message posts nothing and leaves the intent untouched.
		if (TextUtils.isEmpty(message))
			return;

		// CLEAR_TOP with SINGLE_TOP makes tapping the notification reuse an existing instance of
		// the target activity, delivering the intent to it rather than stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent from the previous
		// notification, so only the newest one carries live extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
		PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
		mContext);

		Uri alarmSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mContext.getPackageName() + "/raw/notification");

		if (!TextUtils.isEmpty(imageUrl))
		{
			// Needs more than four characters and a match against Patterns.WEB_URL. Anything else
			// falls back to the small style without a network call.
			if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches())
			{
				Bitmap bitmap = getBitmapFromURL(imageUrl);

				if (bitmap != null)
				{
					showBigNotification(bitmap, mBuilder, R.mipmap.ic_notification, title, message, timeStamp,
					resultPendingIntent, alarmSound);
				}
				else
				{
					showSmallNotification(mBuilder, R.mipmap.ic_notification, title, message, timeStamp, resultPendingIntent, alarmSound);
				}
			}
			else
			{
				showSmallNotification(mBuilder, R.mipmap.ic_notification, title, message, timeStamp, resultPendingIntent, alarmSound);
			}
		}
		else
		{
			Log.d("TwigMe", "Inside else loop of n utils -"+message);
			showSmallNotification(mBuilder, R.mipmap.ic_notification, title, message, timeStamp, resultPendingIntent, alarmSound);
		}
	}

	private void showSmallNotification(NotificationCompat.Builder mBuilder, int icon, String title, String message,
	Date timeStamp, PendingIntent resultPendingIntent, Uri alarmSound)
	{
		// The inbox style holds just the one message line, so the expanded view shows the full
		// message text.
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.addLine(message);

		Notification notification;
		// The first setWhen(0) is overridden by the later setWhen(timeStamp.getTime()), so a null
		// timeStamp throws here.
		notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
		.setAutoCancel(true)
		.setContentTitle(title)
		.setContentIntent(resultPendingIntent)
		.setSound(alarmSound)
		.setStyle(inboxStyle)
		.setWhen(timeStamp.getTime())
		.setSmallIcon(R.mipmap.ic_notification)

		.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
		.setContentText(message)
		.build();

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 100 means each small notification replaces the previous small one instead of
		// adding another.
		notificationManager.notify(100, notification);
	}

	private void showBigNotification(Bitmap bitmap, NotificationCompat.Builder mBuilder, int icon, String title, String message,
	Date timeStamp, PendingIntent resultPendingIntent, Uri alarmSound)
	{
		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

		bigPictureStyle.setBigContentTitle(title);
		// Html.fromHtml turns the message markup into plain text before it becomes the summary
		// under the picture.
		bigPictureStyle.setSummaryText(Html.fromHtml(message).toString().replaceAll("(\r\n|\n)", "<br/>"));
		bigPictureStyle.bigPicture(bitmap);
		Notification notification;

		notification = mBuilder.setSmallIcon(icon).setTicker(title).setWhen(0)
		.setAutoCancel(true)
		.setContentTitle(title)
		.setContentIntent(resultPendingIntent)
		.setSound(alarmSound)
		.setStyle(bigPictureStyle)
		.setWhen(timeStamp.getTime())
		.setSmallIcon(R.mipmap.ic_notification)
		.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
		.setContentText(message)
		.build();

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 101 keeps picture notifications separate from the small ones posted under 100.
		notificationManager.notify(101, notification);
	}

	/**
	 * Returns null when the URL is malformed or the connection or read throws IOException. Returns
	 * BitmapFactory's null when the bytes do not decode as an image. The stream and connection are
	 * closed in finally blocks on every path.
	 */
	public Bitmap getBitmapFromURL(String strURL)
	{
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try
			{
				return BitmapFactory.decodeStream(input);
			}
			finally
			{
				try
				{
					input.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Starts by assuming background and clears that flag only on positive evidence of this package
	 * being in the foreground.
	 */
	public static boolean isAppIsInBackground(Context context)
	{
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// API 21 and later: looks for a foreground-importance process whose package list includes
		// this package.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
		{
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();

			if (runningProcesses != null)
			{
				for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
				{
					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					{
						for (String activeProcess : processInfo.pkgList)
						{
							if (activeProcess.equals(context.getPackageName()))
							{
								isInBackground = false;
							}
						}
					}
				}
			}
			else
			{
				// Only reached when the process list is null. Then any running service of this
				// package counts as not in background, even if no UI is showing.
				List<ActivityManager.RunningServiceInfo> runningServiceInfo = am.getRunningServices(Integer.MAX_VALUE);

				if (runningServiceInfo != null)
				{
					for (int i = 0; i < runningServiceInfo.size(); i++)
					{
						if (context.getPackageName().equals(runningServiceInfo.get(i).service.getPackageName()))
						{
							isInBackground = false;
						}
					}
				}
			}
		}
		else
		{
			// Before API 21, compares the package of the top activity in the most recent task.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName()))
			{
				isInBackground = false;
			}
		}

		return isInBackground;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone. A string that does not parse
	 * returns 0 rather than throwing.
	 */
	public static long getTimeMilliSec(String timeStamp)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			Date date = format.parse(timeStamp);
			return date.getTime();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
