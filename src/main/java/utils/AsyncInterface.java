/*
 * Callback pair that reports an HTTP result, or a failure status code, together with the request's
 * tag.
 */
package utils;

import org.apache.http.Header;

public interface AsyncInterface {
    public void onSuccess(int what,String result,Header[] headers);
    public void onError(int what,int statucode);
}
