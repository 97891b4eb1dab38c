// Stand-in for the IM sign-in service's callback type (cn.jpush.im), written from the app's callers only.
package cn.jpush.im.api;

/** Answer of an IM call: responseCode 0 = success, anything else = failure. */
public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}
