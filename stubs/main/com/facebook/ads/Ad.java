// Stand-in for the Audience Network ad SDK that loads no ad.
package com.facebook.ads;

public interface Ad {
}
