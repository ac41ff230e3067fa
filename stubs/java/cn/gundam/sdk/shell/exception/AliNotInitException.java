/* Stand-in for the UC game SDK's exception: the SDK was not initialised. */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("the SDK is not initialised");
    }
}
