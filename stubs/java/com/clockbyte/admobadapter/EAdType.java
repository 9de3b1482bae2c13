/* Stand-in for AdmobAdapter's EAdType: which native ad formats the wrapper asks for. */
package com.clockbyte.admobadapter;

public enum EAdType {
    ADVANCED_INSTALLAPP,
    ADVANCED_CONTENT
}
