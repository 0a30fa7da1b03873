/*
 * Three integer constants with distinct hex values, grouped under one class that has no behaviour.
 */
package com.drarimex.main;

public class TrafficMonitor {

	public final static int HEARTBEAT = 0xF00D;
	public final static int CONNECT = 0xF0D0;
	public final static int RECEIVER = 0xFD00;
}
