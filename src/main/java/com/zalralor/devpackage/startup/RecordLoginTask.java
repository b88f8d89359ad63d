/*
 * Sends one background HTTP GET to the band URL from ConfigManager; Main starts it before the
 * startup chain and does not wait for it.
 */
package com.zalralor.devpackage.startup;

import android.os.AsyncTask;
import android.os.Handler;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;

class RecordLoginTask extends StartupTaskAbstract {
		
	final static String TAG = RecordLoginTask.class.getName();

	RecordLoginTask(Handler startupHandler) {
		super(startupHandler);
	}
	
	@Override
	public void execute() {		
		(new RecordLogin()).execute();
	}
	
	private class RecordLogin extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Reads ConfigManager at run time, so it needs the configuration that Main loads
			// before starting this task.
			String url = ConfigManager.get().getBandUrl();		
			return HttpClient.get().makeHttpGetRequestGetString(url);
		}	
	}
}
