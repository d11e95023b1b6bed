// Stand-in for the Audience Network Ad marker interface (real name).
package com.facebook.ads;

public interface Ad {
}
