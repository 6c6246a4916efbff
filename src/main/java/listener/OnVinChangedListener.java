package listener;

/**
 * Told the whole number (VIN or plate) each time one of its characters changes.
 */
public interface OnVinChangedListener {
    void onVinChanged(String text);
}
