package com.raltalia.MayiSeller.Service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltalia.MayiSeller.Util.AppUtil;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, and only tries to reconnect while a session is stored.
 */
class ReconnectTask extends TimerTask {
	final Myservice service;
	
	ReconnectTask(Myservice service){
		this.service = service;
	}
	
    private String sessionId;
    private SharedPreferences prefs;
    
    @Override
    public void run() {
    	prefs = PreferenceManager.getDefaultSharedPreferences(Myservice.appContext);
        sessionId = prefs.getString("sessionId", null);
        // When default preferences hold no "sessionId", nothing is attempted.
        if(sessionId != null){
        	if (Myservice.webSocket != null && !Myservice.webSocket.isConnected()) {
        		AppUtil.logInfo("InteractiveService", "WebSocket 重连");
        		// When webSocket.reconnect() returns true, resetReconnectPeriod is called, but the running timer
        		// keeps its current period.
        		if(Myservice.webSocket.reconnect()){
        			service.application.resetReconnectPeriod();
        		}else{
        			// Back off: restart the timer with a period 10 seconds longer
        			Myservice.timer.cancel();
        			service.application.reconnectPeriod += 10;
        			// The new timer first fires after the longer period. For example, 30 s becomes
        			// 40 s, then 50 s.
        			Myservice.timer = service.startTimer(service.application.reconnectPeriod);
        		}
        	}
        }
    }
    
}
