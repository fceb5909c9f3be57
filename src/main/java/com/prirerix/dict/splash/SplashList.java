/*
 * A typed ItemList whose elements are SplashInfo entries, with no members of its own.
 */
package com.prirerix.dict.splash;

import com.prirerix.pudding.model.ItemList;

public class SplashList extends ItemList<SplashInfo>
{

}
