// Stand-in for the accessory SDK's accessor object that SAServiceChannel hands to the SDK package
// (ChannelBridge); the stand-in SDK classes call nothing through it.
package com.samsung.accessory.api;

public class ChannelAccessor {
}
