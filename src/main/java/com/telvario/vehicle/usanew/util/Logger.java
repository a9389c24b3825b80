/*
 * Debug logging helpers that prefix each message with the calling method, file and line taken from
 * the stack trace. DEBUG() returns false, so every public method returns before logging.
 * getMethodNames fills three shared static fields that createLog then reads, so the two must run
 * in that order.
 */
package com.telvario.vehicle.usanew.util;

import android.util.Log;

public class Logger {

	static String className;
	static String methodName;
	static int lineNumber;
 
	private Logger() {
	}
 
	private static boolean DEBUG() {
		return false;
	}
 
	private static String createLog(String log) {
 
		StringBuffer buffer = new StringBuffer();
		buffer.append(methodName);
		buffer.append("(").append(className).append(":").append(lineNumber).append(")");
		buffer.append(": ");
		buffer.append(log);

		return buffer.toString();
	}
     
	private static void getMethodNames(StackTraceElement[] sElements) {
	    	// Index 3 is read as the caller of the public Logger method, since the frames above it
	    	// are the stack capture, Thread.getStackTrace and that method. getMethodNames must
	    	// therefore be called directly from each public method.
	    	className = sElements[3].getFileName();
	    	methodName = sElements[3].getMethodName();
	    	lineNumber = sElements[3].getLineNumber();
	}
 
	public static void e(String errorMsg) {
		if (!DEBUG()) return;
	    getMethodNames(Thread.currentThread().getStackTrace());
		Log.e(className, createLog(errorMsg));
	}
 
	public static void ec(int errorCode) {
		if (!DEBUG()) return;
		getMethodNames(Thread.currentThread().getStackTrace());
		Log.e(className, createLog(String.format("Error Code - %d", errorCode)));
	}
 
	public static void i(String info) {
		if (!DEBUG()) return;
		getMethodNames(Thread.currentThread().getStackTrace());
		Log.i(className, createLog(info));
	}
 
	public static void d(String msg) {
		if (!DEBUG()) return;
		getMethodNames(Thread.currentThread().getStackTrace());
		Log.d(className, createLog(msg));
	}
 
    public static void response(int responseCode, String response) {
        if (!DEBUG()) return;
        getMethodNames(Thread.currentThread().getStackTrace());
        Log.d(className, createLog("ResponseCode: " + responseCode + "\nResponse: " + response));
    }

    public static void LD(String tag, String msg) {
        if (!DEBUG()) return;
        Log.d(tag, msg);
    }
}
