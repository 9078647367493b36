/*
 * Turns incoming push messages into on-screen notifications that open MainActivity.
 * onMessageReceived checks the notification block and the data map separately, so a message
 * carrying both yields two notifications, each built into a NotificationVO by its own handler and
 * shown with a sound through NotificationUtils. Both paths put the message text under "msgnoti".
 * Only the data path also carries the payload's key/value pairs.
 */
package com.valbedex.conductor4000taxi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valbedex.cbx.NotificationUtils;
import com.valbedex.cbx.NotificationVO;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages: a notification block and the data of a message are each shown to the user,
 * and the data goes on as the Bundle "extras" of the intent the notification opens.
 */
public class NotificacionesHandler
extends FirebaseMessagingService
{
	
	private static final String TAG = "CBX_debug";
	/**
	 * Keys looked up in the data map by handleData; a key absent from the payload yields null,
	 * which is handed to the NotificationVO as is.
	 */
	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
    private static final String IMAGE = "image";
    private static final String ACTION = "action";
    private static final String ACTION_DESTINATION = "action_destination";
    private static final String DATA = "data";
    private static final String EMPTY = "";



	@Override
	public void onMessageReceived( RemoteMessage remoteMessage ) {
		Log.d( TAG, "From: "
		+ remoteMessage.getFrom() );
		// Two independent ifs rather than if/else, so a message with both a notification block and
		// data is displayed twice.
		if ( remoteMessage.getNotification() != null ) {
			   Log.d( TAG,
			   "Message Notification Body: "
			   + remoteMessage.getNotification().getBody() );
			   handleNotification(remoteMessage.getNotification());
		}
		// An empty data map skips handleData, so a notification-only message never builds the
		// extras Bundle.
		if ( remoteMessage.getData().size() > 0 ) {
			   Log.d( TAG,
			   "Message data payload: "
			   + remoteMessage.getData() );
			   handleData(remoteMessage.getData());
		}
	}
	
    @Override
    public void onNewToken(String s) {
        Log.d( TAG, "Refreshed token: " + s );
    }
    
    private void handleNotification( RemoteMessage.Notification notification ) {
        String message = notification.getBody();
        String title = notification.getTitle();
        
        NotificationVO notificationVO = new NotificationVO();
        notificationVO.setTitle( title );
        notificationVO.setMessage( message );
        
        Intent intent = new Intent (
        getApplicationContext(),
                MainActivity.class );
        // Only the body travels in the intent; the title goes to the displayed notification alone.
        intent.putExtra("msgnoti", message);
        
        Log.d( TAG, "Tenemos notificacion " + message );
        
        NotificationUtils notificationUtils = new NotificationUtils(
        getApplicationContext() );
        notificationUtils
        .displayNotification( notificationVO, intent );
        notificationUtils.playNotificationSound();
    }
    
    private void handleData( Map<String, String> data ) {
        String title = data.get( TITLE );
        String message = data.get( MESSAGE );
        String imageUrl = data.get( IMAGE );
        String action = data.get( ACTION );
        String actionDestination = data.get( ACTION_DESTINATION );
        
        NotificationVO notificationVO = new NotificationVO();
        notificationVO.setTitle( title );
        notificationVO.setMessage( message );
        notificationVO.setIconUrl( imageUrl );
        notificationVO.setAction( action );
        notificationVO.setActionDestination( actionDestination );
        
        Intent intent = new Intent (
        getApplicationContext(),
                MainActivity.class );
        intent.putExtra("msgnoti", message);
        Bundle extras = new Bundle();
        // Every pair is copied, including title and message. MainActivity can therefore read any
        // payload key from the "extras" Bundle, not just the fields placed in the NotificationVO.
        for (Map.Entry<String, String> e : data.entrySet()) extras.putString(e.getKey(), e.getValue());
        intent.putExtra("extras", extras);
        Log.d( TAG, "Tenemos notificacion " + message );
        NotificationUtils notificationUtils = new NotificationUtils(
        getApplicationContext() );
        notificationUtils
        .displayNotification( notificationVO, intent );
        notificationUtils.playNotificationSound();
    }

}
