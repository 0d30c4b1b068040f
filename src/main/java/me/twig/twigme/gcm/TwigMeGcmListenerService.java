/*
 * Receives Firebase push messages, parses the "message" data field as JSON and routes it on its
 * integer "id": 1 is a chat message, 2 is a general notification, and any other value is ignored.
 * A chat message is stored in the local message database, with a contact and chatroom created for
 * unknown senders and duplicates dropped. It is then either broadcast locally to the open chat
 * screen or shown as a summary notification of unread messages. A general notification is kept
 * only when its business id matches Constants.BUSINESS_ID, stored, shown as a grouped summary and
 * possibly broadcast to an open card chat. Both notification paths read the same default
 * preferences for mute, tone, vibration and time window, and read the CHATSTATE or CARDSCHATSTATE
 * preferences for what is currently open.
 */
package me.twig.twigme.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.twig.twigme.R;
import me.twig.twigme.activities.ContactActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.MessageActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.MessageDatabaseHelper;
import me.twig.twigme.helpers.NotificationDatabaseHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.MessageModel;
import me.twig.twigme.models.MyBusinessListModel;
import me.twig.twigme.models.NotificationModel;
import me.twig.twigme.models.UserModel;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwigMeGcmListenerService extends FirebaseMessagingService {
	
	private static final String TAG = "TwigMe";

	public static int numNotifications = 0;

	/**
	 * Set on both the general summary and the message summary notification, and each of them is
	 * also marked as a group summary.
	 */
	static final String GROUP_KEY_NOTIFICATIONS = "group_key_notifications";
	static final String GROUP_KEY_MESSAGES = "group_key_messages";
	
	public MessageActivity messageActivity;
	
	private NotificationUtils notificationUtils;


	@Override
	public void onNewToken(String s) {
		Log.e(TAG, "FCM TOKEN REFRESHED : " + s);
		// The refreshed token goes to RegistrationIntentService under the "token" extra; this
		// class does not keep it.
		Intent iService = new Intent(this, RegistrationIntentService.class);
		iService.putExtra("token", s);
		startService(iService);
	}

	/**
	 * Called when message is received.
	 *
	 * @param message
	 *            The message received from the sender
	 */
 	@Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e(TAG, "Push Notification From: " + message.getFrom());
        // Only messages with a non-empty data map are processed. If the map has no "message" key,
        // data becomes null and the JSON parse in handleMessage fails into its catch block.
        if (message != null && message.getData() != null && message.getData().size() > 0) {
			String data = "";
			if (message.getData() != null){
				data = message.getData().get("message");
			}
			Log.e(TAG, "Message: " + data);
			handleMessage(data);
		}else{
			Log.e(TAG, "Either remote message is null or data is null or length of data is zero ");
		}
	}

	/**
	 * Parse the message data and decide weather to do anything
	 * there or not.
	 *
	 */
    public void handleMessage(String message){
		try {
		    // Expected shape is an object with an int "id" and an object "msg". A missing key or
		    // bad JSON is logged and the message is dropped with nothing stored.
		    JSONObject messageJson = new JSONObject(message);
		    int type = messageJson.getInt("id");
		    switch(type)
		    {
                case 1:

					JSONObject pushNotificationMessage = messageJson.getJSONObject("msg");
					// The inner "msg" object is turned back into a string and parsed again by the
					// callee.
					sendMessageNotification(pushNotificationMessage.toString());

			        break;
                case 2:

					JSONObject pushNotificationInfo = messageJson.getJSONObject("msg");
					sendGeneralNotification(pushNotificationInfo.toString());

			        break;
		    }
		} catch (Exception e) {
            Log.e(TAG, "JSON exception" + e.getMessage());
		}
	}
	
	/**
	 * Requires the keys emailfrom, ts, name, ppurl, chatroomname, messageid and msg. Any missing
	 * key throws inside the try, which closes the database and returns, so nothing is stored and
	 * nothing is shown. On success the message is stored first and then delivered in one of three
	 * ways chosen at the end.
	 */
	private void sendMessageNotification(String message){
			//create db obbject
			MessageDatabaseHelper dbADapter = new MessageDatabaseHelper(this);
			// Every exit after this point closes the adapter: the two duplicate returns, the catch
			// block and the normal path.
			dbADapter.open();
			
			//current time
			Date curr_date = new Date();
            
			//prefs
			SharedPreferences prefs = this.getSharedPreferences("CHATSTATE", Context.MODE_PRIVATE);
			// chat_state defaults to "nonactive", and room_name and emailfrom are null when
			// nothing has been recorded. This method only reads these values.
			String chatState = prefs.getString("chat_state", "nonactive");
			String chat_roomname = prefs.getString("room_name", null);
			String emailfrom = prefs.getString("emailfrom", null);
			String timestamp = null;
			
			//chatroom contact object
			String uname = null;
			String name = null;
    		String email = null;
    		String ppurl = null;
    		long contact_id = 0;
			String messageid = null;
			String message_time = null;
			String body = null;
			
			//parse json message
        	try{
        		JSONObject messageData = new JSONObject(message);
        		
        		//get sender email
        		email = messageData.getString("emailfrom");
        		
				//get time stamp
        		timestamp = messageData.getString("ts");
				
				//get obj data
				name = messageData.getString("name");

				ppurl = messageData.getString("ppurl");
				
				//chatroomname must be present, its value is not used
				messageData.getString("chatroomname");

				//get message id
                messageid = messageData.getString("messageid");

				java.text.SimpleDateFormat eeeMMMddHHmmssyyyy = new java.text.SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault());
				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				//comverted the time stamp into current time zone
				try {
                    // If ts does not parse as yyyy-MM-dd HH:mm:ss, the conversion is skipped and
                    // message_time stays null. That null becomes the createdAt of the models built
                    // below, while the database still gets the raw ts string.
                    sdf.parse(timestamp); // check if this is a valid date
                    // Input and output patterns are the same, so only the time zone changes, from
                    // UTC to the device zone.
                    message_time = Utils.convertUTCTimeToLocalTime("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", timestamp);
                    try {
                        sdf2.parse(message_time); // check if this is a valid date
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
					
				}catch (ParseException ex) {
                    ex.printStackTrace();
				}
        		
        		body = messageData.getString("msg");
				// The body is decoded before the duplicate check and before storage, so both
				// compare and save the decoded text.
				body = Utils.convertFromUTF8(body);

				// This value scopes the contact lookups here and the unread list read in
				// sendMessageNotificationList; it may be null.
				uname = StoredData.get(this, "uname");
				if(uname == null){
					uname = null;
				}
				// A return value of -1 means no contact exists for this pair and takes the
				// create-contact branch. The stored contact name is read before the branch and,
				// for known contacts, replaces the name sent in the payload.
				contact_id = dbADapter.get_contact_id(uname, email);
					
				String contactName = dbADapter.get_contact_name(uname, email);

				
				//known contact
    			if(contact_id != -1){
    				
    				//update contact pp url
    				dbADapter.updateContactPPUrl(ppurl, contact_id);

					//skip duplicate messages
					if(dbADapter.checkEntryMessageFound(contact_id, messageid, timestamp, body)){
						// A message already stored with the same contact, id, timestamp and body
						// ends here, with no notification and no broadcast.
						dbADapter.close();
						return;
					}
					
	    			if(NotificationUtils.isAppIsInBackground(getApplicationContext())){
						dbADapter.createEntryMessage(contact_id, body, timestamp, 1, 0, 0, 0, contactName, messageid);
						// name is overwritten so the model, broadcast and room label below use the
						// stored contact name, not the payload name.
						name = contactName;
	    			}
	    			//chat with this sender is open: store it under the open chat room name
	    			else if(chatState.equals("active")){
	    				// equalsIgnoreCase returns false when emailfrom is null, so a chat marked
	    				// active with no sender recorded falls through to the contact name.
	    				if(email.equalsIgnoreCase(emailfrom)){
							dbADapter.createEntryMessage(contact_id, body, timestamp, 1, 0, 0, 0, chat_roomname, messageid);
							name = chat_roomname;
	    				}
	    				else {
	    					dbADapter.createEntryMessage(contact_id, body, timestamp, 1, 0, 0, 0, contactName, messageid);
	    					name = contactName;
	    				}
	    			}
	    			else{
						dbADapter.createEntryMessage(contact_id, body, timestamp, 1, 0, 0, 0, contactName, messageid);
						name = contactName;
	    			}
    				
    			}
    			//create contact
    			else{
    				
    				// For an unknown sender the contact is built from the payload name and ppurl,
    				// and its id is read back. The chatroom and the message are both keyed by the
    				// payload name, which is kept as name.
    				dbADapter.createEntryContact(uname, name, ppurl, email, null);
    				contact_id = dbADapter.get_contact_id(uname, email);
					
					// The chatroom is created before the duplicate check, so a duplicate for a new
					// contact still leaves the new contact and chatroom rows in place.
					long chatroomId = dbADapter.createChatroomEntry(name, timestamp);
					Log.d(TAG, "Creating chatroom entry -" + name +" and id is" + chatroomId);
    				
    				//skip duplicate messages
                    if (dbADapter.checkEntryMessageFound(contact_id, messageid, timestamp, body)) {

						dbADapter.close();

                        return;
                    }
                    else {
						dbADapter.createEntryMessage(contact_id, body, timestamp, 1, 0, 0, 0, name, messageid);
                    }
    			}
	    			
        	}catch(Exception e){
        		// Any failure while parsing or storing abandons the message: the database is
        		// closed and no notification or broadcast follows.
        		e.printStackTrace();
        		name = null;
        		dbADapter.close();
        		return;
        	}

			dbADapter.close();

			// There are three delivery cases. In the first, the app is in the foreground with
			// chat_state "active" and the sender's email equals emailfrom, so only the local
			// broadcast is sent and no system notification. In the second, the app is in the
			// background with an active chat, so only the unread summary is shown. Every other
			// case, such as a foreground app with another chat open or a background app with no
			// active chat, shows the summary and also sends the unread-update broadcast.
			if(!NotificationUtils.isAppIsInBackground(getApplicationContext()) && chatState.equals("active") && email.equalsIgnoreCase(emailfrom))
			{
				UserModel user = new UserModel();
				user.setId(contact_id);
				user.setName(name);
				user.setEmail(email);
				user.setMeemail(uname);
				user.setUserImageUrl(ppurl);
				MessageModel pmessage = new MessageModel();
				// The model id is the contact id as text, not the payload messageid.
				pmessage.setId(String.valueOf(contact_id));
				pmessage.setMessage(body);
				pmessage.setUser(user);
				pmessage.setCreatedAt(message_time);
				pmessage.setSent_flag(1);
				pmessage.setMessage_sent_status(0);
				pmessage.setChat_roomname(name);

				// Activity is in foreground and the message belongs to the open chat
				Intent intent = new Intent("push_message_notification");
				// Receivers of this action get the MessageModel, the UserModel and the room name,
				// with type 2.
				intent.putExtra("type", 2);
				intent.putExtra("message",pmessage);
				intent.putExtra("user",user);
				intent.putExtra("chatroomname",name);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
			else if(NotificationUtils.isAppIsInBackground(getApplicationContext()) && chatState.equals("active")){

                    UserModel user = new UserModel();
        			user.setId(contact_id);
        			user.setName(name);
        			user.setEmail(email);
        			user.setMeemail(uname);
        			user.setUserImageUrl(ppurl);
        			MessageModel pmessage = new MessageModel();
        			pmessage.setId(String.valueOf(contact_id));
        			pmessage.setMessage(body);
        			pmessage.setUser(user);
        			pmessage.setCreatedAt(message_time);
        			pmessage.setSent_flag(1);
        			pmessage.setMessage_sent_status(0);
        			pmessage.setChat_roomname(name);
                     
                     Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
                     
					// Shows the unread-message summary and returns without sending any broadcast.
					sendMessageNotificationList(uname);
					return;
			}
		
			else{
				    UserModel user = new UserModel();
        			user.setId(contact_id);
        			user.setName(name);
        			user.setEmail(email);
        			user.setMeemail(uname);
        			user.setUserImageUrl(ppurl);
        			MessageModel pmessage = new MessageModel();
        			pmessage.setId(String.valueOf(contact_id));
        			pmessage.setMessage(body);
        			pmessage.setUser(user);
        			pmessage.setCreatedAt(message_time);
        			pmessage.setSent_flag(1);
        			pmessage.setMessage_sent_status(0);
        			pmessage.setChat_roomname(name);
                     
                     Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
                     
					// After the summary is posted, the same model goes out on the unread-update
					// action.
					sendMessageNotificationList(uname);
					
					Intent intentt = new Intent("push_message_notification_last_message_unread_update");
    				intentt.putExtra("type", 2);
                    intentt.putExtra("message",pmessage);
                    intentt.putExtra("user",user);
					intentt.putExtra("chatroomname",name);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentt);
			}
        
	}

	// Downloads the image at the given address and decodes it; returns null on failure.
	public Bitmap getBitmapFromURL(String src) {
		// Opens the connection and reads it on the calling thread. The stream and the connection
		// are closed in finally blocks even when decoding returns early. Null comes back on any
		// IOException, including a malformed address; decodeStream can also yield null for data it
		// cannot decode. Exceptions other than IOException reach the caller.
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			try {
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					Bitmap myBitmap = BitmapFactory.decodeStream(input);
					return myBitmap;
				} finally {
					input.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Required keys are title, msg, img, url, method, jsondata and timestamp, and the rest are
	 * optional. A missing required key is only logged, and processing goes on with the fields
	 * parsed before the failure. Fields after it keep their defaults, such as the current time and
	 * the default business id, and that default business id then fails the filter below unless it
	 * equals Constants.BUSINESS_ID.
	 */
	private void sendGeneralNotification(String message){
		//parse json message
		String title = null;
		String msg = null;
		String imgurl = null;
		String url = null;
		String method = null;
		String jsondata = null;
		// Used only when the payload's "timestamp" is never read.
		long timestamp = Calendar.getInstance().getTimeInMillis();
		// Stays in place unless the payload has "businessDomain", and must equal
		// Constants.BUSINESS_ID, ignoring case, for the notification to be kept.
		String businessTagID = "9999999999"; //Put default business Tag ID while adding new business in app
		String businessLegacyTagID = null;
		// Filled from "groupSuffix", not from the "orgZviceID" key, which goes into
		// businessLegacyTagID instead.
		String orgZviceID = "9999999999";

		String inner_description = null;
		String cardImageUrl = null;
		String groupTitle = null;
		int cardCommentId = -1;
		
		try{
			JSONObject messageNotification = new JSONObject(message);
			title = messageNotification.getString("title");
			msg = messageNotification.getString("msg");
			imgurl = messageNotification.getString("img");
			url = messageNotification.getString("url");
			method = messageNotification.getString("method");
			jsondata = messageNotification.getString("jsondata");
			timestamp = messageNotification.getLong("timestamp");
			if(messageNotification.has("businessDomain")) {
				businessTagID = messageNotification.getString("businessDomain");
			}

			if(messageNotification.has("orgZviceID")) {
				businessLegacyTagID = messageNotification.getString("orgZviceID");
			}else{
				businessLegacyTagID = null;
			}

			if(messageNotification.has("groupSuffix")) {
				orgZviceID = messageNotification.getString("groupSuffix");
			}
			if(messageNotification.has("inner_description")) {
				inner_description = messageNotification.getString("inner_description");
			}else{
				inner_description = "";
			}

			if(messageNotification.has("cardImageUrl")) {
				cardImageUrl = messageNotification.getString("cardImageUrl");
			}else{
				cardImageUrl = null;
			}
			if(messageNotification.has("groupTitle")) {
				groupTitle = messageNotification.getString("groupTitle");
			} else {
				groupTitle = "";
			}
			if(messageNotification.has("commentID")) {
				cardCommentId = messageNotification.getInt("commentID");
			} else {
				cardCommentId = -1;
			}
			// When present, "actionurl" replaces "url" as the target passed to MainActivity.
			if(messageNotification.has("actionurl")) {
				if (messageNotification.getString("actionurl") != null) {
					url = messageNotification.getString("actionurl");
				}
			}
			
		}catch(Exception e){
			Log.e(TAG, "Exception" + e.getMessage());
		}

		// Notifications for another business are dropped here, before anything is stored.
		if(!Constants.BUSINESS_ID.equalsIgnoreCase(businessTagID)) {
			Log.e(TAG, "Notification is discarded because app business id " + Constants.BUSINESS_ID + " does not match with notification business id " + businessTagID);
			return;
		}

		// Store notification in database
		long inserted_row_id = -1;
		// If storing fails, the error is logged and inserted_row_id stays -1, and that value still
		// goes into the intents below.
		try{
			//create db obbject
			NotificationDatabaseHelper dbADapter = new NotificationDatabaseHelper(this);
			dbADapter.open();
			inserted_row_id = dbADapter.createEntryNotification(title, msg, imgurl, url, method, jsondata, timestamp, 0, businessTagID, orgZviceID, inner_description, cardImageUrl, groupTitle);
			dbADapter.close();
		}catch (Exception e){
			Log.e(TAG, "Notification store in database exception" + e.getMessage());
		}
		
		try{
			NotificationDatabaseHelper dbADapter = new NotificationDatabaseHelper(this);
			dbADapter.open();
			
			// The unread list is read after the insert, so its size normally counts the new entry
			// and decides the layout below.
			ArrayList<NotificationModel> notification = dbADapter.getUnreadNotificationList();
			
			dbADapter.close();

			// 1. Create RemoteViews object
			RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_remote_big_content_views);
			
			NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle();
			// Exactly one unread entry with an image, where the literal text "null" counts as no
			// image, gets the custom expanded layout. Line breaks become <br/> before
			// Html.fromHtml because that parser treats raw newlines as plain whitespace.
			if(notification.size()==1 && imgurl != null && !imgurl.equalsIgnoreCase("null")) {
				expandedView.setTextViewText(R.id.title, Html.fromHtml(title.replaceAll("(\r\n|\n)", "<br/>")).toString());
				expandedView.setTextViewText(R.id.subTitle, Html.fromHtml(msg.replaceAll("(\r\n|\n)", "<br/>")).toString());
				// The image is downloaded synchronously, so this call waits for the network before
				// the notification can be posted.
				Bitmap bitMap = getBitmapFromURL(imgurl);
				expandedView.setImageViewBitmap(R.id.big_icon,BitmapFactory.decodeResource(getApplicationContext().getResources(),R.mipmap.ic_notification));
				expandedView.setImageViewBitmap(R.id.big_picture,bitMap);
			}
			else{
				// Otherwise an inbox style lists one title line per unread entry; for example,
				// three unread entries give three lines and the summary "3 new notifications".
				notificationStyle = new NotificationCompat.InboxStyle()
						.setBigContentTitle(getResources().getString(R.string.app_name))
						.setSummaryText( notification.size()+ " new notifications");
		   		for(int i=0;i<notification.size();i++){
                    notificationStyle.addLine(Html.fromHtml(notification.get(i).getTitle().replaceAll("(\r\n|\n)", "<br/>")));
		   		}
			}
			
			NotificationCompat.Builder mBuilder = null;
            
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("url", url);
	        intent.putExtra("method", method);
	        intent.putExtra("jsondata", jsondata);
			intent.putExtra("notifications_size", notification.size());
			intent.putExtra("businessTagID", businessTagID);
			intent.putExtra("businessLegacyTagID", businessLegacyTagID);
			intent.putExtra("inserted_row_id", inserted_row_id);
			intent.setAction(Intent.ACTION_VIEW);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this
            // intent, so a tap always carries the extras of the latest notification.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                            intent,PendingIntent.FLAG_CANCEL_CURRENT);

           SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
           // Mute-all returns after the row is stored, so muted notifications are still saved.
           // They also skip the card-chat broadcast further down.
           if (pref.getBoolean("muteNotificationAll", false)) {
               return;
           }
           Boolean muteTone = pref.getBoolean("muteNotificationTone", false);
           // Vibration length is kept as a string of milliseconds. "0" turns vibration off, and a
           // non-numeric value throws and ends the method in the outer catch with nothing shown.
           String mutetone = pref.getString("vibrateNotification", "500");
           Boolean restrictNotification = pref.getBoolean("showNotificationInBetweenTimeOnly", false);
           // The window has the form HH:mm-HH:mm and is split on "-". The current time is
           // formatted as HH:mm in the device zone and then checked by isTimeBetweenTwoTime.
           String restrict_start_end = pref.getString("show_notification_in_between_time", "00:00-23:59");

           int vibratePeriod = Integer.parseInt(mutetone);
           boolean isCurrentTimeBetweenGivenTimes = false;
           if(restrictNotification){
               String[] timerangeArray = restrict_start_end.split("-");
               SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
               Date currentDate = new Date();
               String currentTime =sdf.format(currentDate);
               // A value without "-" or with a part that is not two-digit HH:mm throws here and
               // lands in the outer catch, so nothing is shown and no broadcasts are sent.
               isCurrentTimeBetweenGivenTimes = isTimeBetweenTwoTime(timerangeArray[0], timerangeArray[1], currentTime);
           }

           //Show notification only if no time window is set or the current time is inside it
           if (restrictNotification == false || (restrictNotification && isCurrentTimeBetweenGivenTimes)) {
               mBuilder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID);


               mBuilder.setContentTitle(getResources().getString(R.string.app_name));
               mBuilder.setSmallIcon(R.mipmap.ic_notification);

               mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_notification));
               // In the single-image case no style is set; the custom view is attached after build
               // instead.
               if(notification.size()==1 && imgurl != null && !imgurl.equalsIgnoreCase("null")) {
               }else{
                   mBuilder.setStyle(notificationStyle);
               }
               mBuilder.setGroup(GROUP_KEY_NOTIFICATIONS);
               // Every general notification is posted under the same id with this group, so each
               // post replaces the previous summary.
               mBuilder.setGroupSummary(true);

               if (muteTone == false) {

                   String notificationTone = pref.getString("notificationTone", "DEFAULT_SOUND");

                   if (notificationTone.equals("DEFAULT_SOUND")) {
                       mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                   } else {
                       // A chosen tone is stored as a URI string.
                       mBuilder.setSound(Uri.parse(notificationTone));
                   }
               }

               if (vibratePeriod != 0) {
                   Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                   if (v.hasVibrator()) {
                       // For example, "500" gives the pattern 200, 500, 200, 500: wait 200 ms,
                       // vibrate 500 ms, pause 200 ms, vibrate 500 ms.
                       mBuilder.setVibrate(new long[]{200, vibratePeriod, 200, vibratePeriod});
                   }
               }

               mBuilder.setContentIntent(contentIntent);
               mBuilder.setAutoCancel(true);
               // One entry gives "1 new notification" and more give the plural.
               if (notification.size() > 1) {
                   mBuilder.setContentText(String.valueOf(notification.size()) + " new notifications");
               } else {
                   mBuilder.setContentText(String.valueOf(notification.size()) + " new notification");
               }

               Notification notif = mBuilder.build();

               if(notification.size()==1 && imgurl != null && !imgurl.equalsIgnoreCase("null")) {
                   // Set on the built notification, so it replaces the expanded layout only in the
                   // single-image case.
                   notif.bigContentView = expandedView;
               }
               // Id 2 is kept apart from the message summary's id 1, so each kind replaces only
               // its own previous post.
               int mNotificationId = 2;
               NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

               // For Android 8
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                   // Create the NotificationChannel
                   CharSequence name = "Business";
                   int importance = NotificationManager.IMPORTANCE_HIGH;
                   // A channel's lights and vibration settings only take effect when the channel
                   // is first created. The message summary creates the same channel id without
                   // these settings, so whichever path runs first on a device decides them.
                   NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, name, importance);
                   mChannel.enableLights(true);
                   mChannel.enableVibration(true);
                   mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                   mNotifyMgr.createNotificationChannel(mChannel);
               }


               mNotifyMgr.notify(mNotificationId, notif);

               // Sent only when the notification is actually shown inside the allowed window.
               Intent unread_notificationintent = new Intent("push_message_notification");
               unread_notificationintent.putExtra("business_id", businessTagID);
               unread_notificationintent.putExtra("notification_title", title);
               unread_notificationintent.putExtra("notification_message", msg);
               LocalBroadcastManager.getInstance(this).sendBroadcast(unread_notificationintent);
           }


            //if app is not in background
            if(!NotificationUtils.isAppIsInBackground(getApplicationContext())){
                // Activity is in foreground
	            SharedPreferences prefs_cards = this.getSharedPreferences("CARDSCHATSTATE", Context.MODE_PRIVATE);
	            // The card chat state is checked the same way whether the app is in the foreground
	            // or the background.
	            String card_chatState = prefs_cards.getString("chat_state","nonactive");
	            String card_org_id = prefs_cards.getString("org_id","");
	            String card_parent_id = prefs_cards.getString("parent_card_id","");

				// The broadcast is sent only when chat_state is "active", org_id equals the
				// business id and parent_card_id equals the groupSuffix value, both ignoring case.
				// It carries commentID, or -1 when absent, and the stored row id.
				if(card_chatState.equalsIgnoreCase("active") && card_org_id.equalsIgnoreCase(businessTagID) && card_parent_id.equalsIgnoreCase(orgZviceID)){
					Intent insideCardsIntent = new Intent("push_chat_card_notification");
					insideCardsIntent.putExtra("business_id", businessTagID);
					insideCardsIntent.putExtra("businessLegacyTagID", businessLegacyTagID);
					insideCardsIntent.putExtra("card_id", orgZviceID);
					insideCardsIntent.putExtra("comment_id", cardCommentId);
					insideCardsIntent.putExtra("inserted_row_id", inserted_row_id);
					LocalBroadcastManager.getInstance(this).sendBroadcast(insideCardsIntent);
				}
			}else{
				//If my app is in background
				SharedPreferences prefs_cards = this.getSharedPreferences("CARDSCHATSTATE", Context.MODE_PRIVATE);
				String card_chatState = prefs_cards.getString("chat_state","nonactive");
				String card_org_id = prefs_cards.getString("org_id","");
				String card_parent_id = prefs_cards.getString("parent_card_id","");

				if(card_chatState.equalsIgnoreCase("active") && card_org_id.equalsIgnoreCase(businessTagID) && card_parent_id.equalsIgnoreCase(orgZviceID)){
					Intent insideCardsIntent = new Intent("push_chat_card_notification");
					insideCardsIntent.putExtra("business_id", businessTagID);
					insideCardsIntent.putExtra("businessLegacyTagID", businessLegacyTagID);
					insideCardsIntent.putExtra("card_id", orgZviceID);
					insideCardsIntent.putExtra("comment_id", cardCommentId);
					insideCardsIntent.putExtra("inserted_row_id", inserted_row_id);
					LocalBroadcastManager.getInstance(this).sendBroadcast(insideCardsIntent);
				}
			}
            
		}
		catch(Exception e){
			// Any failure after storing ends here; the stored row remains.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the message summary from the unread list for uname, with one line per message in the
	 * form "room: text". It opens ContactActivity when tapped and is posted under id 1, replacing
	 * the previous message summary.
	 */
	private void sendMessageNotificationList(String uname){
		try{
			//creating pending intent
			Intent intent = new Intent(this, ContactActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity( this, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT );
            
           //create db obbject
            MessageDatabaseHelper dbADapter = new MessageDatabaseHelper(this);
            dbADapter.open();
            ArrayList<MessageModel> MessageNotifications = dbADapter.getUnreadMessageList(uname);
            dbADapter.close();
            
            String numberOfMessages = "";
            // Two or more messages give "N new messages"; zero or one gives the singular form, for
            // example "0 new message".
            if(MessageNotifications.size()>1)
            	numberOfMessages = String.valueOf(MessageNotifications.size()) +" new messages";
            else
            	numberOfMessages = String.valueOf(MessageNotifications.size()) +" new message"; 

            NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle()
            	.setBigContentTitle(getResources().getString(R.string.app_name))
            	.setSummaryText(numberOfMessages);
            for(int i=0;i<MessageNotifications.size();i++){
            	notificationStyle.addLine(MessageNotifications.get(i).getChat_roomname()+": "+MessageNotifications.get(i).getMessage());
            }
            
            NotificationCompat.Builder mBuilder = null;
            
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// By this point the caller has already stored the message, so a muted message is saved
			// but not shown.
			if (pref.getBoolean("muteNotificationAll", false)) {
				return;
			}
			Boolean muteTone = pref.getBoolean("muteNotificationTone", false);
			String mutetone =  pref.getString("vibrateNotification", "500");
			Boolean restrictNotification = pref.getBoolean("showNotificationInBetweenTimeOnly", false);
			String restrict_start_end = pref.getString("show_notification_in_between_time", "00:00-23:59");

			// Same parsing rules as in sendGeneralNotification: "0" disables vibration, and a
			// non-numeric value or a bad window ends in the catch below.
			int vibratePeriod = Integer.parseInt(mutetone);
			boolean isCurrentTimeBetweenGivenTimes = false;
            if(restrictNotification){
           	 String[] timerangeArray = restrict_start_end.split("-");
           	 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
             Date currentDate = new Date();
             String currentTime =sdf.format(currentDate);
		     isCurrentTimeBetweenGivenTimes = isTimeBetweenTwoTime(timerangeArray[0], timerangeArray[1], currentTime);
		     }

			//Show notification only if no time window is set or the current time is inside it
			if ( restrictNotification == false || (restrictNotification && isCurrentTimeBetweenGivenTimes)) {
	             mBuilder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID);
	             mBuilder.setContentTitle(getResources().getString(R.string.app_name));
	             mBuilder.setSmallIcon(R.mipmap.ic_notification);
	             mBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_notification));
	        	 mBuilder.setStyle(notificationStyle);
	             // Uses the same group key as the general notifications, and both are posted as
	             // group summaries.
	             mBuilder.setGroup(GROUP_KEY_NOTIFICATIONS);
	             mBuilder.setGroupSummary(true);
	         	 mBuilder.setContentIntent(contentIntent);
	             mBuilder.setAutoCancel(true);
	             mBuilder.setContentText(numberOfMessages);
	             
	             if(muteTone==false){
	        		
	        		String notificationTone = pref.getString("notificationTone", "DEFAULT_SOUND");
	        		
	        		if(notificationTone.equals("DEFAULT_SOUND")){
	        			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	        		}
	        		else{
	        			mBuilder.setSound(Uri.parse(notificationTone));
	        		}
	        	}

				if(vibratePeriod!=0){
				       Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);       
				       if(v.hasVibrator()){
					       mBuilder.setVibrate(new long[]{200, vibratePeriod, 200, vibratePeriod});
				       }
		        }


		        Notification notif = mBuilder.build(); 
        
         		int mNotificationId = 1;
         		NotificationManager mNotifyMgr =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         			// Creates the shared channel with default lights and vibration if it does not
         			// exist yet.
         			mNotifyMgr.createNotificationChannel(new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, "Business", NotificationManager.IMPORTANCE_HIGH));
         		}

         		mNotifyMgr.notify(mNotificationId, notif);
			}

		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when current lies in the window, with the start inclusive and the end
	 * exclusive, and handles windows that cross midnight by moving times to the next day. For
	 * 09:00-17:00: 12:00 gives true, 18:00 and 08:00 give false, 09:00 gives true and 17:00 gives
	 * false. For 22:00-06:00: 23:00 and 02:00 give true and 12:00 gives false. With the default
	 * 00:00-23:59, the minute 23:59 itself gives false.
	 */
	public boolean isTimeBetweenTwoTime(String argStartTime, String argEndTime,
                                 String argCurrentTime) throws ParseException {

        // Accepts only two-digit HH:mm from 00:00 to 23:59, so "9:00" throws
        // IllegalArgumentException.
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9])$";
        if (argStartTime.matches(reg) && argEndTime.matches(reg)
                && argCurrentTime.matches(reg)) {

            boolean valid = false;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            Date startTime = sdf.parse(argStartTime);
            Calendar c1 = Calendar.getInstance();
            c1.setTime(startTime);

            Date currentTime = sdf.parse(argCurrentTime);
            Calendar c3 = Calendar.getInstance();
            c3.setTime(currentTime);

            Date endTime = sdf.parse(argEndTime);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(endTime);

            // A current time earlier than the end is moved to the next day, so a time past
            // midnight in an overnight window still counts as after the start.
            if (currentTime.compareTo(endTime) < 0) {
                c3.add(Calendar.DATE, 1);
                currentTime = c3.getTime();
            }

            // For a same-day window the start is also moved to the next day, keeping it in line
            // with a current time moved above.
            if (startTime.compareTo(endTime) < 0) {
                c1.add(Calendar.DATE, 1);
                startTime = c1.getTime();
            }

            // Before the start means outside the window, and valid stays false.
            if (currentTime.before(startTime)) {
                ;
            } else {

                // The end is moved to the next day when current is already past it, which closes
                // an overnight window on the following morning.
                if (currentTime.after(endTime)) {
                    c2.add(Calendar.DATE, 1);
                    endTime = c2.getTime();
                }

                if (currentTime.before(endTime)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
            return valid;
        } else {
            throw new IllegalArgumentException(
                    "Not a valid time, expecting HH:MM:SS format");
        }
    }

	/**
	 * Reads the stored businessTagID, calls setPrefName with it, then reads "businessList".
	 * Returns true when any listed business has a domain exactly equal to the argument. Unlike the
	 * filter in sendGeneralNotification, this comparison is case-sensitive. A missing list, a
	 * parse error or a null domain gives false.
	 */
	private boolean isNotificationFromMyBusinessListBusiness(String businessTagID){

		try{

			String currentBusinessID = StoredData.get(TwigMeGcmListenerService.this, "businessTagID");
			StoredData.setPrefName(currentBusinessID);

			String businessList = StoredData.get(this, "businessList");

			Log.e(TAG, "1");

			if(businessList != null){

				Log.e(TAG, "2");
				JSONObject jsonObject = new JSONObject();
				// The stored JSON array is wrapped under "business_list" so Gson can map the whole
				// object onto MyBusinessListModel.
				jsonObject.put("business_list", new JSONArray(businessList));

				Log.e(TAG, "3");
				MyBusinessListModel event = new Gson().fromJson(jsonObject.toString(), MyBusinessListModel.class);

				if(event != null && event.getBusinessList() != null){
					Log.e(TAG, "4");
					MyBusinessListModel.MyBusinessList[] businessArray = event.getBusinessList();

					for(MyBusinessListModel.MyBusinessList business : businessArray){

						if(business.getBusinessDomain().equals(businessTagID)){
							return true;
						}

					}
				}else{
					return false;
				}
			}else{
				return false;
			}

		}catch (Exception e){
			e.printStackTrace();
			return false;
		}

		return false;
	}
}
