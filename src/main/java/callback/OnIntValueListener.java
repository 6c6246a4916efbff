package callback;

/**
 * Receives one int, such as the 1-based position the user selected.
 */
public interface OnIntValueListener {
    void onIntValue(int value);
}
