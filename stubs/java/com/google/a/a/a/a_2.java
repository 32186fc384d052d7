// Compile stand-in for an obfuscated ad-mediation internal referenced by com/google/a/a/a/b_2.java; no job runs it.
package com.google.a.a.a;

public interface a_2
{
}
