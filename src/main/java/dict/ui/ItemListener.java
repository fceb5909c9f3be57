/*
 * Callback the popup and panel call with the clicked row's idiom.
 */
package dict.ui;

import app.data.IdiomRepository.Idiom;

public interface ItemListener {
	public void onItemSelected(Idiom idiom);
}
