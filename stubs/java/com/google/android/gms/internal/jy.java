// Compile stand-in for an obfuscated Play services internal referenced by common/images/ImageManager.java; no job runs it.
package com.google.android.gms.internal;

public interface jy
{
}
