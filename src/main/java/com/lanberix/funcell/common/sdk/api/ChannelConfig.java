/*
 * An immutable record of the platform and channel ids, the version string, the platform name and
 * the publisher, set once in the constructor.
 */
package com.lanberix.funcell.common.sdk.api;

/**
 * The channel that this build is published on.
 */
public class ChannelConfig {
	public final int platformId;
	public final int channelId;
	public final String version;
	public final String platformName;
	public final String publisher;

	/**
	 * No checks are made: null strings and any ids are kept as given.
	 */
	public ChannelConfig(int platformId, int channelId, String version, String platformName, String publisher) {
		this.platformId = platformId;
		this.channelId = channelId;
		this.version = version;
		this.platformName = platformName;
		this.publisher = publisher;
	}
}
