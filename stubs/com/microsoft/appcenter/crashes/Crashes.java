// Stand-in for AppCenter Crashes, whose service can't be reached here; Menu only names the class.
package com.microsoft.appcenter.crashes;

public final class Crashes {
	private Crashes() {
	}
}
