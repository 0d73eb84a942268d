/*
 * Parses a "major.minor" string into two integers, leaving both at 0 for any string it rejects.
 * compareTo orders versions by major and then minor, and equals relies on compareTo.
 */
package com.renrilin.advantage;

class FirmwareVersion {
	public FirmwareVersion(String szVersion) {
		major = 0;
		minor = 0;

		/* Check for valid characters */
		if (!szVersion.matches("[0-9.]+") || (szVersion.length() > 7))
		{
			return;
		}

		
		/* Check 1 to 3 digits before the dot */
		int iDot = szVersion.indexOf(".");
		// A string with no dot, such as "8", gives iDot -1 and is rejected. A leading dot, such as
		// ".5", gives 0 and is also rejected.
		if ((iDot < 1) || (iDot > 3))
		{
			return;
		}

		major = Integer.valueOf(szVersion.substring(0, iDot));
		/* Check maximum 3 digits and no second dot after the dot */
		if ((szVersion.length() > (iDot + 4)) || (szVersion.lastIndexOf(".") != iDot))
		{
			major = 0;
			return;
		}

		// A trailing dot, such as "5.", gives minor 0. Minor is parsed as an integer, so "1.05"
		// gives 5 and compares equal to "1.5".
		if (iDot == szVersion.length() - 1)
		{
			minor = 0;
		}
		else
		{
			minor = Integer.valueOf(szVersion.substring(iDot+1, szVersion.length()));
		}
	}

	public Integer major;
	public Integer minor;

	public int compareTo(FirmwareVersion other) {
		if (major.equals(other.major))
			return minor.compareTo(other.minor);
		return major.compareTo(other.major);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof FirmwareVersion) {
			return this.compareTo((FirmwareVersion)o)==0;
		}
		return super.equals(o);
	}

	@Override
	public String toString() {
		return major.toString() + "." + minor.toString();
	}
}
