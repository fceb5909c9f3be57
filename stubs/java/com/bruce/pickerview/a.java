package com.bruce.pickerview;

/**
 * Stand-in for the picker library's selection listener (not served), under the name its caller
 * uses: called with the wheel and the index it settled on.
 */
public interface a {
    void a(LoopView wheel, int index);
}
