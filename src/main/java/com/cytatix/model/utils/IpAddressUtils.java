package com.cytatix.model.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Utility methods for IP addresses and URL host rendering.
 */
public final class IpAddressUtils {
	private IpAddressUtils() {
	}

	/**
	 * Trim stored IP text and remove URL brackets when the full field is only an IPv6 literal wrapped by brackets.
	 */
	public static String normalize(String address) {
		if (address == null) {
			return null;
		}

		String host = address.trim();
		// Requires more than two characters, so "[]" stays as it is; only a whole-field bracket
		// pair is stripped, with inner spaces trimmed too.
		if (host.length() > 2 && host.charAt(0) == '[' && host.charAt(host.length() - 1) == ']') {
			host = host.substring(1, host.length() - 1).trim();
		}
		return host;
	}

	/**
	 * Checks whether a stored IP address is an IPv6 literal address.
	 */
	public static boolean isIpv6(String address) {
		String host = normalize(address);
		if (host == null) {
			return false;
		}

		try {
			// Only text of hex digits, dots and colons (an optional zone after %) reaches getByName,
			// which parses such a literal without a DNS lookup, so hostnames and invalid text return false.
			// Any such text it accepts is IPv6, also an IPv4-mapped one that it returns as IPv4.
			return host.split("%", 2)[0].matches("[0-9A-Fa-f.]*:[0-9A-Fa-f:.]*")
				&& InetAddress.getByName(host) != null;
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * Renders the host part for URI construction, bracketing IPv6 literals.
	 */
	public static String toUrlHost(String address) {
		String host = normalize(address);
		// Passing an already-normalized host is fine because normalizing twice gives the same
		// result; "[::1]" and "::1" both become "[::1]".
		return isIpv6(host) ? "[" + host + "]" : host;
	}

	/**
	 * Builds an HTTPS URL from the device address and the given path.
	 */
	public static String toDeviceUrl(String address, String path) {
		// The path is appended as given, so it must start with "/" to form a valid URL.
		return "https://" + toUrlHost(address) + path;
	}
}
