/*
 * Empty interface that declares nothing, so it can serve only as a type tag.
 */
package com.dalverix.freedomdeals;

public abstract interface Marker {
}
