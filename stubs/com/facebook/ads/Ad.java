// Stand-in for the Facebook Audience Network SDK (not served here, and ad services are not rebuilt): what every ad is.
package com.facebook.ads;

public interface Ad {
}
