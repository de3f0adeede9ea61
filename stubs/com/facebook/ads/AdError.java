// Stand-in for the Facebook Audience Network SDK (not served here, and ad services are not rebuilt): the failure
// that a load reports.
package com.facebook.ads;

public class AdError {
}
