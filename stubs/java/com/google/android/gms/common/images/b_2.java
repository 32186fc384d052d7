// Compile stand-in for an obfuscated Play services internal referenced by ImageManager.java; no job runs it.
package com.google.android.gms.common.images;

interface b_2
{
}
