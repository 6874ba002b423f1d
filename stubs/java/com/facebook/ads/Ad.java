// Stand-in for the Facebook Audience Network SDK (no ad server here, every load answers "no fill").
package com.facebook.ads;

/** An ad of any format. */
public interface Ad {
    void destroy();
}
