// Stand-in for the SMS verification SDK's event handler, as the app's own wrapper names it.
package sms;

public interface ResultListener {
    /**
     * event 2: a code was asked for; event 3: a code was submitted. result -1: done; 0: failed,
     * with a Throwable as data.
     */
    void onResult(int event, int result, Object data);
}
