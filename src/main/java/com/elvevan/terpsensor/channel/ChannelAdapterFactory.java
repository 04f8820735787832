/*
 * Maps channel types to adapter instances built once at class load, so every caller shares the
 * same adapter; only USB is registered.
 */
package com.elvevan.terpsensor.channel;

import com.elvevan.terpsensor.channel.impl.UsbChannelAdapter;

import java.util.EnumMap;
import java.util.Map;

/**
 * A factory of channel adapters
 */

public class ChannelAdapterFactory {

	private static final Map<ChannelType, IChannelAdapter> channels;
	static {
		channels = new EnumMap<ChannelType, IChannelAdapter>(ChannelType.class);
		channels.put(ChannelType.USB, new UsbChannelAdapter());
	}

	private ChannelAdapterFactory() {
	}

	public static IChannelAdapter getChannelAdapter(ChannelType type) {
		// Returns null for any unregistered type, such as WIFI or BLUETOOTH.
		return channels.get(type);
	}
}
