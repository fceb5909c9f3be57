/*
 * Typed item list that holds the schemes read from the scheme asset file.
 */
package com.prirerix.pudding.scheme;

import com.prirerix.pudding.model.ItemList;

public class SchemeList extends ItemList<Scheme> {

}
