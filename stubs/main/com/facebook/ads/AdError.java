// Stand-in for the Audience Network ad SDK that loads no ad: no error is ever reported.
package com.facebook.ads;

public class AdError {
}
