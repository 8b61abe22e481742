/*
 * String constants for SFTP settings: names for root-relative paths, proxy, timeout and retry
 * settings, plus the two words socks and http.
 */
package org.apache.commons.vfs2.provider.sftp;

public interface SftpConstants
{

	/**
	 * Interface fields are implicitly public, static and final, so the explicit modifiers change
	 * nothing.
	 */
	public static final String SFTP_PATH_FROM_ROOT = "sftpPathFromRoot";
	
	// Proxies parameters
	public static final String PROXY_TYPE = "proxyType";
	public static final String PROXY_SERVER = "proxyServer";
	public static final String PROXY_PORT = "proxyPort";
	public static final String PROXY_USERNAME = "proxyUsername";
	public static final String PROXY_PASSWORD = "proxyPassword";
	
	public static final String TIMEOUT = "timeout";
	public static final String RETRY_COUNT = "retryCount";
	
	public static final String SOCKS = "socks";
	public static final String HTTP = "http";
}
