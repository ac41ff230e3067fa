/* Stand-in for the UC game SDK's exception: no Activity was given. */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("an Activity is needed");
    }
}
