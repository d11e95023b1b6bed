// Stand-in for the Audience Network Ad marker interface (obfuscated name a_2).
package com.facebook.ads;

public interface a_2 {
}
