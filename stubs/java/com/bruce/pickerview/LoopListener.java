package com.bruce.pickerview;

/**
 * Stand-in for the picker library's selection listener (not served): called with the wheel and
 * the index it settled on.
 */
public interface LoopListener {
    void onItemSelect(LoopView wheel, int index);
}
