// Stand-in for the accessory SDK's accessor object that SAAdapter hands to the SDK package
// (AdapterBridge); the stand-in SDK classes call nothing through it.
package com.samsung.accessory.api;

public class AdapterAccessor {
}
