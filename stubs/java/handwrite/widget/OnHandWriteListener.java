package handwrite.widget;

import hanzi.lookup.LookupResult;

/**
 * Stand-in (see HandWriteCanvas): what the canvas reports while a character is written.
 */
public interface OnHandWriteListener {
    void onHandWriteStart(HandWriteCanvas canvas);

    void onHandWriteEnd(HandWriteCanvas canvas);

    void onHandWriteResult(HandWriteCanvas canvas, LookupResult result, Character[] candidates);
}
