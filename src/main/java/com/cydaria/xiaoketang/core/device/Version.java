/*
 * Parses a dotted version into three ints and compares two versions part by part; the fields never
 * change after construction.
 */
package com.cydaria.xiaoketang.core.device;

/**
 * A version "major.minor.build"; missing or non-numeric parts read as 0, so null or "" is 0.0.0.
 */
public class Version {

    private int major;
    private int minor;
    private int build;

    public Version(String version) {
        if (version == null) {
            // The fields keep their default 0, giving 0.0.0.
            return;
        }
        // "2.10.3-beta" splits into "2", "10" and "3-beta", giving 2.10.3; "1.2" gives 1.2.0
        // because parsePart answers 0 past the end.
        String[] parts = version.trim().split("\\.");
        major = parsePart(parts, 0);
        minor = parsePart(parts, 1);
        build = parsePart(parts, 2);
    }

    private static int parsePart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        // Leading digits only, so "3-beta" reads as 3.
        String part = parts[index].trim();
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return 0;
        }
        // A digit run too long for an int, such as eleven nines, makes parseInt throw, so that
        // part becomes 0.
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBuild() {
        return build;
    }

    public String getString() {
        return major + "." + minor + "." + build;
    }

    @Override
    public String toString() {
        return getString();
    }

    /**
     * Greater than 0 when a is newer than b, 0 when equal, less than 0 when older. The build
     * number counts only when checkBuild is true; a null version counts as 0.0.0.
     */
    public static int CompareVersion(Version a, Version b, boolean checkBuild) {
        if (a == null) {
            a = new Version(null);
        }
        if (b == null) {
            b = new Version(null);
        }
        // Returns exactly 1 or -1, not the difference: 1.2.9 against 1.3.0 stops at minor, 2 < 3,
        // and gives -1.
        if (a.major != b.major) {
            return a.major > b.major ? 1 : -1;
        }
        if (a.minor != b.minor) {
            return a.minor > b.minor ? 1 : -1;
        }
        // With checkBuild false, 1.2.3 and 1.2.5 compare as 0.
        if (checkBuild && a.build != b.build) {
            return a.build > b.build ? 1 : -1;
        }
        return 0;
    }
}
