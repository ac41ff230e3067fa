/*
 * Stand-in for the UC game SDK's event receiver base (the SDK is a billing and sign-in service not
 * served by any registry): the SDK stand-in calls its @Subscribe methods.
 */
package cn.gundam.sdk.shell.even;

public class SDKEventReceiver {
}
