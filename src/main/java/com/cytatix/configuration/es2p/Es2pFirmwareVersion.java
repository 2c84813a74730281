package com.cytatix.configuration.es2p;

/**
 * Dotted firmware-version comparison for ES2P devices.
 */
public final class Es2pFirmwareVersion {

    private Es2pFirmwareVersion() {
    }

    /**
     * Returns true if the version consists of non-negative dot-separated numeric segments.
     */
    public static boolean isParseable(String version) {
        return parse(version) != null;
    }

    /**
     * Returns true only if the version is explicitly known to be at least the minimum version.
     * Unknown or unparsable versions fail closed.
     */
    public static boolean isAtLeast(String version, String minimum) {
        int[] left = parse(version);
        int[] right = parse(minimum);
        if (left == null || right == null) {
            return false;
        }
        // Missing trailing segments count as zero, so "1.2" equals "1.2.0" and "1.10" is greater
        // than "1.9".
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int leftSegment = i < left.length ? left[i] : 0;
            int rightSegment = i < right.length ? right[i] : 0;
            if (leftSegment != rightSegment) {
                return leftSegment > rightSegment;
            }
        }
        // Reaching this point means every segment matched, so equal versions count as at least the
        // minimum.
        return true;
    }

    private static int[] parse(String version) {
        if (version == null || version.isBlank()) {
            return null;
        }

        // With a limit of -1, empty segments are kept, so "1..2" or "1." fail to parse rather than
        // being read as shorter versions.
        String[] segments = version.trim().split("\\.", -1);
        int[] parsed = new int[segments.length];
        for (int i = 0; i < segments.length; i++) {
            try {
                // Signs are accepted by parseInt, so "+1" parses as 1, and "-1" is rejected only
                // by the check below. A segment too large for an int makes the whole version
                // unparseable.
                parsed[i] = Integer.parseInt(segments[i]);
            } catch (NumberFormatException e) {
                return null;
            }
            if (parsed[i] < 0) {
                return null;
            }
        }
        return parsed;
    }
}
