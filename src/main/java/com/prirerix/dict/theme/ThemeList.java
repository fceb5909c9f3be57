/*
 * Typed ItemList of Theme entries, adding no members of its own.
 */
package com.prirerix.dict.theme;

import com.prirerix.pudding.model.ItemList;

public class ThemeList extends ItemList<Theme>
{
}
