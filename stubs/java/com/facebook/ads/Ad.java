// Stand-in for the Audience Network Ad marker interface.
package com.facebook.ads;

public interface Ad {
}
