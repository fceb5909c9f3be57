/*
 * Row contract: hit and entry shown, found flag gating explanation.
 */
package dict.ui;

import app.data.IdiomRepository.Idiom;
import app.data.Item;

public interface WordItem  {
	Idiom getHit();
	Item getEntry();
	public boolean isFound();
	void setHighlighted(boolean highlighted);
}
