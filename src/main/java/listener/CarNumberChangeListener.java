package listener;

/**
 * Told by the plate view when the user taps one of its slots: the 1-based slot and the keyboard
 * mode that slot takes (0 for the province and letter slots, 1 for the rest).
 */
public interface CarNumberChangeListener {
    void onSlotSelected(int slot, int mode);
}
