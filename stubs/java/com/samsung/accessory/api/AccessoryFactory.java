// Stand-in for the accessory SDK's factory object that SAAccessory hands to the SDK package
// (AccessoryFactoryHolder); the stand-in SDK classes call nothing through it.
package com.samsung.accessory.api;

public class AccessoryFactory {
}
